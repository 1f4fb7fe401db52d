/*
 * Keeps the resumed activity in a static weak reference, set in onResume and cleared in onPause.
 */
package com.ralsadex.update;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录最近一个处于前台的 activity, 更新对话框没有指定 activity 时用它显示.
 */
public class BaseActivity extends Activity {

    private static WeakReference<Activity> sTopActivity;

    public static Activity topActivity() {
        WeakReference<Activity> ref = sTopActivity;
        return ref == null ? null : ref.get();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sTopActivity = new WeakReference<Activity>(this);
    }

    @Override
    protected void onPause() {
        // Clears only its own entry: if another activity resumed before this pause arrived, that
        // newer reference must stay.
        if (topActivity() == this) {
            sTopActivity = null;
        }
        super.onPause();
    }
}
