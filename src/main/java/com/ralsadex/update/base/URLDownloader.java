/*
 * Downloads the resource described by URLParams and can cancel a download in progress.
 */
package com.ralsadex.update.base;

public interface URLDownloader {
	public int download(URLParams params);
	
	public void cancel();
}
