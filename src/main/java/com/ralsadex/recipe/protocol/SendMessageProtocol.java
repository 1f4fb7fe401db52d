/*
 * Sends a message to another account. The caller sets toAccount and content after construction,
 * and getParams sends both. onResponse passes the code from the BaseResponse reply to setResult as
 * a String.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendMessageProtocol extends NewPostEntityProvider<String> {
    @Expose
    public String toAccount;
    @Expose
    public String content;
    private BaseResponse baseResponse;

    public SendMessageProtocol() {
        // The base class receives null instead of a callback; no other constructor exists here.
        super(null);
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return UrlConfig.sendMessage();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Both values are read when getParams runs. If either is unassigned, it is sent as a null
        // map value.
        paramsMap.put("toAccount", toAccount);
        paramsMap.put("content", content);
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                baseResponse = gson.fromJson(obj.toString(), BaseResponse.class);
                // Only the code is passed on. The whole parsed reply stays in baseResponse.
                setResult(StringUtils.toString(baseResponse.code));
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
