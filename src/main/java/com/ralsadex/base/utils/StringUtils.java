/*
 * String checks and conversions that accept null; the parsers return defaults instead of throwing,
 * and the pattern checks trim their input first.
 */
package com.ralsadex.base.utils;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * "-3" and "1.5" match, while ".5", "+2" and "1e3" do not.
	 */
	private static final Pattern NUMBER = Pattern.compile("^-?\\d+(\\.\\d+)?$");

	/**
	 * null或长度为0
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static String toString(int value) {
		return String.valueOf(value);
	}

	/**
	 * null返回""，否则返回toString()
	 */
	public static String getString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 转换失败返回0
	 */
	public static int toInt(String str) {
		try {
			// Null, blank and out-of-range input all reach the catch and give 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 转换失败返回0
	 */
	public static Float toFloat(String str) {
		try {
			// Boxed result; any failure gives a boxed 0f.
			return Float.valueOf(str.trim());
		} catch (Exception e) {
			return 0f;
		}
	}

	/**
	 * 整数或小数，如"2"、"1.5"
	 */
	public static boolean isNum(String str) {
		return !isEmpty(str) && NUMBER.matcher(str.trim()).matches();
	}

	/**
	 * 只有"true"（不区分大小写）返回true
	 */
	public static boolean toBool(String str) {
		return Boolean.parseBoolean(str);
	}

	public static boolean isEmail(String str) {
		return !isEmpty(str) && EMAIL.matcher(str.trim()).matches();
	}

	/**
	 * 分享链接：服务器返回的地址后面带上内容id；地址为空时返回""
	 */
	public static String getShareUrl(Context context, String shareUrl, String id) {
		if (isEmpty(shareUrl)) {
			return "";
		}
		if (isEmpty(id)) {
			return shareUrl;
		}
		return shareUrl + (shareUrl.contains("?") ? "&" : "?") + "id=" + id;
	}
}
