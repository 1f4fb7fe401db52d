/*
 * Formats millisecond timestamps as dates in the default time zone and locale, and as relative
 * Chinese phrases for recent times.
 */
package com.ralsadex.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化，参数均为毫秒
 */
public class DateUtils {

	private static final long MINUTE = 60 * 1000L;

	private static final long HOUR = 60 * MINUTE;

	private static final long DAY = 24 * HOUR;

	private static String format(String pattern, long time) {
		// A new SimpleDateFormat on each call, because one instance keeps mutable state between
		// calls.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** 2014-08-15 14:30 */
	public static String unixTimestampToDate(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** 2014-08-15 */
	public static String unixTimestampToSmallDate(long time) {
		return format("yyyy-MM-dd", time);
	}

	/** 08-15 14:30 */
	public static String unixTimestampToTimeDate(long time) {
		return format("MM-dd HH:mm", time);
	}

	/**
	 * 距现在的时间：刚刚、x分钟前、x小时前、x天前，超过30天显示日期
	 */
	public static String timeLogic(long time) {
		// Integer division truncates: 90 minutes ago gives a diff of 5,400,000 ms, which is at
		// least HOUR and less than DAY, so 5,400,000 / 3,600,000 = 1 and the result is 1小时前; a
		// future time gives a negative diff and 刚刚.
		long diff = System.currentTimeMillis() - time;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return unixTimestampToSmallDate(time);
	}
}
