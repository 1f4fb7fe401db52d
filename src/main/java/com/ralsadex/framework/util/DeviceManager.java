/*
 * Static pixel-size helpers: they convert dp to pixels using the current density, and read the
 * screen width and height either from the full display metrics or from the resources' metrics. The
 * private constructor prevents instances.
 */
package com.ralsadex.framework.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 设备信息：尺寸换算与屏幕大小
 */
public final class DeviceManager {

    private DeviceManager() {
    }

    /**
     * dp转px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive input. For example, 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5. For negative input the cast truncates toward zero, so
        // -1dp at 1.5 gives -1.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕的实际宽度（像素），包括系统栏
     */
    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /**
     * 屏幕的实际高度（像素），包括系统栏
     */
    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    /**
     * 应用可用的显示宽度（像素）
     */
    public static int getDisplayMetricsWith(Context context) {
        // These come from the resources, not from getRealMetrics, so they can leave out areas the
        // system occupies.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 应用可用的显示高度（像素）
     */
    public static int getDisplayMetricsHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        // Each call fills a new DisplayMetrics, so callers never share the object. getRealMetrics
        // on the default display needs API 17 or later.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }
}
