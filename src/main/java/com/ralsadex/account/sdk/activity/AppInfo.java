/*
 * Reads the label, icon and version name of an installed package through PackageManager for the
 * JavaScript bridge in JSInterface, which passes the package name WebActivity took from its start
 * intent. Each static method logs its result and never throws on a failed lookup; it returns a
 * fallback instead: null for the name and the icon, an empty string for the version.
 */
package com.ralsadex.account.sdk.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import com.ralsadex.account.sdk.Log2;

import java.io.ByteArrayOutputStream;

public final class AppInfo {
    /**
     * Takes the label from ApplicationInfo, and GET_UNINSTALLED_PACKAGES lets the lookup also
     * match a package whose data is retained after uninstall. Returns null when the package is
     * unknown or the label is null.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        String appName = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            CharSequence label;
            label = applicationInfo.loadLabel(packageManager);
            if(label != null) {
                appName = label.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log2.logThrowable("JSInterfaceDummy", e);
        }
        Log2.logDebug("JSInterfaceDummy", "get3rdAppName() return %s", new Object[] { appName });
        return appName;
    }

    /**
     * Only a BitmapDrawable icon is encoded; any other drawable type returns null, as does an
     * unknown package. The result is a data URI that a page can use directly as an image source.
     */
    public static String getAppIconPath(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        String encoded = null;
        try {
            Drawable d = packageManager.getApplicationIcon(packageName);
            if (!(d instanceof BitmapDrawable)) {
                Log2.logDebug("JSInterfaceDummy", "get3rdAppIconPath() return %s", new Object[] { encoded });
                return encoded;
            }
            BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so compress ignores the quality value 40 and the bitmap is stored
            // at full fidelity.
            bitmap.compress(Bitmap.CompressFormat.PNG, 40, out);
            byte[] result = out.toByteArray();
            // Base64.DEFAULT wraps its output with line breaks, so the returned data URI can span
            // several lines.
            String base64Encoded = Base64.encodeToString(result, Base64.DEFAULT);
            encoded = "data:image/png;base64," + base64Encoded;
            Log2.logDebug("JSInterfaceDummy", "get3rdAppIconPath() return %s", new Object[] { encoded });
        } catch (PackageManager.NameNotFoundException e) {
            Log2.logThrowable("JSInterfaceDummy", e);
            Log2.logDebug("JSInterfaceDummy", "get3rdAppIconPath() return %s", new Object[] { encoded });
        }
        return encoded;
    }

    /**
     * Always returns a non-null string: "" when the package is unknown, any exception is thrown,
     * or versionName is null or empty.
     */
    public static String getAppVersion(Context context, String packageName) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            versionName = info.versionName;
            Log2.logDebug("JSInterfaceDummy", "get3rdVersion() return %s", versionName);
            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
                return versionName;
            }
        } catch (Exception ex) {
            Log2.logThrowable("JSInterfaceDummy", ex);
        }
        Log2.logDebug("JSInterfaceDummy", "get3rdVersion() return %s", versionName);
        return versionName;
    }
}
