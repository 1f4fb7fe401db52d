/*
 * Static helpers that both go through decode. decode reads the image's bounds first, picks a
 * power-of-two sample size, then decodes for real. createTempImageFile adds JPEG compression into
 * the cache directory, falling back to the original file on any failure.
 */
package com.ralsadex.recipe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralsadex.recipe.app.AppApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers for uploads and previews.
 */
public class ImageUtils {

	/**
	 * Longest side, in pixels, of an image prepared for upload.
	 */
	private static final int UPLOAD_MAX_SIDE = 1280;

	/**
	 * JPEG quality on the 0 to 100 scale taken by Bitmap.compress.
	 */
	private static final int UPLOAD_QUALITY = 80;

	/**
	 * Scales the image at srcPath down to UPLOAD_MAX_SIDE and writes it as JPEG to name in the
	 * app's cache directory. When the source cannot be decoded or written, the source file itself is
	 * returned.
	 */
	public static File createTempImageFile(String srcPath, String name) {
		File src = new File(srcPath);
		// Decoding with sampling keeps memory near the target size rather than the source's full
		// resolution.
		Bitmap bitmap = decode(srcPath, UPLOAD_MAX_SIDE, UPLOAD_MAX_SIDE);
		if (bitmap == null) {
			return src;
		}
		// A fixed name overwrites any earlier file of the same name in the cache directory.
		File temp = new File(AppApplication.getContext().getCacheDir(), name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(temp);
			bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, out);
			return temp;
		} catch (IOException e) {
			e.printStackTrace();
			return src;
		} finally {
			// The bitmap is recycled on both the success and failure paths, so it never outlives
			// this method.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes the image at path, sampled down to about w x h. A width or height of 0 (a view not
	 * yet laid out) decodes at full size.
	 */
	public static Bitmap getDecodeImage(Context context, String path, int w, int h) {
		return decode(path, w, h);
	}

	private static Bitmap decode(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only decode returns no bitmap and only fills outWidth and outHeight.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (w > 0 && h > 0) {
			// Halves while both sides stay at least the requested size, e.g. 4000x3000 to 1280
			// gives 2.
			while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
