/*
 * Reports the API level of the running device.
 */
package com.ralsadex.base.utils;

import android.os.Build;

public class PlatformUtil {

	/**
	 * 系统SDK版本号
	 */
	public static int version() {
		return Build.VERSION.SDK_INT;
	}
}
