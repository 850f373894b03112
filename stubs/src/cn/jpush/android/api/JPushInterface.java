/*
 * Stand-in for JPush's JPushInterface, with no push server behind it. It keeps what the app told it
 * in public static fields a run can read: stopped (stopPush sets it, init and resumePush clear it)
 * and tags (from setAliasAndTags; null leaves the kept ones as they were). A notification is a
 * broadcast carrying the action and extra names below, which the manifest routes to the app's
 * receiver.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.EXTRA.REGISTRATION_ID";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	public static boolean stopped;
	public static Set<String> tags;

	/** Told whether to log; this stand-in logs nothing. */
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		stopped = false;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	/**
	 * The callback is never called here, unlike JPush, which reports the outcome through
	 * gotResult.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (tags != null) {
			JPushInterface.tags = tags;
		}
	}

	/** Told the outcome of setAliasAndTags; 0 is success. */
	public interface TagAliasCallback {
		void gotResult(int code, String alias, Set<String> tags);
	}
}
