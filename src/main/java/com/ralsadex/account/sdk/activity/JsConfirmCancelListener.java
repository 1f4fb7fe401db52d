/*
 * Cancel-button handler for the confirm dialog from JsChromeClient.onJsConfirm; calling cancel on
 * the pending JsResult makes the page's confirm() return false.
 */
package com.ralsadex.account.sdk.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmCancelListener implements DialogInterface.OnClickListener {

    final JsResult result;
	final JsChromeClient chromeClient;

    JsConfirmCancelListener(JsChromeClient client , JsResult jsResult) {
       chromeClient =   client;
	   result = jsResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }

}
