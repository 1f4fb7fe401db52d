/*
 * Asks the server whether new messages exist for an id. Only the hasNewMessage field of the parsed
 * NewMsgResponse goes to setResult, so callers receive a String rather than the whole response.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.NewMsgResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewMessageProtocol extends NewPostEntityProvider<String> {
    public String id;
    private NewMsgResponse baseResponse;

    public NewMessageProtocol(String id, IProviderCallback<String> callback) {
        super(callback);
        this.id = id;
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return UrlConfig.getHasNewMessageURL();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The id comes from the constructor and is sent as-is. A null id is stored as a null map
        // value, which HashMap accepts.
        paramsMap.put("id", id);
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                baseResponse = gson.fromJson(obj.toString(), NewMsgResponse.class);
                // Only one field of the reply is passed on. A JSON object without hasNewMessage
                // gives null here, which is the same result as a parse failure in the catch block.
                setResult(baseResponse.hasNewMessage);
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
