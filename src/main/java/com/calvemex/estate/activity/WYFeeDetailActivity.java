/*
 * Displays the details of one fee record. onCreate binds the annotated views, creates the
 * preference store and loading dialog, and sets the title from the launching intent's flags. It
 * then posts the stored house code and the intent's costId extra to the fee-detail endpoint. The
 * asynchronous listener fills owner name, phone, address, amount and date from the "result"
 * object, or shows a toast when the status is non-zero or the request fails. The phone number kept
 * in tel is shared with onClick, which dials it when the phone line is tapped.
 */
package com.calvemex.estate.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import com.calvemex.estate.utils.StringUtils;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONObject;

public class WYFeeDetailActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.back_btn)
	private ImageView backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.owner_name)
	private TextView ownerName;
	@ViewInject(R.id.owner_tel)
	private TextView ownerTel;
	@ViewInject(R.id.owner_addr)
	private TextView ownerAddr;
	@ViewInject(R.id.cost)
	private TextView cost;
	@ViewInject(R.id.date)
	private TextView date;
	/**
	 * Phone number from the last successful response. It is null before any response and "" when
	 * the server sent none, and in both cases onClick skips the call.
	 */
	private String tel;
	@ViewInject(R.id.img)
	private ImageView img;
	private SharePreferenceUtil spData;
	private LoadingWaitUtil loadingWaitUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wyfee_datail_layout);
		// Must run after setContentView so the @ViewInject fields find their views in the inflated
		// layout; initView and the response listener rely on them.
		ViewUtils.inject(this);
		// The preferences file "DATA_MYOWNER" supplies the cell code that is sent as houseId.
		spData = new SharePreferenceUtil(this, "DATA_MYOWNER");
		loadingWaitUtil = new LoadingWaitUtil(this);
		initView();
		sendRequestWYFeeDetail();

	}

	private void initView() {

		// The intent's flags field carries the mode: flag 1 selects the first title, while 2, 3
		// and any other value all select the second one.
		if (getIntent().getFlags() == 1) {
			title.setText("未缴费明细");
		} else if (getIntent().getFlags() == 2) {
			title.setText("已缴费");
		} else if (getIntent().getFlags() == 3) {
			title.setText("已缴费");
		} else {
			title.setText("已缴费");
		}
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		ownerTel.setOnClickListener(this);
	}

	private void sendRequestWYFeeDetail() {

		RequestParam rp = new RequestParam();
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("costId", getIntent().getStringExtra("costId"));
		Log.d("tag", rp.getParamString());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl1("cost/costController/listfeeDetail.do"), rp, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog opened here is closed by cancelAlertDialog in onFinish.
				loadingWaitUtil.showAlertDialog();
			}

			// 结束时关闭加载对话框
			@Override
			public void onFinish() {
				super.onFinish();
				loadingWaitUtil.cancelAlertDialog();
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
						// Status 0 means success. Any other value shows the server's message as a
						// toast and leaves the views as laid out.
						if (status == 0) {
							// If "result" is absent, json is null and the first setText throws.
							// The catch below swallows it, so the screen keeps its layout text.
							JSONObject json = jsonObj.optJSONObject("result");
							ownerName.setText(json.optString("costUserName"));
							tel = json.optString("column1");
							// An empty number shows the placeholder and resets tel to "" so that
							// tapping the phone line does nothing.
							if (StringUtils.isEmpty(tel)) {
								ownerTel.setText("无");
								tel = "";
							} else {
								ownerTel.setText(tel);
							}
							if (StringUtils.isEmpty(json.optString("column2"))) {
								ownerAddr.setText("无");
							} else {
								ownerAddr.setText(json.optString("column2"));
							}
							// When there is no amount, the cost view is left unchanged; otherwise
							// a yen sign is prefixed, so 120.00 becomes ￥120.00.
							if (!StringUtils.isEmpty(json.optString("shouldAmount"))) {
								cost.setText("￥" + json.optString("shouldAmount"));
							}

							// Android's optString turns a JSON null into the text "null", so that
							// case shows the placeholder instead of the word.
							if (json.optString("costTime").equals("null")) {
								date.setText("无");
							} else {
								date.setText(json.optString("costTime"));
							}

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
				// img is revealed on any failure; the image that is loaded and the toast that is
				// shown then depend on whether a network is reported available.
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
		case R.id.back_btn:
			finish();
			break;
		case R.id.owner_tel:
			if (!TextUtils.isEmpty(tel)) {
				// ACTION_CALL places the call directly rather than opening the dialer, which
				// Android allows only when the app holds the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
				startActivity(intent);
			}
			break;
		}
	}
}
