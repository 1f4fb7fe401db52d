/*
 * Runnable that JSInterface.onBack posts with runOnUiThread, so the activity's back handling runs
 * on the UI thread rather than on the bridge thread that received the JavaScript call.
 */
package com.ralsadex.account.sdk.activity;

import android.app.Activity;

final class BackPressRunnable implements Runnable {
    final AppInfo helper;
    final Activity activity;

    BackPressRunnable(AppInfo helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.onBackPressed();
    }
}
