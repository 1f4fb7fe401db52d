/*
 * Shows a full-screen popup that puts a subclass's view at the bottom of a shared layout, sliding
 * it in and out over a dimmed backdrop. The constructor inflates the shared layout, replaces the
 * children of its pop_layout container with whatever getContentView returns, and adds a touch
 * handler that dismisses on a release above that container. Showing measures the content and
 * slides it up from 1.5 times its height. Dismissing reverses both animations and removes the
 * window after 300 ms, while the animations run for 350 ms. Subclasses reach the listener and
 * context through package-visible fields.
 */
package com.ralsadex.recipe.ui.widgets.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nineoldandroids.animation.ObjectAnimator;
import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.recipe.R;

/**
 * <p>底部弹窗</p>
 */
public abstract class BaseBottomPopupWindow extends PopupWindow {
    View mMenuView;
    LinearLayout mContentView;
    View mBgDarkView;
    OnBottomWindowClickListener mClickListener;
    Context mContext;

    int contentHeight;

    Handler mHandler = new Handler();

    public BaseBottomPopupWindow(Context context, OnBottomWindowClickListener onBottomWindowClickListener) {
        super(context);
        mContext = context;
        this.mClickListener = onBottomWindowClickListener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.select_pic_popupwindow, null);
        mContentView = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
        // Clears whatever the layout already holds in pop_layout, so the subclass view is its only
        // child.
        mContentView.removeAllViews();
        mContentView.addView(getContentView(context));
        mBgDarkView = mMenuView.findViewById(R.id.dark_layout);
        mContentView.setFocusable(false);
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        this.setFocusable(true);

        // A non-null background drawable lets a PopupWindow handle back presses and outside
        // touches on older Android versions; the transparent colour keeps it invisible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The container's top is in mMenuView's coordinates, as is event.getY(), so a
                // release above that edge counts as a tap on the backdrop; returning true consumes
                // every touch on the backdrop.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        // Together with ADJUST_RESIZE, this lets the soft keyboard resize the window instead of
        // covering bottom content.
        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    @Override
    public void showAsDropDown(View anchor) {
        this.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        this.showAtLocation(anchor, Gravity.CENTER, xOff, yOff);
    }

    @Override
    @SuppressLint("NewApi")
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // If the view has not been measured yet (height 0 or less), the full window height is used
        // instead; for example, a 400 px content view starts 600 px below its resting place.
        contentHeight = AndroidUtil.getViewHeight(mContentView);
        contentHeight = contentHeight > 0 ? contentHeight : AndroidUtil.getWindowHeight(mContext);
        ObjectAnimator.ofFloat(mContentView, "translationY", 1.5f * contentHeight, 0).setDuration(350).start();
        ObjectAnimator.ofFloat(mBgDarkView, "alpha", 0.3f, 1).setDuration(350).start();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        // contentHeight comes from the last show, so a dismiss before any show animates with a
        // distance of 0.
        ObjectAnimator.ofFloat(mBgDarkView, "alpha", 1, 0.3f).setDuration(350).start();
        ObjectAnimator.ofFloat(mContentView, "translationY", 0, 1.5f * contentHeight).setDuration(350).start();
        // The 300 ms delay is shorter than the 350 ms animations, so the window disappears just
        // before they finish.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                trueDismiss();
            }
        }, 300);
    }

    private void trueDismiss() {
        // The cast requires mContext to be an Activity; the window is only dismissed while that
        // Activity is not finishing.
        if (!((Activity) mContext).isFinishing()) {
            super.dismiss();
        }
    }

    /**
     * what is a code chosen by each subclass, and args carries that event's payload.
     */
    public interface OnBottomWindowClickListener {
        public void onClick(int what, Object... args);
    }

    /**
     * Called from the base constructor before the subclass constructor body runs; values set here
     * survive only in subclass fields that have no initializer.
     */
    public abstract View getContentView(Context context);

}
