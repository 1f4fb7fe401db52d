package com.ralsadex.common.imageloader.core.process;

import android.graphics.Bitmap;

/**
 * Helps to process loaded bitmap before it will be displayed. Process includes any transformations to bitmap as its preparation for displaying (scale, adding corners,
 * rounding, applying filters etc.).
 * 
 */
public interface BitmapProcessor {
	/**
	 * Processes the given bitmap and returns the result
	 */
	Bitmap process(Bitmap sourceBitmap);
}
