/*
 * Order detail screen for a pending order, filled entirely with fixed text in initView and making
 * no network request. Of its click handling, only the back button has an effect.
 */
package com.calvemex.estate.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.estate.BaseActivity;
import com.calvemex.estate.R;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

/***
 * 待处理订单详情
 */
public class HandleOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.back_btn)
	private ImageView backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.order_item)
	private TextView orderItem;
	@ViewInject(R.id.order_pay)
	private TextView orderPay;
	@ViewInject(R.id.order_time)
	private TextView orderTime;
	@ViewInject(R.id.order_addr)
	private TextView orderAddr;
	@ViewInject(R.id.waiter_name)
	private TextView waiterName;
	@ViewInject(R.id.waiter_phone)
	private TextView waiterphone;
	@ViewInject(R.id.waiter_msg)
	private TextView waiterMsg;
	@ViewInject(R.id.refuse_btn)
	private ImageView refuseBtn;
	@ViewInject(R.id.service_btn)
	private ImageView serviceBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handleorder_layout);
		ViewUtils.inject(this);
		initView();
	}

	/**
	 * Every field gets constant text here; nothing is read from the intent, so each order opened
	 * shows the same values.
	 */
	private void initView() {
		title.setText("订单详情");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		orderItem.setText("服务类型：室内保洁");
		orderPay.setText("维修费用：18m²");
		orderTime.setText("预约时间：2014-05-05 12:00");
		orderAddr.setText("预约地点：示例市示例区示例路1号");
		waiterName.setText("张三");
		waiterphone.setText("13800000000");
		waiterMsg.setText("\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d");
		
		// Both buttons are routed to onClick, where only back_btn has a case; these ids fall to
		// default.
		refuseBtn.setOnClickListener(this);
		serviceBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks on back_btn close the screen; any other id returns without action.
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
