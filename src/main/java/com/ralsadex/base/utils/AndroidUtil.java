/*
 * Static helpers for density conversion, screen size, measuring views, the app version name and
 * the phone number; most of them delegate to DeviceManager or StringUtils.
 */
package com.ralsadex.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.ralsadex.framework.util.DeviceManager;

/**
 * 设备、界面相关的工具，尺寸换算见DeviceManager
 */
public class AndroidUtil {

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	public static int dip2px(Context context, float dip) {
		return DeviceManager.dip2px(context, dip);
	}

	/**
	 * Same conversion as dip2px; the int is widened to float.
	 */
	public static int convertDIP2PX(Context context, int dip) {
		return DeviceManager.dip2px(context, dip);
	}

	public static int sp2px(Context context, float sp) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncating rounds to the nearest pixel: 11 sp at a scaledDensity of
		// 1.5 gives 16.5 + 0.5 = 17.
		return (int) (sp * scale + 0.5f);
	}

	/** 屏幕宽度，像素 */
	public static int getWindowWith(Context context) {
		return DeviceManager.getScreenWidth(context);
	}

	/** 屏幕高度，像素 */
	public static int getWindowHeight(Context context) {
		return DeviceManager.getScreenHeight(context);
	}

	/**
	 * 测量view的高度（view尚未布局时也可用）
	 */
	public static int getViewHeight(View view) {
		// UNSPECIFIED gives the view its natural height without a parent limit, so the result can
		// be larger than the space it later receives; the call also replaces any earlier measured
		// size.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives an empty string, never null.
			return "";
		}
	}

	/**
	 * 本机号码，取不到时返回null
	 */
	public static String getNumber(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getLine1Number();
	}
}
