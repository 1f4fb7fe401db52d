/*
 * A ViewPager for photo pages that adds nothing to FixedViewPager; it only passes through the code
 * constructor and the attribute constructor that layout inflation uses.
 */
package com.ralsadex.base.ui.photoview;

import android.content.Context;
import android.util.AttributeSet;

import com.ralsadex.common.widget.FixedViewPager;

/**
 * The pager that holds PhotoView pages; the touch-error guard lives in FixedViewPager.
 */
public class HackyViewPager extends FixedViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
