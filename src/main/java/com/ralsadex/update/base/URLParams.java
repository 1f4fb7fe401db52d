/*
 * Input and in-place progress of one download: source URL, target file, byte counts and a free
 * tag.
 */
package com.ralsadex.update.base;

import java.io.File;

public class URLParams {
	public String url;
	
	public long currentSize;
	
	public long totalSize;
	
	public File pathFile;
	
	public Object tag;
}
