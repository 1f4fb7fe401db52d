/*
 * Shows a single shared update prompt dialog with OK and Cancel buttons and a description text.
 * createDialog keeps one static instance and builds a new one only after dismiss clears it or when
 * the owning activity is finishing. Button taps and the back key report KEY_OK or KEY_CANCEL to
 * the listener. The dialog does not close itself on these events, so the listener must call
 * dismiss, which also clears the static instance.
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
import android.widget.TextView;

import com.ralsadex.framework.util.DeviceManager;
import com.ralsadex.recipe.R;

public class UpdateNoticeDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds the shared instance between createDialog calls; dismiss sets it back to null.
     */
    private static UpdateNoticeDialog mUpdateNoticeDialog = null;

    private Button btnOK, btnCancel;

    private TextView decTxt;

    private OnKeyClickListener mOnKeyCancelListener;

    public static final int KEY_OK = 0;

    public static final int KEY_CANCEL = 1;

    public UpdateNoticeDialog(Context context) {
        super(context);
    }

    public UpdateNoticeDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Returns the live instance if there is one and its activity is not finishing, and ignores the
     * new context. A fresh dialog is built after dismiss clears the static field, or when the
     * activity of the live instance is finishing.
     */
    public synchronized static UpdateNoticeDialog createDialog(Context context) {
        // Drops an instance whose owner activity is finishing, so a new dialog is not tied to a
        // window that is going away.
        if (mUpdateNoticeDialog != null) {
            Activity owner = mUpdateNoticeDialog.getOwnerActivity();
            if (owner != null && owner.isFinishing()) {
                mUpdateNoticeDialog = null;
            }
        }
        if (mUpdateNoticeDialog == null) {
            mUpdateNoticeDialog = new UpdateNoticeDialog(context, R.style.CustomUpdateDialog);
            if (context instanceof Activity) {
                mUpdateNoticeDialog.setOwnerActivity((Activity) context);
            }
            mUpdateNoticeDialog.setContentView(R.layout.update_notice_dialog);
            mUpdateNoticeDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            WindowManager.LayoutParams lp = mUpdateNoticeDialog.getWindow().getAttributes();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // The width is the screen width minus 40dp; for example, if 40dp is 120px on a 1080px
            // screen, the width is 960px.
            int viewWidth = width - DeviceManager.dip2px(context, 40);
            lp.x = 0;
            lp.y = 0;
            lp.width = viewWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mUpdateNoticeDialog.getWindow().setAttributes(lp);
            // Outside touches do not close the dialog, so the prompt closes only through the
            // listener or code that calls dismiss.
            mUpdateNoticeDialog.setCanceledOnTouchOutside(false);
            // init must run after setContentView because it looks up the buttons and text inside
            // that layout.
            mUpdateNoticeDialog.init();
        }

        return mUpdateNoticeDialog;
    }

    private void init() {
        btnOK = (Button) findViewById(R.id.dialog_button_ok);
        btnCancel = (Button) findViewById(R.id.dialog_button_cancel);
        decTxt = (TextView) findViewById(R.id.dec_txt);

        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    public void setDesTxt(String text) {
        // A null text keeps whatever description is already shown.
        if (text != null) {
            decTxt.setText(text);
        }
    }

    public void setKeyClickListener(OnKeyClickListener listener) {
        mOnKeyCancelListener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the static field after the window closes lets the next createDialog build a
        // fresh dialog.
        destory();
    }

    private synchronized void destory() {
        mUpdateNoticeDialog = null;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {

            case R.id.dialog_button_cancel:
                if (mOnKeyCancelListener != null) {
                    mOnKeyCancelListener.onKeyClickListener(KEY_CANCEL);
                }
                break;
            case R.id.dialog_button_ok:
                if (mOnKeyCancelListener != null) {
                    mOnKeyCancelListener.onKeyClickListener(KEY_OK);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // The back key is reported as KEY_CANCEL and the method returns true without calling
        // super, so Dialog's own back handling does not run and the dialog stays open until
        // dismiss is called.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mOnKeyCancelListener != null) {
                mOnKeyCancelListener.onKeyClickListener(KEY_CANCEL);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public interface OnKeyClickListener {
        void onKeyClickListener(int which);
    }
}
