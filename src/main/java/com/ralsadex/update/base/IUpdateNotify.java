/*
 * Shows the user that an update download for a version finished, failed or progressed.
 */
package com.ralsadex.update.base;

public interface IUpdateNotify {
	void showFinishNotification(NewVersionInfo newVersionInfo);

	void showErrorNotification(NewVersionInfo newVersionInfo, int cause);

	void showProgressNotification(NewVersionInfo newVersionInfo, int progress);
}
