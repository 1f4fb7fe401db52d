/*
 * Names which end of the view a pull may use; each mode allows exactly one direction, so no mode
 * pulls both ways.
 */
package com.ralsadex.base.ui.widgets.pulltorefresh;

/**
 * Which end of a pull-to-refresh view can be pulled.
 */
public enum Mode {
	/** 下拉刷新: the header, at the top. */
	PULL_DOWN_TO_REFRESH,
	/** 上拉刷新: the footer, at the bottom. */
	PULL_UP_TO_REFRESH;

	public boolean canPullDown() {
		return this == PULL_DOWN_TO_REFRESH;
	}

	public boolean canPullUp() {
		return this == PULL_UP_TO_REFRESH;
	}
}
