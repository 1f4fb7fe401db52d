/*
 * Fetches one recipe detail by its string id. The JSON object reply is mapped onto
 * MenuDetailResponse with Gson. The first MenuDetailItem in data, with the response's share value
 * copied into it, is reported. An empty reply reports nothing, and a reply with a missing or empty
 * data list throws inside the try and reports null.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.MenuDetailItem;
import com.ralsadex.recipe.entity.MenuDetailResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches a recipe detail by id. The callback receives the first data item, with the response's
 * share value copied into its shareUrl.
 */
public class MenuDetailProtocol extends NewPostEntityProvider<MenuDetailItem> {

    private Gson gson = new Gson();

    private MenuDetailResponse mMenuDetailResponse;

    /**
     * Sent as the "id" param as it is; fixed at construction.
     */
    private String id;

    public MenuDetailProtocol(String id, IProviderCallback<MenuDetailItem> callback) {
        super(callback);
        this.id = id;
    }

    @Override
    public String getURL() {
        return UrlConfig.getMenuDetailURL();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", id);
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                mMenuDetailResponse = gson.fromJson(obj.toString(), MenuDetailResponse.class);
                // When this check fails, setResult is never called and nothing is reported.
                if (mMenuDetailResponse != null) {
                    MenuDetailItem item = mMenuDetailResponse.data.get(0);
                    // share sits on the response, not on the item, so it is copied across for
                    // callers that only get the item.
                    item.shareUrl = mMenuDetailResponse.share;
                    setResult(item);
                }
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
