/*
 * Loading dialog with one message line, centered and sized close to the screen width. The
 * one-argument constructor builds the whole layout. The two-argument one only applies the theme,
 * so tvMsg stays null there and setMessage does nothing. A back key press notifies the optional
 * OnKeyCancelListener before normal dialog handling, and dismiss drops that listener.
 */
package com.ralsadex.recipe.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralsadex.framework.util.DeviceManager;
import com.ralsadex.recipe.R;

public class CustomProgressDialog extends Dialog {

    private Context mContext = null;

    private LayoutInflater inflater = null;

    private TextView tvMsg = null;

    public CustomProgressDialog(Context context, int theme) {

        super(context, theme);

    }

    public CustomProgressDialog(Context context) {

        this(context, R.style.CustomProgressDialog);

        mContext = context;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.custom_progress_dialog, null);

        tvMsg = (TextView) layout.findViewById(R.id.id_tv_loadingmsg);

        this.setContentView(layout);

        getWindow().getAttributes().gravity = Gravity.CENTER;

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The width is the screen width in pixels minus DeviceManager.dip2px(context, 40), and the
        // height follows the content.
        int width = wm.getDefaultDisplay().getWidth();

        width = width - DeviceManager.dip2px(context, 40);

        lp.x = 0;

        lp.y = 0;

        lp.width = width;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(lp);
        // Touches outside the dialog do not close it.
        this.setCanceledOnTouchOutside(false);

    }

    public void setMessage(String strMessage) {
        if(tvMsg!=null){
            tvMsg.setText(strMessage);
        }
    }

    /*
     * Notified when the back key is pressed while the dialog is showing
     */
    private OnKeyCancelListener mOnKeyCancelListener;

    public void setKeyCancelListener(OnKeyCancelListener listener) {
        mOnKeyCancelListener = listener;
    }

    public interface OnKeyCancelListener {

        public void onKeyCancelListener();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mOnKeyCancelListener != null) {
            mOnKeyCancelListener.onKeyCancelListener();
        }
        // The listener does not consume the event: super still runs and cancels the dialog if it
        // is cancelable.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dismiss() {
        // Exceptions from the framework's dismiss are printed and not rethrown, so the listener is
        // cleared even when dismissing fails.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mOnKeyCancelListener = null;
    }
}
