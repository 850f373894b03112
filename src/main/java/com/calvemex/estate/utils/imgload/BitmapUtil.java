/*
 * Entry point that forwards to PictureUtil.getSmallBitmap, so both share one downsampling rule.
 */
package com.calvemex.estate.utils.imgload;

import android.graphics.Bitmap;

public class BitmapUtil {

	/**
	 * 按比例缩小读取图片，以480x800为准
	 */
	public static Bitmap getimage(String srcPath) {
		return PictureUtil.getSmallBitmap(srcPath);
	}
}
