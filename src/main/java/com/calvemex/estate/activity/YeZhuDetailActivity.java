/*
 * Shows one house's details: an address line, its house name, the list of its owners and a list of
 * property fees. initView takes the "houseRoom" extra and sendRequest posts it with the cell code
 * from "DATA_MYOWNER" preferences. A loading dialog stays up from the start to the finish of the
 * request. When the JSON reply has status 0, its "result" object fills the two text views and both
 * list adapters. Other status values and HTTP failures only raise a toast.
 */
package com.calvemex.estate.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.estate.BaseActivity;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.entity.RequestParam;
import com.calvemex.estate.entity.WYFeeEntity;
import com.calvemex.estate.entity.YeZhuInfoEntity;
import com.calvemex.estate.utils.LoadingWaitUtil;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.calvemex.estate.utils.StringUtils;
import com.calvemex.estate.utils.ToastUtil;
import com.calvemex.estate.viewcomponent.YeZhuAdapter;
import com.calvemex.estate.viewcomponent.YeZhuDetailFeeListAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YeZhuDetailActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private ImageView backBtn;
	
	@ViewInject(R.id.contact_list)
	private ListView contactList;
	
	@ViewInject(R.id.houseRoom)
	private TextView houseRoom;
	@ViewInject(R.id.houseName)
	private TextView houseName;
	
	@ViewInject(R.id.fee_list)
	private ListView fee_listView;
	private YeZhuAdapter myAdapter;
	private LoadingWaitUtil lodingUtil;
	private SharePreferenceUtil spData;
	/**
	 * Backs YeZhuAdapter and receives owners from each successful reply.
	 */
	private List<YeZhuInfoEntity> list = new ArrayList<YeZhuInfoEntity>();
	/**
	 * Rebuilt on every successful reply and handed to a new YeZhuDetailFeeListAdapter.
	 */
	private ArrayList<WYFeeEntity> wyFeeList = new ArrayList<WYFeeEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yezhu_detail_layout);
		ViewUtils.inject(this);
		// Same preferences store that WelcomActivity uses for the login check.
		spData = new SharePreferenceUtil(this, "DATA_MYOWNER");
		lodingUtil = new LoadingWaitUtil(this);
		
		initView();
	}
	
	private void initView() {
		title.setText("业主详情");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		myAdapter = new YeZhuAdapter(YeZhuDetailActivity.this, list);
		contactList.setAdapter(myAdapter);
		
		// May be null if the launching intent has no "houseRoom" extra; it is sent as-is.
		String houseRoom = getIntent().getStringExtra("houseRoom");
		sendRequest(houseRoom);
	}
	
	/**
	 * 获取房号详情
	 */
	private void sendRequest(String hourseNum) {
		// "hourseNum" carries the room string and "houseId" carries the stored cell code as text.
		RequestParam rp = new RequestParam();
		rp.put("hourseNum", hourseNum);
		rp.put("houseId",String.valueOf(spData.getCellCode()));

		Log.d("tag", "getParamString:" + rp.getParamString());

		String url = DConfig
				.getUrl("property/houseManage/houseTypeController/details.do");
		AbHttpUtil httpUtil = AbHttpUtil.getInstance(this);
		// onStart and onFinish pair the dialog show and cancel, so the dialog is dismissed on
		// success and on failure.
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

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					Log.i("Get请求数据返回成功", content);

					// 非空判断
					if (!StringUtils.isEmpty(content)) {

						// An empty body skips parsing entirely, leaving the screen unchanged.
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String message = jsonObj.optString("message");
						// Only status 0 is treated as success; any other value shows the server's
						// "message".
						if (status == 0) {
							JSONObject optJSONObject = jsonObj.optJSONObject("result");
							// Each part is appended with its unit suffix only when StringUtils
							// reports it non-empty. Phase "2", floor "5", unit "1", floorNum "3"
							// and roomNum "301" give "2期5栋1单元3层301室".
							StringBuffer sb = new StringBuffer();
							
							if(!StringUtils.isEmpty(optJSONObject.optString("phase"))){
								sb.append(optJSONObject.optString("phase"));
								sb.append("期");
							}
							
							if(!StringUtils.isEmpty(optJSONObject.optString("floor"))){
								sb.append(optJSONObject.optString("floor"));
								sb.append("栋");
							}
							if(!StringUtils.isEmpty(optJSONObject.optString("unit"))){
								sb.append(optJSONObject.optString("unit"));
								sb.append("单元");
							}
							if(!StringUtils.isEmpty(optJSONObject.optString("floorNum"))){
								sb.append(optJSONObject.optString("floorNum") +"层");
							}
							if(!StringUtils.isEmpty(optJSONObject.optString("roomNum"))){
								sb.append(optJSONObject.optString("roomNum"));
							}
							// The room suffix is always appended, so a result with every part
							// empty still shows "室".
							sb.append("室");
							
							houseRoom.setText(sb.toString());
							houseName.setText(optJSONObject.optString("houseName"));
							JSONArray yezhuList = optJSONObject.optJSONArray("yezhuList");
							// Owners are appended to list without clearing it first, and the
							// adapter is refreshed once after the loop.
							for (int i = 0; i < yezhuList.length(); i++) {
								JSONObject yeZhuObj = yezhuList.optJSONObject(i);
								YeZhuInfoEntity entity = new YeZhuInfoEntity();
								
								// optString returns the text "null" for JSON null, so that string
								// is what gets compared. Such owners get a placeholder name.
								if (yeZhuObj.optString("realName").equals("null")) {
									entity.setYezhuName("无姓名");
								} else {
									entity.setYezhuName(yeZhuObj.optString("realName"));
								}
								entity.setYezhuPhone(yeZhuObj.optString("mobilePhone"));
								entity.setId(yeZhuObj.optString("userId"));
								entity.setYezhuHead(yeZhuObj.optString("headUrl"));
								list.add(entity);
							}
							
							myAdapter.refreshAdapter(list);
							
							String floorSpace = optJSONObject.optString("floorSpace");
							JSONArray feeList = optJSONObject
									.optJSONArray("feeList");
							
							Log.i("tag", "" + feeList);

							// Unlike the owner list, the fee list is emptied before refilling.
							wyFeeList.clear();
							for (int j = 0, length = feeList.length(); j < length; j++) {
								JSONObject wyFeeJS = feeList.optJSONObject(j);
								WYFeeEntity entity = new WYFeeEntity();
								entity.setActivityFlag(wyFeeJS.optString("activityFlag"));
								entity.setOwnerName(wyFeeJS.optString("costTypeName"));
								entity.setCost(wyFeeJS.optString("costAmount"));
								entity.setShouldAmount(wyFeeJS.optString("shouldAmount"));
								entity.setActualAmount(wyFeeJS.optString("actualAmount"));
								// Only the text before the first space is kept, so a date-time
								// value shows just its date part; a value with no space is kept
								// whole.
								String begin = wyFeeJS.optString("startTime").split(" ")[0];
								String end = wyFeeJS.optString("endTime").split(" ")[0];
								entity.setStartTime(begin);
								entity.setEndTime(end);
								// The time field keeps the full start and end values joined by
								// "/", unlike the trimmed start and end fields.
								entity.setTime(wyFeeJS.optString("startTime") + "/"
										+ wyFeeJS.optString("endTime"));
								// The result's single floorSpace value is stored as the cost id on
								// every fee entry.
								entity.setCostId(floorSpace);
								wyFeeList.add(entity);
							}

							// A new adapter is built on each reply instead of refreshing an
							// existing one.
							YeZhuDetailFeeListAdapter feeListAdapter = new YeZhuDetailFeeListAdapter(
									getBaseContext(), wyFeeList);
							fee_listView.setAdapter(feeListAdapter);

						} else {
							showToast(message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				// The toast shows whatever failure content the library passes in.
				ToastUtil.showShort(YeZhuDetailActivity.this, content);
			}

		});
	}
	
	


	@Override
	public void onClick(View v) {
		// Only the back button is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
