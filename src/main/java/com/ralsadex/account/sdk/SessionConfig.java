/*
 * Holds a context fixed at construction, plus a settable app id and token cache.
 */
package com.ralsadex.account.sdk;

import android.content.Context;

public final class SessionConfig {

    public String appId;
    public final Context context;
    public DateBundles tokenCache;

    public SessionConfig(Context context){
        this.context = context;
    }
}
