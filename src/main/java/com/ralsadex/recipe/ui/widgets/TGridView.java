/*
 * Grid that swaps a non-exact height request for an unbounded-looking AT_MOST before the normal
 * GridView measure runs.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that lays out all of its rows at full height, so it can sit inside a ScrollView
 * without a scroll bar of its own.
 */
public class TGridView extends GridView {

    public TGridView(Context context) {
        super(context);
    }

    public TGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height makes the grid measure every row. A height the caller fixed
        // in the layout params is kept.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // A measure spec keeps its mode in the top two bits, so shifting right by 2 gives the
            // largest size that still fits.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
