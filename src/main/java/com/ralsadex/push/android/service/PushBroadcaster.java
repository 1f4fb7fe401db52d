/*
 * Builds and sends the service's result broadcasts. Each public method packs its values into a
 * Bundle and calls send. send sets the action, limits delivery to the app's own package, adds
 * push_result_type and merges in the bundle's extras. Receivers should read push_result_type
 * first, since the extra keys differ by type.
 */
package com.ralsadex.push.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Tells the app what the service learnt: a PUSH_RECEIVER broadcast to the app's own package with
 * the int extra push_result_type and the values as extras. Types: 0 the push user id (userId,
 * appId), 1 a push to show (data, appId, userId, type), 2 a pass-through message (sent by
 * GetPushMessageCallback, same extras), 3 an error (error).
 */
public final class PushBroadcaster {

    /**
     * Receivers must register for this exact action string to receive any result.
     */
    public static final String ACTION = "com.ralsadex.push.android.client.action.PUSH_RECEIVER";

    public static final int TYPE_USER_ID = 0;
    public static final int TYPE_PUSH = 1;
    public static final int TYPE_PASS_THROUGH = 2;
    public static final int TYPE_ERROR = 3;

    public static void sendUserId(Context context, String userId, String appId) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("appId", appId);
        send(context, TYPE_USER_ID, bundle);
    }

    public static void sendPush(Context context, String content, String appId,
            String userId, String pushType) {
        Bundle bundle = new Bundle();
        bundle.putString("data", content);
        bundle.putString("appId", appId);
        bundle.putString("userId", userId);
        bundle.putString("type", pushType);
        send(context, TYPE_PUSH, bundle);
    }

    public static void sendError(Context context, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("error", msg);
        send(context, TYPE_ERROR, bundle);
    }

    private static void send(Context context, int type, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        // setPackage keeps the broadcast inside the caller's package, so receivers in other apps
        // do not get the push content.
        intent.setPackage(context.getPackageName());
        intent.putExtra("push_result_type", type);
        // putExtras copies the bundle's keys alongside push_result_type; none of the keys used
        // here collide with it.
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }
}
