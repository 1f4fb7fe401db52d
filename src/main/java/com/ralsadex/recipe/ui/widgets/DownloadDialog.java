/*
 * Download progress dialog held in a static field, so callers share the one instance that
 * createDialog returns. Its views are bound in init, which only createDialog calls, so setProgress
 * and setText need a dialog obtained that way. The cancel button and the back key both report
 * UpdateNoticeDialog.KEY_CANCEL to the listener, and dismiss empties the static field.
 */
package com.ralsadex.recipe.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsadex.framework.util.DeviceManager;
import com.ralsadex.recipe.R;

public class DownloadDialog extends Dialog implements View.OnClickListener {

    /**
     * Being static, this reference keeps the dialog and its context reachable until dismiss or the
     * staleness check clears it.
     */
    private static DownloadDialog mDownloadDialog = null;
    private ProgressBar mProgress;
    private TextView mProgressText;
    private Button btnCancel;

    public DownloadDialog(Context context) {
        super(context);
    }

    public DownloadDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Only the first call builds the dialog, using its context. Later calls return that same
     * dialog, whatever context they pass, until it is dismissed or its activity is finishing.
     */
    public synchronized static DownloadDialog createDialog(Context context) {
        if (null != mDownloadDialog) {
            Activity owner = mDownloadDialog.getOwnerActivity();
            // A dialog whose owner activity is finishing is dropped and rebuilt with the new
            // context. A null owner, which comes from a non-activity context, never counts as
            // stale.
            if (owner != null && owner.isFinishing()) {
                mDownloadDialog = null;
            }
        }
        if (null == mDownloadDialog) {
            mDownloadDialog = new DownloadDialog(context,
                    R.style.CustomUpdateDialog);
            // Only an activity context becomes the owner that the check above reads.
            if (context instanceof Activity) {
                mDownloadDialog.setOwnerActivity((Activity) context);
            }

            mDownloadDialog.setContentView(R.layout.download_dialog);

            mDownloadDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            WindowManager.LayoutParams lp = mDownloadDialog.getWindow()
                    .getAttributes();
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            // The width is the screen width in pixels minus DeviceManager.dip2px(context, 40), and
            // the height wraps the content.
            int width = wm.getDefaultDisplay().getWidth();
            width = width - DeviceManager.dip2px(context, 40);
            lp.x = 0;
            lp.y = 0;
            lp.width = width;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mDownloadDialog.getWindow().setAttributes(lp);

            mDownloadDialog.setCanceledOnTouchOutside(false);
            // init must come after setContentView because it looks up views in that layout.
            mDownloadDialog.init();
        }

        return mDownloadDialog;
    }

    private void init() {

        mProgress = (ProgressBar) findViewById(R.id.update_progress);
        mProgressText = (TextView) findViewById(R.id.update_progress_text);

        btnCancel = (Button) findViewById(R.id.dialog_button_cancel);
        btnCancel.setOnClickListener(this);
    }

    public void setProgress(int progress) {
        mProgress.setProgress(progress);
    }

    public void setText(String txt) {
        mProgressText.setText(txt);
    }

    private UpdateNoticeDialog.OnKeyClickListener mOnKeyCancelListener;

    public void setKeyClickListener(
            UpdateNoticeDialog.OnKeyClickListener onKeyClickListener) {
        mOnKeyCancelListener = onKeyClickListener;
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first and the static field is cleared afterwards, so createDialog
        // never hands out a dismissed dialog again.
        super.dismiss();
        destory();
    }

    private synchronized void destory() {
        mDownloadDialog = null;
    }

    @Override
    public void onClick(View v) {

        // The cancel button only notifies the listener; closing the dialog is left to the
        // listener.
        switch (v.getId()) {
        case R.id.dialog_button_cancel:
            if (null != mOnKeyCancelListener) {
                mOnKeyCancelListener.onKeyClickListener(UpdateNoticeDialog.KEY_CANCEL);
            }
            break;
        default:
            break;
        }
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mOnKeyCancelListener != null) {
            mOnKeyCancelListener.onKeyClickListener(UpdateNoticeDialog.KEY_CANCEL);
        }
        // After the listener is notified, the key still reaches super, which cancels the dialog if
        // it is cancelable.
        return super.onKeyDown(keyCode, event);
    }

}
