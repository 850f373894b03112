/*
 * Stand-in for AndBase's AbFileUtil: where downloads are kept and the file name a URL is kept under.
 */
package com.ab.util;

import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AbFileUtil {

	/** The MD5 of the URL (UTF-8) as 32 lower-case hex digits. */
	public static String getCacheFileNameFromUrl(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The folder "download" on external storage, made if missing. */
	public static String getFileDownFullDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "download");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
