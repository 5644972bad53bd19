/*
 * Holds one helper that turns a unix time into short relative text.
 */
package com.ralvotix.app;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * A short text for a unix time in seconds: 刚刚 under a minute (or in the future), then
	 * N分钟前, N小时前, N天前 up to a week, and MM-dd after that.
	 */
	public static String getShortTime(long seconds) {
		// Both sides are in seconds; a future time gives a negative diff and so 刚刚.
		long diff = System.currentTimeMillis() / 1000 - seconds;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			// Integer division rounds down, e.g. diff 150 gives 2分钟前 and diff 7199 gives 1小时前.
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		} else if (diff < 7 * 86400) {
			return diff / 86400 + "天前";
		}
		// From seven days on, only the month and day show, formatted in the device's time zone.
		return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
	}
}
