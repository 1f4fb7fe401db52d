/*
 * Maps an image uri to a file in one cache folder, named after the uri's hashCode; it only names
 * files, and reading and writing are left to callers.
 */
package com.ralsadex.common.imageloader.cache.disc;

import java.io.File;

/**
 * Original image files kept in one folder, one file an uri, named after the uri's hash code.
 */
public class DiscCache {

	private final File cacheDir;

	public DiscCache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * @return the file that holds (or will hold) the image of this uri; it may not exist
	 */
	public File get(String imageUri) {
		return new File(cacheDir, String.valueOf(imageUri.hashCode()));
	}
}
