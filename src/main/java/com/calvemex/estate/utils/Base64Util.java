/*
 * Loads a whole file into memory and returns its bytes as a single Base64 string, so memory use
 * grows with file size.
 */
package com.calvemex.estate.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class Base64Util {

	/**
	 * 把文件内容编码为Base64字符串（不换行），读取失败返回空字符串
	 */
	public static String encodeBase64File(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Returning here still runs the finally block, so the stream is also closed on
			// failure.
			return "";
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// NO_WRAP leaves out line breaks; every three input bytes become four characters.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
