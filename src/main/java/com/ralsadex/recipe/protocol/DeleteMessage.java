/*
 * Deletes the user's messages in one batch call and reports the reply's code as a String.
 * supportPost always returns true here. batch is the only request value, and onResponse reads the
 * code from a BaseResponse.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 删除我的消息用的类
 *
 */
public class DeleteMessage extends NewPostEntityProvider<String> {
    /**
     * Read by getParams when the request is built, so it must be set first; a null value is stored
     * in the map as is.
     */
    public String batch;
    private BaseResponse baseResponse;
    private Gson gson = new Gson();

    public DeleteMessage(IProviderCallback<String> callback) {
        super(callback);
    }

    @Override
    public String getURL() {
        return UrlConfig.getDeleteMessageURL();
    }

    /**
     * Always answers true, marking this provider as a POST request.
     */
    @Override
    public boolean supportPost() {
        return true;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("batch",batch);
        return mMap;
    }

    @Override
    public void onResponse(String result) {
        // An empty reply sets no result; a parsing exception sets null.
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                baseResponse = gson.fromJson(object.toString(), BaseResponse.class);
                // The code is turned into a String to match the provider's String result type.
                setResult(StringUtils.toString(baseResponse.code));
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
