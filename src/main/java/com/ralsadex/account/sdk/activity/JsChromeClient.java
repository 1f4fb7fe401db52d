/*
 * WebChromeClient that shows a page's JavaScript alert() and confirm() as native AlertDialogs and
 * drives the owner's progress bar from load progress. Each dialog gets small listener objects: OK
 * and Cancel buttons settle the JsResult, and key listeners consume every key so the dialog cannot
 * be dismissed from the keyboard.
 */
package com.ralsadex.account.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class JsChromeClient extends WebChromeClient {
    final ProgressWebView owner;

    public JsChromeClient(ProgressWebView view) {
        owner = view;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The WebView's context must be an Activity or this cast throws; when the activity is
        // finishing no dialog is shown, yet true is still returned to tell the WebView the alert
        // was handled.
        Activity activity = (Activity) view.getContext();
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Notification").setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new JsResultConfirmListener(this, result));
            builder.setOnKeyListener(new JsDialogKeyListener(this));
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The result is confirmed right after show(), so the page's script goes on without
            // waiting for the user to press OK.
            result.confirm();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Activity activity = (Activity) view.getContext();
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Notification").setMessage(message);
            // OK confirms and Cancel cancels the JsResult; with keys swallowed and outside touches
            // disabled, only these two buttons can close the dialog.
            builder.setPositiveButton(android.R.string.ok, new JsConfirmOkListener(this, result));
            builder.setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(this, result));
            builder.setOnKeyListener(new JsConfirmKeyListener(this));
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // At 100 the bar is hidden; any lower value first reveals a hidden bar with a maximum of
        // 100, so for example 30 shows the bar filled to 30 of 100.
        if (newProgress == 100) {
            owner.progressBar.setVisibility(View.GONE);
        } else {
            if (owner.progressBar.getVisibility() == View.GONE) {
                owner.progressBar.setMax(100);
                owner.progressBar.setVisibility(View.VISIBLE);
            }
            owner.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }
}
