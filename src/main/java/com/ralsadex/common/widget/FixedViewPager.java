/*
 * Guards both of ViewPager's touch paths so that an IllegalArgumentException or
 * ArrayIndexOutOfBoundsException thrown inside them is printed and swallowed rather than
 * propagated. The intercept and the touch handler are both wrapped because the pager can fail in
 * either while a gesture is in progress.
 */
package com.ralsadex.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that survives the pointer-index errors ViewPager throws when a zoomable child and
 * the pager both track a multi-touch gesture: the event is dropped instead of crashing.
 */
public class FixedViewPager extends ViewPager {

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false means the pager does not take over this gesture, so the event stays
            // with the child.
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // The event is reported as not consumed instead of letting the exception reach the
            // view hierarchy.
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return false;
        }
    }
}
