/*
 * Sends debug messages to Logcat under one fixed tag at four levels, and appends each message to a
 * text file on external storage, but only while the static debug flag is true. Every level method
 * ends in writeToFile, which checks the storage state on its own.
 */
package com.calvemex.estate.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DDebug {

	public static final String logFileTag = "ourshop";
	/**
	 * Public and mutable; setting it false silences all four level methods.
	 */
	public static boolean debug = true;	
	private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static void logi(String msg) {
		if (debug) {
			Log.i(logFileTag, ""+msg);
			writeToFile(msg);
		}
	}

	public static void logd(String msg) {
		if (debug) {
			Log.d(logFileTag, ""+msg);
			writeToFile(msg);
		}
	}

	public static void loge(String msg) {
		if (debug) {
			Log.e(logFileTag, ""+msg);
			writeToFile(msg);
		}
	}

	public static void logw(String msg) {
		if (debug) {
			Log.w(logFileTag, ""+msg);
			writeToFile(msg);
		}
	}

	public static void writeToFile(String msg) {

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			try {

				String time = formatter.format(new Date());
				String s = time + ": " + msg + "\n";

				String file = "/sdcard/ourshoplog.txt";
				File f = new File(file);

				if (!f.exists())
					f.createNewFile();

				Date d = new Date();
				String t = d.toLocaleString();
				// Each line is the locale date, then the formatted timestamp and the message, and
				// it ends in two newlines.
				String s1 = t+":  "+s+"\n";

				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
				out.write(s1.toCharArray());

				out.flush();
				out.close();

			} catch (Exception e) {

				// Failures are printed and swallowed, so no exception reaches the caller.
				e.printStackTrace();
			}

		}

	}
}
