/*
 * Shows a fee breakdown screen. onCreate binds the annotated views, creates the preference store
 * and loading dialog, and calls initView, which sets a fixed title and fills the first three cost
 * lines from the pipe-separated "infos" intent extra. sendRequestWYFeeInfoDetail posts the house
 * code plus user-name and type extras to a reservation list endpoint. On status 0 it writes nine
 * result fields into the cost lines, each behind a fixed label and a yen sign. Failures reveal img
 * and show a toast chosen by network state, and the back button closes the screen.
 */
package com.calvemex.estate.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONObject;

public class WYFeeInfoDetailActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.back_btn)
	private ImageView backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.server_cost)
	private TextView serverCost;
	@ViewInject(R.id.dev_protect)
	private TextView devProtect;
	@ViewInject(R.id.protect_cost)
	private TextView protectCost;
	@ViewInject(R.id.health_cost)
	private TextView healthCost;
	@ViewInject(R.id.green_cost)
	private TextView greenCost;
	@ViewInject(R.id.order_cost)
	private TextView orderCost;
	@ViewInject(R.id.office_cost)
	private TextView officeCost;
	/**
	 * The blank line below does not detach this annotation; it still injects safeCost.
	 */
	@ViewInject(R.id.safe_cost)

	private TextView safeCost;
	@ViewInject(R.id.water_cost)
	private TextView waterCost;
	@ViewInject(R.id.introduce)
	private TextView introduce;

	private LoadingWaitUtil lodingUtil;
	@ViewInject(R.id.img)
	private ImageView img;
	private SharePreferenceUtil spData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wyfee_info_detail);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYOWNER");
		lodingUtil = new LoadingWaitUtil(this);
		initView();

	}

	private void initView() {

		title.setText("物业费明细");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		// split takes a regex, so the pipe is escaped; an unescaped | matches the empty string and
		// would split between every character. For example, "a|b|c" gives data[0]="a", data[1]="b"
		// and data[2]="c". Fewer than three parts throws ArrayIndexOutOfBoundsException, and a
		// missing extra throws NullPointerException, both inside onCreate.
		String[] data = getIntent().getStringExtra("infos").split("\\|");
		// Only these three views get values here. The other cost views keep their layout text
		// unless the request fills them.
		serverCost.setText(data[0]);
		devProtect.setText(data[1]);
		protectCost.setText(data[2]);
	}

	private void sendRequestWYFeeInfoDetail() {

		RequestParam rp = new RequestParam();
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		// The user-name parameter is read from the "servUserName" extra, while the type parameter
		// comes from the "reservType" extra.
		rp.put("reservUserName", getIntent().getStringExtra("servUserName"));
		rp.put("reservType", getIntent().getStringExtra("reservType"));
		Log.d("tag", rp.getParamString());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl2("property/reservationServ/reservationServController/list.do"), rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						// The dialog opened here is closed by cancelAlertDialog in onFinish.
						lodingUtil.showAlertDialog();
					}

					// 结束时关闭加载对话框
					@Override
					public void onFinish() {
						super.onFinish();
						lodingUtil.cancelAlertDialog();
					}

					// 请求成功时调用 statusCode：响应码
					@Override
					public void onSuccess(int statusCode, String content) {

						try {
							// 打印返回字符串
							Log.i("Get请求数据返回成功", content);
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String msg = jsonObj.optString("message");
								// Status 0 means success. Any other value shows the server's
								// message as a toast and leaves the views unchanged.
								if (status == 0) {
									// If "result" is missing, json is null and the first setText
									// throws; the catch below prints it and the views keep their
									// earlier text.
									JSONObject json = jsonObj.optJSONObject("result");
									// Each line is a fixed label, a yen sign and one result field.
									// For example, when reservCost is "35", the second line ends
									// in ￥35.
									serverCost.setText("物业服务人员的工资：￥" + json.optString("reservType"));
									devProtect.setText("共用设施设备维护费：￥" + json.optString("reservCost"));
									protectCost.setText("维修费用：￥" + json.optString("reservUserName"));
									healthCost.setText("清洁卫生费用：￥" + json.optString("reservPhone"));
									greenCost.setText("绿化养护费用：￥" + json.optString("reservTime"));
									orderCost.setText("物业管理区域秩序维护费用：￥" + json.optString("startTime"));
									officeCost.setText("办公费用：￥" + json.optString("endTime"));
									safeCost.setText("公众责任保险费用：￥" + json.optString("address"));
									waterCost.setText("公共区域水费：￥" + json.optString("realName"));
									// introduce shows the same realName field that the water-cost
									// line uses.
									introduce.setText(json.optString("realName"));
								} else {
									showToast(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// 请求失败时调用
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						// img becomes visible on any failure. A fixed image address is passed to
						// the application's display helper only when a network is reported
						// available.
						img.setVisibility(View.VISIBLE);
						if (isNetworkConnected(getBaseContext())) {
							String t = "http://ww2.sinaimg.cn/bmiddle/89550654gw1e8qtmjixafg208c09et96.gif";
							BaseApplication.mInstance.display(t, img);
							Toast.makeText(getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(getBaseContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * Description: 判断网络是否连接
	 * 
	 * @param context
	 * @return boolean
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network; otherwise returns
		// the active network's isAvailable result.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button is the only view this activity registers as a click source, in initView.
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
