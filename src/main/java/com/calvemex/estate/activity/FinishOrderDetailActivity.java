/*
 * Shows one service reservation, looked up by the "reservId" intent extra, and lets the owner
 * cancel it. onCreate injects the views and runs initView, which stores reservId. It then posts to
 * details.do, whose success callback fills the labelled TextViews and shows the evaluation or
 * cancel area depending on the returned status text. The cancel button opens a dialog; confirming
 * sends the dialog's message text to delorder.do as the reason. A status 0 reply sets RESULT_OK
 * and closes the screen. Both requests show lodingUtil when they start and hide it when they
 * finish.
 */
package com.calvemex.estate.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.calvemex.estate.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 服务已完成订单详情
 */
public class FinishOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.back_btn)
	private ImageView backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.order_item)
	private TextView orderItem;
	@ViewInject(R.id.order_pay)
	private TextView orderPay;
	@ViewInject(R.id.serv_user)
	private TextView reservUser;
	@ViewInject(R.id.serv_userTel)
	private TextView reservUserTel;
	@ViewInject(R.id.order_time)
	private TextView orderTime;

	@ViewInject(R.id.start_time)
	private TextView startTime;
	@ViewInject(R.id.end_time)
	private TextView endTime;

	@ViewInject(R.id.order_addr)
	private TextView orderAddr;
	@ViewInject(R.id.waiter_name)
	private TextView waiterName;
	@ViewInject(R.id.waiter_phone)
	private TextView waiterphone;
	@ViewInject(R.id.waiter_msg)
	private TextView waiterMsg;
	@ViewInject(R.id.evaluate)
	private TextView evaluate;
	@ViewInject(R.id.state)
	private TextView state;
	/**
	 * Container for the cancel button; the detail callback makes it VISIBLE only for the three
	 * not-yet-served statuses and nothing here hides it again.
	 */
	@ViewInject(R.id.layout)
	private LinearLayout calLayout;
	@ViewInject(R.id.cancelPre)
	private Button cancelPre;
	/**
	 * Stays as the layout sets it until the detail request fails; the failure callback then makes
	 * it visible and, when a network is available, loads an image from a fixed address into it.
	 */
	@ViewInject(R.id.img)
	private ImageView img;

	private SharePreferenceUtil spData;
	private LoadingWaitUtil lodingUtil;

	/**
	 * Sent as the "reservId" parameter by both the detail and the cancel request; it is whatever
	 * the starting intent carried, null if the extra was absent.
	 */
	private String reservId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finishorder_layout);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYOWNER");
		lodingUtil = new LoadingWaitUtil(this);
		initView();
		sendRequestOrderDetail();
	}

	private void initView() {
		waiterphone.setOnClickListener(this);
		// setFlags replaces the paint's whole flag set with the underline flag rather than adding
		// to the flags already there.
		waiterphone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		title.setText("订单详情");
		backBtn.setVisibility(View.VISIBLE);

		backBtn.setOnClickListener(this);
		cancelPre.setOnClickListener(this);
		// onCreate calls this before sendRequestOrderDetail, so the id is in place before the
		// first request reads it.
		reservId = getIntent().getStringExtra("reservId");
	}

	@Override
	public void onClick(View v) {
		// Built for every click but only used by the waiter_phone branch.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.waiter_phone:
			// The text is the whole label set by the detail response, so its "移动电话：" prefix is
			// cut off and only the number is dialled.
			String tel = waiterphone.getText().toString().replace("移动电话：", "");
			// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
			// to the user.
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:" + tel));
			startActivity(intent);
			break;
		case R.id.cancelPre:
			showChangeDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 业主取消预约弹出框
	 */
	private void showChangeDialog() {
		// Confirming sends the request and closes the dialog; the left button, the back key or a
		// touch outside close it without any request.
		final Dialog dialog = new Dialog(this, R.style.dialog1);
		dialog.setContentView(R.layout.delpre_dialog);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText("提示");

		final TextView message = (TextView) dialog.findViewById(R.id.message);
		Button confirm_btn = (Button) dialog.findViewById(R.id.rightBtn);
		Button cancel_btn = (Button) dialog.findViewById(R.id.leftBtn);

		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the message view's text at the moment of the click; an empty text is sent
				// as an empty reason.
				sendRequestDelOrder(message.getText().toString());
				dialog.dismiss();
			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 获取订单详情接口
	 */
	private void sendRequestOrderDetail() {
		RequestParam rp = new RequestParam();
		rp.put("reservId", reservId);

		AbHttpUtil
				.getInstance(this)
				.post(DConfig
						.getUrl("property/reservationServ/reservationServController/details.do"),
						rp, new AbStringHttpResponseListener() {
							@Override
							public void onStart() {
								lodingUtil.showAlertDialog();
							}

							// An empty body does nothing. A status other than 0 only toasts the
							// server message. If "result" is missing, json is null and the first
							// setText call throws, so no field is filled and the catch below logs
							// it.
							public void onSuccess(int statusCode, String content) {
								try {
									Log.i("Get 请求返回成功JSON值：", content);
									if (!TextUtils.isEmpty(content)) {
										JSONObject jsonObj = new JSONObject(
												content);
										int status = jsonObj
												.optInt("status");
										String msg = jsonObj
												.optString("message");
										if (status == 0) {
											JSONObject json = jsonObj
													.optJSONObject("result");

											orderItem.setText("服务类型："
													+ json.optString("reservType"));
											orderPay.setText("费用：￥"
													+ json.optString("reservCost"));
											reservUser.setText("服务人员："
													+ json.optString("reservUserName"));
											reservUserTel.setText("服务人员电话："
													+ json.optString("reservPhone"));
											orderTime.setText("预约时间："
													+ json.optString("reservTime"));
											startTime
													.setText("预约开始时间："
															+ json.optString("startTime"));
											endTime.setText("预约结束时间："
													+ json.optString("endTime"));
											// Address and name are shown bare, without the label
											// prefix the other fields get.
											orderAddr.setText(json
													.optString("address"));
											waiterName.setText(json
													.optString("realName"));
											// This prefix must stay identical to the one onClick
											// strips before dialling, or the dial URI would carry
											// the label text.
											waiterphone.setText("移动电话："
													+ json.optString("mobilePhone"));
											waiterMsg.setText("预约留言："
													+ json.optString("reservMsg"));
											evaluate.setText("用户评价："
													+ json.optString("commentContent"));
											String serviceStatu = json
													.optString("reservStatus");
											state.setText("订单状态："
													+ serviceStatu);
											// Only the exact status 已评价 reveals the evaluation
											// line; for any other value it keeps its layout
											// visibility.
											if ("已评价".equals(serviceStatu))
												evaluate.setVisibility(View.VISIBLE);

											// Cancellation is offered only while the order is 未分派,
											// 分派中 or 已分派; any other status, including an empty
											// one, leaves the cancel area as the layout sets it.
											if ("未分派".equals(serviceStatu)
													|| "分派中"
															.equals(serviceStatu)
													|| "已分派"
															.equals(serviceStatu))
												calLayout
														.setVisibility(View.VISIBLE);
										} else {
											showToast(msg);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							public void onFailure(int statusCode,
									String content, Throwable error) {
								super.onFailure(statusCode, content, error);
								img.setVisibility(View.VISIBLE);
								// The connectivity check picks the message: "获取数据失败" when a
								// network is up (the server side failed), "请检查网络连接" when none is
								// active.
								if (isNetworkConnected(getBaseContext())) {
									BaseApplication.mInstance
											.display(
													"http://ww2.sinaimg.cn/bmiddle/89550654gw1e8qtmjixafg208c09et96.gif",
													img);
									Toast.makeText(getBaseContext(),
											"获取数据失败", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(getBaseContext(),
											"请检查网络连接", Toast.LENGTH_SHORT)
											.show();
								}
								lodingUtil.cancelAlertDialog();
							};

							@Override
							public void onFinish() {
								lodingUtil.cancelAlertDialog();
							}
						});
	}

	/**
	 * 业主取消预约接口
	 * 
	 * @param reason 取消原因
	 */
	private void sendRequestDelOrder(String reason) {
		// The fixed "column1" value marks the cancellation as made by the owner; the free-text
		// reason travels as "message".
		RequestParam rp = new RequestParam();
		rp.put("reservId", reservId);
		rp.put("column1", "业主取消");
		rp.put("message", reason);

		AbHttpUtil
				.getInstance(this)
				.post(DConfig.getUrl("property/reservationServ/reservationServController/delorder.do"), rp,
						new AbStringHttpResponseListener() {
							public void onStart() {
								super.onStart();
								lodingUtil.showAlertDialog();
							};

							public void onFinish() {
								super.onFinish();
								lodingUtil.cancelAlertDialog();
							};

							// Only a JSONException is caught here. With an empty body nothing
							// happens and the screen stays open.
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);

								try {
									Log.i("Get 请求返回成功JSON值: ", content);
									if (!TextUtils.isEmpty(content)) {
										JSONObject jsonObj = new JSONObject(
												content);
										int status = jsonObj
												.optInt("status");
										String msg = jsonObj
												.optString("message");
										// Only status 0 ends the screen, with RESULT_OK so the
										// caller can refresh its list; any other status leaves the
										// screen open and shows the server's message.
										if (status == 0) {
											setResult(RESULT_OK);
											finish();
										} else {
											showToast(msg);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							};

							// Shows the throwable's own message as a short toast; the screen stays
							// open so the owner can retry.
							public void onFailure(int statusCode,
									String content, Throwable error) {
								super.onFailure(statusCode, content, error);
								ToastUtil.showShort(
										FinishOrderDetailActivity.this,
										error.getMessage());
							};

						});
	}

	/**
	 * Returns false when the context is null or there is no active network; otherwise it returns
	 * the active network's isAvailable().
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

}
