package com.ralsadex.common.widget.indicators;

/**
 * Icons map to pages by index, so indexes stay below getCount().
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	/**
	 * Get the number of pages in the adapter
	 */
	int getCount();
}
