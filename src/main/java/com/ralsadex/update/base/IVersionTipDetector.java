/*
 * Fetches version tip texts and can cancel the fetch in progress.
 */
package com.ralsadex.update.base;

public interface IVersionTipDetector {

	public VersionTipResult acceptVersionTip();

	public void cancel();

}
