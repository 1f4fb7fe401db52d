/*
 * Checks the shared ImageLoader against real PNG files written to the app's files directory. It
 * covers display into an ImageView with memory caching and removal, synchronous loading, and a
 * listener-based load of a missing file. Results are posted to the main looper, so waitFor idles
 * that looper until a drawable or a listener result appears.
 */
package com.ralsadex.common.imageloader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.ralsadex.common.imageloader.core.assist.FailReason;
import com.ralsadex.common.imageloader.core.listener.ImageLoadingListener;
import com.ralsadex.common.imageloader.utils.MemoryCacheUtils;
import com.ralsadex.common.imageloader.utils.Util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	private Context context;
	private ImageLoader loader;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// initialised by AppApplication, the manifest's application
		loader = ImageLoader.getInstance();
	}

	private String writePng(String name, int width, int height) throws Exception {
		File file = new File(context.getFilesDir(), name);
		// An all-black RGB image of the given size; only its dimensions are checked later.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		// Returns a local-file URI for the loader, not the plain path.
		return Util.getLocalUri(file.getAbsolutePath());
	}

	/** Runs the main looper until the loader's worker has posted its result. */
	private static void waitFor(Object[] holder, ImageView view) throws InterruptedException {
		// Gives up silently after about 5 seconds, and the assertions that follow then fail
		// instead.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if ((view != null && view.getDrawable() != null) || (holder != null && holder[0] != null)) {
				return;
			}
			Thread.sleep(10);
		}
	}

	@Test
	public void displaysFileImageInImageViewAndCachesItInMemory() throws Exception {
		String uri = writePng("photo.png", 40, 30);
		ImageView view = new ImageView(context);
		loader.displayImage(uri, view);
		waitFor(null, view);

		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertEquals(30, shown.getHeight());
		// Exactly one memory-cache key exists for the uri, and it maps to the very bitmap shown,
		// compared by identity.
		List<String> keys = MemoryCacheUtils.findCacheKeysForImageUri(uri, loader.getMemoryCache());
		assertEquals(1, keys.size());
		assertTrue(loader.getMemoryCache().get(keys.get(0)) == shown);

		// a second view is served from memory at once
		ImageView again = new ImageView(context);
		loader.displayImage(uri, again);
		// There is no waitFor here: the drawable is already set when displayImage returns, which
		// shows that a memory hit is synchronous.
		assertTrue(((BitmapDrawable) again.getDrawable()).getBitmap() == shown);

		loader.removeCacheByUri(uri);
		assertTrue(MemoryCacheUtils.findCacheKeysForImageUri(uri, loader.getMemoryCache()).isEmpty());
	}

	@Test
	public void listenerGetsSyncLoadAndFailure() throws Exception {
		assertNotNull(loader.loadImageSync(writePng("sync.png", 8, 8)));

		final Object[] result = new Object[1];
		final List<String> calls = new ArrayList<String>();
		// Nothing is written under this name, so the load has to fail.
		String missing = Util.getLocalUri(new File(context.getFilesDir(), "none.png").getAbsolutePath());
		loader.loadImage(missing, new ImageLoadingListener() {
			public void onLoadingStarted(String imageUri, android.view.View view) {
				calls.add("started");
			}

			public void onLoadingFailed(String imageUri, android.view.View view, FailReason failReason) {
				result[0] = failReason;
			}

			public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
				result[0] = loadedImage;
			}

			public void onLoadingCancelled(String imageUri, android.view.View view) {
			}
		});
		waitFor(result, null);
		// onLoadingStarted runs once, and result[0] holds the failure, not a bitmap.
		assertEquals(1, calls.size());
		// A missing file is reported as IO_ERROR, and no disc-cache file is left for the uri.
		assertEquals(FailReason.FailType.IO_ERROR, ((FailReason) result[0]).getType());
		assertFalse(loader.getDiscCache().get(missing).exists());
	}
}
