/*
 * Fetches version tip texts through a JsonLoader that feeds a UCTextTipProvider, then returns the
 * result obtained from the provider's waitForResult.
 */
package com.ralsadex.update.base.impl;

import android.content.Context;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.update.base.IVersionTipDetector;
import com.ralsadex.update.base.VersionTipResult;
import com.ralsadex.update.http.JsonLoader;

public class UCTextTipDetector implements IVersionTipDetector {
	private static final String TAG = "UCVersionDetector";

	JsonLoader mJsonLoader;
	UCTextTipProvider mProvider;

	public UCTextTipDetector(Context context) {
		mProvider = new UCTextTipProvider(context);
		mJsonLoader = new JsonLoader(mProvider);
	}

	@Override
	public VersionTipResult acceptVersionTip() {
		// When load returns false, which the code treats as no network, a result with status -6 is
		// returned at once without waiting on the provider.
		if (!mJsonLoader.load()) {
			NLog.w(TAG, "no available network");

			VersionTipResult errorResult = new VersionTipResult();
			// no network available
			errorResult.status = -6;
			return errorResult;
		}

		return mProvider.waitForResult();
	}

	@Override
	public void cancel() {
		mJsonLoader.cancel();
	}
}
