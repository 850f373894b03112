/*
 * Reports whether external storage is mounted with read and write access.
 */
package com.chat.ourtownchat.util;

import android.os.Environment;

public class CommonUtils {

	/**
	 * sdcard 是否可用
	 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
