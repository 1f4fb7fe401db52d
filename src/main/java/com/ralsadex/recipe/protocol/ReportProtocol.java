/*
 * Files a report about an item. The caller sets correlationId, content and correlationType after
 * construction, and getParams sends those three. onResponse passes the code from the BaseResponse
 * reply to setResult as a String.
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

public class ReportProtocol extends NewPostEntityProvider<String> {
    /**
     * The constructor leaves these public fields unset. Any field still null when getParams runs
     * is placed in the map as a null value.
     */
    public String correlationId;
    public String content;
    public String correlationType;
    private BaseResponse baseResponse;

    public ReportProtocol(IProviderCallback<String> callback) {
        super(callback);
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return UrlConfig.getReportURL();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("correlationId", correlationId);
        paramsMap.put("content", content);
        paramsMap.put("correlationType", correlationType);
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                baseResponse = gson.fromJson(obj.toString(), BaseResponse.class);
                // Only the status code is passed on, converted by StringUtils.toString; the rest
                // of the parsed reply stays in baseResponse. An empty reply skips setResult
                // entirely, and malformed JSON leads to setResult(null).
                setResult(StringUtils.toString(baseResponse.code));
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
