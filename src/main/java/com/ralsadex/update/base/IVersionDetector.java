/*
 * Checks for a newer version and can cancel a check in progress.
 */
package com.ralsadex.update.base;

public interface IVersionDetector {

	public CheckVersionResult checkNew();

	public void cancel();

}
