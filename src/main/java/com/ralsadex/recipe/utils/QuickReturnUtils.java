/*
 * Two public overloads, one per list type, pass the first child and the first visible position to
 * one private estimate.
 */
package com.ralsadex.recipe.utils;

import android.view.View;
import android.widget.AbsListView;

import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * Scroll offset of a list, for the quick-return header.
 */
public class QuickReturnUtils {

	/**
	 * Estimates how far the list has scrolled from the first row's position and height; rows are
	 * taken as equally tall. An empty list gives 0.
	 */
	public static int getScrollY(AbsListView lv) {
		return getScrollY(lv.getChildAt(0), lv.getFirstVisiblePosition());
	}

	public static int getScrollY(PLA_AbsListView lv) {
		return getScrollY(lv.getChildAt(0), lv.getFirstVisiblePosition());
	}

	private static int getScrollY(View c, int firstVisiblePosition) {
		if (c == null) {
			return 0;
		}
		// Example: first visible row 3, row height 200, first child's top at -50 gives 50 + 600 =
		// 650.
		return -c.getTop() + firstVisiblePosition * c.getHeight();
	}
}
