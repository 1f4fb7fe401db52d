package com.ralsadex.common.imageloader.core.listener;

import android.view.View;

/**
 * Listener for image loading progress.
 *
 */
public interface ImageLoadingProgressListener {

	/**
	 * Progress of image loading is changed
	 */
	void onProgressUpdate(String imageUri, View view, int current, int total);

}
