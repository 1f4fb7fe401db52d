package com.ralsadex.common.widget.indicators;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 * 
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * Set the current page of both the ViewPager and indicator.
	 * 
	 * @param item
	 */
	void setCurrentItem(int item);

	/**
	 * Bind the indicator to a ViewPager.
	 *
	 * @param view
	 */
	void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 *
	 * @param view
	 * @param initialPosition
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>Set a page change listener which will receive forwarded events.</p>
	 *
	 * @param listener listener to set
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * <p>Notify the indicator that the page list has changed.</p>
	 */
	void notifyDataSetChanged();
}
