package com.ralsadex.common.imageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.ralsadex.common.imageloader.core.assist.FailReason;

/**
 * Listener for image loading process.
 *
 */
public interface ImageLoadingListener {

	/**
	 * Listener. Invokes when the image load operation is started.
	 */
	void onLoadingStarted(String imageUri, View view);

	/**
	 * Invokes when an error occurs.
	 */
	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	/**
	 * Listener. Invokes when the image load operation is completed successfully
	 */
	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/**
	 * Listener. Invokes when the image load operation is cancelled
	 */
	void onLoadingCancelled(String imageUri, View view);
}
