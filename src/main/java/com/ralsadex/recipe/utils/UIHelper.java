/*
 * Static helpers for screens: starting activities with named intent extras, hiding or toggling the
 * soft keyboard, coloring text ranges, adding, removing and detecting a launcher shortcut, and
 * filtering rapid repeat clicks. Each start method builds an explicit Intent for the given class
 * and attaches its values under string keys. The target screen must read them back with the same
 * names and types. The method then calls startActivity on the supplied context. The only shared
 * state is the last accepted click time used by isFastDoubleClick.
 */
package com.ralsadex.recipe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.ui.activities.report.ReportActivity;

import java.io.Serializable;
import java.util.List;

public class UIHelper {
    /**
     * Returns the account whenever the nickname is null, empty or the literal text null, and the
     * nickname otherwise; the account is returned as given, even if it is null.
     */
    public static String getName(String nickName, String account) {
        String name = nickName;
        if (nickName == null || nickName.equals("null") || nickName.equals("")) {
            name = account;
        }
        return name;
    }

    /**
     * start activity [detailId,detailName]
     *
     * @param context
     * @param cls
     * @param id
     * @param name
     */
    public static void startDetailActivity(Context context, Class<?> cls, String id,
                                           String name) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("detailId", id);
        intent.putExtra("detailName", name);
        context.startActivity(intent);
    }

    /**
     * start activity [detailName,correlationId,correlationType,type]
     *
     * @param context
     * @param cls
     * @param correlationId
     * @param name
     * @param correlationType
     * @param type
     */

    public static void startGirlsDetailActivity(Context context, Class<?> cls,
                                                String correlationId, String name, int correlationType, int type) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("detailName", name);
        intent.putExtra("correlationId", correlationId);
        // correlationType is stored as a String here and in startCorrelationActivity, but as an
        // int in startReportActivity, so each receiver must read it with the matching getter.
        intent.putExtra("correlationType", String.valueOf(correlationType));
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * start image activity [image_list,current_img_position]
     *
     * @param context
     * @param cls
     * @param position
     * @param images
     */
    public static void startImageActivity(Context context, Class<?> cls, int position,
                                          List<String> images) {
        // A null image list starts nothing; the cast requires the list object to implement
        // Serializable, otherwise a ClassCastException is thrown.
        if (images != null) {
            Intent intent = new Intent(context, cls);
            intent.putExtra("image_list",
                    (Serializable) images);
            intent.putExtra("current_img_position", position);
            context.startActivity(intent);
        }
    }

    /**
     * @param context
     * @param cls
     * @param position
     * @param images
     * @param titles
     */
    public static void startImageDesActivity(Context context, Class<?> cls, int position,
                                             List<String> images, List<String> titles) {
        if (images != null) {
            Intent intent = new Intent(context, cls);
            intent.putExtra("image_list",
                    (Serializable) images);
            // titles is cast the same way and is not checked, so a null list is stored as a null
            // extra.
            intent.putExtra("image_des_list",
                    (Serializable) titles);
            intent.putExtra("current_img_position", position);
            context.startActivity(intent);
        }
    }

    public static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    public static void startPhotoActivity(Context context, Class<?> cls, int type,
                                          String recipeId, String correlationAccount) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("type", type);
        intent.putExtra("recipeId", recipeId);
        // String.valueOf turns a null account into the text null rather than leaving the extra
        // null.
        intent.putExtra("correlationAccount", String.valueOf(correlationAccount));
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> cls, String key,
                                     String value) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(key, value);
        context.startActivity(intent);
    }

    public static void startCorrelationActivity(Context context, Class<?> cls,
                                                String correlationId, int correlationType) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("correlationId", correlationId);
        intent.putExtra("correlationType", String.valueOf(correlationType));
        context.startActivity(intent);
    }

    public static void startSearchActivity(Context context, Class<?> cls, int type,
                                           String key) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("type", type);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    public static void startReportActivity(Context context, String correlationId,
                                           int correlationType) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("correlationId", correlationId);
        intent.putExtra("correlationType", correlationType);
        context.startActivity(intent);
    }

    public static void startUserHomeActivity(Context context, Class<?> cls, String name,
                                             String account) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("name", name);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    /**
     * 隐藏软键盘
     *
     * @param context
     */
    public static void hideKeyboard(Context context) {
        // Only an Activity context has a focused view to take a window token from; any other
        // context makes this method do nothing, as does having no focused view.
        if (context instanceof Activity) {// 判断是否为Activity的Context
            Activity activity = (Activity) context;
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (activity.getCurrentFocus() != null) {
                View v = activity.getCurrentFocus();
                imm.hideSoftInputFromWindow(v == null ? null
                        : v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    /**
     * 切换软键盘的显示状态
     *
     * @param ctx
     * @param view
     */
    public static void showKeyboard(Activity ctx, View view) {
        // toggleSoftInput flips the keyboard, so calling this while the keyboard is showing hides
        // it. The view argument only decides, together with the current focus, whether the call
        // runs.
        if (view != null || ctx.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) ctx
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Time in milliseconds of the last click that isFastDoubleClick accepted; it is static, so
     * every caller in the process shares it.
     */
    private static long lastClickTime;

    /**
     * 解决点击过快的问题
     *
     * @return
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click within 800 ms of the last accepted one is rejected without updating the stored
        // time, so the window does not slide. If a click is accepted at 1000, a click at 1500
        // returns true, and one at 1900 returns false and becomes the new reference. A zero or
        // negative difference counts as not fast.
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static void highlight(TextView text, int start, int end,
                                 int secondStart, int secondEnd, int color) {

        if (text != null) {
            // The builder is made from the plain text, so any spans already on the TextView are
            // dropped and only the ranges set below remain; bounds outside the text make setSpan
            // throw.
            SpannableStringBuilder spannable = new SpannableStringBuilder(text
                    .getText().toString());
            // -1 for either bound skips that range. secondStart and secondEnd bound a second range
            // in the same color.
            if (start != -1 && end != -1) {
                ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(color);
                spannable.setSpan(colorSpan1, start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (secondStart != -1 && secondEnd != -1) {
                ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(color);
                spannable.setSpan(colorSpan2, secondStart, secondEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text.setText(spannable);
        }

    }


    /**
     * 删除快捷方式
     *
     * @param cx
     */
    public static void delShortcut(Context cx) {
        // Sends the launcher uninstall-shortcut broadcast, naming the shortcut by the app label
        // and carrying the package's launch intent for a launcher that handles it to match
        // against.
        Intent shortcut = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");

        // 获取当前应用名称
        String title = null;
        try {
            final PackageManager pm = cx.getPackageManager();
            title = pm.getApplicationLabel(
                    pm.getApplicationInfo(cx.getPackageName(),
                            PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {
            // If the label lookup fails, title stays null and the broadcast is still sent with a
            // null name.
            NLog.e("UIUtil", e);
        }

        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

        Intent launchIntent = cx.getPackageManager().getLaunchIntentForPackage(
                cx.getPackageName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

        cx.sendBroadcast(shortcut);

    }

    /**
     * 创建快捷方式
     *
     * @param ctx
     * @param main
     */
    public static void createShortcut(Context ctx, Class<?> main) {
        // Builds an install-shortcut broadcast whose target is a MAIN/LAUNCHER intent for the
        // given class, titled with app_name and using ic_app_icon as the icon.
        Intent shortcutintent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");

        // 是否可以有多个快捷方式的副本，参数如果是true就可以生成多个快捷方式，如果是false就不会重复添加
        shortcutintent.putExtra("duplicate", false);
        // 设置快捷方式的标题
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                ctx.getString(R.string.app_name));
        // 设置快捷方式的图标
        Parcelable icon = Intent.ShortcutIconResource.fromContext(
                ctx.getApplicationContext(), R.drawable.ic_app_icon);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        PackageManager pm = ctx.getPackageManager();

        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setClass(ctx, main);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

        ctx.sendBroadcast(shortcutintent);

    }

    /***
     * 检查程序运行桌面是否存在快捷方式
     *
     * @param cx
     * @return
     */
    public static boolean hasShortcut(Context cx) {
        // Looks for a row in the launcher favorites provider whose title equals the app label. The
        // title comes from the package label, the same way delShortcut derives it, not from the
        // app_name string that createShortcut uses.
        boolean result = false;
        String title = null;
        try {
            final PackageManager pm = cx.getPackageManager();
            title = pm.getApplicationLabel(
                    pm.getApplicationInfo(cx.getPackageName(),
                            PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {
            NLog.e("UIUtil", e);
        }

        Uri CONTENT_URI = Uri
                .parse("content://com.android.launcher.settings/favorites?notify=true");

        Cursor c = cx.getContentResolver().query(CONTENT_URI, null,
                "title=?", new String[]{title}, null);
        // Any matching row makes the result true; a null cursor leaves it false, and any cursor
        // that is returned is closed.
        if (c != null && c.getCount() > 0) {
            result = true;
        }
        if (c != null) {
            c.close();
        }
        return result;
    }
}
