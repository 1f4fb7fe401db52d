/*
 * Chooses which of a loading layout's two texts the setters change; each value passes exactly one
 * test.
 */
package com.ralsadex.base.ui.widgets.pulltorefresh;

/**
 * The two texts of a loading layout: the main label and the sub header (last updated) below it.
 */
public enum TextType {
	MAIN, SUB;

	public boolean isMain() {
		return this == MAIN;
	}

	public boolean isSub() {
		return this == SUB;
	}
}
