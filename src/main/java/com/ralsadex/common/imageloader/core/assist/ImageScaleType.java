package com.ralsadex.common.imageloader.core.assist;

/**
 * How a decoded image is sized for its target (the view's size, or the screen's when there is no view).
 */
public enum ImageScaleType {
	/** Decoded at full size. */
	NONE,
	/** Subsampled by a power of 2 while both sides stay at least the target size. */
	IN_SAMPLE_POWER_OF_2,
	/** Subsampled as above, then scaled down to fit the target size exactly. */
	EXACTLY
}
