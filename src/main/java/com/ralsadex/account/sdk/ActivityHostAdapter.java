/*
 * Implements ActivityHost over one Activity: launch calls startActivityForResult on it, so the
 * result reaches that Activity's onActivityResult with the given request code.
 */
package com.ralsadex.account.sdk;

import android.app.Activity;
import android.content.Intent;

final class ActivityHostAdapter implements ActivityHost {

    final AuthRequest request;
    final Activity activity;

    ActivityHostAdapter(AuthRequest request, Activity activity){
        super();
        this.request = request;
        this.activity = activity;
    }

    @Override
    public final Activity getActivity(){
        return activity;
    }

    @Override
    public final void launch(Intent intent, int reqCode){
        activity.startActivityForResult(intent, reqCode);
    }
}
