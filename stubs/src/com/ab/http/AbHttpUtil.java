/*
 * Stand-in for AndBase's AbHttpUtil: posts forms (application/x-www-form-urlencoded) through
 * android-async-http's AsyncHttpClient and calls the listener back on the calling thread's looper.
 * Each post carries, next to the caller's fields, the session kept in a preferences file (default
 * "DATA_MYOWNER"): its "token" as field "token" while token-in-param is on (default on), and its
 * "userId" as the field named by setUserId (default "empId").
 * A failed answer reaches onFailure with its "message" field (else its body) as content.
 * An answer with status 401 also broadcasts com.calvemex.ACCESS_DENY with extra "msg".
 */
package com.ab.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ab.util.AbFileUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class AbHttpUtil {

	private static AbHttpUtil instance;

	private final Context context;
	private final AsyncHttpClient client = new AsyncHttpClient();
	private String sharedPreferencesFile = "DATA_MYOWNER";
	private String userId = "empId";
	private boolean tokenInParam = true;

	private AbHttpUtil(Context context) {
		this.context = context;
	}

	/** One per application: a new application (each Robolectric test makes one) gets a new one. */
	public static AbHttpUtil getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new AbHttpUtil(app);
		}
		return instance;
	}

	/** The preferences file holding "token" and "userId". */
	public void setSharedPreferencesFile(String name) {
		sharedPreferencesFile = name;
	}

	/** The field name the stored "userId" is sent under. */
	public void setUserId(String paramName) {
		userId = paramName;
	}

	/** Whether the stored "token" is sent as field "token". */
	public void setTokenInParam(boolean on) {
		tokenInParam = on;
	}

	/** Posts the form; a 2xx answer's body reaches onSuccess as text. */
	public void post(String url, AbRequestParams params, final AbStringHttpResponseListener listener) {
		client.post(url, form(params), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				listener.onSuccess(statusCode, text(body));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				Throwable e = failure(statusCode, text(body), error);
				listener.onFailure(statusCode, body == null ? null : e.getMessage(), e);
			}

			@Override
			public void onFinish() {
				listener.onFinish();
			}
		});
	}

	/**
	 * Posts the form and saves a 2xx answer's body in AbFileUtil.getFileDownFullDir() as
	 * getCacheFileNameFromUrl(url) plus the URL's extension (from its last '.').
	 */
	public void post(final String url, AbRequestParams params, final AbFileHttpResponseListener listener) {
		client.post(url, form(params), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				File file = new File(AbFileUtil.getFileDownFullDir(),
						AbFileUtil.getCacheFileNameFromUrl(url) + url.substring(url.lastIndexOf('.')));
				try {
					FileOutputStream out = new FileOutputStream(file);
					try {
						if (body != null) {
							out.write(body);
						}
					} finally {
						out.close();
					}
				} catch (IOException e) {
					file.delete();
					listener.onFailure(statusCode, null, e);
					return;
				}
				listener.onSuccess(statusCode, file);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				Throwable e = failure(statusCode, text(body), error);
				listener.onFailure(statusCode, body == null ? null : e.getMessage(), e);
			}

			@Override
			public void onFinish() {
				listener.onFinish();
			}
		});
	}

	/** The caller's fields plus the stored token and user id. */
	private RequestParams form(AbRequestParams params) {
		RequestParams form = new RequestParams(params.params);
		SharedPreferences sp = context.getSharedPreferences(sharedPreferencesFile, Context.MODE_PRIVATE);
		if (tokenInParam) {
			form.put("token", sp.getString("token", ""));
		}
		if (userId != null) {
			form.put(userId, sp.getString("userId", ""));
		}
		return form;
	}

	private static String text(byte[] body) {
		if (body == null) {
			return null;
		}
		try {
			return new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The error onFailure gets: its message is the answer's "message" field, else the body, else
	 * the cause's own. On a 401 that message is also broadcast as com.calvemex.ACCESS_DENY's "msg".
	 */
	private Throwable failure(int statusCode, String content, Throwable error) {
		String message = content;
		if (content != null) {
			try {
				JSONObject json = new JSONObject(content);
				if (json.has("message")) {
					message = json.optString("message");
				}
			} catch (JSONException e) {
				// not JSON: the body itself is the message
			}
		}
		if (message == null || message.length() == 0) {
			message = error.getMessage() != null ? error.getMessage() : error.toString();
		}
		if (statusCode == 401) {
			Intent intent = new Intent("com.calvemex.ACCESS_DENY");
			intent.putExtra("msg", message);
			context.sendBroadcast(intent);
		}
		return new Exception(message, error);
	}
}
