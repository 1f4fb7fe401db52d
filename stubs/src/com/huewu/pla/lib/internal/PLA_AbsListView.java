package com.huewu.pla.lib.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * Stand-in for the multi-column list library's PLA_AbsListView (com.huewu.pla.lib.internal): a
 * scrolling list of a ListAdapter's items, telling an OnScrollListener how it scrolls.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;

        void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /** Drawn behind the item being pressed. */
    protected Drawable mSelector;

    public PLA_AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelector(Drawable selector) {
        mSelector = selector;
        invalidate();
    }
}
