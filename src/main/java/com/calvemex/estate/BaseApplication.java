/*
 * Sets up process-wide services when the app starts. It publishes itself through a static
 * instance, configures the shared Universal Image Loader singleton, opens the "DATA_MYOWNER"
 * preference store and initialises JPush. Activities reach the image display helpers and the
 * preference wrapper through mInstance, which is only usable once onCreate has run.
 */
package com.calvemex.estate;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.calvemex.estate.utils.DisplayImageOptionsUnits;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class BaseApplication extends Application {
	private ImageLoader imageLoader = null;
	/**
	 * Assigned in onCreate and null before that, so callers such as ComplaintDetailActivity rely
	 * on the application object having been created first.
	 */
	public static BaseApplication mInstance;
	private double lat;
	private double lng;
	public String city = "";
	public String cityCode = "0";
	private SharePreferenceUtil spData;
	public boolean isOpen = false;
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// The singleton only works after it has a configuration, which initImageLoader gives it on
		// the next line.
		imageLoader = ImageLoader.getInstance();
		initImageLoader(getApplicationContext());
		spData = new SharePreferenceUtil(this, "DATA_MYOWNER");
		JPushInterface.setDebugMode(false); 	// 关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
	}
	
	/**
	 * Lowers loader thread priority, keeps one decoded size per image in memory, names disk-cache
	 * files by the MD5 of the URL, and serves the newest request first (LIFO).
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	public void display(String imgurl, ImageView imageView) {
		imageLoader.displayImage(imgurl, imageView, DisplayImageOptionsUnits.getIns().displayImageOptions());
	}
	
	public void display(String imgurl, ImageView imageView, ImageLoadingListener listener) {
		imageLoader.displayImage(imgurl, imageView, DisplayImageOptionsUnits.getIns().displayImageOptions(),listener);
	}

	/**
	 * Unlike the other overloads this calls loadImage, which decodes to the requested size and
	 * hands the bitmap to the listener instead of binding it to a view.
	 */
	public void display(String uri, ImageSize targetImageSize,
			DisplayImageOptions options, ImageLoadingListener listener) {
		imageLoader.loadImage(uri, targetImageSize, options, listener);
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
	
	public SharePreferenceUtil getSpData() {
		return spData;
	}
}
