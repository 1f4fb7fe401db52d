/*
 * Turns an Enter key press into a click on the page's submit inputs by running jQuery script in
 * the activity's WebView.
 */
package com.ralsadex.account.sdk.activity;

import android.view.KeyEvent;
import android.view.View;

final class EnterKeyListener implements View.OnKeyListener {
    final WebActivity activity;
    EnterKeyListener(WebActivity webActivity) {
        activity = webActivity;
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled and consumed, so one press submits once; the key release and
        // all other keys go on to default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            String clickSubmit = "javascript:$(\"input[type='submit']\").trigger('click')";
            activity.webView.loadUrl(clickSubmit);
            return true;
        }
        return false;
    }
}
