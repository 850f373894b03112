/*
 * Eager singleton holding one image display options object for Universal Image Loader, so every
 * caller shares the same caching and decoding settings.
 */
package com.calvemex.estate.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载的显示参数，全局一份
 */
public class DisplayImageOptionsUnits {
	private static DisplayImageOptionsUnits ins = new DisplayImageOptionsUnits();
	private DisplayImageOptions options;

	private DisplayImageOptionsUnits() {
		// RGB_565 stores 2 bytes per pixel instead of 4, halving memory but dropping transparency.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public static DisplayImageOptionsUnits getIns() {
		return ins;
	}

	public DisplayImageOptions displayImageOptions() {
		return options;
	}
}
