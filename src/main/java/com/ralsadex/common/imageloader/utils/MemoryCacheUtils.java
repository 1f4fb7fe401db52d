/*
 * Builds and searches memory-cache keys that join an image URI with a decoded size, so one URI can
 * have several cached entries. generateKey forms a key, and findCacheKeysForImageUri scans every
 * key of a MemoryCache for that URI's prefix.
 */
package com.ralsadex.common.imageloader.utils;

import com.ralsadex.common.imageloader.cache.memory.MemoryCache;

import java.util.ArrayList;
import java.util.List;

/**
 * An image is cached in memory once for each size it was decoded to, under the key
 * "[uri]_[width]x[height]".
 */
public final class MemoryCacheUtils {

	private static final String URI_AND_SIZE_SEPARATOR = "_";
	private static final String WIDTH_AND_HEIGHT_SEPARATOR = "x";

	private MemoryCacheUtils() {
	}

	public static String generateKey(String imageUri, int width, int height) {
		return imageUri + URI_AND_SIZE_SEPARATOR + width + WIDTH_AND_HEIGHT_SEPARATOR + height;
	}

	/**
	 * @return the keys of every size of this uri held in the cache; empty when none
	 */
	public static List<String> findCacheKeysForImageUri(String imageUri, MemoryCache memoryCache) {
		List<String> values = new ArrayList<String>();
		// The trailing separator keeps keys of "a.png2" from matching "a.png"; the prefix "a.png_"
		// matches "a.png_100x80".
		String prefix = imageUri + URI_AND_SIZE_SEPARATOR;
		for (String key : memoryCache.keys()) {
			if (key.startsWith(prefix)) {
				values.add(key);
			}
		}
		return values;
	}
}
