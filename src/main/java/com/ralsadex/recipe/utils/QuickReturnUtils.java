package com.ralsadex.recipe.utils;

import android.view.View;
import android.widget.AbsListView;

import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * Approximate vertical scroll offsets of list views, which report none of their own: the rows
 * above the first visible one are counted at its height.
 */
public class QuickReturnUtils {

	/**
	 * E.g. first visible position 3 with rows of 100 px, scrolled 40 px into it, gives 340.
	 */
	public static int getScrollY(AbsListView lv) {
		View c = lv.getChildAt(0);
		if (c == null) {
			return 0;
		}
		return -c.getTop() + lv.getFirstVisiblePosition() * c.getHeight();
	}

	public static int getScrollY(PLA_AbsListView lv) {
		View c = lv.getChildAt(0);
		if (c == null) {
			return 0;
		}
		return -c.getTop() + lv.getFirstVisiblePosition() * c.getHeight();
	}
}
