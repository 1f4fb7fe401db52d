/*
 * Key handler for the alert dialog from JsChromeClient.onJsAlert; returning true consumes every
 * key, so back cannot dismiss the dialog.
 */
package com.ralsadex.account.sdk.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class JsDialogKeyListener implements DialogInterface.OnKeyListener {

	final JsChromeClient chromeClient;
	
	JsDialogKeyListener(JsChromeClient client){
		chromeClient=client;
	}
	
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
