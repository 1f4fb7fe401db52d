/*
 * Reads the preloaded-build limits from manifest meta-data through ContextUtils; checkUpdateCount
 * compares a boot count with that limit.
 */
package com.ralsadex.update.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 预装版本的更新限制, 由 manifest 的 meta-data 配置: PRELOADED (true 为预装版本),
 * BOOT_COUNT_LIMIT (预装版本启动多少次之后才提示自动更新).
 */
public class MetaUtils {

    private static final int DEFAULT_BOOT_COUNT_LIMIT = 3;

    public static boolean isPreloaded(Context context) {
        return Boolean.parseBoolean(ContextUtils.getMetaData(context, "PRELOADED"));
    }

    public static int getBootCountLimit(Context context) {
        String limit = ContextUtils.getMetaData(context, "BOOT_COUNT_LIMIT");
        // A missing, blank or non-numeric value falls back to 3; for example " 5 " gives 5, while
        // "  " trims to "" and gives 3.
        if (!TextUtils.isEmpty(limit)) {
            try {
                return Integer.parseInt(limit.trim());
            } catch (NumberFormatException e) {
            }
        }
        return DEFAULT_BOOT_COUNT_LIMIT;
    }

    /**
     * 启动次数超过限制时才允许提示更新.
     */
    public static boolean checkUpdateCount(Context context, int bootCount) {
        // The comparison is strictly greater: with the default of 3, boot count 4 is the first one
        // that allows a prompt.
        return bootCount > getBootCountLimit(context);
    }
}
