/*
 * Typed load and save wrappers over the app's default SharedPreferences. Every call looks the
 * preferences up again through the application context. Every save ends with commit, which writes
 * synchronously, so the calling thread waits and the value is persisted when the method returns.
 */
package com.ralsadex.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 偏好设置读写，全部存放在应用的默认SharedPreferences文件中
 */
public final class PrefsUtils {

    private PrefsUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means an Activity or any other Context reaches the
        // same default file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean loadPrefBoolean(Context context, String key, boolean def) {
        // As with SharedPreferences in general, reading a key that was stored with a different
        // type throws ClassCastException.
        return prefs(context).getBoolean(key, def);
    }

    public static void savePrefBoolean(Context context, String key, boolean value) {
        // commit, unlike apply, blocks until the write finishes.
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int loadPrefInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void savePrefInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static long loadPrefLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void savePrefLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    /**
     * @return null when the key is absent
     */
    public static String loadPrefString(Context context, String key) {
        return loadPrefString(context, key, null);
    }

    public static String loadPrefString(Context context, String key, String def) {
        // def is returned only when the key is absent.
        return prefs(context).getString(key, def);
    }

    public static void savePrefString(Context context, String key, String value) {
        // Saving null removes the key, so a later load returns the default, or null for the
        // one-argument load.
        prefs(context).edit().putString(key, value).commit();
    }
}
