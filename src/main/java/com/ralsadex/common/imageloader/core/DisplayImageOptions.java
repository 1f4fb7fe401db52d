/*
 * Holds immutable settings for one display call, which ImageLoader reads through package-private
 * fields. The Builder collects them with chained setters, and build copies them into the final
 * fields.
 */
package com.ralsadex.common.imageloader.core;

import android.graphics.Bitmap;

import com.ralsadex.common.imageloader.core.assist.ImageScaleType;

/**
 * Options for displaying one image: placeholder images, caching, decoding. Built with {@link Builder}.
 */
public final class DisplayImageOptions {

	/**
	 * Resource ids where 0 means none: on loading or failure the view then keeps its current
	 * image, and for an empty uri it is cleared.
	 */
	final int imageResOnLoading;
	final int imageResForEmptyUri;
	final int imageResOnFail;
	/**
	 * When false, displayImage skips the memory lookup before queueing and tryLoad stores nothing,
	 * although tryLoad still returns a bitmap that another call cached.
	 */
	final boolean cacheInMemory;
	/**
	 * When true, http images are saved to the disc file and decoded from it; when false they are
	 * fetched into memory, though an existing disc file is still used.
	 */
	final boolean cacheOnDisc;
	/**
	 * NONE decodes at full size, EXACTLY also scales the result down to fit the target, and any
	 * other value subsamples by a power of 2.
	 */
	final ImageScaleType imageScaleType;
	final Bitmap.Config bitmapConfig;

	private DisplayImageOptions(Builder builder) {
		imageResOnLoading = builder.imageResOnLoading;
		imageResForEmptyUri = builder.imageResForEmptyUri;
		imageResOnFail = builder.imageResOnFail;
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisc = builder.cacheOnDisc;
		imageScaleType = builder.imageScaleType;
		bitmapConfig = builder.bitmapConfig;
	}

	public static class Builder {
		/**
		 * Defaults: no placeholder images, no caching, power-of-2 subsampling and ARGB_8888.
		 */
		private int imageResOnLoading = 0;
		private int imageResForEmptyUri = 0;
		private int imageResOnFail = 0;
		private boolean cacheInMemory = false;
		private boolean cacheOnDisc = false;
		private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
		private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

		/** Image resource shown while the image loads. */
		public Builder showImageOnLoading(int imageRes) {
			imageResOnLoading = imageRes;
			return this;
		}

		/** Image resource shown when the uri is empty or null. */
		public Builder showImageForEmptyUri(int imageRes) {
			imageResForEmptyUri = imageRes;
			return this;
		}

		/** Image resource shown when loading or decoding fails. */
		public Builder showImageOnFail(int imageRes) {
			imageResOnFail = imageRes;
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
			return this;
		}

		public Builder cacheOnDisc(boolean cacheOnDisc) {
			this.cacheOnDisc = cacheOnDisc;
			return this;
		}

		public Builder imageScaleType(ImageScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		/**
		 * Each build creates a new object, so one builder can produce several option sets.
		 */
		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
