/*
 * Shows short or long toasts with the given text. showFailure and showToast behave the same way.
 */
package com.chat.ourtownchat.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * 请求失败时显示服务器返回的信息。
	 */
	public static void showFailure(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
