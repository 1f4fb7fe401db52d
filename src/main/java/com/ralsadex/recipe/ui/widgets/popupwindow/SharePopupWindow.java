/*
 * Lets the user pick one of two share targets and confirm. Each target is a RadioButton whose top
 * icon stays fixed and whose bottom drawable shows a check mark. Confirming sends WHAT_EVENT_CLICK
 * with "weichat" or "weibo" and then dismisses. Every dismiss, including a tap on the backdrop
 * handled by the base, sends WHAT_WINDOW_DISMISS with 0.
 */
package com.ralsadex.recipe.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.app.AppApplication;

public class SharePopupWindow extends BaseBottomPopupWindow implements View.OnClickListener {

    private RadioButton weiBoBtn, weiChatBtn;
    private Button okBtn;
    /**
     * Set by getContentView during the super call and kept because it has no initializer; the
     * constructor looks up the buttons in it.
     */
    private View view;

    public final static int WHAT_WINDOW_DISMISS = 1;
    public final static int WHAT_EVENT_CLICK = 2;

    /**
     * Holds the same listener the base stores in mClickListener.
     */
    private OnBottomWindowClickListener mOnBottomWindowClickListener;

    public SharePopupWindow(Activity activity, OnBottomWindowClickListener onBottomWindowClickListener) {
        super(activity, onBottomWindowClickListener);
        this.mOnBottomWindowClickListener = onBottomWindowClickListener;
        weiBoBtn = (RadioButton) view.findViewById(R.id.iv_sharelist_sinaweibo);
        weiChatBtn = (RadioButton) view.findViewById(R.id.tv_sharelist_friends);
        okBtn = (Button) view.findViewById(R.id.sure_btn);
        weiBoBtn.setOnClickListener(this);
        weiChatBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sharelist_sinaweibo:
                weiBoBtn.setChecked(true);
                // The drawables are placed as left, top, right and bottom, so the share icon sits
                // above the text and the check mark below it; both buttons are redrawn so only the
                // tapped one shows the "on" mark.
                weiBoBtn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        AppApplication.getContext().getResources().getDrawable(R.drawable.ic_weibo),
                        null,
                        AppApplication.getContext().getResources()
                                .getDrawable(R.drawable.ic_list_check_on));
                weiChatBtn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        AppApplication.getContext().getResources()
                                .getDrawable(R.drawable.ic_pengyou),
                        null,
                        AppApplication.getContext().getResources()
                                .getDrawable(R.drawable.ic_list_check_off));
                break;
            case R.id.tv_sharelist_friends:
                weiChatBtn.setChecked(true);
                weiBoBtn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        AppApplication.getContext().getResources().getDrawable(R.drawable.ic_weibo),
                        null,
                        AppApplication.getContext().getResources()
                                .getDrawable(R.drawable.ic_list_check_off));
                weiChatBtn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        AppApplication.getContext().getResources()
                                .getDrawable(R.drawable.ic_pengyou),
                        null,
                        AppApplication.getContext().getResources()
                                .getDrawable(R.drawable.ic_list_check_on));
                break;
            case R.id.sure_btn:
                // The choice comes only from the chat button: if it is not checked, including when
                // neither button was tapped, "weibo" is reported.
                boolean isWchat = weiChatBtn.isChecked();
                if (mOnBottomWindowClickListener != null) {
                    mOnBottomWindowClickListener.onClick(WHAT_EVENT_CLICK, isWchat ? "weichat" : "weibo");
                }
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // The base starts the closing animations and schedules removal after 300 ms, so the
        // listener is told about the dismissal before the window is gone.
        super.dismiss();
        if (mOnBottomWindowClickListener != null) {
            mOnBottomWindowClickListener.onClick(WHAT_WINDOW_DISMISS, 0);
        }
    }

    @Override
    public View getContentView(Context context) {

        // Inflates with the application context, not the Activity.
        LayoutInflater inflater = (LayoutInflater) AppApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.share_popup_window, null);

        return view;
    }
}
