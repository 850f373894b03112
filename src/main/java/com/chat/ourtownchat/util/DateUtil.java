/*
 * Formats message times as text and decides whether a time label goes between two messages.
 */
package com.chat.ourtownchat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** 两条消息相隔超过这个时长（毫秒）才再次显示时间 */
	private static final long DISPLAY_INTERVAL = 5 * 60 * 1000;

	/**
	 * 消息时间的显示文字，如 2015-06-01 14:05。
	 */
	public static String getNormalTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 与上一条消息相隔超过 5 分钟时返回 true。
	 */
	public static boolean needdisplayTime(long time, long prevTime) {
		// Math.abs makes the order of the two arguments irrelevant. A gap of exactly 300000 ms
		// returns false, and 300001 ms returns true.
		return Math.abs(time - prevTime) > DISPLAY_INTERVAL;
	}
}
