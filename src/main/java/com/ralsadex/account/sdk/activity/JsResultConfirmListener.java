/*
 * OK-button handler for the alert dialog from JsChromeClient.onJsAlert; clicking it calls confirm
 * on the JsResult that the page's alert() was given.
 */
package com.ralsadex.account.sdk.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsResultConfirmListener implements DialogInterface.OnClickListener {

    final JsResult result;
	final JsChromeClient chromeClient;

    JsResultConfirmListener(JsChromeClient chromeclient, JsResult jsResult) {
       chromeClient =  chromeclient;
	   result = jsResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
