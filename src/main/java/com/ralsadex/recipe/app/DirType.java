/*
 * Storage directory kinds; value() numbers them from 1, so root is 1 and splash is 8.
 */
package com.ralsadex.recipe.app;

public enum DirType {
	root,
	log,
	image,
	app,
	content,
	cache,
	crash,
	splash,
	;

	public int value() {
		return ordinal() + 1;
	}
}
