/*
 * Reports download state through one system notification with id UPDATE_NOTIFY_ID, so progress,
 * failure and finish replace one another in place. The finish and failure notifications broadcast
 * to this app when tapped: finish sends the package path and version code, and failure sends the
 * whole NewVersionInfo. Progress shows as a 0 to 100 bar with the percent in the text.
 */
package com.ralsadex.update.base.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v4.app.NotificationCompat;

import com.ralsadex.update.R;
import com.ralsadex.update.base.IUpdateNotify;
import com.ralsadex.update.base.NewVersionInfo;

public class UCNormalUpdateNotify implements IUpdateNotify {
	/**
	 * Shared by all three notifications, so each new state replaces the previous one.
	 */
	public static final int UPDATE_NOTIFY_ID = 1001;

	Context mContext;

	NotificationManager mNotificationManager;
	ApplicationInfo applicationInfo = null;
	public UCNormalUpdateNotify(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		applicationInfo = mContext.getApplicationInfo();

	}

	private void makeSureViews() {

	}

	@Override
	public void showFinishNotification(NewVersionInfo newVersionInfo) {
		NotificationManager notifyManager = mNotificationManager;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(applicationInfo.icon);
		builder.setContentTitle(mContext.getString(R.string.app_name));
		// Not removed when tapped.
		builder.setAutoCancel(false);
		builder.setContentText(mContext.getString(R.string.downloaded_finish));
		Intent intent = new Intent(
				"com.ralsadex.account.intent.action.DOWNLOAD_COMPLETE");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("path", newVersionInfo.apkPath);
		intent.putExtra("versionCode", newVersionInfo.versionCode);
		// Request code 0 with FLAG_UPDATE_CURRENT, so a later finish notification updates the
		// extras of the same pending broadcast instead of creating another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		notifyManager.notify(UPDATE_NOTIFY_ID, builder.getNotification());

	}

	@Override
	public void showErrorNotification(NewVersionInfo newVersionInfo, int cause) {
		makeSureViews();
		NotificationManager notifyManager = mNotificationManager;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(applicationInfo.icon);
		builder.setContentTitle(mContext.getString(R.string.app_name));
		builder.setAutoCancel(false);
		builder.setContentText(mContext.getString(R.string.update_download_fail));
		Intent intent = new Intent(
				"com.ralsadex.account.intent.action.DOWNLOAD_FAIL");
		intent.setPackage(mContext.getPackageName());
		// The whole record goes in under the key verion_info, and receivers must read it with that
		// exact spelling.
		intent.putExtra("verion_info", newVersionInfo);
		// Request code 2 keeps this pending broadcast apart from the completion one with code 0.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 2,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);

		notifyManager.notify(UPDATE_NOTIFY_ID, builder.getNotification());

	}

	@Override
	public void showProgressNotification(NewVersionInfo newVersionInfo,
			int progress) {
		makeSureViews();

		Notification.Builder builder = new Notification.Builder(mContext);
		builder.setSmallIcon(applicationInfo.icon);
		builder.setContentTitle(mContext.getString(R.string.app_name));
		builder.setAutoCancel(false);
		builder.setContentText(mContext
				.getString(R.string.notification_downloading) + "("+ progress+"%)");
		// Determinate bar out of 100; for example, progress 42 fills the bar to 42 and ends the
		// text with (42%).
		builder.setProgress(100, progress, false);

		mNotificationManager.notify(UPDATE_NOTIFY_ID, builder.build());

	}

}
