/*
 * Bridge object that WebActivity registers as "androidaccountsdk", so pages in its WebView can
 * read the request parameters stored on the activity and report outcomes back. Getters mostly
 * return WebActivity fields, with "" in place of null. Callbacks check that webAction matches
 * their flow and that the activity is neither finishing nor destroyed, then set an Intent result
 * and call finish, which WebActivity overrides to post a PostInitTask. JavaScript calls arrive on
 * a WebView background thread, so work that needs the UI thread is posted. onPage, onPopup and
 * transferUsername write fields that WebActivity.onBackPressed later reads.
 */
package com.ralsadex.account.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ralsadex.account.sdk.ApiUrls;
import com.ralsadex.account.sdk.Log2;
import com.ralsadex.account.sdk.network.SafeJsonObject;
import com.ralsadex.account.sdkapi.User;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class JSInterface {
    private static final String TAG = "JSInterface";
    final WebActivity webActivity;
    /**
     * AppInfo exposes only static methods; this instance exists to be handed to BackPressRunnable.
     */
    AppInfo appInfo;

    JSInterface(WebActivity webActivity) {
        this.webActivity = webActivity;
        appInfo = new AppInfo();
    }

    /**
     * Only version 5 selects the fixed desktop Firefox user-agent string; any other value passes
     * null to UserAgentSetter. Posting to the WebView runs the change on the UI thread, which
     * WebView settings require.
     */
    @JavascriptInterface
    public final void configureUA(int webVer) {
        String userAgent = null;
        if (5 == webVer) {
            userAgent = "Mozilla/5.0 (X11; Linux i586; rv:31.0) Gecko/20100101 Firefox/31.0";
        }
        webActivity.webView.post(new UserAgentSetter(this, userAgent));
    }

    @JavascriptInterface
    public final String get3rdAppIconPath() {
        Log2.logDebug("JSInterface", "get3rdAppIconPath()", new Object[0]);
        return AppInfo.getAppIconPath(webActivity, webActivity.packageName);
    }

    /**
     * Concatenating with "" turns a null appId into the four-character string "null", not "",
     * unlike the other string getters.
     */
    @JavascriptInterface
    public final String get3rdAppId() {
        Log2.logDebug("JSInterface", "get3rdAppId()", new Object[0]);
        return "" + webActivity.appId;
    }

    @JavascriptInterface
    public final String get3rdAppName() {
        Log2.logDebug("JSInterface", "get3rdAppName()", new Object[0]);
        return AppInfo.getAppName(webActivity, webActivity.packageName);
    }

    @JavascriptInterface
    public final String get3rdVersion() {
        Log2.logDebug("JSInterface", "get3rdVersion()", new Object[0]);
        return AppInfo.getAppVersion(webActivity, webActivity.packageName);
    }

    /**
     * The token is released only while the WebView shows a page whose origin matches
     * ApiUrls.getBaseUrl(); from any other page, or when no token was supplied, the page gets "".
     */
    @JavascriptInterface
    public final String getAccessToken() {
        Log2.logDebug("JSInterface", "getAccessToken()", new Object[0]);
        if (!isPageFromBaseUrl()) {
            return "";
        }
        return (null == webActivity.accessToken) ? "" : webActivity.accessToken;
    }

    /**
     * WebView.getUrl must run on the UI thread, but bridge calls run elsewhere, so the URL is read
     * via runOnUiThread and handed back through a one-slot array while this thread waits on the
     * latch. If the caller is already the UI thread, runOnUiThread runs the task at once and the
     * latch is already open. A wait longer than two seconds, or an interrupt, counts as "not from
     * base URL".
     */
    private boolean isPageFromBaseUrl() {
        final WebActivity activity = webActivity;
        final String[] currentUrl = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView view = activity.webView;
                currentUrl[0] = (view != null) ? view.getUrl() : null;
                latch.countDown();
            }
        });
        try {
            if (!latch.await(2, TimeUnit.SECONDS)) {
                return false;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared, so code further up the stack can
            // still see it.
            Thread.currentThread().interrupt();
            return false;
        }
        String base = ApiUrls.getBaseUrl();
        if (currentUrl[0] == null || base == null) {
            return false;
        }
        Uri page = Uri.parse(currentUrl[0]);
        Uri baseUri = Uri.parse(base);
        // Only the origin is compared; the path is ignored, and scheme and host compare
        // case-insensitively. getPort returns -1 when a URL has no explicit port, so a base
        // without a port does not match a page URL that spells out ":443".
        return baseUri.getScheme() != null && baseUri.getScheme().equalsIgnoreCase(page.getScheme())
                && baseUri.getHost() != null && baseUri.getHost().equalsIgnoreCase(page.getHost())
                && baseUri.getPort() == page.getPort();
    }

    @JavascriptInterface
    public final int getAccountType() {
        Log2.logDebug("JSInterface", "getAccountType() return %d", Integer.valueOf(webActivity.accountType));
        return webActivity.accountType;
    }

    @JavascriptInterface
    public final String getAuthType() {
        Log2.logDebug("JSInterface", "getAuthType() return %s", "" + webActivity.authType);
        return (null == webActivity.authType) ? "" : webActivity.authType;
    }

    @JavascriptInterface
    public final int getBindType() {
        Log2.logDebug("JSInterface", "getBindType()", new Object[0]);
        return webActivity.bindType;
    }

    /**
     * Builds a lowercase "language-country" tag. For example, Locale en_US gives "en-us", and a
     * locale with no country gives "en-", keeping the hyphen. Locale.US is used for lowercasing so
     * device locales with special case rules, such as Turkish, cannot alter the letters.
     */
    @JavascriptInterface
    public final String getLocale() {
        Log2.logDebug("JSInterface", "getLocale()", new Object[0]);
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (null == country) {
            country = "";
        }
        if (null == language) {
            language = "";
        }
        language = language.toLowerCase(Locale.US);
        country = country.toLowerCase(Locale.US);
        String languageCountry = new StringBuilder().append(language).append("-").append(country).toString();
        Log2.logDebug("JSInterfaceDummy", "getLocale() return %s", new Object[] { languageCountry });
        return languageCountry;
    }

    @JavascriptInterface
    public final String getUsername() {
        Log2.logDebug("JSInterface", "getUsername() return %s", "" + webActivity.username);
        return (null == webActivity.username) ? "" : webActivity.username;
    }

    @JavascriptInterface
    public final int getWebAction() {
        Log2.logDebug("JSInterface", "getWebAction()", new Object[0]);
        return webActivity.webAction;
    }

    /**
     * "connectivity" is the value of Context.CONNECTIVITY_SERVICE. Returns false when there is no
     * active network; otherwise it reports isAvailable, not isConnected.
     */
    @JavascriptInterface
    public final boolean isNetworkConnected() {
        Log2.logDebug("JSInterface", "isNetworkConnected()", new Object[0]);
        boolean ret = false;
        Context context = webActivity;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                ret = networkInfo.isAvailable();
            }
        }
        return ret;
    }

    /**
     * isDestroyed exists only from API 17, so older devices check isFinishing alone before posting
     * the back press.
     */
    @JavascriptInterface
    public final void onBack() {
        Log2.logDebug("JSInterface", "onBack()", new Object[0]);
        AppInfo appInfo = this.appInfo;
        Activity activity = webActivity;
        Log2.logDebug("JSInterfaceDummy", "onBack() return", new Object[0]);
        if (!activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
            activity.runOnUiThread(new BackPressRunnable(appInfo, webActivity));
        }
    }

    @JavascriptInterface
    public final void onCancel() {
        Log2.logDebug("JSInterface", "onCancel()", new Object[0]);
        WebActivity activity = webActivity;
        Log2.logDebug("JSInterfaceDummy", "onCancel() return", new Object[0]);
        if (!activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    /**
     * Stores the reported page name in pageUrl; WebActivity.onBackPressed clears it when the
     * WebView has no URL.
     */
    @Deprecated
    @JavascriptInterface
    public final void onPage(String page_name) {
        Log2.logDebug("JSInterface", "onPage %s", page_name);
        webActivity.pageUrl = page_name;
    }

    /**
     * While this flag is true, the next back press clicks the page's close element instead of
     * navigating, and then resets the flag.
     */
    @JavascriptInterface
    public final void onPopup(boolean popupWindow) {
        Log2.logDebug("JSInterface", "onPopup popupWindow = %b", Boolean.valueOf(popupWindow));
        webActivity.popupShown = popupWindow;
    }

    /**
     * Acts only in the webAction 1 flow, whose start page onBackPressed treats as reg.html, and
     * returns the registered name as the USERNAME extra with RESULT_OK.
     */
    @JavascriptInterface
    public final void onRegSuccess(String param_user_name) {
        Log2.logDebug("JSInterface", "onRegSuccess username = %s", param_user_name);
        Activity activity = webActivity;
        int webAction = webActivity.webAction;
        Log2.logDebug("JSInterfaceDummy", "onRegSuccess() return", new Object[0]);
        if (webAction == 1 && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
            Intent intent = new Intent();
            intent.putExtra("USERNAME", param_user_name);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Deprecated
    @JavascriptInterface
    public final void onSuccess(String param_access_token, String username) {
        Log2.logDebug("JSInterface", "onSuccess username = %s", username);
        Log2.logWarning("JSInterfaceDummy", "onSuccess is deprecated");
    }

    /**
     * Acts only when webAction is 3, the flow whose start page is verify_active.html in
     * onBackPressed.
     */
    @JavascriptInterface
    public final void onSuccess4Activate(String userName) {
        Log2.logDebug("JSInterface", "onSuccess4Activate username = %s", userName);
        Activity activity = webActivity;
        int webAction = webActivity.webAction;
        Log2.logDebug("JSInterfaceDummy", "onSuccess4Activate() return", new Object[0]);
        if (webAction == 3 && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
            Intent intent = new Intent();
            intent.putExtra("USERNAME", userName);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Not gated on webAction: any flow can finish through here. It parses the page's JSON into a
     * User and returns the token, an IsSSO flag of false, the serialized user, and the expiry and
     * refresh times. Any parse or build exception is logged and the activity stays open.
     */
    @JavascriptInterface
    public final void onSuccess4Auth(String json) {
        Log2.logDebug("JSInterface", "onSuccess4Auth()", new Object[0]);
        Activity activity = webActivity;
        // The ternary and comparison with 0 reduce to the same liveness check used by the other
        // callbacks.
        if ((!activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) ? 1 : 0) != 0) {
            try {
                SafeJsonObject object = new SafeJsonObject(json);
                String ssotoken = object.optString("ssotoken");
                String userName = object.optString("username");
                int accountType = object.optInt("accountType");
                String email = object.optString("email");
                String mobile = object.optString("phone");
                int hasVerified = object.optInt("verifyStatus");
                long expires_date = object.optLong("expirationDate");
                String headPic = object.optString("headpic");
                // A verifyStatus of 1 maps to false for this User argument; every other value,
                // including a missing field, maps to true.
                User user = new User(userName, accountType, email, mobile, (hasVerified == 1) ? false : true, headPic);
                Intent data = new Intent();
                data.putExtra("com.ralsadex.TokenCachingStrategy.Token", ssotoken);
                data.putExtra("com.ralsadex.TokenCachingStrategy.IsSSO", false);
                data.putExtra("com.ralsadex.TokenCachingStrategy.UserAccount", user.toString());
                // now becomes LastRefreshDate. An expirationDate of -1 means "no expiry given" and
                // is replaced by now plus 90 days; for example, now = T gives T + 90 × 86,400,000
                // ms.
                Calendar c = Calendar.getInstance();
                long now = c.getTimeInMillis();
                if (expires_date == -1L) {
                    c.add(Calendar.DATE, 90);
                    expires_date = c.getTimeInMillis();
                }
                data.putExtra("com.ralsadex.TokenCachingStrategy.ExpirationDate", expires_date);
                data.putExtra("com.ralsadex.TokenCachingStrategy.LastRefreshDate", now);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            } catch (Exception ex) {
                Log2.logThrowable("JSInterfaceDummy", ex);
            }
        }
    }

    /**
     * Acts only when webAction is 4. BIND_TYPE comes from the activity's request intent, not from
     * the page; the page supplies only the name and the bind info.
     */
    @JavascriptInterface
    public final void onSuccess4Bind(String userName, String param_bind_info) {
        Log2.logDebug("JSInterface", "onSuccess4Bind username = %s, bindInfo = %s", userName, param_bind_info);
        Activity activity = webActivity;
        int bindType = webActivity.bindType;
        int webAction = webActivity.webAction;
        Log2.logDebug("JSInterfaceDummy", "onSuccess4Bind() return", new Object[0]);
        if (webAction == 4 && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
            Intent intent = new Intent();
            intent.putExtra("USERNAME", userName);
            intent.putExtra("BIND_TYPE", bindType);
            intent.putExtra("BIND_INFO", param_bind_info);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Acts only when webAction is 2, the flow whose start page is forgot.html in onBackPressed.
     */
    @JavascriptInterface
    public final void onSuccess4ForgetPwd(String userName) {
        Log2.logDebug("JSInterface", "onSuccess4ForgetPwd username = %s", userName);
        Activity activity = webActivity;
        int webAction = webActivity.webAction;
        Log2.logDebug("JSInterfaceDummy", "onSuccess4ForgetPwd() return", new Object[0]);
        if (webAction == 2 && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
            Intent intent = new Intent();
            intent.putExtra("USERNAME", userName);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Returns true, after cancelling and finishing, only when the calling package is known and
     * differs from the PACKAGE_NAME extra. getCallingPackage is null unless the activity was
     * started for a result, and in that case this returns false without checking anything.
     */
    @JavascriptInterface
    public final boolean preClickLogin() {
        Log2.logDebug("JSInterface", "preClickLogin()", new Object[0]);
        boolean isCallWrong = false;
        Activity activity = webActivity;
        String packageName = webActivity.packageName;
        String callingPackage = activity.getCallingPackage();
        if (callingPackage != null) {
            if (!callingPackage.equals(packageName)
                    && (!activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) ? 1 : 0) != 0) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                isCallWrong = true;
                Log2.logDebug("JSInterfaceDummy", "preClickLogin() return %b", Boolean.valueOf(isCallWrong));
            } else {
                Log2.logDebug("JSInterfaceDummy", "preClickLogin() return %b", Boolean.valueOf(isCallWrong));
            }
        }
        return isCallWrong;
    }

    /**
     * Saved so that onBackPressed can return it as USERNAME when a success, reset or verification
     * page is left.
     */
    @JavascriptInterface
    public final void transferUsername(String param_user_name) {
        webActivity.transferredUsername = param_user_name;
    }
}
