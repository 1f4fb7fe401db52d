/*
 * OK-button handler for the confirm dialog from JsChromeClient.onJsConfirm; calling confirm on the
 * pending JsResult makes the page's confirm() call return true.
 */
package com.ralsadex.account.sdk.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmOkListener implements DialogInterface.OnClickListener {

    final JsResult result;
	final JsChromeClient chromeClient;

    JsConfirmOkListener(JsChromeClient client, JsResult jsResult) {
	  chromeClient = client;
      result = jsResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
