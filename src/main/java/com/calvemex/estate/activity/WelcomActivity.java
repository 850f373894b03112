/*
 * Shows a full-screen splash layout and, 2000 ms later, sends the user on: logged-in users go to
 * MainActivity and get the incoming "COMPLAINT" flag, and everyone else goes to LoginActivity. The
 * non-logged-in path also fires an asynchronous device registration. That request carries an
 * identifier built by getM_szUniqueID as an uppercase MD5 hex of several hardware and system
 * identifiers. The HttpUtil shared client gets a PersistentCookieStore, so its cookies persist in
 * shared preferences across launches.
 */
package com.calvemex.estate.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.chat.ourtownchat.http.HttpUtil;
import com.calvemex.estate.R;
import com.calvemex.estate.app.Contants;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomActivity extends Activity{

	private SharePreferenceUtil spData;
	TelephonyManager tm;

	/**
	 * Holds the launching intent's "COMPLAINT" extra so the delayed runnable can forward it to
	 * MainActivity.
	 */
	private boolean receive;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent != null)
		{
			// Defaults to false when the extra is absent.
			receive = intent.getBooleanExtra("COMPLAINT", false);
		}
		
		
		// Must be assigned here because getM_szUniqueID reads tm when the delayed runnable calls
		// deviceRegister.
		tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

		AbHttpUtil.getInstance(this).setUserId("empId");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_layout);
		// The splash stays visible for 2000 ms before any navigation decision is made.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent;
				spData = new SharePreferenceUtil(WelcomActivity.this,
						"DATA_MYOWNER");
				// Login state comes from the "DATA_MYOWNER" preferences, the same store
				// YeZhuDetailActivity reads.
				boolean isLogin = spData.getLoginState();
				if (isLogin) {
					intent = new Intent(WelcomActivity.this, MainActivity.class);
					intent.putExtra("COMPLAINT", receive);
				} else {
					intent = new Intent(WelcomActivity.this, LoginActivity.class);
					// Registration is asynchronous, so this activity still finishes right away and
					// does not wait for the reply.
					deviceRegister();
				}
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back from the next screen
				// does not return here.
				WelcomActivity.this.finish();
			}
		}, 2000);
		
		// 保存cookies到本地sharedpreferences
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		HttpUtil.getClient().setCookieStore(myCookieStore);
	}
	
	private final String dev_register = "http://common.api.estate-service.example/device/register";
	
	/**
	 * Sends a GET with fixed app and channel values plus the Contants device fields and the hashed
	 * device id. On a reply, a JSON "code" of 0 is logged as success and any other value as
	 * failure.
	 */
	private void deviceRegister() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.put("device_type", "0");
		rp.put("device_id", getM_szUniqueID());
		rp.put("device_name", Contants.device_name);
		rp.put("device_model", Contants.device_model);
		rp.put("os_version", Contants.os_version);
		rp.put("os_name", Contants.os_name);
		rp.put("app_name","xqwy");
		rp.put("app_version",getString(R.string.app_version));
		rp.put("channel","0");
		Log.d("URL", rp.toString());
		
		client.get(dev_register, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The whole response body is parsed as one JSON object; a missing "code" reads
					// as 0 through optInt.
					JSONObject js = new JSONObject(new String(responseBody));
					int errorCode = js.optInt("code");
					if (errorCode == 0) {
						Log.i("cc", "设备注册成功");
					} else {
						Log.i("cc", "设备注册失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON surfaces only as a short toast with the parser message.
					Toast.makeText(WelcomActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	/**
	 * Joins the IMEI, a "35"-prefixed string of 13 digits, the Android ID, the Wi-Fi MAC and the
	 * Bluetooth MAC. It then hashes the result with MD5 and returns the 16 digest bytes as 32
	 * uppercase hex characters.
	 */
	public String getM_szUniqueID() {
		String m_szUniqueID = "";
		String m_szImei = tm.getDeviceId(); // Requires READ_PHONE_STATE
		// Each digit is one Build string length mod 10, so a 7-character BOARD adds "7" and a
		// 12-character BRAND adds "2".
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
				+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
				+ (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
				+ (Build.HOST.length() % 10) + (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10);
		String m_szAndroidID = android.provider.Settings.Secure.getString(
				this.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
		BluetoothAdapter m_BluetoothAdapter = null;
		m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Devices without a Bluetooth adapter get a null here rather than an exception.
		String m_szBTMAC = m_BluetoothAdapter == null ? null : m_BluetoothAdapter.getAddress();
		// String concatenation turns any null part into the text "null", so missing identifiers
		// still yield a hash.
		String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID
				+ m_szWLANMAC + m_szBTMAC;
		// compute md5
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
		// get md5 bytes
		byte p_md5Data[] = m.digest();
		// create a hex string
		
		for (int i = 0; i < p_md5Data.length; i++) {
			// Masking makes the byte unsigned, so -1 becomes 255 and prints as "ff", while 10 is
			// padded to "0a" and then uppercased to "0A".
			int b = (0xFF & p_md5Data[i]);
			// if it is a single digit, make sure it have 0 in front (proper
			// padding)
			if (b <= 0xF)
				m_szUniqueID += "0";
			// add number to string
			m_szUniqueID += Integer.toHexString(b);
		}
		// hex string to uppercase
		m_szUniqueID = m_szUniqueID.toUpperCase();
		// The id is logged under the same "URL" tag as the request parameters.
		Log.d("URL", m_szUniqueID);
		return m_szUniqueID;
	}
}
