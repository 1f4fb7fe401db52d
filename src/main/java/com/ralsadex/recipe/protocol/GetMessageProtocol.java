/*
 * Request object for one page of messages: the base provider asks getURL and getParams for the
 * request and passes the raw reply to onResponse. onResponse checks that the reply is a JSON
 * object, maps it onto MsgCenterResponse with Gson and hands the whole response to setResult.
 * Paging is set by the offset and limit strings given to the constructor, which are sent as they
 * are.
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

/**
 * Requests one page of the messages between fromAccount and the current user. fromAccount is not
 * set by the constructor and must be assigned before parameters are built.
 */
public class GetMessageProtocol extends NewPostEntityProvider<MsgCenterResponse> {
    public String fromAccount;
    public String offset;
    public String limit;
    /**
     * Holds the last parsed reply; each new reply overwrites it.
     */
    private MsgCenterResponse msgResponse;

    public GetMessageProtocol(String offset, String limit, IProviderCallback<MsgCenterResponse> callback) {
        super(callback);
        this.offset = offset;
        this.limit = limit;
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return UrlConfig.getMessage();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Put even when still null, so a caller that skips setting fromAccount sends the key with
        // a null value.
        paramsMap.put("fromAccount", fromAccount);
        paramsMap.put("offset", offset);
        paramsMap.put("limit", limit);
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        // An empty reply never calls setResult, so no result is reported for it.
        if (!StringUtils.isEmpty(response)) {
            try {
                // Parsing with JSONObject first means text that is not a JSON object throws here
                // and ends in the null result below.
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
