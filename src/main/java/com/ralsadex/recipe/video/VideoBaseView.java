/*
 * RelativeLayout that reports each onSizeChanged to one optional listener.
 */
package com.ralsadex.recipe.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The player's frame, holding the VideoView and its bars; reports its own size changes.
 */
public class VideoBaseView extends RelativeLayout {

    public interface OnViewSizeChangedListener {
        void onViewSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * At most one listener; setting another replaces it, and null turns reporting off.
     */
    private OnViewSizeChangedListener mOnViewSizeChangedListener;

    public VideoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewSizeChangedListener(OnViewSizeChangedListener listener) {
        mOnViewSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Called after the layout's own handling, with the same four values.
        if (mOnViewSizeChangedListener != null) {
            mOnViewSizeChangedListener.onViewSizeChanged(w, h, oldw, oldh);
        }
    }
}
