/*
 * Asks the user to confirm an update, shows checking, latest and error tips, and takes the
 * Activity to show them in.
 */
package com.ralsadex.update.base;

import android.app.Activity;

public interface UpdateConfirmer {
	public final static int UC_ERROR_NONE = 0;

	public final static int UC_ERROR_DISAGREE = 1;

	public final static int UC_ERROR_CANCEL = 2;

	public final static int UC_ERROR_AGREE = 3;

	int confirmUpdate(NewVersionInfo newVersionInfo);

	void cancel();

	void tipLatest();
	
	void tipCheckingUpdate();

	void tipErrorMessage(String message);
	
	void cancelLoadingTip();
	
	void setActivity(Activity a);
}
