/*
 * WebViewClient for WebActivity's browser: it cancels any load that hits an SSL error, hands
 * mailto: links to an email app through an ACTION_SENDTO intent, and loads every other link in the
 * same WebView. The page start and finish callbacks only call the base class.
 */
package com.ralsadex.account.sdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsadex.account.sdk.Log2;

final class WebViewClientImpl extends WebViewClient {
    final WebActivity activity;

    WebViewClientImpl(WebActivity webActivity) {
        activity = webActivity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling the handler stops the load rather than going on past the certificate error,
        // and no prompt is shown to the user.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.SENDTO", uri);
            // With no app able to handle SENDTO, startActivity throws ActivityNotFoundException, a
            // RuntimeException; it is logged, so the tap does nothing instead of crashing.
            try {
                activity.startActivity(intent);
            } catch (RuntimeException e) {
                Log2.logThrowable("WebActivity", e);
            } catch (Exception e) {
                Log2.logThrowable("WebActivity", e);
            }
        } else {
            view.loadUrl(url);
        }
        // Returning true tells the WebView the URL was dealt with here, so it does not also load
        // the link itself.
        return true;
    }
}
