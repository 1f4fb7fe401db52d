/*
 * Holds one request's URL, GET or POST flag and parameter maps for HttpUtil.buildRequest; all
 * three maps start null, so callers fill params, fileParams and byteParams through the fields.
 */
package com.ralsadex.account.sdk.network;

import java.util.Map;

public final class RequestParams {

    String url;
    public Map params;
    public Map fileParams;
    Map byteParams;
    boolean post;

    private RequestParams(String requestUrl, Map paramsMap, Map byteMap, Map fileMap, boolean isPost) {
        params = null;
        byteParams = null;
        fileParams = null;
        url = requestUrl;
        post = isPost;
    }

    public RequestParams(String url, boolean post) {
        this(url, null, null, null, post);
    }
}
