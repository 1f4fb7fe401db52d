/*
 * Runs a full-text search with paging. The constructor takes offset and limit, and the caller sets
 * fullText afterwards. getParams sends fullText, offset and limit. onResponse parses the reply
 * into a SearchResponse and passes it to setResult.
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

public class SearchProtocol extends NewPostEntityProvider<SearchResponse> {
    public String ingredients;
    /**
     * getParams reads this field when it is called, so it must be assigned before the request is
     * built. If it is left null, it goes out as a null map value.
     */
    public String fullText;
    public int offset;
    public int limit;
    private SearchResponse msgResponse;

    public SearchProtocol(int offset, int limit, IProviderCallback<SearchResponse> callback) {
        super(callback);
        this.offset = offset;
        this.limit = limit;
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return UrlConfig.getSearchURL();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("fullText", fullText);
        // Offset and limit are converted to text; for example, offset 0 with limit 15 sends "0"
        // and "15".
        paramsMap.put("offset", StringUtils.toString(offset));
        paramsMap.put("limit", StringUtils.toString(limit));
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        // An empty reply skips setResult. Text that JSONObject or Gson cannot parse falls into the
        // catch block and gives setResult(null).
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
