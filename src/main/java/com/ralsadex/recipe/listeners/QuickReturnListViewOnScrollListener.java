/*
 * Scroll listener for list views that turns raw scroll positions into debounced "up" and "down"
 * events. Each onScroll call works out the current scroll offset, compares it with the offset
 * saved on the previous call and counts steps in one direction. Once MAX_COUNT steps in a row go
 * the same way it tells the listener and starts counting again. The listener and the view type are
 * fixed when build() runs and cannot change afterwards.
 */
package com.ralsadex.recipe.listeners;

import android.widget.AbsListView;

import com.ralsadex.recipe.utils.QuickReturnUtils;

/**
 * The AbsListView form of QuickReturnXMCListViewOnScrollListener: reports scroll direction with
 * debouncing, a direction counting only after MAX_COUNT consecutive scroll steps that way.
 * Built through {@link Builder}.
 */
public class QuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {

	public enum QuickReturnViewType {
		HEADER
	}

	/**
	 * Number of scroll steps in a row one way before an event fires; with 3, steps down, down,
	 * down give one onScrollStateDown, and the fourth step starts a new count.
	 */
	public static final int MAX_COUNT = 3;

	private final QuickReturnViewType mQuickReturnViewType;
	private final ListViewScrollStateListener mListViewScrollStateListener;

	/**
	 * Starts at 0, so the first onScroll compares against offset 0; a list first seen already
	 * scrolled counts that jump as one step.
	 */
	private int mPrevScrollY = 0;
	private int mUpTotal = 0;
	private int mDownTotal = 0;

	private QuickReturnListViewOnScrollListener(Builder builder) {
		mQuickReturnViewType = builder.mQuickReturnViewType;
		mListViewScrollStateListener = builder.mListViewScrollStateListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The offset comes from QuickReturnUtils, worked out from the visible children rather than
		// from firstVisibleItem.
		int scrollY = QuickReturnUtils.getScrollY(view);
		// A negative diff means scrollY grew, i.e. the list scrolled down.
		int diff = mPrevScrollY - scrollY;
		// A call with no movement (diff 0) counts for neither direction, so the runs survive
		// layout passes that do not scroll; only the HEADER type is handled.
		if (diff != 0 && mQuickReturnViewType == QuickReturnViewType.HEADER) {
			if (diff < 0) {
				mDownTotal++;
				if (mDownTotal >= MAX_COUNT) {
					if (mListViewScrollStateListener != null) {
						mListViewScrollStateListener.onScrollStateDown();
					}
					// Resetting after an event means a long steady scroll fires again every
					// MAX_COUNT steps: 6 steps down give two events.
					mDownTotal = 0;
				}
				// Any step in the opposite direction breaks the other direction's run.
				mUpTotal = 0;
			} else {
				mUpTotal++;
				if (mUpTotal >= MAX_COUNT) {
					if (mListViewScrollStateListener != null) {
						mListViewScrollStateListener.onScrollStateUp();
					}
					mUpTotal = 0;
				}
				mDownTotal = 0;
			}
		}
		// Saved on every call, even when nothing was counted, so the next diff is always against
		// the latest offset.
		mPrevScrollY = scrollY;
	}

	public static class Builder {
		private final QuickReturnViewType mQuickReturnViewType;
		private ListViewScrollStateListener mListViewScrollStateListener;

		public Builder(QuickReturnViewType quickReturnViewType) {
			mQuickReturnViewType = quickReturnViewType;
		}

		/**
		 * Optional: when no listener is set, the counting still runs but nothing is told.
		 */
		public Builder setListViewScrollStateListener(ListViewScrollStateListener listener) {
			mListViewScrollStateListener = listener;
			return this;
		}

		public QuickReturnListViewOnScrollListener build() {
			return new QuickReturnListViewOnScrollListener(this);
		}
	}
}
