/*
 * Abstract store for the session's token bundle, with a static reader that turns a saved
 * epoch-milliseconds long back into a Date.
 */
package com.ralsadex.account.sdk;

import android.os.Bundle;

import java.util.Date;

/**
 * Where a session keeps its token between runs, as the Bundle of Token.toCacheBundle. Dates in the
 * bundle are epoch milliseconds.
 */
public abstract class DateBundles {

    /**
     * @return the saved bundle, or null when nothing is saved.
     */
    public abstract Bundle load();

    /**
     * Stores the bundle's entries over the saved ones; keys it lacks keep their saved values.
     */
    public abstract void save(Bundle bundle);

    public abstract void clear();

    public final void clearCache() {
        clear();
    }

    /**
     * null when the bundle holds no such key.
     */
    public static Date getDate(Bundle bundle, String key) {
        // A key that holds something other than a long reads as 0 through getLong, which gives the
        // epoch itself rather than null.
        if (bundle == null || !bundle.containsKey(key)) {
            return null;
        }
        return new Date(bundle.getLong(key));
    }
}
