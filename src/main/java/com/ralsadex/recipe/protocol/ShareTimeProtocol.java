/*
 * Loads one page of share-time entries. The caller sets offset, while the page size is fixed by
 * LIMIT. getParams logs and returns the two parameters. onResponse parses the reply into a
 * ShareTimeV4Response and passes it to setResult.
 */
package com.ralsadex.recipe.protocol;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.recipe.entity.ShareTimeV4Response;

import java.util.HashMap;
import java.util.Map;

public class ShareTimeProtocol extends NewPostEntityProvider<ShareTimeV4Response> {
    /**
     * This is a fixed string, so every request asks for a page size of 20 whatever offset is used.
     */
    public static final String LIMIT = "20";
    public int offset;
    private String tag = "ShareTimeProtocol";
    private ShareTimeV4Response dataResponse;

    public ShareTimeProtocol(IProviderCallback<ShareTimeV4Response> callback) {
        super(callback);
    }

    private Gson gson = new Gson();

    @Override
    public String getURL() {
        return UrlConfig.getShareTimeV4Url();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // For example, offset 40 produces the map {offset=40, limit=20}, and that map is also
        // logged.
        paramsMap.put("offset", String.valueOf(offset));
        paramsMap.put("limit", LIMIT);
        NLog.d(tag, "param" + paramsMap.toString());
        return paramsMap;
    }

    @Override
    public void onResponse(String response) {
        NLog.d(tag, response);
        if (!StringUtils.isEmpty(response)) {
            try {
                // Unlike the other providers, this one hands the reply straight to Gson without a
                // JSONObject step. Malformed text therefore surfaces as a Gson exception, which is
                // caught, logged and answered with setResult(null).
                dataResponse = gson.fromJson(response, ShareTimeV4Response.class);
                setResult(dataResponse);
            } catch (Exception e) {
                setResult(null);
                NLog.e(tag, e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
