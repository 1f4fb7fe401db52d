/*
 * Drives a force-update dialog through download progress and failure. On completion it broadcasts
 * the package path and version code to this app, marked as a forced update, then dismisses the
 * dialog. The dialog is either supplied with setCustomerForceUpdateDialog or built on the first
 * showForceUpdateDialog using the Activity from setActivity. One of those must come before any
 * progress or error call.
 */
package com.ralsadex.update.base.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.update.R;
import com.ralsadex.update.base.IUpdateNotify;
import com.ralsadex.update.base.NewVersionInfo;
import com.ralsadex.update.dialog.DefaultForceUpdateDialog;
import com.ralsadex.update.dialog.ForceUpdateDialog;
import com.ralsadex.update.utils.DialogUtil;

public class UCForceUpdateNotify implements IUpdateNotify {
	Activity mActivity;

	ForceUpdateDialog mDialog = null;
	ApplicationInfo applicationInfo = null;
	Context mContext;
	/**
	 * Keeps only the application context; the Activity used for the dialog comes separately from
	 * setActivity.
	 */
	public UCForceUpdateNotify(Context context) {
		mContext = context.getApplicationContext();
		applicationInfo = context.getApplicationInfo();
	}

	@Override
	public void showFinishNotification(NewVersionInfo newVersionInfo) {

		// Broadcast limited to this app's package; forceUpdate true marks that it came from the
		// forced path.
		Intent intent = new Intent("com.ralsadex.account.intent.action.DOWNLOAD_COMPLETE");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("path", newVersionInfo.apkPath);
		intent.putExtra("versionCode", newVersionInfo.versionCode);
		intent.putExtra("forceUpdate", true);
		mContext.sendBroadcast(intent);
		DialogUtil.dismissDialog(mActivity, mDialog);

	}

	@Override
	public void showErrorNotification(NewVersionInfo newVersionInfo, int cause) {
		// Needs mDialog to exist already, from showForceUpdateDialog or
		// setCustomerForceUpdateDialog.
		mDialog.notifyDownloadFail(newVersionInfo);
	}

	@Override
	public void showProgressNotification(NewVersionInfo newVersionInfo,
			int progress) {
		mDialog.setDownloadProgress(progress);
	}

	private ForceUpdateDialog getDefaultForceUpdateDialog(Context context,
			NewVersionInfo newVersionInfo) {
		// Tip text saved under update_notification_tips wins; the bundled string is used when it
		// is missing or empty.
		String update_tip = PrefsUtils.loadPrefString(context,
				"update_notification_tips");
		if (TextUtils.isEmpty(update_tip)) {
			update_tip = context
					.getString(R.string.update_notification_tips);
		}
		String version_info = context.getString(R.string.versionDesc)
				+ newVersionInfo.description;
		Dialog dialog = DefaultForceUpdateDialog.showDialog(context,
                R.string.downloading,
                applicationInfo.icon,
                update_tip, version_info,
                R.string.update, R.string.try_later);
		
		return (ForceUpdateDialog) dialog;
	}

	/**
	 * 设置定制强制升级对话框
	 * 
	 * @param dialog
	 */
	public void setCustomerForceUpdateDialog(ForceUpdateDialog dialog) {
		mDialog = dialog;
	}

	/**
	 * 显示强制升级对话框
	 * 
	 * @param newVersionInfo
	 */
	public void showForceUpdateDialog(NewVersionInfo newVersionInfo) {
		// The first call builds the default dialog in mActivity. Later calls show a hidden dialog
		// again only when an Activity is set, and either way the dialog gets the latest version
		// info.
		if (mDialog == null) {
			mDialog = getDefaultForceUpdateDialog(mActivity, newVersionInfo);
		} else if (mDialog != null && !mDialog.isShowing()
				&& mActivity != null) {
			mDialog.show();
		}
		mDialog.setVersionInfo(newVersionInfo);
	}

	public void setActivity(Activity a) {
		mActivity = a;
	}
}
