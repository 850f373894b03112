/*
 * Returns the device id reported by the telephony service, which can be null when the device
 * reports none.
 */
package com.calvemex.estate.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfoUtils {

	/**
	 * 手机IMEI，需要READ_PHONE_STATE权限
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
