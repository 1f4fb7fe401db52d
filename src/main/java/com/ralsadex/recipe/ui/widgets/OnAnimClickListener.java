/*
 * Gives any view a press effect that shrinks it to 70% and springs it back, while the click itself
 * goes to the subclass's onClick. addListener installs the shared touch listener and this object
 * as the click listener. A touch down calls doDownAnim; an up, cancel or outside event calls
 * doUpAnim. isClicked and mAnimView track the one view that is currently shrunk, so one listener
 * can serve several views.
 */
package com.ralsadex.recipe.ui.widgets;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

/**
 * @FileName: com.ralsadex.recipe.ui.widgets.OnAnimClickListener.java
 *
 * @Desc: 控件点击动画
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class OnAnimClickListener implements View.OnClickListener {

    /**
     * Both directions use the same 0.7 scale and 150 ms, so the view returns exactly to full size.
     */
    private static final float CLICK_SCALE = 0.7f;
    private static final int CLICK_DURATION = 150;

    boolean isClicked = false;
    View mAnimView;

    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    doDownAnim(v);
                    break;
                case MotionEvent.ACTION_UP:
                    doUpAnim(v);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    doUpAnim(v);
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    doUpAnim(v);
                    break;
                default:
                    break;
            }
            // Returning false leaves the touch unconsumed, so the view's normal click handling
            // still runs and reaches onClick.
            return false;
        }
    };

    /**
     * Shrinks the pressed view, restoring any previously pressed one first.
     */
    protected void doDownAnim(View v) {

        // If another view is still shrunk because it never got its up event, it is restored first
        // so only one view stays pressed.
        if (mAnimView != null) {
            doUpAnim(mAnimView);
        }

        isClicked = true;
        mAnimView = v;

        ObjectAnimator.ofFloat(v, "scaleX", 1.0f, CLICK_SCALE).setDuration(CLICK_DURATION).start();
        ObjectAnimator.ofFloat(v, "scaleY", 1.0f, CLICK_SCALE).setDuration(CLICK_DURATION).start();
    }

    /**
     * Scales the pressed view back to its normal size.
     */
    protected void doUpAnim(View v) {
        // The guard turns repeated up, cancel or outside events into no-ops. The view that is
        // animated back is v, not mAnimView.
        if (isClicked && mAnimView != null) {
            isClicked = false;
            mAnimView = null;
            ObjectAnimator.ofFloat(v, "scaleX", CLICK_SCALE, 1.0f).setDuration(CLICK_DURATION)
                    .start();
            ObjectAnimator.ofFloat(v, "scaleY", CLICK_SCALE, 1.0f).setDuration(CLICK_DURATION)
                    .start();
        }
    }

    public void addListener(View view) {
        if (view != null) {
            view.setOnTouchListener(mOnTouchListener);
            view.setOnClickListener(this);
        }
    }

}
