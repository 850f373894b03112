/*
 * Captures device and system details once, when the class first loads: the Bluetooth adapter's
 * name, or null when the device has no adapter, plus build model, OS release and product name.
 */
package com.calvemex.estate.app;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;

public class Contants extends Activity {



	/**
	 * 蓝牙名字
	 */
	public static String device_name = BluetoothAdapter.getDefaultAdapter() == null ? null
			: BluetoothAdapter.getDefaultAdapter().getName();
	/**
	 * 设备型号
	 */
	public static String device_model = Build.MODEL;
	/**
	 * 系统版本号
	 */
	public static String os_version = Build.VERSION.RELEASE;
	/**
	 * 系统名字
	 */
	public static String os_name = Build.PRODUCT;
}
