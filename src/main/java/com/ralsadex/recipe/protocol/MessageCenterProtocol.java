/*
 * Fetches one page of message-center entries. getURL and getParams describe the request, sending
 * the offset and limit strings given to the constructor. onResponse turns the reply body into a
 * MsgCenterResponse, keeps it in msgResponse and passes it to setResult.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.MsgCenterResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageCenterProtocol extends NewPostEntityProvider<MsgCenterResponse> {
    /**
     * Both values are sent exactly as the caller wrote them; they are never parsed or checked
     * here.
     */
    public String offset;
    public String limit;
    private MsgCenterResponse msgResponse;

    public MessageCenterProtocol(String offset, String limit, IProviderCallback<MsgCenterResponse> callback) {
        super(callback);
        this.offset = offset;
        this.limit = limit;
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return UrlConfig.getMsgCenterURL();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("offset", offset);
        paramsMap.put("limit", limit);
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        // If the reply is empty, the whole block is skipped and setResult is not called. If the
        // text is not a JSON object, the JSONObject constructor throws, and the catch block calls
        // setResult(null).
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                msgResponse = gson.fromJson(obj.toString(), MsgCenterResponse.class);
                setResult(msgResponse);
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
