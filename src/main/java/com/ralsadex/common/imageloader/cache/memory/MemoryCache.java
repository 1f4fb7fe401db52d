/*
 * Wraps an LruCache of bitmaps whose limit is counted in bytes. Each call goes straight to
 * LruCache, and keys() copies a snapshot, so callers can iterate while the cache changes.
 */
package com.ralsadex.common.imageloader.cache.memory;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Decoded bitmaps kept by key (see MemoryCacheUtils for the keys), least recently used dropped first
 * once their total size passes the limit.
 */
public class MemoryCache {

	private final LruCache<String, Bitmap> cache;

	/**
	 * @param maxSize total size of the kept bitmaps, in bytes
	 */
	public MemoryCache(int maxSize) {
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes per row times the number of rows, in the same unit as maxSize: a 100×100
				// ARGB_8888 bitmap counts 400 × 100 = 40,000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public void put(String key, Bitmap value) {
		cache.put(key, value);
	}

	public void remove(String key) {
		cache.remove(key);
	}

	public List<String> keys() {
		return new ArrayList<String>(cache.snapshot().keySet());
	}
}
