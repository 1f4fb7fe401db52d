/*
 * Holds the settings an image loader reads once: the application context, a memory cache budget,
 * the disc cache folder and the default display options. The only way to build one is
 * createDefault, which derives every value from the given context and the runtime heap limit.
 */
package com.ralsadex.common.imageloader.core;

import android.content.Context;

import java.io.File;

/**
 * What the ImageLoader needs once: the application context, the cache sizes and folder, and the
 * options used where a call passes none.
 */
public final class ImageLoaderConfiguration {

	final Context context;
	final int memoryCacheSize;
	final File discCacheDir;
	final DisplayImageOptions defaultDisplayImageOptions;

	private ImageLoaderConfiguration(Context context) {
		// Keeping the application context rather than the caller's means a passed-in activity is
		// not held by this object.
		this.context = context.getApplicationContext();
		// An eighth of the heap limit in bytes, e.g. 268435456 / 8 = 33554432.
		memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		discCacheDir = new File(this.context.getCacheDir(), "images");
		defaultDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * A memory cache of 1/8 of the heap, images kept on disc in the app's cache folder, and images
	 * cached in memory and on disc by default.
	 */
	public static ImageLoaderConfiguration createDefault(Context context) {
		return new ImageLoaderConfiguration(context);
	}
}
