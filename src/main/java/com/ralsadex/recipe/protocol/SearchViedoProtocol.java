/*
 * Searches videos by text with paging. The constructor receives the search text along with offset
 * and limit. getParams sends the three values. onResponse parses the reply into a
 * SearchVideoResponse and passes it to setResult.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.recipe.entity.SearchVideoResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchViedoProtocol extends NewPostEntityProvider<SearchVideoResponse> {
    public String name;
    public int offset;
    public int limit;
    private SearchVideoResponse msgResponse;

    public SearchViedoProtocol(String fulltxt, int offset, int limit, IProviderCallback<SearchVideoResponse> callback) {
        super(callback);
        // The constructor's fulltxt argument is stored in name, so the search text reaches the
        // server under the key "name".
        this.name = fulltxt;
        this.offset = offset;
        this.limit = limit;
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return UrlConfig.getVideoSearchURL();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("name", name);
        // The paging ints are converted with StringUtils.toString; for example, offset 10 with
        // limit 5 sends "10" and "5".
        paramsMap.put("offset", StringUtils.toString(offset));
        paramsMap.put("limit", StringUtils.toString(limit));
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        // An empty reply leaves setResult uncalled. A reply that JSONObject or Gson rejects falls
        // into the catch block and gives setResult(null).
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                msgResponse = gson.fromJson(obj.toString(), SearchVideoResponse.class);
                setResult(msgResponse);
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }
}
