/*
 * Hosts the account web flow. onCreate copies request extras into package-private fields,
 * configures a ProgressWebView, registers JSInterface as "androidaccountsdk" and loads the URL
 * from ApiUrls.buildUrl. The page reads those fields through the bridge and ends the activity with
 * a result. onBackPressed maps the current page name and webAction to cancel, success, reload or
 * history back. finish is overridden to post a PostInitTask, so the real Activity.finish is
 * reachable only through the static finishActivity.
 */
package com.ralsadex.account.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralsadex.account.sdk.ApiUrls;
import com.ralsadex.account.sdk.Log2;
import com.ralsadex.account.sdkapi.Setting;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebActivity extends Activity {
    /**
     * Request parameters read by JSInterface getters and used to rebuild the start URL; they keep
     * constructor defaults when no intent is present.
     */
    int accountType;
    String accessToken;
    String appId;
    String authType;
    int bindType;

    WebView webView;
    boolean popupShown;
    private boolean webViewPaused;
    String pageUrl;
    String packageName;
    String transferredUsername;
    /**
     * Selects the flow: the JSInterface callbacks tie 1 to registration, 2 to password reset, 3 to
     * activation and 4 to binding. 0 is the default when the extra is missing.
     */
    int webAction;
    String username;

    /**
     * Defaults to Long.MAX_VALUE when the extra is absent and is passed unchanged to
     * ApiUrls.buildUrl.
     */
    private long showWhichThirdLogin;

    public WebActivity() {
        popupShown = false;
        packageName = null;
        appId = null;
        bindType = -1;
        // getStringExtra in onCreate overwrites authType, with null if AUTH_TYPE is missing, so
        // "AUTH" survives only when there is no intent.
        authType = "AUTH";
        webViewPaused = false;
    }

    /**
     * Detaches the chrome client and removes the bridge, where removeJavascriptInterface exists
     * (API 11+). It then clears history and both memory and disk cache and stops loading; it does
     * not destroy the view, which onDestroy does.
     */
    static void releaseWebView(WebActivity activity) {
        if (activity.webView != null) {
            activity.webView.setWebChromeClient(null);
            if (Build.VERSION.SDK_INT >= 11) {
                activity.webView.removeJavascriptInterface("androidaccountsdk");
            }
            activity.webView.clearHistory();
            activity.webView.clearCache(true);
            activity.webView.stopLoading();
        }
    }

    static void finishActivity(WebActivity activity) {
        activity.superFinish();
    }

    private void superFinish() {
        super.finish();
    }

    /**
     * Every finish call, including those from bridge threads, is turned into a PostInitTask on the
     * UI thread. superFinish is private and called only from finishActivity.
     */
    @Override
    public void finish() {
        runOnUiThread(new PostInitTask(this));
    }

    /**
     * Handles back by page. An empty URL cancels. An open popup is closed by the page's own
     * handler. Otherwise the first "name.html" in the URL picks the outcome; for example,
     * ".../forgot.html?x" with webAction 2 is that flow's start page and cancels.
     */
    @Override
    public void onBackPressed() {
        String pageName = null;
        String backUrl = webView.getUrl();
        if (TextUtils.isEmpty(backUrl)) {
            setResult(RESULT_CANCELED);
            pageUrl = null;
            finish();
        } else if (popupShown) {
            String jsQuery = "javascript:$(\"#close_bg\").trigger('click')";
            webView.loadUrl(jsQuery);
            popupShown = false;
        } else {
            // find takes the first match of word characters, any single character and "html", so
            // the earliest page-like segment of the URL decides.
            Pattern pageNamePattern = Pattern.compile("\\w+.html");
            Matcher matcher = pageNamePattern.matcher(backUrl);
            if (matcher.find()) {
                pageName = matcher.group(0);
            }
            // Leaving a flow's first page, or login/authorize in any flow, cancels the whole
            // activity instead of stepping back.
            if ("login.html".equals(pageName) || "authorize.html".equals(pageName) || (("reg.html".equals(pageName)) && (1 == webAction)) || (("forgot.html".equals(pageName)) && (2 == webAction)) || (("verify_active.html".equals(pageName)) && (3 == webAction)) || (("active.html".equals(pageName)) && (4 == webAction))) {
                setResult(RESULT_CANCELED);
                finish();
            } else if ("success.html".equals(pageName) || "reset.html".equals(pageName)) {
                // After a reset, webAction 2 finishes with the request extras plus the transferred
                // username. Other flows reload their start URL, so back does not return into a
                // completed step.
                if (2 == webAction) {
                    Intent intent = new Intent();
                    Intent reqIntent = getIntent();
                    if (reqIntent != null) {
                        intent.replaceExtras(reqIntent);
                    }
                    intent.putExtra("USERNAME", transferredUsername);
                    // -1 is RESULT_OK.
                    setResult(-1, intent);
                    finish();
                } else {
                    String loadReg = ApiUrls.buildUrl(webAction, bindType, authType, this.accessToken, username, accountType, showWhichThirdLogin);
                    webView.loadUrl(loadReg);
                }
            } else if (("verify_id.html".equals(pageName) || "verify_email_mobile.html".equals(pageName) || "congratulation.html".equals(pageName)) && (1 == webAction)) {
                Intent intent = new Intent();
                Intent reqIntent = getIntent();
                if (reqIntent != null) {
                    intent.replaceExtras(reqIntent);
                }
                intent.putExtra("USERNAME", transferredUsername);
                setResult(-1, intent);
                finish();
            } else if (("verify_id.html".equals(pageName) || "verify_email_mobile.html".equals(pageName) || "congratulation.html".equals(pageName)) && (0 == webAction)) {
                webView.loadUrl(ApiUrls.buildUrl(webAction, bindType, authType, this.accessToken, username, accountType, showWhichThirdLogin));
            } else if (!webView.canGoBack() || !backUrl.startsWith(ApiUrls.getBaseUrl())) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                webView.goBack();
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature must precede setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Setting.sdkInitialize(getApplicationContext());
        Intent reqIntent = getIntent();
        if (reqIntent != null) {
            webAction = reqIntent.getIntExtra("WEB_ACTION", 0);
            bindType = reqIntent.getIntExtra("BIND_TYPE", -1);
            authType = reqIntent.getStringExtra("AUTH_TYPE");
            accessToken = reqIntent.getStringExtra("com.ralsadex.TokenCachingStrategy.Token");
            appId = reqIntent.getStringExtra("APP_ID");
            packageName = reqIntent.getStringExtra("PACKAGE_NAME");
            username = reqIntent.getStringExtra("USERNAME");
            accountType = reqIntent.getIntExtra("ACCOUNT_TYPE", 1);
            // With no intent, all fields keep the constructor defaults.
            showWhichThirdLogin = reqIntent.getLongExtra("showWhichThirdLogin", Long.MAX_VALUE);
        }
        Window window = getWindow();
        // Resize lets the soft keyboard shrink the page instead of covering inputs, and the
        // keyboard starts hidden.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        pageUrl = null;
        webView = new ProgressWebView(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            this.webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        this.webView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // The reflective call runs after the direct one, so when it succeeds the layer type ends
        // as 0x1, LAYER_TYPE_SOFTWARE, not LAYER_TYPE_NONE.
        try {
            Method method = WebView.class.getMethod("setLayerType", int.class, Paint.class);
            method.setAccessible(true);
            method.invoke(webView, 0x1, null);
        } catch (Throwable t) {
            Log2.logThrowable("WebActivity", t);
        }
        setContentView(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);

        try {
            // setNavDump is missing on some API levels, hence reflection and catching Throwable so
            // a missing method only logs.
            Method method = WebSettings.class.getMethod("setNavDump", boolean.class);
            method.setAccessible(true);
            method.invoke(webSettings, false);
        } catch (Throwable t) {
            Log2.logThrowable("WebActivity", t);
        }
        webSettings.setDomStorageEnabled(true);
        // 0x800000 bytes is 8 MiB of application cache, stored in the app's cache directory.
        webSettings.setAppCacheMaxSize(0x800000L);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        CookieSyncManager.createInstance(this);
        // Clearing all cookies on every start keeps an earlier web session from carrying into this
        // flow.
        CookieManager.getInstance().removeAllCookie();
        webView.setOnKeyListener(new EnterKeyListener(this));
        webView.setWebViewClient(new WebViewClientImpl(this));
        try {
            // Each removal has its own try, so a failure removing one interface does not skip the
            // others.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            webView.removeJavascriptInterface("accessibility");
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            webView.removeJavascriptInterface("accessibilityaversal");
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        JSInterface jsInterface = new JSInterface(this);
        String jsName = "androidaccountsdk";
        // addJavascriptInterface is looked up reflectively under a split name
        try {
            WebView.class.getMethod(new StringBuilder().append("addJavascript").append("Interface").toString(), Object.class, String.class)
                    .invoke(webView, jsInterface, jsName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The URL is built twice with identical arguments, once for logging and once for loading.
        Log2.logDebug("WebActivity", ApiUrls.buildUrl(webAction, bindType, authType, accessToken, username, accountType, showWhichThirdLogin), new Object[0]);
        String pageUrl = ApiUrls.buildUrl(webAction, bindType, authType, accessToken, username, accountType, showWhichThirdLogin);
        webView.loadUrl(pageUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // getParent is the content frame that setContentView attached, so the view is detached
            // before destroy releases it.
            webView.setVisibility(View.GONE);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        webViewPaused = false;
    }

    @Override
    protected void onPause() {
        // webViewPaused is set only after the reflective onPause succeeds, so onResume resumes
        // only a WebView that was actually paused.
        super.onPause();
        try {
            if (webView != null) {
                Method method = webView.getClass().getMethod("onPause");
                method.invoke(webView, null);
                webViewPaused = true;
            }
        } catch (RuntimeException e) {
            Log2.logThrowable("WebActivity", e);
        } catch (Exception e) {
            Log2.logThrowable("WebActivity", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag even when webView is null, so a later onResume does not retry.
        try {
            if (webViewPaused) {
                if (webView != null) {
                    Method method = WebView.class.getMethod("onResume");
                    method.invoke(webView, null);
                }
                webViewPaused = false;
            }
        } catch (RuntimeException e) {
            Log2.logThrowable("WebActivity", e);
        } catch (Exception e) {
            Log2.logThrowable("WebActivity", e);
        }
    }
}
