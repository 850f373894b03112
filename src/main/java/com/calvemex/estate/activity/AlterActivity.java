/*
 * First step of a password change. It shows the stored mobile number and requests an SMS code from
 * the server with status "2", saving the returned code in preferences. On submit, the typed code
 * is compared locally against that saved value before AlterTwoActivity opens with the number.
 * After a successful request a MyCount countdown locks the get-code button. Its finish listener
 * unlocks the button and wipes the saved code, so the old code then fails the check. The timer is
 * cancelled when the activity finishes.
 */
package com.calvemex.estate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.estate.BaseActivity;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.entity.RequestParam;
import com.calvemex.estate.utils.EditCheckUtil;
import com.calvemex.estate.utils.LoadingWaitUtil;
import com.calvemex.estate.utils.MyCount;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.calvemex.estate.utils.StringUtils;
import com.calvemex.estate.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.alterMobile)
	private EditText alterMobile;
	@ViewInject(R.id.code)
	private EditText code;
	@ViewInject(R.id.getCode)
	private TextView getCode;
	@ViewInject(R.id.alterBtn)
	private ImageButton alterBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private ImageButton backBtn;
	private String regMobileStr;
	private LoadingWaitUtil loadUtil;
	private SharePreferenceUtil spData;
	private MyCount myCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_activity);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYOWNER");
		loadUtil = new LoadingWaitUtil(this);
		// 60000 ms total with 1000 ms ticks gives a 60-second countdown driving the getCode view.
		myCount = new MyCount(60000L, 1000L, getCode,this, false);
		initListener();
	}
	
	private void initListener() {
		
		// The number comes from preferences; the EditText is only filled for display and is never
		// read back.
		regMobileStr = spData.getMobilePhone();
		alterMobile.setText(regMobileStr);
		title.setText("修改密码");
		alterBtn.setOnClickListener(this);
		getCode.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取验证码按钮
		case R.id.getCode:
			sendGetSMSCode();
			break;
		case R.id.alterBtn:
			// 判断验证码是否正确
			String codeStr = code.getEditableText().toString().trim();
			// Three outcomes: empty input gives one toast. A saved code that equals the input
			// opens the next screen. A mismatch, or no saved code because none was requested or
			// the countdown cleared it, gives the same "wrong code" toast.
			if (StringUtils.isEmpty(codeStr)) {
				ToastUtil.showShort(AlterActivity.this, "验证码为空！");
			} else if (!StringUtils.isEmpty(spData.getVerificationCode())) {
				if (codeStr.equals(spData.getVerificationCode())) {
					Intent intent = new Intent(AlterActivity.this,AlterTwoActivity.class);
					// The next screen receives the number under DConfig.Field.MOBILEPHONE.
					intent.putExtra(DConfig.Field.MOBILEPHONE, regMobileStr);
					startActivity(intent);
				} else {
					ToastUtil.showShort(AlterActivity.this, "验证码错误,请重新获取！");
				}
			} else {
				ToastUtil.showShort(AlterActivity.this, "验证码错误,请重新获取！");
			}
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/** 调用 获取 SMSCode */
	private void sendGetSMSCode() {
		// The stored number is checked, not user input; if it fails the format check no request is
		// sent.
		if (!EditCheckUtil.isPhoneNumber(regMobileStr)){
			ToastUtil.showShort(AlterActivity.this, "手机号格式不正确，请重新输入！");
		} else {
			RequestParam rq = new RequestParam();
			rq.put("mobilePhone", regMobileStr);
			// 2为密码修改验证码
			rq.put("status", "2");
			// Asynchronous POST; onStart shows the wait dialog and onFinish dismisses it.
			AbHttpUtil.getInstance(this).post(
					DConfig.getUrl("property/employee/logonController/getCode.do"),
					rq,
					new AbStringHttpResponseListener() {
						@Override
						public void onStart() {
							super.onStart();
							loadUtil.showAlertDialog();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							Log.i("Get 请求返回成功JSON值: ", content);

							// An empty body is ignored without any message.
							if (!StringUtils.isEmpty(content)) {
								try {
									JSONObject jsonObj = new JSONObject(content);
									int status = jsonObj.optInt("status");
									String message = jsonObj.optString("message");
									// Status 0 means the code was sent; any other status shows the
									// server's message.
									if (status == 0) {
										JSONObject object = jsonObj.optJSONObject("result");
										spData.setVerificationCode( // 保存验证码到本地
												object.optString("code"));
										// Starting the countdown and disabling the view blocks
										// repeat requests until FinishChange runs.
										myCount.start();
										getCode.setClickable(false);
										// When the countdown ends, restore the button and clear
										// the saved code so it no longer passes the check in
										// onClick.
										myCount.setIsFinishListener(new MyCount.IsFinishListener() {
											@Override
											public void FinishChange() {
												getCode.setClickable(true);
												getCode.setBackgroundColor(getResources().getColor(R.color.gray));
												getCode.setText("获取验证码");
												spData.setVerificationCode("");
											}
										});
									} else {
										ToastUtil.showLong(AlterActivity.this,message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showLong(AlterActivity.this,e.getMessage());
								}
							}
						}

						@Override
						public void onFailure(int statusCode, String responseBody,
								Throwable e) {
							showToast(e.getMessage());
							Log.d("tag", responseBody + "");
						}
						
						@Override
						public void onFinish() {
							super.onFinish();
							loadUtil.cancelAlertDialog();
						}
					});
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancels only when the activity is really closing, so the countdown keeps running while
		// this screen is merely paused, for example behind AlterTwoActivity.
		if (isFinishing()) {
			myCount.cancel();
		}
	}
	
	
	
}
