/*
 * Paged request for the search page's content groups, with offset and limit given as ints to the
 * constructor. They are turned into strings when the params are built. The reply must be a JSON
 * object; it is mapped onto SearchContentResponse with Gson and the whole response is reported, so
 * callers read the code and the data themselves.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.SearchContentResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches one page of the search page's content groups and hands back the whole response.
 */
public class GetSearchContentProtocol extends NewPostEntityProvider<SearchContentResponse> {
    /**
     * Public, so a caller can reuse the object for the next page by moving offset forward by
     * limit.
     */
    public int offset;
    public int limit;
    private SearchContentResponse contentResponse;

    public GetSearchContentProtocol(int offset, int limit, IProviderCallback<SearchContentResponse> callback) {
        super(callback);
        this.offset = offset;
        this.limit = limit;
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return UrlConfig.getSearchContentUrl();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Converted with StringUtils.toString when the request is built, so values set after
        // construction are the ones sent.
        paramsMap.put("offset", StringUtils.toString(offset));
        paramsMap.put("limit", StringUtils.toString(limit));
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        // An empty reply never calls setResult.
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                contentResponse = gson.fromJson(obj.toString(), SearchContentResponse.class);
                // The response is reported as it stands, even when it carries an error code or no
                // data.
                setResult(contentResponse);
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
