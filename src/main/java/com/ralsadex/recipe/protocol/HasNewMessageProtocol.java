/*
 * Asks how many messages arrived after an id and reports the count as an Integer. The reply is
 * mapped onto NewMsgResponse with Gson, and its string field hasNewMessage is parsed. An empty
 * reply reports nothing; every other failure reports 0.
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

/**
 * Asks how many messages arrived after the message offset id and reports the count.
 */
public class HasNewMessageProtocol extends NewPostEntityProvider<Integer> {
    /**
     * The message id to count from; set it before the request is sent, since it is read when the
     * params are built.
     */
    public int id;
    private NewMsgResponse baseResponse;

    public HasNewMessageProtocol(IProviderCallback<Integer> callback) {
        super(callback);
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return UrlConfig.getNewMessage();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", String.valueOf(id));
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                baseResponse = gson.fromJson(obj.toString(), NewMsgResponse.class);
                // hasNewMessage arrives as a string: "5" gives 5, while null or "abc" throws and
                // falls through to 0 in the catch.
                setResult(Integer.parseInt(baseResponse.hasNewMessage));
            } catch (Exception e) {
                // The receiver unboxes the count, so a reply that does not parse counts as none.
                setResult(0);
                e.printStackTrace();
            }
        }
    }
}
