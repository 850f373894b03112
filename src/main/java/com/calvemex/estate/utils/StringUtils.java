/*
 * Null-safe emptiness test; a whitespace-only string such as " " counts as not empty.
 */
package com.calvemex.estate.utils;

public class StringUtils {

	/**
	 * null或空字符串返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
