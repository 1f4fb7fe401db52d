/*
 * Looks up one value in the calling application's manifest meta-data through the PackageManager
 * and returns it as text, or null when it cannot be read.
 */
package com.ralsadex.account.sdk.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralsadex.account.sdk.Log2;

/**
 * 系统类<code>MetaDataReader</code>用于读取应用信息。
 */
public final class MetaDataReader
{
    /**
     * 获取应用元数据的名称对应的数据信息。
     *
     * @param applicationContext
     *            <code>android.content.Context</code>的应用上下文对象。
     * @param name
     *            待读取的数据名称。
     * @return 数据名称对应的值。
     * @throws IllegalArgumentException
     *             <code>null == applicationContext</code>。
     */
    public static String readMetaData(Context applicationContext, String name)
    {
        if (null == applicationContext) {
            throw new IllegalArgumentException("null==applicationContext");
        }

        final PackageManager pm = applicationContext.getPackageManager();
        final String packageName = applicationContext.getPackageName();
        final int flags = PackageManager.GET_META_DATA;
        ApplicationInfo ai;
        Object value = null;

        try {
            // GET_META_DATA is required; without it the metaData bundle of ApplicationInfo comes
            // back null.
            ai = pm.getApplicationInfo(packageName, flags);
            if (null != ai && null != ai.metaData) {
                value = ai.metaData.get(name);
            }

            // A missing key and an application with no meta-data at all both give null.
            if (null == value) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
        	// A failed lookup is logged with the key name and returns null, the same as a missing
        	// key.
        	Log2.logException(e);
            Log2.logDebug("AccountSDK",
                    "Could not read the name(%s) in the manifest file.", name);
            return null;
        }

        // Manifest values may be integers, booleans or floats as well as strings, so toString
        // turns an integer 42 into "42".
        return value.toString();
    }
}
