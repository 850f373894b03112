/*
 * Persists the logged-in user in the "userInfo" preferences file and a client string in a separate
 * "userClient" file. Writes use commit, so values are on disk when the call returns; each getter
 * opens the file again and returns "" for a missing key. Login state is derived only from the
 * stored token.
 */
package com.chat.ourtownchat.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountUtil {
	/**
	 * Writes all six keys at once; a null argument removes that key, so its getter then returns
	 * "".
	 */
	public static void saveLoginUser(Context context, String userName,
			String userFace, String token, String session, String account,
			String id) {
		// MODE_MULTI_PROCESS makes each getSharedPreferences call check the file for changes, so
		// writes from another process can be picked up.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"userInfo", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userName", userName);
		editor.putString("token", token);
		editor.putString("session", session);
		editor.putString("account", account);
		editor.putString("userFace", userFace);
		editor.putString("id", id);
		editor.commit();
	}

	public static void removeLoginUser(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"userInfo", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Empties only userInfo; the client saved by saveLoginUserClient stays, since it lives in
		// another file.
		editor.clear();
		editor.commit();
	}

	public static String getUserName(Context context) {
		String tmpString = "";
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"userInfo", Context.MODE_MULTI_PROCESS);
		tmpString = sharedPreferences.getString("userName", "");
		return tmpString;
	}

	public static String getToken(Context context) {
		String tmpString = "";
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"userInfo", Context.MODE_MULTI_PROCESS);
		tmpString = sharedPreferences.getString("token", "");
		return tmpString;
	}

	public static String getSession(Context context) {
		String tmpString = "";
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"userInfo", Context.MODE_MULTI_PROCESS);
		tmpString = sharedPreferences.getString("session", "");
		return tmpString;
	}

	public static String getAccount(Context context) {
		String tmpString = "";
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"userInfo", Context.MODE_MULTI_PROCESS);
		tmpString = sharedPreferences.getString("account", "");
		return tmpString;
	}

	public static String getUserId(Context context) {
		String tmpString = "";
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"userInfo", Context.MODE_MULTI_PROCESS);
		tmpString = sharedPreferences.getString("id", "");
		return tmpString;
	}

	public static String getUserFace(Context context) {
		String tmpString = "";
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"userInfo", Context.MODE_MULTI_PROCESS);
		tmpString = sharedPreferences.getString("userFace", "");
		return tmpString;
	}

	public static boolean isHasLogin(Context context) {
		String token = getToken(context);
		// True once saveLoginUser has stored a non-empty token; after removeLoginUser, or when a
		// null or empty token was saved, it is false.
		return token != null && token.length() > 0;
	}

	public static void saveLoginUserClient(Context context, String client) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"userClient", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("client", client);
		editor.commit();
	}

	/**
	 * Returns "" until saveLoginUserClient has run.
	 */
	public static String getLoginUserClient(Context context) {
		String tmpString = "";
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"userClient", Context.MODE_MULTI_PROCESS);
		tmpString = sharedPreferences.getString("client", "");
		return tmpString;
	}
}
