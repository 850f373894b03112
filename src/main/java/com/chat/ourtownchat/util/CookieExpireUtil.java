/*
 * Lazy singleton that checks an error status for an expired login.
 */
package com.chat.ourtownchat.util;

import android.app.ProgressDialog;
import android.content.Context;

public class CookieExpireUtil {
	private static CookieExpireUtil cookieExpireUtil = null;

	public static CookieExpireUtil getInstance() {
		if (cookieExpireUtil == null) {
			cookieExpireUtil = new CookieExpireUtil();
		}
		return cookieExpireUtil;
	}

	public boolean needRelogin(int errorStatus, ProgressDialog progressDialog,
			Context context) {
		// Only 403 counts: it dismisses any given dialog, shows a long toast asking to log in
		// again, and returns true; other statuses return false untouched.
		boolean isNeedRelogin = false;
		// HTTP 403: session expired
		if (errorStatus == 403) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			ToastUtil.showLongToast(context, "登录过期，请重新登录");
			isNeedRelogin = true;
		}
		return isNeedRelogin;
	}
}
