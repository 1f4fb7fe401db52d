/*
 * A guard helper for closing dialogs: a null or hidden dialog is a no-op.
 */
package com.ralsadex.update.utils;

import android.app.Activity;
import android.app.Dialog;

public class DialogUtil {

    /**
     * 关闭正在显示的对话框; activity 可以为 null, 已经在结束的 activity 的对话框不再处理.
     */
    public static void dismissDialog(Activity activity, Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // The dialog of an activity that is already finishing is not dismissed here.
        if (activity != null && activity.isFinishing()) {
            return;
        }
        dialog.dismiss();
    }
}
