/*
 * Client-side entry that asks the push service in the app's own package to bind an app.
 * getInstance wraps the given context in a new PushManager on every call, so no state is shared
 * between instances. bind only starts the service with an intent and returns at once.
 */
package com.ralsadex.push.android.client;

import android.content.Context;
import android.content.Intent;

import com.ralsadex.push.android.service.util.IntentUtils;

/**
 * The app's handle on the push service. bind starts the service, which expires the app's key,
 * applies for a channel, binds the user and then keeps an XMPP connection for pushes. The
 * outcome comes back as a PUSH_RECEIVER broadcast.
 */
public final class PushManager {

    private final Context context;

    private PushManager(Context context) {
        this.context = context;
    }

    public static PushManager getInstance(Context context) {
        return new PushManager(context);
    }

    /**
     * userId is the push user id from an earlier bind, or "-1" when there is none yet.
     */
    public void bind(String appId, String appKey, String userId) {
        // The action and setPackage select the service, and PushService reads the method bind plus
        // the three extras. The intent is passed through IntentUtils.toExplicit before
        // startService.
        Intent intent = new Intent();
        intent.setAction("com.ralsadex.push.android.service.action.PUSH_SERVICE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", "bind");
        intent.putExtra("appId", appId);
        intent.putExtra("appKey", appKey);
        intent.putExtra("userId", userId);
        context.startService(IntentUtils.toExplicit(context, intent));
    }
}
