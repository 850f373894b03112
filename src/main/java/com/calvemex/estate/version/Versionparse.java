/*
 * Runs the version check as an AsyncTask. doInBackground posts the saved token and user id as a
 * form and returns the reply text or null. onPostExecute then parses the reply on the UI thread
 * and shows a dialog, a toast or nothing. setContext must be called before execute, because the
 * background step reads preferences through the context.
 */
package com.calvemex.estate.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.calvemex.estate.utils.StringUtils;
import com.calvemex.estate.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查：向服务器查询最新版本，与R.string.app_version比较，有新版本时弹框提示。
 * 服务器返回 {"status":0,"result":{"version":"1.1","description":"...","url":"..."}}。
 * type为1（设置页的检查更新按钮）时，已是最新版本也会提示。
 */
public class Versionparse extends AsyncTask<String, Void, String> {
	private Context context;
	private int type;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected String doInBackground(String... params) {
		// Reads the token and user id from the preference file named DATA_MYOWNER.
		SharePreferenceUtil spData = new SharePreferenceUtil(context, "DATA_MYOWNER");
		HttpURLConnection conn = null;
		try {
			// Each value is URL-encoded so that characters such as & or = inside it cannot split
			// the form body.
			String body = "token=" + URLEncoder.encode(spData.getAccessToken(), "UTF-8")
					+ "&empId=" + URLEncoder.encode(spData.getUserId(), "UTF-8");
			conn = (HttpURLConnection) new URL(
					DConfig.getUrl1("appSet/versionController/find.do")).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Connecting and reading can each wait up to 10 seconds; a timeout raises an
			// IOException, which ends the task with null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any non-200 status yields null, which onPostExecute treats like an empty reply and
			// ignores.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every exit, including the early returns.
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String content) {
		Log.i("Versionparse", "" + content);
		JSONObject result = null;
		try {
			if (!StringUtils.isEmpty(content)) {
				JSONObject jsonObj = new JSONObject(content);
				// optInt gives 0 when status is absent, so a reply without it is read as success.
				if (jsonObj.optInt("status") == 0) {
					result = jsonObj.optJSONObject("result");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No reply, bad JSON, a nonzero status or a missing version all end here silently, even
		// for a manual check.
		if (result == null || StringUtils.isEmpty(result.optString("version"))) {
			return;
		}
		String version = result.optString("version");
		if (isNewer(version, context.getString(R.string.app_version))) {
			showUpdateDialog(version, result.optString("description"), result.optString("url"));
		} else if (type == 1) {
			ToastUtil.showShort(context, "已是最新版本");
		}
	}

	/**
	 * 按点分的数字逐段比较，如"1.10"比"1.9"新；缺的段按0算
	 */
	private boolean isNewer(String version, String current) {
		// Each dot-separated part must be digits only, or parseInt throws. For example, "2"
		// against "1.9.5" is decided at the first part, 2 > 1, so the result is true. "1.0"
		// against "1" pads the missing part to 0, finds 0 = 0, and returns false.
		String[] a = version.split("\\.");
		String[] b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private void showUpdateDialog(String version, String description, final String url) {
		String message = "最新版本：" + version;
		if (!StringUtils.isEmpty(description)) {
			message += "\n" + description;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本");
		builder.setMessage(message);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no url, the button only closes the dialog.
				if (!StringUtils.isEmpty(url)) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.show();
	}
}
