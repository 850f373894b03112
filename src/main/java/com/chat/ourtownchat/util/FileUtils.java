/*
 * Turns a download address into a local file path and checks whether that file exists.
 */
package com.chat.ourtownchat.util;

import android.os.Environment;

import java.io.File;

/**
 * 下载的语音等文件存放在 sdcard 的 ourtownchat/download 目录下，文件名取地址的最后一段，
 * 所以完整地址和服务器相对路径得到同一个文件。目录不存在时先建好，下载才能写入。
 */
public class FileUtils {

	public static boolean exitDownloadFile(String url) {
		return new File(getDownloadFilePath(url)).exists();
	}

	public static String getDownloadFilePath(String url) {
		File dir = new File(Environment.getExternalStorageDirectory(), "ourtownchat/download");
		dir.mkdirs();
		// If the address has no '/', lastIndexOf returns -1, so the start index is 0 and the whole
		// address becomes the file name.
		return new File(dir, url.substring(url.lastIndexOf('/') + 1)).getPath();
	}
}
