/*
 * Wraps the base class's touch listener in one that also watches the parent scroll view. The
 * wrapper records the scroll offset on ACTION_DOWN. On each ACTION_MOVE it compares the current
 * offset against that value and calls doUpAnim once the content has moved. It then always hands
 * the event to the base listener, and addListener installs this wrapper in place of the base one.
 */
package com.ralsadex.recipe.ui.widgets;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * @FileName: com.ralsadex.recipe.ui.widgets.OnAnimScrollClickListener.java
 *
 * @Desc: 滚动容器内控件的点击动画
 *
 * The press animation of OnAnimClickListener for a view inside a scroll view: once the scroll
 * view moves under the finger, the press is a scroll, not a click, so the view scales back.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class OnAnimScrollClickListener extends OnAnimClickListener {

    /**
     * Scroll offset at the last ACTION_DOWN; 0 when there is no scroll view.
     */
    private int mDownScrollY;

    private View.OnTouchListener mScrollTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Asked on every event, so a subclass may return a different container, or null, over
            // time.
            ViewGroup scrollView = getParentScrollView();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownScrollY = scrollView == null ? 0 : scrollView.getScrollY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (scrollView != null && scrollView.getScrollY() != mDownScrollY) {
                        // Runs on every move after the offset differs, not just the first, so
                        // doUpAnim is called repeatedly during a scroll.
                        doUpAnim(v);
                    }
                    break;
                default:
                    break;
            }
            // The base listener does the scaling and leaves the touch unconsumed.
            return mOnTouchListener.onTouch(v, event);
        }
    };

    /**
     * The scroll view the clickable views sit in; null behaves like OnAnimClickListener.
     */
    public abstract ViewGroup getParentScrollView();

    @Override
    public void addListener(View view) {
        if (view != null) {
            // Replaces the base listener's touch handling with the wrapper, which still delegates
            // to it.
            view.setOnTouchListener(mScrollTouchListener);
            view.setOnClickListener(this);
        }
    }
}
