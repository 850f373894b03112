/*
 * Signs an employee in against the property server and sends them to the next screen. onCreate
 * points the shared AbHttpUtil at the DATA_MYOWNER preference file, and initlistener prefills
 * saved credentials once a full login has been recorded. The login button checks both fields, then
 * sendLoginRequest posts them; on success the returned profile and token go into preferences, and
 * the user moves to AlterActivity when temp1 is 0 or to MainActivity otherwise. Six taps on the
 * title offer a jump to IPChangeActivity. A second login path through the chat HttpUtil, an
 * offline-message fetch, a websocket reconnect broadcast and a device-binding request keyed by an
 * MD5 device id are also defined.
 */
package com.calvemex.estate.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.chat.ourtownchat.ChatWebSocketService;
import com.chat.ourtownchat.SocketMessage;
import com.chat.ourtownchat.db.DbService;
import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.Response;
import com.chat.ourtownchat.util.AccountUtil;
import com.chat.ourtownchat.util.CookieExpireUtil;
import com.chat.ourtownchat.util.SocketMessageUtil;
import com.calvemex.estate.BaseActivity;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.entity.RequestParam;
import com.calvemex.estate.utils.LoadingWaitUtil;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.calvemex.estate.utils.StringUtils;
import com.calvemex.estate.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.loginBtn)
	private ImageButton loginBtn;
	@ViewInject(R.id.loginName)
	private EditText loginName;
	@ViewInject(R.id.loginPsw)
	private EditText loginPsw;
	private LoadingWaitUtil loadUtil;
	private SharePreferenceUtil spData;
	/**
	 * onClick fills these just before a login request, and both login senders read them here
	 * rather than taking arguments.
	 */
	private String userName,passWord;
	
	/**隐藏的按钮 **/
	private int ipCount=0;
	
	//绑定
	private static final String user_bind="http://api.smarthome.example/device/bind/user";
	/**
	 * Set in onCreate before any click, because getM_szUniqueID reads the device id through it.
	 */
	TelephonyManager tm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
		setContentView(R.layout.login_activity);
		spData=new SharePreferenceUtil(this, "DATA_MYOWNER");
		// The shared AbHttpUtil uses the same preference file as spData and is given "empId"
		// through setUserId; token passing stays off here and is turned on only after a successful
		// login in sendLoginRequest.
		AbHttpUtil.getInstance(this).setSharedPreferencesFile("DATA_MYOWNER");
		AbHttpUtil.getInstance(this).setUserId("empId");
		AbHttpUtil.getInstance(this).setTokenInParam(false);
		
		loadUtil=new LoadingWaitUtil(LoginActivity.this);
		ViewUtils.inject(this);
		initlistener();
		
	}


	public void initlistener()
	{
		title.setText("登录");
		loginBtn.setOnClickListener(this);
		title.setOnClickListener(this);
		
		// The login state is set only on a login routed to MainActivity, so a login that went to
		// AlterActivity leaves these fields blank next time.
		if(spData.getLoginState())
		{
			loginName.setText(spData.getUserName());
			loginPsw.setText(spData.getPsw());
		}
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.title:
			
			// The counter is never reset by other taps or by time; the sixth title tap shows the
			// dialog and sets it back to 0, so another six taps are needed to show it again.
			ipCount++;
			if(ipCount==6)//显示修改界面
			{
				ipCount=0;
				AlertDialog.Builder dialog=new AlertDialog.Builder(this);
				dialog.setTitle("提示");
				dialog.setMessage("将跳转到服务器选择修改界面，是否跳转?");
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								// IPChangeActivity opens on top of this screen, and because it
								// finishes itself on OK or back, the user lands here again with
								// the new server in effect.
								Intent i=new Intent(LoginActivity.this,IPChangeActivity.class);
								startActivity(i);
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
				
				dialog.create();
				dialog.show();
			}
			
			break;
			
		case R.id.loginBtn:
			
			// Trimming means input made only of spaces reaches the emptiness checks below as an
			// empty string.
			userName = loginName.getEditableText().toString().trim();
			passWord =loginPsw.getEditableText().toString().trim();

			// Each failed check leaves the switch before any request is made.
			if (StringUtils.isEmpty(userName)) {
				ToastUtil.showShort(this, "请输入登录帐号!");
				break;
			}
			if (StringUtils.isEmpty(passWord)) {
				ToastUtil.showShort(this, "请输入密码!");
				break;
			}
			sendLoginRequest();
			break;
		default:
			break;
		}
	}
	

	/*
	 * 登录请求
	 */
	private void sendLoginRequest() {
		RequestParam params = new RequestParam();
		params.put("mobileType", "1");
		params.put("systemType", "3");
		params.put("username", userName);
		params.put("password", passWord);
		params.put("device", "android");
		params.put("client",AccountUtil.getLoginUserClient(this));
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.post(DConfig.getUrl("property/employee/logonController/login.do"), params, new AbStringHttpResponseListener() {
			// onStart shows the waiting dialog and onFinish hides it, so it closes whether the
			// request succeeds or fails.
			@Override
			public void onStart() {
				super.onStart();
				loadUtil.showAlertDialog();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// An empty body or a JSON parse error ends quietly with no toast; only a
					// parsed non-zero status shows the server's message.
					if (!StringUtils.isEmpty(content)) {
						JSONObject json = new JSONObject(content);
						int status = json.optInt("status");
						String message = json.optString("message");
						
						
						if (status == 0) {
							JSONObject jsonObject  = json.optJSONObject("result");
							//先存取信息，再Intent。
							spData.setUserName(jsonObject.optString("username"));
							spData.setRealName(jsonObject.optString("realName"));
							spData.setUserId(jsonObject.optString("employeeId"));
							spData.setMobilePhone(jsonObject.optString("mobilePhone"));
							spData.setEmail(jsonObject.optString("email"));
							spData.setPetname(jsonObject.optString("petname"));
							spData.setGender(jsonObject.optString("gender"));
							spData.setIntroduce(jsonObject.optString("introduce"));
							spData.setHeadUrl(jsonObject.optString("headUrl"));
							spData.setIdentity(jsonObject.optString("idcard"));
							spData.setLoginCount(jsonObject.optInt("temp1"));
							spData.setCellCode(jsonObject.optInt("houseId"));
							spData.setAccessToken(jsonObject.optString("token"));
							
							
							Intent i=null;
							// temp1 is saved as the login count and also picks the route: 0 goes
							// to AlterActivity without setting the login state, and any other
							// value marks the user logged in and opens MainActivity.
							if(jsonObject.optInt("temp1")==0){
								i=new Intent(LoginActivity.this, AlterActivity.class);
							}else{
								spData.setLoginState(true);
								i=new Intent(LoginActivity.this, MainActivity.class);
							}
							
							startActivity(i);
							// Token passing is enabled only after a successful login, and finish()
							// then takes this screen off the back stack so the back key does not
							// return to it.
							AbHttpUtil.getInstance(LoginActivity.this).setTokenInParam(true);
							finish();
							

						} else {
							ToastUtil.showShort(LoginActivity.this, message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFailure(int statusCode, String responseBody, Throwable e) {
				// Failures are only logged, so the user just sees the dialog close; appending an
				// empty string turns a null exception message into the text "null".
				Log.e("tag", e.getMessage() + "");
				Log.e("tag", "responseBody:" + responseBody);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				loadUtil.cancelAlertDialog();
				
			}
		});
	}
	
	
	/**
	 * 登录请求，通过通信模块登录.
	 * */
	private void sendLoginRequest2(){
		
		// Unlike sendLoginRequest, the dialog is shown here directly instead of in an onStart
		// callback, and it is hidden in onFinish.
		loadUtil.showAlertDialog();
		HttpUtil.login(getBaseContext(), userName, passWord, new JsonHttpResponseHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
				Log.e("tag", "onFinish");
				loadUtil.cancelAlertDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("tag", "onSuccess:"+response.toString());
				// When CookieExpireUtil reports that a new login is needed, the reply is dropped
				// and nothing is saved.
				if (CookieExpireUtil.getInstance().needRelogin(statusCode, null ,getBaseContext())) {
					return;
				}else{
					String status = response.optString("status", "");
					if("0".equals(status)){
						try {
							// This path also stores the account, with the JSESSIONID from
							// HttpUtil, through the chat module's AccountUtil, but it neither
							// saves the token into spData nor turns on token passing as
							// sendLoginRequest does.
							JSONObject resultObj = response.getJSONObject("result");
							//保存用户信息到本地
							AccountUtil.saveLoginUser(LoginActivity.this.getBaseContext(), resultObj.optString("realName", ""), resultObj.optString("headUrl", ""), resultObj.optString("token", ""), HttpUtil.getJSESSIONID(),resultObj.optString("username","") ,resultObj.optString("employeeId",""));
							
							//保存用户信息
							spData.setUserName(resultObj.optString("username"));
							spData.setRealName(resultObj.optString("realName"));
							spData.setUserId(resultObj.optString("employeeId"));
							spData.setMobilePhone(resultObj.optString("mobilePhone"));
							spData.setEmail(resultObj.optString("email"));
							spData.setPetname(resultObj.optString("petname"));
							spData.setGender(resultObj.optString("gender"));
							spData.setIntroduce(resultObj.optString("introduce"));
							spData.setHeadUrl(resultObj.optString("headUrl"));
							spData.setIdentity(resultObj.optString("idcard"));
							spData.setLoginCount(resultObj.optInt("temp1"));
							spData.setCellCode(resultObj.optInt("houseId"));
							

							
							int state=resultObj.optInt("temp1");
							
							Intent i=null;
							
							if(state==0){
								i=new Intent(LoginActivity.this, AlterActivity.class);
							}else{
								spData.setLoginState(true);
								i=new Intent(LoginActivity.this, MainActivity.class);
							}
							
							startActivity(i);
							finish();
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// Any non-empty server message is replaced by a fixed wrong-credentials
						// toast; a failure with no message shows nothing.
						if(!TextUtils.isEmpty(response.optString("message"))){
							ToastUtil.showLong(getBaseContext(), "用户账号或密码错误");
						}
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.e("tag", "onFailure statuscode=" +statusCode);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.e("tag", "onFailure:responseString"+responseString+statusCode);
				if (CookieExpireUtil.getInstance().needRelogin(statusCode, null ,getBaseContext())) {
				}
			}
		});
	}
	
	/**
	 * 取服务器的离线消息并保存到本地。
	 * */
	@SuppressWarnings("unused")
	private void sentOfflineMsg(){
		HttpUtil.messageget(getBaseContext(), new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Response response2 = new Response(response);
				Log.d("response messageget", ""+response);
				// Only a reply that Response marks as successful is read; a missing messages array
				// throws JSONException, which ends the loop, and messages already saved stay
				// saved.
				if(response2.success){
					try {
						JSONArray messages = response.getJSONArray("messages");
						for(int i=0; i< messages.length(); i++){
							JSONObject jsonObject = messages.getJSONObject(i);
							SocketMessage socketMessage = SocketMessageUtil.createSocketMessage(jsonObject);
							DbService.getInstance(getBaseContext()).deleteApplySocketMessage(socketMessage);
							DbService.getInstance(getBaseContext()).saveSocketMessage(socketMessage);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.d("tag", "responseString:"+responseString);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.d("tag", "JSONObject:"+errorResponse);
			}
		});
	}
	
	private void start() {
		// Sends the reconnect action with the ReconnectWebsocket value under the "connect" extra;
		// any receiver registered for that action decides what to do.
		Intent intent = new Intent(ChatWebSocketService.ReconnectWebSocketBroadcastAction);
		intent.putExtra("connect", ChatWebSocketService.ReconnectWebsocket);
		sendBroadcast(intent);
	}


	
	/**
	 * 用户绑定
	 */
	private void userBind(){
		// Reports this user id and the hashed device id to the binding endpoint; the result is
		// only logged, and a reply that is not JSON shows the parse error as a toast.
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams rp=new RequestParams();
		rp.put("user_id", spData.getUserId());
		rp.put("token", "YOUR_BIND_TOKEN");
		rp.put("device_type", "0");
		rp.put("device_id", getM_szUniqueID());
		rp.put("app_name", "xqwy");
		rp.put("app_version", getString(R.string.app_version));
		Log.d("URL", rp.toString());
		client.get(user_bind, rp,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				
				try {
					JSONObject obj=new JSONObject(new String(bytes));
					if(obj.optInt("code")==0){
						Log.i("cc", "用户绑定成功");
					}else{
						Log.i("cc", "用户绑定失败");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
			}
		});
		
		
		
	}
	
	/**
	 * Joins the IMEI, a pseudo-id made from Build field lengths, the Android ID, the Wi-Fi MAC and
	 * the Bluetooth MAC into one string and hashes it with MD5 into 32 uppercase hex characters; a
	 * null part is joined as the text "null".
	 */
	public String getM_szUniqueID() {
		String m_szUniqueID = "";
		//IMEI
		String szImei = tm.getDeviceId(); 
		// After the fixed two-digit prefix, each of the thirteen Build fields adds one digit, its
		// length mod 10, giving 15 characters; for example a MODEL of length 12 adds "2".
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
		String m_szAndroidID = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID); 
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
		BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		String m_szBTMAC = m_BluetoothAdapter.getAddress();
		// 一串唯一值,依次为IMEI,Build,AndroidId,WifiMac, BluetoothMac.
		String deviceID = szImei + m_szDevIDShort + m_szAndroidID+ m_szWLANMAC + m_szBTMAC;
		
		MessageDigest m=null;
		try
		{
			//32个字符的 MD5 加密字符串 
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e){
			e.printStackTrace();
		} 
		m.update(deviceID.getBytes(),0,deviceID.length());   
		byte p_md5Data[] = m.digest();    
		
		for (int i=0;i<p_md5Data.length;i++) 
		{ 
			// Masking maps a signed byte into 0–255, and values up to 15 get a leading zero so
			// each byte gives exactly two hex digits: byte -1 becomes 255, giving "ff", and byte
			// 10 gives "0a", which uppercasing later turns into "FF" and "0A".
			int b=(0xFF & p_md5Data[i]); 
			//if it is a single digit, make sure it have 0 in front (proper padding)   
			if (b <= 0xF) 
				m_szUniqueID += "0";
			//add number to string    
			m_szUniqueID +=Integer.toHexString(b); 
		}   
		m_szUniqueID =m_szUniqueID.toUpperCase(); 
		Log.d("URL", m_szUniqueID);
		return m_szUniqueID;
	}
	
	
}
