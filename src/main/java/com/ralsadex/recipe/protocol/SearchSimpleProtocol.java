/*
 * Searches by name with paging. The constructor takes offset and limit, and the caller assigns
 * name before the request is built. getParams sends all three. onResponse parses the reply into a
 * SearchResponse and passes it to setResult.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.SearchResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchSimpleProtocol extends NewPostEntityProvider<SearchResponse> {
    /**
     * The constructor leaves name unset. If it is still null when getParams runs, the name
     * parameter is sent as null.
     */
    public String name;
    public int offset;
    public int limit;
    private SearchResponse msgResponse;

    public SearchSimpleProtocol(int offset, int limit, IProviderCallback<SearchResponse> callback) {
        super(callback);
        this.offset = offset;
        this.limit = limit;
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return UrlConfig.getSimpleSearchURL();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("name", name);
        // The paging ints are converted with StringUtils.toString; for example, offset 30 with
        // limit 10 sends "30" and "10".
        paramsMap.put("offset", StringUtils.toString(offset));
        paramsMap.put("limit", StringUtils.toString(limit));
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        // An empty reply means setResult is never called. A reply that is not a valid JSON object
        // ends in setResult(null).
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                msgResponse = gson.fromJson(obj.toString(), SearchResponse.class);
                setResult(msgResponse);
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
