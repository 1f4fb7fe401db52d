package com.ralsadex.common.imageloader.utils;

import android.graphics.Bitmap;

import com.ralsadex.common.imageloader.core.DisplayImageOptions;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.common.imageloader.core.assist.ImageScaleType;
import com.ralsadex.common.imageloader.core.listener.ImageLoadingListener;

public class Util {

	public static final String URI_BASE_FILE = "file://";
	public static final String URI_BASE_ASSETS = "assets://";
	public static final String URI_BASE_DRAWABLE = "drawable://";
	public static final String URI_BASE_HTTP = "http://";

	/**
	 * @param localImagePath
	 * @return file://+localImagePath
	 */
	public static String getLocalUri(String localImagePath) {
		String uri = null;
		if(localImagePath != null) {
			uri = URI_BASE_FILE + localImagePath;
		}
		return uri;
	}

	/**
	 * @param uri
	 * @return uri without the file:// prefix
	 */
	public static String getPathByLocalUri(String uri) {
		return uri == null ? null : uri.replace(URI_BASE_FILE, "");
	}

	/**
	 * 判断ImageLoader对象是否支持同步读取Bitmap对象
	 * @param url
	 * @return
	 */
	public static boolean canLoadSync(String url) {
		// url must be non-null because startsWith is called on it directly.
		return url.startsWith(Util.URI_BASE_ASSETS) || url.startsWith(Util.URI_BASE_DRAWABLE);
	}

	public static void loadImage(String url, ImageLoadingListener listener) {
		if(canLoadSync(url)) {
			// Assets and drawable URIs are decoded on the calling thread and reported at once with
			// a null view; other schemes go through the loader's asynchronous path, which delivers
			// its own callbacks.
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
			listener.onLoadingComplete(url, null, bitmap);
		}
		else {
			ImageLoader.getInstance().loadImage(url, listener);
		}
	}

	public static DisplayImageOptions getDisplayImageOption(ImageScaleType scaleType, int imageOnLoading, int imageOnFail, int defaultImageRes) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// RGB_565 stores two bytes per pixel and drops alpha.
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		builder.cacheInMemory(true);
		builder.cacheOnDisc(true);
		builder.imageScaleType(scaleType);
		// Zero is taken as "no resource", so each placeholder is set only when its id is nonzero.
		if(imageOnLoading != 0) {
			builder.showImageOnLoading(imageOnLoading);
		}
		if(imageOnFail != 0) {
			builder.showImageOnFail(imageOnFail);
		}
		if(defaultImageRes != 0) {
			builder.showImageForEmptyUri(defaultImageRes);
		}
		return builder.build();
	}
}
