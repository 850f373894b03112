/*
 * Handles push broadcasts from the JPush library, branching on the intent action. A registration
 * broadcast logs the new registration id, and a received notification logs its notification id.
 * When the user opens a notification, the app goes toward the complaints screen: with no tracked
 * activities it starts the welcome screen with the COMPLAINT extra set to true, otherwise it opens
 * the complaints activity directly. Any other action matches no branch and does nothing.
 */
package com.calvemex.estate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calvemex.estate.ActivityTack;
import com.calvemex.estate.activity.ComplaintsActivity;
import com.calvemex.estate.activity.WelcomActivity;
import com.calvemex.estate.app.Macro;
import com.calvemex.estate.utils.SharePreferenceUtil;

/**
 * 极光推送自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	private SharePreferenceUtil spData;

	@Override
	public void onReceive(Context context, Intent intent) {
		spData = new SharePreferenceUtil(context, Macro.DATA);
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			// Bundle.getInt yields 0 when the extra is absent, so a logged id of 0 may mean no id
			// was sent.
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

			bundle.getString(JPushInterface.EXTRA_EXTRA);

			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			bundle.getString(JPushInterface.EXTRA_ALERT);
			// 应用未运行时经欢迎界面启动，否则直接跳到投诉界面

			if (ActivityTack.getInstanse().activityList.size() <= 0) {
				Intent it = new Intent(context, WelcomActivity.class);
				it.putExtra("COMPLAINT", true);
				// Both branches start from the receiver's context, which is not an Activity, so
				// each needs the new-task flag.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			} else {
				Intent it = new Intent(context, ComplaintsActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}

		}
	}

	private void processCustomMessage(Context context, Bundle bundle) {
	}
}
