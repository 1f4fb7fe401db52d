/*
 * Compares the running app's package name with HOST_PACKAGE exactly, so any other package gives
 * false.
 */
package com.ralsadex.account.sdk.network;

import android.content.Context;

/**
 * Tells whether the SDK runs inside the account host app, which serves the web sign-in itself.
 */
public final class HostAppChecker {

    private static final String HOST_PACKAGE = "com.ralsadex.account.sdk";

    public static boolean isHostApp(Context context) {
        return HOST_PACKAGE.equals(context.getPackageName());
    }
}
