/*
 * Implements UpdateConfirmer by posting every request to a Handler on the main looper, so callers
 * on any thread only enqueue work and all dialogs are built on the UI thread. confirmUpdate is the
 * one blocking call: it resets the shared flags, posts the confirm message, then polls this
 * object's monitor until notifyConfirm sets mConfirmed. That happens when the dialog is dismissed,
 * when no usable activity exists, or from cancel(). The click listener only records the answer in
 * mConfirmResult, and the dismiss listener releases the waiter. Each dialog kind first asks an
 * overridable hook and falls back to a built-in dialog when the hook returns null.
 */
package com.ralsadex.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.update.base.NewVersionInfo;
import com.ralsadex.update.base.UpdateConfirmer;
import com.ralsadex.update.dialog.CustomAlertDialog;
import com.ralsadex.update.dialog.CustomDialog;
import com.ralsadex.update.dialog.DefaultNewestDialog;
import com.ralsadex.update.dialog.LoadingDialog;

public class DialogUpdateConfirmer implements UpdateConfirmer {

    /**
     * Message codes run consecutively from 1 to 5 and are dispatched in UIHandler.handleMessage.
     */
    private static final int MSG_CONFIRM = 1;
    private static final int MSG_LATESET = MSG_CONFIRM + 1;
    private static final int MSG_LOADING = MSG_LATESET + 1;
    private static final int MSG_CANCELDIALOG = MSG_LOADING + 1;
    private static final int MSG_ERROR = MSG_CANCELDIALOG + 1;

    private int mConfirmResult = UC_ERROR_DISAGREE;
    Handler mHandler;

    Dialog mConfirmDialog;
    /**
     * Written only by notifyConfirm and read by the thread looping in waitConfirm.
     */
    private volatile boolean mConfirmed;
    /**
     * Read on the UI thread in showConfirmDialog, so a cancel() that arrives before the confirm
     * message is handled keeps the dialog from being shown.
     */
    private boolean mCancelled;
    Activity activity;
    Dialog processDialog;

    public DialogUpdateConfirmer() {
        mHandler = new UIHandler(Looper.getMainLooper());
    }

    @Override
    public int confirmUpdate(NewVersionInfo version) {
        // 弹出确认框
        mCancelled = false;
        mConfirmed = false;
        // Reset to disagree so that dismissing the dialog without pressing either button returns
        // disagree.
        mConfirmResult = UC_ERROR_DISAGREE;
        Message msg = mHandler.obtainMessage(MSG_CONFIRM, version);
        mHandler.sendMessage(msg);

        // Must run off the main thread: the confirm message is handled on the main looper, which
        // could not process it while blocked here.
        waitConfirm();

        // Agree only if the positive button was clicked before dismissal, cancel after cancel(),
        // otherwise disagree.
        return mConfirmResult;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void tipLatest() {
        Message message = mHandler.obtainMessage(MSG_LATESET);
        mHandler.sendMessage(message);
    }

    @Override
    public void tipErrorMessage(String message) {
        Message msg = mHandler.obtainMessage(MSG_ERROR);
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    @Override
    public void tipCheckingUpdate() {

        Message msg = mHandler.obtainMessage(MSG_LOADING);
        mHandler.sendMessage(msg);
    }

    @Override
    public void cancelLoadingTip() {

        Message msg = mHandler.obtainMessage(MSG_CANCELDIALOG);
        mHandler.sendMessage(msg);
    }

    /**
     * Each wait times out after 100 ms and rechecks the flag, so a notify that comes before the
     * wait starts is not missed. An interrupt ends the wait early, and confirmUpdate returns
     * whatever result is set at that moment.
     */
    private synchronized void waitConfirm() {
        while (!mConfirmed) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private synchronized void notifyConfirm() {
        mConfirmed = true;
        notify();
    }

    @Override
    public void cancel() {
        // The result is set before the dialog is cancelled, so the dismiss listener releases the
        // waiter with the cancel value; with no dialog the waiter is released directly.
        mConfirmResult = UC_ERROR_CANCEL;
        mCancelled = true;
        if (mConfirmDialog != null) {
            mConfirmDialog.cancel();
        } else {
            notifyConfirm();
        }
    }

    /**
     * 显示选择窗口对话框
     */
    private void showConfirmDialog(NewVersionInfo version) {

        Activity context = activity;

        if (context == null) {
            context = BaseActivity.topActivity();
        }

        // Without any activity the waiter is released at once, so confirmUpdate returns its reset
        // or cancel value.
        if (context == null) {
            notifyConfirm();
            return;
        }

        // If already cancelled nothing is notified here, because cancel() found no dialog and has
        // already released the waiter.
        if (!mCancelled) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        mConfirmResult = UC_ERROR_AGREE;
                    } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                        mConfirmResult = UC_ERROR_DISAGREE;
                    }
                }
            };

            if (context != null && !context.isFinishing()) {
                // A non-null custom dialog replaces the default, and the hook is responsible for
                // showing it, since this method only attaches a listener and stores it.
                Dialog dialog = getCustomDialog(version, context, listener);

                if (dialog == null) {
                    dialog = getDefaultDialog(version, context, listener);
                }

                // Checked again because cancel() can run on another thread while the dialog is
                // being built; in that case the dialog is dropped without the dismiss listener.
                if (!mCancelled) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface d) {
                            mConfirmDialog = null;
                            notifyConfirm();
                        }
                    });
                    // This is the dialog that cancel() cancels; onDismiss clears it again.
                    mConfirmDialog = dialog;
                } else {
                    dialog.dismiss();
                }
            } else {
                notifyConfirm();
            }
        }
    }

    public CustomDialog getCustomDialog(NewVersionInfo version, Context context, DialogInterface.OnClickListener listener) {
        return null;
    }

    private Dialog getDefaultDialog(NewVersionInfo version, Context context, DialogInterface.OnClickListener listener) {
        Dialog dialog;
        String desc;
        // Force mode prefers the "update_notification_tips" preference, and ask mode prefers
        // "update_ask_tip". Each falls back to its string resource when empty.
        if (version.updateMode == NewVersionInfo.UPDATE_MODE_FORCE) { // 强制更新
            desc = PrefsUtils.loadPrefString(context, "update_notification_tips");
            if (TextUtils.isEmpty(desc)) {
                desc = context.getString(R.string.update_force_nofity_tip);
            }
        } else { // 询问更新
            desc = PrefsUtils.loadPrefString(context, "update_ask_tip");
            if (TextUtils.isEmpty(desc)) {
                desc = context.getString(R.string.update_notify_tip);
            }
        }

        // The application's own icon is used as the dialog icon.
        int resId = context.getApplicationInfo().icon;
        dialog = CustomAlertDialog.showDialog(context, R.string.update_available, resId, desc,
                version.description, R.string.update_now, version.updateMode == NewVersionInfo.UPDATE_MODE_FORCE ? 0 : R.string.update_not_now, listener);
        return dialog;
    }

    /**
     * 显示 最新版本弹框
     */
    private void showNewestDialog() {

        Activity context = activity;

        if (context == null) {
            context = BaseActivity.topActivity();
        }

        if (context == null || context.isFinishing()) {
            return;
        }

        Dialog dialog = getCustomLatestDialog(context);

        if (dialog == null) {
            dialog = getDefaultNewestDialog(context);
        }

        // Only shown if the dialog is not already on screen and the activity is still alive.
        if (dialog != null && !dialog.isShowing()) {
            if (context != null && !context.isFinishing()) {
                dialog.show();
            }
        }

    }


    private Dialog getDefaultNewestDialog(Context context) {

        Dialog dialog = null;
        int resId = context.getApplicationInfo().icon;

        dialog = DefaultNewestDialog.showDialog(context, resId, R.string.update_no_updates, R.string.update_no_updates_tip);
        return dialog;
    }

    /**
     * 自定义最新版本弹框
     */
    protected Dialog getCustomLatestDialog(Context context) {
        return null;
    }


    /**
     * 显示错误信息弹框
     */
    private void showErrorTipDialog(String message) {


        Activity context = activity;

        if (context == null) {
            context = BaseActivity.topActivity();
        }

        if (context == null || context.isFinishing()) {
            return;
        }

        Dialog dialog = getCustomTipDialog(context, message);

        if (dialog == null) {
            dialog = getDefaultTipDialog(context, message);
        }

        if (dialog != null && !dialog.isShowing()) {
            if (context != null && !context.isFinishing()) {
                dialog.show();
            }
        }

    }

    /**
     * Reuses the DefaultNewestDialog class with the error text as its message; showErrorTipDialog
     * shows it.
     */
    private DefaultNewestDialog getDefaultTipDialog(Context context, String message) {
        DefaultNewestDialog dialog = new DefaultNewestDialog(context);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * 自定义 错误信息弹框
     */
    protected Dialog getCustomTipDialog(Context context, String message) {
        return null;
    }

    private class UIHandler extends Handler {

        public UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CONFIRM) {
                NewVersionInfo version = (NewVersionInfo) msg.obj;
                showConfirmDialog(version);
            } else if (msg.what == MSG_LATESET) {
                showNewestDialog();
            } else if (msg.what == MSG_LOADING) {
                showLoadingDialog();
            } else if (msg.what == MSG_CANCELDIALOG) {
                cancelLoadingDialog();
            } else if (msg.what == MSG_ERROR) {
                // A null message is shown as an empty string.
                String tip = "";
                if (msg.obj != null) {
                    tip = msg.obj.toString();
                }
                showErrorTipDialog(tip);
            }

        }
    }

    private void showLoadingDialog() {
        Activity context = activity;

        if (context == null) {
            context = BaseActivity.topActivity();
        }

        if (context == null || context.isFinishing()) {
            return;
        }

        Dialog dialog = getCustomLoadingDialog(context);

        if (dialog == null) {
            dialog = getDefaultLoadingDialog(context);
        }
        // The owner is recorded so cancelLoadingDialog can check that this activity is not
        // finishing before dismissing.
        dialog.setOwnerActivity(context);
        if (dialog != null && !dialog.isShowing()) {
            if (context != null && !context.isFinishing()) {
                dialog.show();
            }
        }

        // Kept even when not shown and overwritten by each later loading tip; it is the only
        // dialog that cancelLoadingDialog closes.
        processDialog = dialog;
    }

    private Dialog getDefaultLoadingDialog(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(R.string.check_new);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    protected Dialog getCustomLoadingDialog(Context context) {
        return null;
    }

    private void cancelLoadingDialog() {
        // Any exception, including a missing owner activity, is swallowed, so cancelling the
        // loading tip never throws.
        try {
            if (processDialog != null) {
                Activity activity = processDialog.getOwnerActivity();
                if (processDialog.isShowing() && !activity.isFinishing()) {
                    processDialog.dismiss();
                }
            }
        } catch (Exception e) {

        }
    }

}
