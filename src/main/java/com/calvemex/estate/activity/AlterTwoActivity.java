/*
 * Second step of a password change. It validates the new password and its confirmation, then posts
 * the employee id from preferences and the new password to edit.do. On status 0 it marks the user
 * as logged in. It then either just closes (when started with type 1) or opens MainActivity and
 * closes. Otherwise the server message or the failure message is shown.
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
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.calvemex.estate.utils.StringUtils;
import com.calvemex.estate.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterTwoActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.alterNewPsw)
	private EditText alterNewPsw;
	@ViewInject(R.id.alterSurePsw)
	private EditText alterSurePsw;
	@ViewInject(R.id.alterBt)
	private ImageButton alterBt;
	@ViewInject(R.id.back_btn)
	private ImageButton back_btn;
	@ViewInject(R.id.title)
	private TextView title;
	private String alterNewPswStr;
	private String userId;
	private SharePreferenceUtil spData;
	private LoadingWaitUtil loadUtil;
	// 1 时显示返回按钮，修改成功后直接关闭页面
	private int intExtra = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_two_activity);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYOWNER");
		userId = spData.getUserId();
		loadUtil = new LoadingWaitUtil(this);
		initListener();
	}
	public void initListener(){
		// A missing extra gives 0, so the back button stays hidden and success leads to
		// MainActivity.
		intExtra = getIntent().getIntExtra("type", 0);
		if (intExtra == 1) {
			back_btn.setVisibility(View.VISIBLE);
			back_btn.setOnClickListener(this);
		}
		title.setText("修改密码");
		alterBt.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alterBt:
			
			// Not trimmed, so spaces count toward the length rule and must match the confirmation
			// exactly.
			alterNewPswStr = alterNewPsw.getEditableText().toString();
			// Checks stop at the first failure in this order: empty password, passwordCheck rule,
			// empty confirmation, mismatch; only when all pass is the request sent.
			String regSurePswStr = alterSurePsw.getEditableText().toString();
			//判断数据是否有效
			
			if (StringUtils.isEmpty(alterNewPswStr)) {
				ToastUtil.showShort(AlterTwoActivity.this, "密码为空！");
			} else if (!EditCheckUtil.passwordCheck(alterNewPswStr)){
				ToastUtil.showShort(AlterTwoActivity.this, "密码请设置为6到12位!");
			} else if(StringUtils.isEmpty(regSurePswStr)){
				ToastUtil.showShort(AlterTwoActivity.this, "确认密码为空！");
			} else if (!StringUtils.isEmpty(alterNewPswStr)&& !StringUtils.isEmpty(regSurePswStr) && 
					!regSurePswStr.equals(alterNewPswStr)){
				// On mismatch only the confirmation is cleared; the new password stays for another
				// attempt.
				alterSurePsw.setText("");
				ToastUtil.showShort(AlterTwoActivity.this, "密码与确认密码不相同，请重新输入！");
			} else {
				sendAlterPswRequest();
			}
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void sendAlterPswRequest(){
		RequestParam rp = new RequestParam();
		// userId was read once in onCreate, so it reflects preferences at the time the screen
		// opened.
		rp.put("employeeId", userId);
		rp.put("password", alterNewPswStr);
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("property/employee/logonController/edit.do"),
				rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						loadUtil.showAlertDialog();
					}
					
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get 请求放回成功JSON值：", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObject = new JSONObject(content);
								int status = jsonObject.optInt("status");
								String message = jsonObject.optString("message");
								if (status == 0) {
									spData.setLoginState(true);
									showToast(message);
									// Type 1 returns to the caller. Otherwise MainActivity is
									// started and this screen finished, so Back does not come back
									// here.
									if (intExtra == 1) {
										finish();
									}else {
										Intent intent = new Intent(AlterTwoActivity.this,MainActivity.class);
										startActivity(intent);
										finish();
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
					public void onFailure(int statusCode, String responseBody,
							Throwable e) {
						ToastUtil.showShort(AlterTwoActivity.this, e.getMessage());
					}
					@Override
					public void onFinish() {
						super.onFinish();
						loadUtil.cancelAlertDialog();
					}
				});
	}

}
