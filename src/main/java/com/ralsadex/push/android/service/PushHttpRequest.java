/*
 * Describes one push API HTTP call and builds its URL. The request type goes to the Request
 * superclass. setParams may be called at any point before getFullUrl2. handle passes a response
 * packet to the listener inherited from Request and returns that listener's result.
 */
package com.ralsadex.push.android.service;

import com.ralsadex.framework.network.HostNameResolver;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * One call of the push HTTP API: the base URL with method, appId and the params in the query
 * (type 0 is a GET, 1 a POST without a body). Param values go in as given; callers have already
 * escaped what needs it ('+' as %2B). The host passes through the hosts setting.
 */
public final class PushHttpRequest extends Request {
    private final String url;
    private final String method;
    private final String appId;
    /**
     * Not final and null until setParams is called. While it is null, only method and appId go
     * into the query.
     */
    private List<NameValuePair> params;

    public PushHttpRequest(int type, String url, String method, String appId) {
        super(type);
        this.url = url;
        this.method = method;
        this.appId = appId;
    }

    public final void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    @Override
    public final boolean handle(Packet2 packet) {
        return listener.process(packet);
    }

    public final String getFullUrl2() {
        // With base URL U, method bind, appId 7 and one param userId=3, the result is
        // U?method=bind&appId=7&userId=3 before host resolution.
        StringBuilder sb = new StringBuilder(url);
        sb.append("?method=").append(method);
        sb.append("&appId=").append(appId);
        if (params != null) {
            for (NameValuePair param : params) {
                // Names and values are appended raw, so values must already be escaped; an
                // unescaped & or = would begin a new parameter.
                sb.append('&').append(param.getName()).append('=').append(param.getValue());
            }
        }
        // HostNameResolver.resovleURL is applied to the complete string, after the query has been
        // built.
        return HostNameResolver.resovleURL(sb.toString());
    }
}
