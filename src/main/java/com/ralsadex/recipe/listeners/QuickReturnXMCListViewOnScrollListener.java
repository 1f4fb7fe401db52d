package com.ralsadex.recipe.listeners;

import android.view.View;

import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.ralsadex.recipe.utils.QuickReturnUtils;

/**
 * Reports scroll direction with debouncing: a direction counts only after MAX_COUNT consecutive
 * scroll steps that way.
 */
public class QuickReturnXMCListViewOnScrollListener implements
		PLA_AbsListView.OnScrollListener {

	private ListViewScrollStateListener mListViewScrollStateListener;

	private View mHeader;
	private int mPrevScrollY = 0;
	private int mHeaderDiffTotal = 0;
	private int mUpTotal = 0;
	private int mDownToatl = 0;

	private final int mMinHeaderTranslation;

	public static final int MAX_COUNT = 3;

	public QuickReturnXMCListViewOnScrollListener() {
		mMinHeaderTranslation = 0;
		mHeader = null;
	}

	public void setScrollStateListener(ListViewScrollStateListener listener) {
		mListViewScrollStateListener = listener;
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int scrollY = QuickReturnUtils.getScrollY(view);
		// Negative diff means scrollY grew, so content moved down. A zero diff leaves both
		// counters untouched.
		int diff = mPrevScrollY - scrollY;
		if (diff != 0) {
			if (diff < 0) {
				mDownToatl++;
				// E.g. scrollY 0, 10, 20, 30 gives three diffs of -10; the third fires
				// onScrollStateDown and restarts the count.
				if (mDownToatl >= MAX_COUNT) {
					if (mListViewScrollStateListener != null) {
						mListViewScrollStateListener.onScrollStateDown();
					}
					mHeaderDiffTotal = Math.max(mHeaderDiffTotal + diff,
							mMinHeaderTranslation);
					mDownToatl = 0;
				}
				// Any step in the opposite direction breaks the other direction's run.
				mUpTotal = 0;
			} else {
				mUpTotal++;
				if (mUpTotal >= MAX_COUNT) {
					if (mListViewScrollStateListener != null) {
						mListViewScrollStateListener.onScrollStateUp();
					}
					mHeaderDiffTotal = Math.min(Math.max(mHeaderDiffTotal
							+ diff, mMinHeaderTranslation), 0);
					mUpTotal = 0;
				}
				mDownToatl = 0;
			}

			if (mHeader != null) {
				mHeader.setTranslationY(mHeaderDiffTotal);
			}
		}
		mPrevScrollY = scrollY;
	}

}
