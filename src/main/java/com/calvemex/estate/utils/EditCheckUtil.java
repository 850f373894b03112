/*
 * Static format checks for phone numbers and passwords.
 */
package com.calvemex.estate.utils;

/**
 * 输入内容校验
 */
public class EditCheckUtil {

	/**
	 * 11位手机号码
	 */
	public static boolean isPhoneNumber(String phone) {
		// The pattern must match the whole string: a 1 followed by exactly ten digits, so spaces
		// or a +86 prefix fail.
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * 密码6到12位
	 */
	public static boolean passwordCheck(String password) {
		// Checks length only; the argument must not be null.
		return password.length() >= 6 && password.length() <= 12;
	}
}
