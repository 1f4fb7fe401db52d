/*
 * Shows a centered alert dialog, built from a custom layout, that the back key cannot close. Its
 * title, icon, message, version description and up to two buttons are gathered in AlertParams,
 * then bound to views when onCreate calls installContent. Setters called before that only store
 * values; after setup they also update the bound views. A button click posts that button's
 * listener message and then a dismiss message to the same ButtonHandler, so the listener runs
 * before the dialog closes. The static showDialog methods fill AlertParams before the dialog is
 * created, then show it.
 */
package com.ralsadex.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsadex.update.R;

import java.lang.ref.WeakReference;

public class CustomAlertDialog extends Dialog {
    AlertParams              mAlertParams;
    Window  mWindow;

    public CustomAlertDialog(Context context) {
        super(context, R.style.AlertDialogTheme);
        mWindow = getWindow();
        // AlertParams gets the window now but only fills it in onCreate, so showDialog can set
        // content first.
        mAlertParams = new AlertParams(getContext(), this, mWindow);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside touches no longer dismiss the dialog; only a button click, through
        // ButtonHandler, closes it.
        setCancelable(false);
        mAlertParams.installContent();

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        // Spans the screen width and wraps its height; the AlertDialogTheme style decides any
        // margins.
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the message scroll view first, so arrow keys scroll a long message before
        // normal dialog handling.
        if ((mAlertParams != null) && (mAlertParams.onKeyDown(keyCode, event))) return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((mAlertParams != null) && (mAlertParams.onKeyUp(keyCode, event))) return true;

        return super.onKeyUp(keyCode, event);
    }

    /**
     * An id of 0 or below means "absent": the text stays null, so the title is hidden and that
     * button is not added.
     */
    public static Dialog showDialog(Context context, int title, int icon, CharSequence body, String versionDesc, int yesId, int noId, DialogInterface.OnClickListener listener) {
        CharSequence yesText = null;
        CharSequence noText = null;
        CharSequence titleText = null;
        if(title > 0) {
            titleText = context.getText(title);
        }
        if (yesId > 0) {
            yesText = context.getText(yesId);
        }
        if (noId > 0) {
            noText = context.getText(noId);
        }
        return showDialog(context, titleText, icon, body, versionDesc, yesText, noText, listener);
    }

    public static Dialog showDialog(Context context, CharSequence title, int icon, CharSequence body, String versionDesc, CharSequence yesText, CharSequence noText, DialogInterface.OnClickListener listener) {
        CustomAlertDialog dialog = new CustomAlertDialog(context);

        dialog.mAlertParams.setTitle(title);
        dialog.mAlertParams.setIcon(icon);
        dialog.mAlertParams.setMessage(body);
        dialog.mAlertParams.setVersionDesc(versionDesc);
        // Both buttons share one listener, which tells them apart by the which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        if (!TextUtils.isEmpty(yesText)) {
            dialog.mAlertParams.setButton(DialogInterface.BUTTON_POSITIVE, yesText, listener, null);
        }
        if (!TextUtils.isEmpty(noText)) {
            dialog.mAlertParams.setButton(DialogInterface.BUTTON_NEGATIVE, noText, listener, null);
        }

        if (dialog != null && !dialog.isShowing()) {
            if(context != null) {
                // Showing triggers onCreate, which binds the values set above to views.
                dialog.show();
            }
        }
        return dialog;
    }

    /**
     * Depth-first search that returns true as soon as this view or any descendant is a text
     * editor; children are checked from last to first.
     */
    static boolean canTextInput(View v) {
        if (v.onCheckIsTextEditor()) return true;

        if (!(v instanceof ViewGroup)) return false;

        ViewGroup vg = (ViewGroup)v;
        int i = vg.getChildCount();
        while (i > 0) {
            i--;
            v = vg.getChildAt(i);
            if (canTextInput(v)) return true;
        }

        return false;
    }

    /**
     * Holds the dialog's content and builds the window's views from it. Public fields hold what
     * callers set; package-private fields hold views bound during installContent.
     */
    static class AlertParams implements View.OnClickListener {
        public int mIconId = 0;
        public Drawable mIcon;
        public CharSequence mTitle;
        public View mCustomTitleView;
        public CharSequence mMessage;

        public View mView;
        public int mViewSpacingLeft;
        public int mViewSpacingTop;
        public int mViewSpacingRight;
        public int mViewSpacingBottom;
        public boolean mViewSpacingSpecified;

        public DialogInterface.OnCancelListener mOnCancelListener;
        public DialogInterface.OnKeyListener mOnKeyListener;
        public ListView mListView;
        public CharSequence mPositiveButtonText;
        public CharSequence mNegativeButtonText;
        public CharSequence mVersionDesc;
        public DialogInterface.OnClickListener mOnClickListener;
        public CharSequence[] mItems;
        public ListAdapter mAdapter;
        public boolean mCancelable;

        TextView mTitleView;
        View mGapView;
        TextView mVersionDescView;
        TextView mMessageView;
        ScrollView mScrollView;
        ImageView mIconView;
        TextView mButtonNegative;
        Message mButtonNegativeMessage;
        TextView mButtonPositive;
        Message mButtonPositiveMessage;
        Handler mHandler;
        Window  mWindow;

        Context mContext;
        DialogInterface mDialogInterface;

        public AlertParams(Context context, DialogInterface dialogInterface, Window window) {
            mContext = context;
            mDialogInterface = dialogInterface;
            // Button messages are created from this handler, so clicks are delivered on the thread
            // that built the dialog.
            mHandler = new ButtonHandler(dialogInterface);
            mWindow = window;
        }

        /**
         * Like the other setters, stores the value and updates the view only once setupViews has
         * bound it.
         */
        public void setVersionDesc(String versionDesc)
        {
            mVersionDesc = versionDesc;
            if (mVersionDescView != null)
            {
                mVersionDescView.setText(versionDesc);
            }

        }
        public void setTitle(CharSequence title) {
            mTitle = title;
            if (mTitleView != null)
            {
                mTitleView.setText(title);
            }

        }
        public void setCustomTitle(View view) {
            mCustomTitleView = view;
        }
        public void setMessage(CharSequence message) {
            mMessage = message;
            if (mMessageView != null)
            {
                mMessageView.setText(message);
            }
        }
        public void setView(View view) {
            mView = view;
            mViewSpacingSpecified = false;
        }
        public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
            mView = view;
            mViewSpacingSpecified = true;
            mViewSpacingLeft = viewSpacingLeft;
            mViewSpacingTop = viewSpacingTop;
            mViewSpacingRight = viewSpacingRight;
            mViewSpacingBottom = viewSpacingBottom;
        }

        public void setIcon(int iconId)
        {
            mIconId = iconId;
            if (mIconView != null)
            {
                // A positive resource id shows the image and the gap beside it; 0 or below hides
                // both.
                if (iconId > 0)
                {
                    mIconView.setImageResource(mIconId);
                    mGapView.setVisibility(View.VISIBLE);
                }
                else if (iconId <= 0)
                {
                    mIconView.setVisibility(View.GONE);
                    mGapView.setVisibility(View.GONE);
                }
            }
        }

        public void setIcon(Drawable icon)
        {
            mIcon = icon;
            // A null drawable is stored but leaves the views unchanged.
            if (mIconView != null && mIcon != null)
            {
                mIconView.setImageDrawable(icon);
                mGapView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns null for any other id, and for both ids before setupButtons has run.
         */
        public TextView getButton(int whichButton) {
            switch (whichButton) {
                case DialogInterface.BUTTON_POSITIVE:
                    return mButtonPositive;
                case DialogInterface.BUTTON_NEGATIVE:
                    return mButtonNegative;

            }
            return null;
        }
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Returns true only when the scroll view consumed the key, otherwise the dialog's
            // default handling runs.
            return (mScrollView != null) && (mScrollView.executeKeyEvent(event));
        }
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return (mScrollView != null) && (mScrollView.executeKeyEvent(event));
        }
        public void installContent() {
            // Window features must be requested before setContentView, so this precedes it.
            mWindow.requestFeature(Window.FEATURE_NO_TITLE);
            if ((mView == null) || (!CustomAlertDialog.canTextInput(mView))) {
                // Set only when no custom view accepts text, so the dialog does not interact with
                // the input method. A custom view with an editor keeps keyboard access.
                mWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }

            mWindow.setContentView(R.layout.dialog_alert_custom);
            setupViews();
        }

        private View findViewById(int id)
        {
            return mWindow.findViewById(id);
        }
        /**
         * Content and buttons are bound before the title, and setupButtons' result decides whether
         * the button panel is shown.
         */
        private void setupViews()
        {

            LinearLayout bottomPanel = (LinearLayout)findViewById(R.id.dialog_bottom_panel);

            setupContent(bottomPanel);

            boolean hasButtons = setupButtons();

            LinearLayout topPanel = (LinearLayout)findViewById(R.id.dialog_top_panel);

            boolean hasTitle = setupTitles(topPanel);

            View buttonPanel = findViewById(R.id.dialog_button_panel);
            if (!hasButtons)
            {
                buttonPanel.setVisibility(View.GONE);
            }

            FrameLayout customPanel = (FrameLayout)mWindow.findViewById(R.id.dialog_custom_content);
            if (mView != null) {
                customPanel.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                customPanel.addView(mView, params);
                // Padding applies only when setView was called with explicit spacing; the
                // one-argument setView clears the flag.
                if (mViewSpacingSpecified) {
                    customPanel.setPadding(mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom);
                }
                if (mListView != null)
                {
                    // With a list present, the custom panel's weight is set to 0 so it does not
                    // claim leftover height.
                    LinearLayout.LayoutParams customPanelLayoutParams = (LinearLayout.LayoutParams)customPanel.getLayoutParams();

                    customPanelLayoutParams.weight = 0;
                }



            }
            else
            {
                customPanel.setVisibility(View.GONE);
            }

            if (hasTitle && (mMessage == null) && (mView == null)) {
            }
        }

        private void setupContent(LinearLayout contentPanel) {
            ScrollView scrollView = (ScrollView)findViewById(R.id.dialog_content_scroll_view);
            scrollView.setFocusable(false);
            this.mScrollView = scrollView;

            TextView messageView = (TextView) mWindow.findViewById(R.id.dialog_content_message);
            if (messageView == null) return;

            this.mMessageView = messageView;

            // With no message, the text view is removed and the whole scroll view hidden, so an
            // empty area is not shown.
            if (this.mMessage != null) { 
                messageView.setText(this.mMessage);
            } else {
                messageView.setVisibility(View.GONE);
                scrollView.removeView(messageView);
                scrollView.setVisibility(View.GONE);
            }
            TextView versionDescView = (TextView) mWindow.findViewById(R.id.tv_desc);
            if (null != versionDescView)
            {
                this.mVersionDescView = versionDescView;
                // Bound even when null, which shows empty text; setVersionDesc can fill it later.
                mVersionDescView.setText(this.mVersionDesc);
            }
        }

        public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
            // Without an explicit Message, one is built with what equal to the button id and obj
            // equal to the listener, which ButtonHandler turns back into a callback.
            if ((msg == null) && (listener != null)) {
                msg = this.mHandler.obtainMessage(whichButton, listener);
            }
            switch (whichButton) {
                case DialogInterface.BUTTON_POSITIVE:
                    mPositiveButtonText = text;
                    mButtonPositiveMessage = msg;
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    mNegativeButtonText = text;
                    this.mButtonNegativeMessage = msg;
                    break;

                default:
                    // Only the positive and negative buttons are supported; BUTTON_NEUTRAL also
                    // throws here.
                    throw new IllegalArgumentException("Button does not exist");
            }
        }
        private boolean setupButtons() {
            // Each visible button sets a bit. Both visible gives 3: the side-by-side layout stays
            // and the positive button takes focus. A single button, mask 1 or 2, is stretched full
            // width and focused.
            final int BIT_BUTTON_POSITIVE = 1;
            final int BIT_BUTTON_NEGATIVE = 2;

            int whichButtons = 0;
            // In the layout dialog_button1 is the negative button and dialog_button2 the positive
            // one.
            this.mButtonNegative = ((TextView)mWindow.findViewById(R.id.dialog_button1));
            this.mButtonNegative.setOnClickListener(this);
            if (TextUtils.isEmpty(mNegativeButtonText))
            {
                this.mButtonNegative.setVisibility(View.GONE);
            }
            else
            {
                this.mButtonNegative.setText(mNegativeButtonText.toString());
                this.mButtonNegative.setVisibility(View.VISIBLE);
                whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
            }

            this.mButtonPositive = ((TextView)mWindow.findViewById(R.id.dialog_button2));
            this.mButtonPositive.setOnClickListener(this);

            if (TextUtils.isEmpty(this.mPositiveButtonText)) {
                this.mButtonPositive.setVisibility(View.GONE);
            } else {
                this.mButtonPositive.setText(this.mPositiveButtonText.toString());
                this.mButtonPositive.setVisibility(View.VISIBLE);
                whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
            }

            if (whichButtons == BIT_BUTTON_POSITIVE)
            {
                centerButton(mButtonPositive);
                mButtonPositive.requestFocus();
            }
            else if (whichButtons == BIT_BUTTON_NEGATIVE)
            {
                centerButton(mButtonNegative);
                mButtonNegative.requestFocus();
            }
            else if (whichButtons == (BIT_BUTTON_NEGATIVE | BIT_BUTTON_POSITIVE))
            {

                mButtonPositive.requestFocus();
            }

            // False means neither button has text, and setupViews then hides the button panel.
            return whichButtons != 0;
        }

        private void centerButton(TextView button)
        {
            // The layout must put the buttons in a LinearLayout, or this cast fails.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
            params.gravity = Gravity.CENTER;
            params.weight = 0;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            button.setLayoutParams(params);

        }


        private boolean setupTitles(LinearLayout topPanel) {
            boolean hasTitle = true;

            // A custom title view is inserted first in the top panel and replaces the standard
            // title template.
            if (this.mCustomTitleView != null)
            {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                topPanel.addView(this.mCustomTitleView, 0, lp);
                View titleTemplate = mWindow.findViewById(R.id.dialog_title_template);
                titleTemplate.setVisibility(View.GONE);
            }
            else
            {
                boolean hasTextTitle = !TextUtils.isEmpty(this.mTitle);
                ImageView iconView = (ImageView)mWindow.findViewById(R.id.dialog_title_icon);
                View gapView = findViewById(R.id.dialog_title_gap);

                this.mIconView = iconView;
                this.mGapView = gapView;
                if (hasTextTitle)
                {
                    TextView titleView = (TextView)mWindow.findViewById(R.id.dialog_title_text);
                    this.mTitleView = titleView;
                    this.mTitleView.setText(this.mTitle);

                    // Icon priority is resource id, then drawable, then none; with no icon both
                    // the image and its gap are hidden.
                    if (this.mIconId > 0)
                    {
                        iconView.setImageResource(this.mIconId);
                        gapView.setVisibility(View.VISIBLE);
                    }
                    else if (this.mIcon != null)
                    {
                        iconView.setImageDrawable(this.mIcon);
                        gapView.setVisibility(View.VISIBLE);
                    }
                    else if (this.mIconId == 0)
                    {
                        gapView.setVisibility(View.GONE);
                        iconView.setVisibility(View.GONE);

                    }
                }
                else
                {
                    // Without title text the whole top panel is hidden and false is returned, even
                    // if an icon was set.
                    View titleTemplate = mWindow.findViewById(R.id.dialog_title_template);
                    titleTemplate.setVisibility(View.GONE);
                    iconView.setVisibility(View.GONE);
                    topPanel.setVisibility(View.GONE);
                    hasTitle = false;
                }
            }

            return hasTitle;
        }

        public void onClick(View v) {
            Message m = null;
            if ((v == this.mButtonPositive) && (this.mButtonPositiveMessage != null)) {
                // The stored message is copied because a Message cannot be reused after it is
                // sent; copying lets the same button fire on every click.
                m = Message.obtain(this.mButtonPositiveMessage);
            } else if ((v == this.mButtonNegative) && (this.mButtonNegativeMessage != null)) {
                m = Message.obtain(this.mButtonNegativeMessage);
            }

            if (m != null) {
                m.sendToTarget();
            }

            // Queued after the listener message on the same handler, so the dialog is dismissed
            // only after the listener runs. Any click dismisses it, even on a button with no
            // listener.
            this.mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, this.mDialogInterface).sendToTarget();
        }
    }

    /**
     * Turns button messages into listener calls and handles the dismiss request, on the thread
     * whose Looper was current when the dialog was built.
     */
    private static final class ButtonHandler extends Handler {
        /**
         * The value 1 cannot clash with the button ids, which are -1, -2 and -3.
         */
        private static final int MSG_DISMISS_DIALOG = 1;
        /**
         * Held weakly so queued messages do not keep the dialog alive; a listener may therefore
         * receive null if it has been collected.
         */
        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    // A button message without a listener does nothing here; the dismiss message
                    // that follows still closes the dialog.
                    if(msg.obj != null) {
                        ((DialogInterface.OnClickListener)msg.obj).onClick(mDialog.get(), msg.what);
                    }
                    break;

                // Dismisses the dialog carried in msg.obj, not the weakly held one.
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface)msg.obj).dismiss();
            }
        }
    }
}
