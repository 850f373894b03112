/*
 * Settings screen that shows the employee's head photo, name and housing cell. From here the user
 * can open profile editing, password change, an update check or logout. Each resume first shows
 * the stored head URL, then refreshes the profile from the server into the shared "DATA_MYOWNER"
 * store, which SetActivity also reads and writes. Logout clears the login flag, removes
 * activities, opens the login screen and reports the device to a logout endpoint using an
 * MD5-derived device ID. Pressing back twice within three seconds exits the app.
 */
package com.calvemex.estate.activity;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.estate.BaseActivity;
import com.calvemex.estate.BaseApplication;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.entity.RequestParam;
import com.calvemex.estate.utils.LoadingWaitUtil;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.calvemex.estate.utils.StringUtils;
import com.calvemex.estate.utils.ToastUtil;
import com.calvemex.estate.version.Versionparse;
import com.calvemex.estate.viewcomponent.WiperSwitch;
import com.calvemex.estate.widget.MyRoundImage;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code used when starting SetActivity. onActivityResult does nothing with it.
	 */
	public static final int SETTING = 1;
	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.wiperSwitch)
	private WiperSwitch wiperSwitch;

	/**
	 * Set by the first back press and cleared either by the second press or by a timer three
	 * seconds later.
	 */
	private boolean isWaitingExit = false;
	private LoadingWaitUtil lodingUtil;

	@ViewInject(R.id.hp_headUrl)
	private MyRoundImage hp_headUrl;

	@ViewInject(R.id.hp_username)
	private TextView hp_username;

	@ViewInject(R.id.cellName)
	private TextView cellName;

	@ViewInject(R.id.loginOutBtn)
	private ImageButton loginOutBtn;

	TelephonyManager tm;

	private SharePreferenceUtil spData;

	/**
	 * Endpoint that userLogout calls with a GET request.
	 */
	private static final String user_logout = "http://common.api.estate-vendor.example/device/logout/user";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		setContentView(R.layout.setting_layout);
		ViewUtils.inject(this);

		lodingUtil = new LoadingWaitUtil(this);
		spData = new SharePreferenceUtil(this, "DATA_MYOWNER");
		// Stored in a static field so the static isWorked can reach it. isWorked must not run
		// before some instance has reached this line.
		myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		initView();
	}

	private void initView() {

		title.setText("设置");
	}

	@Override
	public void onResume() {
		super.onResume();

		// Shows the previously stored head URL. A new URL saved by the request below appears only
		// on the next resume.
		if (!StringUtils.isEmpty(spData.getHeadUrl())) {

			BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + spData.getHeadUrl(), hp_headUrl);

		}
		// Runs on every resume, including the return from SetActivity, which is how profile edits
		// show up on this screen.
		sendRequestEmployee();
	}

	private static ActivityManager myManager;

	private Versionparse version;

	/**
	 * Scans at most 130 running services reported by the system and returns true on the first name
	 * match. It is used to block a second update check while a download runs.
	 */
	public static boolean isWorked() {
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(130);
		for (int i = 0; i < runningService.size(); i++) {
			// The match is on the exact class name string; no service of that name is part of this
			// app.
			if (runningService.get(i).service.getClassName()
					.equals("com.fdcz.myhouse.version.DownloadService")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Results from SetActivity are ignored here because onResume refreshes the profile anyway.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.settingBtn:
			intent = new Intent(this, SetActivity.class);
			startActivityForResult(intent, SETTING);

			break;

		case R.id.rel_xgmm:
			intent = new Intent(this, AlterTwoActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;

		case R.id.rel_jcgx:
			if (isWorked()) {
				ToastUtil.showShort(this, "下载正在进行，请等待");
				return;
			}

			// The update check runs through Versionparse with type 1 and is started only when
			// isWorked finds no running download.
			version = new Versionparse();
			version.setContext(this);
			version.setType(1);
			version.execute("");
			break;

		case R.id.loginOutBtn:

			// The login flag is cleared and activities are removed before the login screen starts.
			// The logout report follows, so the user reaches the login screen whatever the server
			// returns.
			spData.setLoginState(false);
			tack.removeAllActivity();
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			userLogout();
			break;

		default:
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/** 是否等待退出的状态如果为真，则调用退出应用 */
			if (isWaitingExit) {
				isWaitingExit = false;
				// A second back press inside the three-second window exits through the shared
				// activity stack.
				tack.exit();
			} else {
				/** 提示再按一遍退出应用 */
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				isWaitingExit = true;

				/** 3秒之后间隔状态改回假 */
				Timer exitTimer = new Timer();
				// The timer runs on its own thread, and its task only resets the flag to false.
				exitTimer.schedule(new TimerTask() {
					public void run() {
						isWaitingExit = false;
					}
				}, 3 * 1000);
			}
			// Returning true consumes the back key, so the default handling does not finish this
			// activity.
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	// =============================================================
	// =========================业务代码=============================
	// =============================================================

	private void sendRequestEmployee() {
		RequestParam rp = new RequestParam();

		rp.put("employeeId", spData.getUserId());

		AbHttpUtil httpUtil = AbHttpUtil.getInstance(this);
		String url = DConfig.getUrl2("property/employee/logonController/returnEmployeeData.do");
		httpUtil.post(url, rp, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodingUtil.cancelAlertDialog();
			}

			// 请求成功
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					Log.i("Get请求数据返回成功", content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						// On status 0, "result" is read as an object. Its username, houseName,
						// mobilePhone and headUrl are stored, and the name and cell labels are
						// then filled from the store.
						int status = jsonObj.optInt("status");
						String message = jsonObj.optString("message");
						if (status == 0) {
							JSONObject result = jsonObj.optJSONObject("result");
							spData.setRealName(result.optString("username"));
							spData.setCellName(result.optString("houseName"));
							spData.setMobilePhone(result.optString("mobilePhone"));
							spData.setHeadUrl(result.optString("headUrl"));
							hp_username.setText(spData.getRealName());
							cellName.setText(spData.getCellName());
							Log.i("tag", "headUrl:" + result.optString("headUrl"));

						} else {
							// A non-zero status shows the server's message as a toast and leaves
							// the stored profile unchanged.
							ToastUtil.showShort(SettingActivity.this, message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				// On a network or HTTP failure the response body is shown as a toast.
				ToastUtil.showShort(SettingActivity.this, content);
			}
		});
	}

	private void userLogout() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.put("user_id", spData.getUserId());
		// device_type and app_name are fixed values. app_version comes from the string resources.
		rp.put("device_type", "0");
		rp.put("device_id", getM_szUniqueID());
		rp.put("app_name", "xqwy");
		rp.put("app_version", getString(R.string.app_version));

		Log.d("URL", rp.toString());

		client.get(user_logout, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {

				try {
					JSONObject entity = new JSONObject(new String(body));
					// A "code" of 0 is logged as a successful logout and anything else as a
					// failure. Neither outcome changes the UI.
					if (entity.optInt("code") == 0) {// 退出用户成功

						Log.i("cc", "用户退出成功");
					} else {
						Log.i("cc", "用户退出失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SettingActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			// A failed logout request is ignored.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});

	}

	/**
	 * Builds a device identifier by concatenating the IMEI, a fifteen-character build digest, the
	 * Android ID, the Wi-Fi MAC and the Bluetooth MAC. The result is hashed with MD5 and the
	 * 16-byte digest is written as 32 uppercase hex digits.
	 */
	public String getM_szUniqueID() {
		String m_szUniqueID = "";

		String szImei = tm.getDeviceId();

		// "35" followed by thirteen single digits, each the last digit of a Build field's length.
		// For example, a BOARD string of 12 characters adds "2".
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
				+ (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
				+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10); // 13
																			// digits

		String m_szAndroidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();

		BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter() returns null on devices without Bluetooth; the MAC is then null.
		String m_szBTMAC = m_BluetoothAdapter == null ? null : m_BluetoothAdapter.getAddress();

		// Any null part, such as the Bluetooth MAC on a device without Bluetooth, is concatenated
		// as the text "null".
		String m_szLongID = szImei + m_szDevIDShort + m_szAndroidID + m_szWLANMAC + m_szBTMAC;

		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		m.update(m_szLongID.getBytes(), 0, m_szLongID.length());

		byte p_md5Data[] = m.digest();
		int i;
		for (i = 0; i < p_md5Data.length; i++) {
			// Masking turns the signed byte into 0–255, and values up to 15 get a leading zero.
			// For example, byte 0x0A becomes "0a", then "0A" after uppercasing, so each byte
			// yields exactly two characters.
			int b = (0xFF & p_md5Data[i]);
			if (b <= 0xF) {
				m_szUniqueID += "0";
			}
			m_szUniqueID += Integer.toHexString(b);
		}

		m_szUniqueID = m_szUniqueID.toUpperCase();
		Log.d("URL", m_szUniqueID);
		return m_szUniqueID;
	}

}
