package com.ralsadex.base.ui.widgets.pulltorefresh;

/**
 * Holds the maximum pull-up and pull-down distances as two public fields.
 */
public class PullToRefreshOptions {
	
	/** 向上拉的限制 */
	public int maxPullUpLimit;
	/**向下拉的限制*/
	public int maxPullDownLimit;
}
