/*
 * Builds the sign-in service's addresses from one base. These are the web page for a sign-in
 * action, with its request as query parameters, and the two profile update endpoints. Every getter
 * passes its result through HostNameResolver.resovleURL at call time, so after initialize clears
 * and reloads the resolver's hosts, later calls return the new addresses.
 */
package com.ralsadex.account.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsadex.framework.network.HostNameResolver;

/**
 * Addresses of the sign-in service: the web pages WebActivity shows and the profile update API.
 * Every address goes through HostNameResolver when it is asked for, so a hosts file loaded later
 * still applies.
 */
public final class ApiUrls {

    private static final String BASE_URL = "http://account.example/account/";

    private static final String UPDATE_USER_INFO = "user/updateInfo";
    private static final String UPDATE_USER_HEAD_IMG = "user/updateHeadImg";

    /**
     * The first page of each web action, by WEB_ACTION value: 0 sign in, 1 register, 2 forgotten
     * password, 3 activation check, 4 activation. Sign-in with a token is authorize.html.
     */
    private static final String[] PAGES = {"login.html", "reg.html", "forgot.html", "verify_active.html", "active.html"};

    /**
     * Reloads the hosts file; HostNameResolver.NEED_HOST_RESOVLING decides whether it is applied.
     */
    public static void initialize(Context context) {
        HostNameResolver.clear();
        HostNameResolver.loadHostConfiguration(null);
    }

    public static String getBaseUrl() {
        return HostNameResolver.resovleURL(BASE_URL);
    }

    /**
     * The page for webAction with the request in its query. The token is not put in the address;
     * the page reads it through getAccessToken. An unknown action opens the sign-in page.
     */
    public static String buildUrl(int webAction, int bindType, String authType, String accessToken, String username,
            int accountType, long showWhichThirdLogin) {
        // An out-of-range action falls back to the sign-in page but keeps its own number in the
        // query; for example, webAction 7 opens login.html with webAction=7.
        String page = (webAction >= 0 && webAction < PAGES.length) ? PAGES[webAction] : PAGES[0];
        // Only action 0 switches page on a token: sign-in with a non-empty token opens
        // authorize.html, and any other action ignores the token.
        if (webAction == 0 && !TextUtils.isEmpty(accessToken)) {
            page = "authorize.html";
        }
        // BASE_URL ends in "/", so the page name is appended directly, and Uri.Builder
        // percent-encodes each value. A null authType is sent as an empty value rather than left
        // out.
        Uri.Builder builder = Uri.parse(getBaseUrl() + page).buildUpon()
                .appendQueryParameter("webAction", String.valueOf(webAction))
                .appendQueryParameter("bindType", String.valueOf(bindType))
                .appendQueryParameter("authType", authType == null ? "" : authType)
                .appendQueryParameter("accountType", String.valueOf(accountType))
                .appendQueryParameter("showWhichThirdLogin", String.valueOf(showWhichThirdLogin));
        // An empty or null username adds no parameter at all.
        if (!TextUtils.isEmpty(username)) {
            builder.appendQueryParameter("username", username);
        }
        return builder.build().toString();
    }

    public static String getUpdateUserInfoUrl() {
        return HostNameResolver.resovleURL(BASE_URL + UPDATE_USER_INFO);
    }

    public static String getUpdateUserHeadImgUrl() {
        return HostNameResolver.resovleURL(BASE_URL + UPDATE_USER_HEAD_IMG);
    }
}
