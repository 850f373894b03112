/*
 * Home screen that lists the houses linked to the signed-in employee in a grid. onCreate injects
 * views and binds MyGridAdapter to the list field. It registers the stored phone number as the
 * push tag, reports an app start, and opens ComplaintsActivity when the COMPLAINT extra is true.
 * Each onResume clears the list and posts getUserInfoById.do; the success callback appends one
 * OwerInfoEntity per result entry, and the finish and failure callbacks hand the list to
 * refreshAdapter. Tapping a cell opens YeZhuDetailActivity with that house number. The back key
 * exits only on a second press within 3 s.
 */
package com.calvemex.estate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.estate.BaseActivity;
import com.calvemex.estate.BaseApplication;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.entity.OwerInfoEntity;
import com.calvemex.estate.entity.RequestParam;
import com.calvemex.estate.utils.DeviceInfoUtils;
import com.calvemex.estate.utils.LoadingWaitUtil;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.calvemex.estate.utils.StringUtils;
import com.calvemex.estate.utils.ToastUtil;
import com.calvemex.estate.viewcomponent.MyGridAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	@ViewInject(R.id.gridView)
	private GridView myGridView;
	@ViewInject(R.id.title)
	private TextView title;

	/**
	 * Filled only by sendRequest's callback and emptied at the start of each sendRequest; grid
	 * positions index into it, so the adapter must be refreshed after every change.
	 */
	private List<OwerInfoEntity> list = new ArrayList<OwerInfoEntity>();
	private MyGridAdapter gridAdapter;

	private SharePreferenceUtil spData;
	private LoadingWaitUtil lodingUtil;

	/**
	 * True only during the 3 s after a first back press; written on the timer thread and read on
	 * the UI thread.
	 */
	private volatile boolean isWaitingExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYOWNER");
		lodingUtil = new LoadingWaitUtil(this);

		initView();

		// 设置推送
		Set<String> set = new LinkedHashSet<String>();
		// The stored mobile phone is the only tag, so pushes are addressed by phone number.
		set.add(spData.getMobilePhone()); // 设置电话号码为tag
		BaseApplication.mInstance.isOpen = true;
		JPushInterface.resumePush(this);
		JPushInterface.setAliasAndTags(getApplicationContext(), null, set, null);
		doAppStartRequest();

		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to false when the extra is missing, so a normal start stays on this screen.
			boolean flag = intent.getBooleanExtra("COMPLAINT", false);
			if (flag) {
				Intent it = new Intent(this, ComplaintsActivity.class);
				startActivity(it);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate too, so the list is loaded on first show and reloaded whenever the
		// user returns from another screen.
		sendRequest();
	}
	
	private void initView() {
		title.setVisibility(View.VISIBLE);
		title.setText("我的业主");

		/**GridView数据适配器*/
		gridAdapter = new MyGridAdapter(this,list);
		myGridView.setAdapter(gridAdapter);
		
		// 监听GridView里的条目点击事件
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HomeActivity.this,
						YeZhuDetailActivity.class);
				// The tapped position indexes the list, so it must match what the adapter was last
				// given.
				intent.putExtra("houseRoom", list.get(position).getHouseRoom());
				startActivity(intent);
			}
		});
	}

	/**
	 * 上报应用启动信息
	 */
	private void doAppStartRequest() {

		// Reports an app start with fixed codes plus device, location and user data; the reply is
		// only logged and no loading dialog is shown.
		RequestParam rq = new RequestParam();
		rq.put("mobileType", "1");
		rq.put("systemType", "2");
		rq.put("houseId", spData.getCellCode() + "");
		rq.put("status", "1");
		rq.put("category", "3");
		rq.put("deviceNum", DeviceInfoUtils.getIMEI(getBaseContext())); // 获取手机IMEI
		// Coordinates come from the application object and are sent as plain string concatenations
		// of whatever values it holds.
		rq.put("lng", BaseApplication.mInstance.getLng() + "");		// 获取定位经度
		rq.put("lat", BaseApplication.mInstance.getLat() + ""); 	// 获取定位纬度
		rq.put("username", spData.getUserName());

		AbHttpUtil
				.getInstance(this)
				.post(DConfig
						.getUrl("owner/appStart/appStartController/add.do"),
						rq, new AbStringHttpResponseListener() {

							@Override
							public void onSuccess(int statusCode, String content) {
								Log.i("tag", "Get 请求返回成功JSON值: " + content);

							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								super.onFailure(statusCode, content, error);
								Log.d("Get ", "onFailure:" + content);
								if (error != null) {
									Log.d("Get ", "onFailure:" + error.getMessage());
								}
							}
						});
	}

	
	/**
	 * 查询该用户身份相关业主信息：认证标示和当月业主所欠月数
	 */
	private void sendRequest() {

		// Cleared before the request, so a failed request leaves the grid empty rather than
		// showing the previous houses.
		list.clear();
		RequestParam rp = new RequestParam();
		rp.put("houseId", spData.getCellCode() + "");
		rp.put("employeeId", spData.getUserId() + "");
		Log.i("tag",""+ rp.getParamString());
		
		AbHttpUtil
				.getInstance(this)
				.post(DConfig
							.getUrl("property/employee/employeeController/getUserInfoById.do"),
						rp, new AbStringHttpResponseListener() {
							@Override
							public void onStart() {
								super.onStart();
								lodingUtil.showAlertDialog();
							}
							
							@Override
							public void onFinish() {
								super.onFinish();
								lodingUtil.cancelAlertDialog();
								// Hands the adapter the list as the callbacks left it: the new
								// entries after a status 0 reply, otherwise empty.
								gridAdapter.refreshAdapter(list);
							}
							
							@Override
							public void onSuccess(int statusCode,
									String content) {
								try {
									Log.i("Get" + "请求数据返回成功", content);

									if (!StringUtils.isEmpty(content)) {

										JSONObject jsonObj = new JSONObject(
												content);
										int status = jsonObj
												.optInt("status");
										String message = jsonObj
												.optString("message");

										if (status == 0) {
											JSONArray optJSONArray = jsonObj
													.optJSONArray("result");

											// A missing "result" array is an empty list.
											for (int j = 0; optJSONArray != null && j < optJSONArray
													.length(); j++) {
												JSONObject optJSONObject = optJSONArray
														.optJSONObject(j);
												
												OwerInfoEntity owerInfo = new OwerInfoEntity();
												// The "hourseNum" key becomes houseRoom, the value
												// later passed to the detail screen.
												owerInfo.setHouseRoom(optJSONObject.optString("hourseNum"));
												// optInt yields 0 when the key is missing or not a
												// number, for both the certification flag and yue.
												owerInfo.setIsAuthenticate(optJSONObject.optInt("certificationFlag"));
												owerInfo.setYue(optJSONObject.optInt("yue"));
												list.add(owerInfo);
											}
										} else {
											showToast(message);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								super.onFailure(statusCode, content, error);
								// Shows the raw response body as the toast text, then refreshes
								// the grid with the already-cleared list.
								ToastUtil.showShort(HomeActivity.this, content);
								gridAdapter.refreshAdapter(list);
							}
						});
	}

	// 监听返回键，实现再按一次退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are always consumed here (true); other keys return the superclass result.
		boolean isFlag = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isWaitingExit) {
				isWaitingExit = false;
				// A second press inside the window clears the flag before calling tack.exit().
				tack.exit();
			} else {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

				// 标志位设置为true，启动Timer，若3s内再按一次返回键，则直接退出程序
				isWaitingExit = true;
				// A new Timer thread is created for each first press; the task clears the flag
				// after 3000 ms so the exit window lasts 3 s, and ends the thread.
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						// This runs on the timer thread, not the UI thread, while onKeyDown reads
						// the flag on the UI thread (hence volatile).
						isWaitingExit = false;
						timer.cancel();
					}
				};

				// Example: a press at 0 s sets the flag, and a press at 2 s exits. A press at 4 s
				// finds the flag cleared, so it shows the toast again and starts a new 3 s window.
				timer.schedule(task, 3000);
			}
		} else {
			// 不处理事件
			isFlag = super.onKeyDown(keyCode, event);
		}

		return isFlag;
	}

}
