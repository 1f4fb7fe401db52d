/*
 * Extends ScrollView to report scrolling and to detect when scrolling has stopped. Each vertical
 * position change calls onScroll, stores the new offset, and replaces any pending check with a new
 * one set for 500ms later on the main thread. If the offset still equals the stored value when the
 * check runs, onScrollFinished is called. For example, changes at 0, 100 and 200ms lead to one
 * check at 700ms.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class TScrollView extends ScrollView {

    private static String TAG = TScrollView.class.getSimpleName();

    public final static int DELAY_MILLIS = 500;

    private static final int NEW_REQUEST = 1;

    private OnScrollListener onScrollListener;

    private int lastY;

    private TScrollView mTScrollView;

    /**
     * Bound to the main looper, so the delayed check reads the scroll position on the UI thread.
     */
    private NetworkHandler networkHandler = new NetworkHandler(Looper.getMainLooper());

    private class NetworkHandler extends Handler {

        private NetworkHandler(Looper networkLooper) {
            super(networkLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NEW_REQUEST:
                    // Any change in the last 500ms would have replaced this message, so a match
                    // means the position has not moved since the last reported change.
                    int newScroll = mTScrollView.getScrollY();
                    if (lastY == newScroll) {
                        if (onScrollListener != null) {
                            onScrollListener.onScrollFinished();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public TScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mTScrollView = this;
    }

    public TScrollView(Context context) {
        this(context, null);
        mTScrollView = this;
    }

    public TScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mTScrollView = this;
    }

    public void setOnScrollListener(final OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Horizontal-only changes leave t unchanged and so neither fire onScroll nor re-arm the
        // check.
        if (lastY != t) {
            if (onScrollListener != null) {
                onScrollListener.onScroll();
            }
            lastY = t;
            // Removing the pending message first keeps only one check queued, so onScrollFinished
            // fires once per pause rather than once per change.
            networkHandler.removeMessages(NEW_REQUEST);
            final Message msg = networkHandler.obtainMessage(NEW_REQUEST, 0);
            networkHandler.sendMessageDelayed(msg, DELAY_MILLIS);
        }
    }

    public static interface OnScrollListener {
        public void onScroll();

        public void onScrollFinished();
    }
}
