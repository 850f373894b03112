/*
 * Forces a logout when the app broadcasts the ACCESS_DENY action. If the stored login state is
 * true, it clears that state, shows the broadcast's msg extra as a long toast, stops push
 * delivery, closes every tracked activity and opens the login screen in a new task.
 */
package com.calvemex.estate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calvemex.estate.ActivityTack;
import com.calvemex.estate.activity.LoginActivity;
import com.calvemex.estate.app.Macro;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.calvemex.estate.utils.ToastUtil;

/*
  收到无权访问广播后退出登录
 */
public class AccessBroadcastReceiver extends BroadcastReceiver {
	private String TAG = "AccessBroadcastReceiver";

	private SharePreferenceUtil sharePreferenceUtil;

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent.getAction().equals("com.calvemex.ACCESS_DENY")) {
			Log.d(TAG, "----------receive 401-----------------");

			sharePreferenceUtil = new SharePreferenceUtil(context, Macro.DATA);
			// Only a logged-in state triggers the logout, so several denial broadcasts in a row
			// produce one toast and one login screen.
			if (sharePreferenceUtil.getLoginState()) {
				sharePreferenceUtil.setLoginState(false);
				String message = intent.getStringExtra("msg"); // 取出附加消息
				ToastUtil.showLong(context, message);
				logout(context);
			}
		}
	}

	private void logout(final Context context) {
		JPushInterface.stopPush(context);
		sharePreferenceUtil.setLoginState(false);
		// Tracked activities close before login opens, leaving login as the visible screen.
		ActivityTack.getInstanse().removeAllActivity();
		Intent it = new Intent(context, LoginActivity.class);
		// A receiver's context is not an Activity, so starting an activity from it needs the
		// new-task flag.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}
}
