/*
 * Small context helpers: one reads application meta-data through MetaDataReader, and one opens the
 * system package installer for an apk on disk.
 */
package com.ralsadex.update.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralsadex.account.sdk.network.MetaDataReader;
import com.ralsadex.framework.log.NLog;

import java.io.File;

public class ContextUtils {

    private static final String TAG = "ContextUtils";

    /**
     * 读取 manifest 中 application 的 meta-data, 没有时返回 null.
     */
    public static String getMetaData(Context context, String key) {
        // Passing the application context means any Context, whether an Activity or a Service,
        // reads the same application-level values.
        return MetaDataReader.readMetaData(context.getApplicationContext(), key);
    }

    /**
     * 打开系统安装界面安装 apk.
     */
    public static void install(Context context, String apkPath) {
        File file = new File(apkPath);
        if (!file.exists()) {
            NLog.w(TAG, "apk not found: %s", apkPath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Needed because the context may not be an Activity; starting an activity from a
        // non-Activity context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
