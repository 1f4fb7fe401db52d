/*
 * A ViewPager that advances one page every five seconds by posting itself as a Runnable to a
 * Handler, wrapping from the last page to the first. startScroll and stopScroll switch the loop,
 * and touch tracking skips advances while a finger is down.
 */
package com.ralsadex.common.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralsadex.framework.log.NLog;

public class LoopViewPager extends FixedViewPager implements Runnable {

    private static final String TAG = "LoopViewPager";

    private static final int POST_DELAYED_TIME = 5000;
    /**
     * run re-posts itself only while this is true.
     */
    private boolean mScrollContinue;
    private boolean mTouchingDown;
    private Handler mHandler = new Handler();

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // A new non-empty adapter jumps to the first page without animation.
        if(adapter != null && adapter.getCount() != 0) {
            setCurrentItem(0, false);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
    }

    @Override
    public void setCurrentItem(int item) {
        // A plain setCurrentItem animates.
        setCurrentItem(item, true);
    }

    @Override
    public void run() {
        if(mScrollContinue) {
            scrollAds();
            // Checked again because a page-change listener reached through scrollAds may call
            // stopScroll.
            if(mScrollContinue) {
                mHandler.postDelayed(this, POST_DELAYED_TIME);
            }
        }
    }

    public void startScroll() {
        // Does nothing when already running, so repeated calls keep the existing timer.
        if(!mScrollContinue) {
            NLog.i(TAG, "startScroll");
            mScrollContinue = true;
            // Clearing first leaves at most one pending run.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, POST_DELAYED_TIME);
        }
    }

    public void stopScroll() {
        NLog.i(TAG, "stopScroll");
        mScrollContinue = false;
        mHandler.removeCallbacks(this);
    }

    public int scrollAds() {
        NLog.i(TAG, "scrollAds");
        // -2 is returned when nothing moved: no adapter, fewer than two pages, or a finger down.
        int scroll = -2;
        if(getAdapter() != null && getAdapter().getCount() > 1 && !mTouchingDown) {
            // With 3 pages on page 2, (2 + 1) % 3 = 0 wraps to the first page.
            scroll = (getCurrentItem() + 1) % getAdapter().getCount();
            setCurrentItem(scroll, true);
        }
        return scroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // DOWN and MOVE set the flag and UP and CANCEL clear it; other actions leave it as is.
        if(ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            mTouchingDown = true;
        }
        else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mTouchingDown = false;
        }

        return super.onTouchEvent(ev);
    }

}
