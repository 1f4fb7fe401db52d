/*
 * Key handler for the confirm dialog; returning true consumes every key, back included, so only
 * the dialog's buttons can close it.
 */
package com.ralsadex.account.sdk.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class JsConfirmKeyListener implements DialogInterface.OnKeyListener {

	final JsChromeClient chromeClient;
	
	JsConfirmKeyListener(JsChromeClient client){
		chromeClient = client;
	}
	
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
