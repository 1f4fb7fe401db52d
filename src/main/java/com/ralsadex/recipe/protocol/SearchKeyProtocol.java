/*
 * Fetches search keywords for one page type. The constructor fixes the type. getParams sends it
 * under the key pageType, together with offset 0 and limit 3. onResponse parses the reply into a
 * SearchKey and passes it to setResult. TYPE is the parameter key, and the other TYPE_ constants
 * are strings defined for use as the type argument.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.recipe.entity.SearchKey;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchKeyProtocol extends NewPostEntityProvider<SearchKey> {

    public static final String TYPE = "pageType";
    public static final String TYPE_RECIPE = "recipe";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_SEARCHRECOMMEND = "searchrecommend";
    public static final String TYPE_SHOWFIELD = "showField";
    private SearchKey baseResponse;
    private final String type;
    private Gson gson = new Gson();
    /**
     * These have no setters and are never reassigned, so every request from this class sends
     * offset "0" and limit "3".
     */
    private int offset = 0;
    private int limit = 3;

    private static final String TAG = "search recommend";

    public SearchKeyProtocol(String type, IProviderCallback<SearchKey> callback) {
        super(callback);
        this.type = type;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The type is final and set only by the constructor. A null type is sent as a null map
        // value.
        paramsMap.put(TYPE, type);
        paramsMap.put("offset", String.valueOf(offset));
        paramsMap.put("limit", String.valueOf(limit));
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        // The raw reply is logged under TAG before the emptiness check, so empty replies are
        // logged too.
        NLog.d(TAG, response);
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                baseResponse = gson.fromJson(obj.toString(), SearchKey.class);
                setResult(baseResponse);
            } catch (Exception e) {
                setResult(null);
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getURL() {
        return UrlConfig.getSearchKeyUrl();
    }
}
