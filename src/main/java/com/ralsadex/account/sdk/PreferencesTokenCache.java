/*
 * Maps the token bundle onto a private SharedPreferences file, one entry per key. save writes each
 * supported value through one editor and commits with apply, load rebuilds a Bundle from every
 * entry, and clear empties the file. The TokenSource entry under TOKEN_SOURCE_KEY is written as
 * its name and read back as the enum.
 */
package com.ralsadex.account.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

/**
 * Keeps the token bundle in a preferences file of its own; AccountSession.clearCache wipes the
 * whole file. Strings, longs, ints and booleans are stored as they are, the TokenSource by name.
 */
public final class PreferencesTokenCache extends DateBundles {

    private static final String PREFS_NAME = "com.ralsadex.account.sdk.TokenCache";
    private static final String TOKEN_SOURCE_KEY = "com.ralsadex.TokenCachingStrategy.TokenSource";

    final SharedPreferences prefs;

    public PreferencesTokenCache(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public Bundle load() {
        Map<String, ?> all = prefs.getAll();
        // An empty file means nothing was saved, which load reports as null rather than as an
        // empty bundle.
        if (all.isEmpty()) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (TOKEN_SOURCE_KEY.equals(key)) {
                // The stored name must be one of TokenSource's constants, since valueOf throws
                // IllegalArgumentException on any other string.
                bundle.putSerializable(key, TokenSource.valueOf((String) value));
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            }
        }
        return bundle;
    }

    @Override
    public void save(Bundle bundle) {
        SharedPreferences.Editor editor = prefs.edit();
        // Values of any other type, and null values, match no branch and are left out, so the
        // saved entry under that key keeps its old value.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof TokenSource) {
                editor.putString(key, ((TokenSource) value).name());
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            }
        }
        editor.apply();
    }

    @Override
    public void clear() {
        prefs.edit().clear().apply();
    }
}
