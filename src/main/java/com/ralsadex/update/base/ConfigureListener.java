/*
 * Callbacks the update flow uses to read the check interval and language choice, to hand over a
 * found version with its force flag, and to exit the app.
 */
package com.ralsadex.update.base;

public interface ConfigureListener {
	/**
	 * 获取检查更新的时间间隔(毫秒)
	 * 
	 * @return 单位：毫秒
	 */
	long getCheckTimeSpan();

	/**
	 * 设置是否更新
	 * 
	 * @param isForce
	 *            强制升级 true是强制升级
	 * @param newVersionInfo
	 */
	public void setNewVersion(boolean isForce, NewVersionInfo newVersionInfo);

	/**
	 * 是否使用web端语言
	 * 
	 * @return true：web端语言 false:本地语言
	 */
	public boolean isUseWebLanguage();

	public void exitApp();

}
