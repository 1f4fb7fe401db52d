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
