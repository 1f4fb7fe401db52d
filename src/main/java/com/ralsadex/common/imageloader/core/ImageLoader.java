/*
 * Every load goes through tryLoad, which checks the memory cache, and then through decode, which
 * for http(s) fills the disc cache or a byte buffer and reads the image twice, once for its bounds
 * and once for its pixels. displayImage marks each view in viewKeys with the key it waits for, and
 * the main-thread callback paints only while that mark still matches, so a reused view shows only
 * its latest request. The caches are made in init, and each later init replaces them with empty
 * ones.
 */
package com.ralsadex.common.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsadex.common.imageloader.cache.disc.DiscCache;
import com.ralsadex.common.imageloader.cache.memory.MemoryCache;
import com.ralsadex.common.imageloader.core.assist.FailReason;
import com.ralsadex.common.imageloader.core.assist.ImageScaleType;
import com.ralsadex.common.imageloader.core.listener.ImageLoadingListener;
import com.ralsadex.common.imageloader.utils.MemoryCacheUtils;
import com.ralsadex.common.imageloader.utils.Util;
import com.ralsadex.framework.network.HostNameResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from http(s)://, file://, assets://, drawable:// (a resource id) and content:// uris,
 * keeps them in a memory and a disc cache, and shows them in ImageViews. Loading runs on a small
 * thread pool; views and listeners are served on the main thread. {@link #init} must run first.
 */
public class ImageLoader {

	/**
	 * At most three loads run at once; the rest wait in the pool's queue.
	 */
	private static final int THREAD_POOL_SIZE = 3;
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * volatile so that the double-checked locking in getInstance never hands out a half-built
	 * object.
	 */
	private static volatile ImageLoader instance;

	private ImageLoaderConfiguration configuration;
	private MemoryCache memoryCache;
	private DiscCache discCache;

	private final ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
	/**
	 * Posts all view updates and listener calls to the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The memory cache key each view waits for; a view reused for another image drops the older load. */
	private final Map<ImageView, String> viewKeys = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	protected ImageLoader() {
	}

	public synchronized void init(ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
		memoryCache = new MemoryCache(configuration.memoryCacheSize);
		discCache = new DiscCache(configuration.discCacheDir);
	}

	public MemoryCache getMemoryCache() {
		return memoryCache;
	}

	public DiscCache getDiscCache() {
		return discCache;
	}

	public void displayImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, null);
	}

	/**
	 * Shows the image in the view: at once from the memory cache, else after loading. The loading
	 * image is shown meanwhile, and the fail image if loading fails (when the options name them).
	 */
	public void displayImage(final String uri, final ImageView imageView, DisplayImageOptions options) {
		// Null options fall back to the configuration's defaults.
		final DisplayImageOptions opts = options == null ? configuration.defaultDisplayImageOptions : options;
		if (TextUtils.isEmpty(uri)) {
			// Dropping the mark keeps an older load still running for this view from painting over
			// the empty image.
			viewKeys.remove(imageView);
			if (opts.imageResForEmptyUri != 0) {
				imageView.setImageResource(opts.imageResForEmptyUri);
			} else {
				imageView.setImageDrawable(null);
			}
			return;
		}
		final int[] size = getTargetSize(imageView);
		// The key includes the target size, so one uri at two sizes takes two cache entries.
		final String key = MemoryCacheUtils.generateKey(uri, size[0], size[1]);
		// Marked before the cache check, so any older load for this view is discarded even when
		// this request is answered at once.
		viewKeys.put(imageView, key);
		Bitmap cached = opts.cacheInMemory ? memoryCache.get(key) : null;
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (opts.imageResOnLoading != 0) {
			imageView.setImageResource(opts.imageResOnLoading);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread with no listener, so a failure only shows the fail image.
				final Bitmap bitmap = tryLoad(uri, key, size, opts, null, imageView);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Example: a list row asks for A and then B; when A finishes later, the
						// view holds B's key, so A's result is discarded.
						if (!key.equals(viewKeys.get(imageView))) {
							return;
						}
						viewKeys.remove(imageView);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (opts.imageResOnFail != 0) {
							imageView.setImageResource(opts.imageResOnFail);
						}
					}
				});
			}
		});
	}

	/**
	 * Loads the image at screen size and hands it to the listener (with a null view) on the main
	 * thread.
	 */
	public void loadImage(final String uri, final ImageLoadingListener listener) {
		final int[] size = getScreenSize();
		final String key = MemoryCacheUtils.generateKey(uri, size[0], size[1]);
		// Called on the caller's thread before the work is queued; failures reach onLoadingFailed
		// through tryLoad.
		listener.onLoadingStarted(uri, null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = tryLoad(uri, key, size, configuration.defaultDisplayImageOptions, listener, null);
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onLoadingComplete(uri, null, bitmap);
						}
					});
				}
			}
		});
	}

	/**
	 * Loads the image at screen size on the calling thread.
	 * 
	 * @return the image, or null when it cannot be loaded
	 */
	public Bitmap loadImageSync(String uri) {
		int[] size = getScreenSize();
		// Everything, including any download, runs on the calling thread, which Android refuses to
		// do for network on the main thread.
		return tryLoad(uri, MemoryCacheUtils.generateKey(uri, size[0], size[1]), size,
				configuration.defaultDisplayImageOptions, null, null);
	}

	/**
	 * Drops every cached copy of the uri, in memory and on disc, so that its next load reads the
	 * source again.
	 */
	public void removeCacheByUri(String uri) {
		for (String key : MemoryCacheUtils.findCacheKeysForImageUri(uri, memoryCache)) {
			memoryCache.remove(key);
		}
		// A missing disc file is simply not deleted; the result is ignored.
		discCache.get(uri).delete();
	}

	/**
	 * @return the image, or null after telling the listener (if any) on the main thread why not
	 */
	private Bitmap tryLoad(final String uri, String key, int[] size, DisplayImageOptions options,
			final ImageLoadingListener listener, final ImageView imageView) {
		FailReason.FailType failType;
		Throwable cause = null;
		try {
			// The memory cache is read even when cacheInMemory is off; that flag only controls
			// writing.
			Bitmap bitmap = memoryCache.get(key);
			if (bitmap == null) {
				bitmap = decode(uri, size, options);
				if (bitmap != null && options.cacheInMemory) {
					memoryCache.put(key, bitmap);
				}
			}
			if (bitmap != null) {
				return bitmap;
			}
			// decode returns null when BitmapFactory cannot read the data, and this counts as
			// DECODING_ERROR.
			failType = FailReason.FailType.DECODING_ERROR;
		} catch (IOException e) {
			failType = FailReason.FailType.IO_ERROR;
			cause = e;
		} catch (OutOfMemoryError e) {
			failType = FailReason.FailType.OUT_OF_MEMORY;
			cause = e;
		} catch (Exception e) {
			failType = FailReason.FailType.UNKNOWN;
			cause = e;
		}
		// The failure is posted to the main thread, and null is returned at once either way.
		if (listener != null) {
			final FailReason reason = new FailReason(failType, cause);
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onLoadingFailed(uri, imageView, reason);
				}
			});
		}
		return null;
	}

	private Bitmap decode(String uri, int[] size, DisplayImageOptions options) throws IOException {
		String source = uri;
		byte[] data = null;
		if (isHttp(uri)) {
			File file = discCache.get(uri);
			// An existing disc file is used even when cacheOnDisc is off.
			if (!file.exists()) {
				if (options.cacheOnDisc) {
					download(uri, file);
				} else {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					fetch(uri, out);
					data = out.toByteArray();
				}
			}
			// The file either existed or was just downloaded; in both cases decoding reads it as a
			// local uri.
			if (data == null) {
				source = Util.getLocalUri(file.getAbsolutePath());
			}
		}

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// The first pass only reads the bounds to choose a sample size; each decodeStream closes
		// its stream, so the source is opened again for the second pass.
		decodeStream(open(source, data), bounds);

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = options.bitmapConfig;
		if (options.imageScaleType != ImageScaleType.NONE) {
			// Example: a 4000×3000 image for a 900×700 target steps to 2 (2000, 1500) and to 4
			// (1000, 750), but 8 would give 500 < 900, so the sample size is 4 and the image
			// decodes at about 1000×750.
			decodeOptions.inSampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight, size);
		}
		Bitmap bitmap = decodeStream(open(source, data), decodeOptions);
		if (bitmap != null && options.imageScaleType == ImageScaleType.EXACTLY) {
			// Only shrinks, keeping the aspect ratio: 1000×750 into 900×700 takes min(0.9, 0.933)
			// = 0.9 and gives 900×675; Math.max keeps each side at least 1 px.
			float scale = Math.min((float) size[0] / bitmap.getWidth(), (float) size[1] / bitmap.getHeight());
			if (scale < 1) {
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
						Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
				// createScaledBitmap can return its input, so the original is recycled only when
				// it is a separate bitmap.
				if (scaled != bitmap) {
					bitmap.recycle();
				}
				bitmap = scaled;
			}
		}
		return bitmap;
	}

	private static Bitmap decodeStream(InputStream in, BitmapFactory.Options options) throws IOException {
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			// Closed even when decoding throws.
			in.close();
		}
	}

	/** The largest power of 2 that keeps both sides at least the target size. */
	private static int computeSampleSize(int width, int height, int[] size) {
		int sampleSize = 1;
		while (width / (sampleSize * 2) >= size[0] && height / (sampleSize * 2) >= size[1]) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	private InputStream open(String uri, byte[] data) throws IOException {
		// Downloaded bytes take priority over the uri.
		if (data != null) {
			return new ByteArrayInputStream(data);
		}
		Context context = configuration.context;
		if (uri.startsWith(Util.URI_BASE_FILE)) {
			return new FileInputStream(Util.getPathByLocalUri(uri));
		} else if (uri.startsWith(Util.URI_BASE_ASSETS)) {
			return context.getAssets().open(uri.substring(Util.URI_BASE_ASSETS.length()));
		} else if (uri.startsWith(Util.URI_BASE_DRAWABLE)) {
			// The text after the prefix must be a decimal resource id; otherwise the
			// NumberFormatException reaches tryLoad as UNKNOWN.
			int id = Integer.parseInt(uri.substring(Util.URI_BASE_DRAWABLE.length()));
			return context.getResources().openRawResource(id);
		} else if (uri.startsWith("content://")) {
			InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
			// A null stream becomes an IOException so that it is reported as IO_ERROR.
			if (in == null) {
				throw new IOException("no content for " + uri);
			}
			return in;
		}
		// Any other scheme is also reported as IO_ERROR.
		throw new IOException("unsupported uri " + uri);
	}

	private static boolean isHttp(String uri) {
		return uri.startsWith(Util.URI_BASE_HTTP) || uri.startsWith("https://");
	}

	/** Downloads into the disc cache file through a temporary file, so no half image is ever cached. */
	private static void download(String uri, File file) throws IOException {
		// Creates the cache folder on the first download.
		file.getParentFile().mkdirs();
		// The thread id in the name keeps two pool threads downloading the same uri from writing
		// one temporary file.
		File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
		OutputStream out = new FileOutputStream(tmp);
		try {
			fetch(uri, out);
		} finally {
			out.close();
		}
		// Until the rename succeeds the cache file does not exist, so decode never reads a partial
		// download as cached.
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("cannot write " + file);
		}
	}

	/** Hosts may be redirected by the hosts file (HostNameResolver). */
	private static void fetch(String uri, OutputStream out) throws IOException {
		// The uri's host passes through HostNameResolver before connecting; both timeouts apply.
		HttpURLConnection connection = (HttpURLConnection) new URL(HostNameResolver.resovleURL(uri)).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			int code = connection.getResponseCode();
			// Any status other than 200 fails the load as IO_ERROR.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + code + " for " + uri);
			}
			InputStream in = connection.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
		} finally {
			// Runs after every outcome, including a bad status or a failed read.
			connection.disconnect();
		}
	}

	/** The view's laid-out size, else its layout size in pixels, else the screen's size. */
	private int[] getTargetSize(ImageView imageView) {
		int[] screen = getScreenSize();
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// MATCH_PARENT and WRAP_CONTENT are negative, so they fall through to the screen size: an
		// unlaid view with a width of 200 and WRAP_CONTENT height on a 1080×1920 screen gives
		// {200, 1920}.
		if (width <= 0 && params != null) {
			width = params.width;
		}
		if (height <= 0 && params != null) {
			height = params.height;
		}
		return new int[] { width > 0 ? width : screen[0], height > 0 ? height : screen[1] };
	}

	private int[] getScreenSize() {
		DisplayMetrics metrics = configuration.context.getResources().getDisplayMetrics();
		// Follows the current orientation, since DisplayMetrics reports the current width and
		// height.
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
