/*
 * Form for changing the logged-in employee's phone number. A tap on alterBt checks that both
 * fields are filled and match exactly; on a mismatch it clears the confirm field. If the checks
 * pass, it posts the employee id and the new number to the editPhone endpoint. On status 0 the
 * preferences get the login state and the new number, the server message is shown and the screen
 * closes.
 */
package com.calvemex.estate.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号码页提交修改
 */
public class EditPhoneActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private ImageButton back_btn;
	@ViewInject(R.id.back_btn)
	private ImageView backBtn; // 返回
	
	@ViewInject(R.id.newPhone)
	private EditText newPhone;/* new 手机号 */
	@ViewInject(R.id.newPhoneSure)
	private EditText newPhoneSure; /* sure 手机号 */
	@ViewInject(R.id.alterBt)
	private ImageButton alterBt;
	
	/**
	 * Set when the button is tapped and read again in onSuccess, so the number that is saved is
	 * the one that was sent.
	 */
	private String mobilePhone; 
	
	private LoadingWaitUtil loadUtil;
	private SharePreferenceUtil spData; // 用户存储的序列化Object对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_phone_activity);
		ViewUtils.inject(this);

		spData = new SharePreferenceUtil(EditPhoneActivity.this,"DATA_MYOWNER");
		loadUtil = new LoadingWaitUtil(EditPhoneActivity.this);

		this.initListener();
	}

	public void initListener() {
		title.setText("修改手机号");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		alterBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.alterBt:
			// Read as entered, with no trimming, so a leading or trailing space makes the two
			// fields differ.
			mobilePhone = newPhone.getEditableText().toString();
			String newPhoneSureStr = newPhoneSure.getEditableText().toString();
			if (StringUtils.isEmpty(mobilePhone)) {
				ToastUtil.showShort(this, "手机号为空！");
			}
			else if (StringUtils.isEmpty(newPhoneSureStr)) {
				ToastUtil.showShort(this, "确认手机号为空！");
			}
			else if (!StringUtils.isEmpty(mobilePhone) && !StringUtils.isEmpty(newPhoneSureStr) && !newPhoneSureStr.equals(mobilePhone)) {
				// Only the confirm field is cleared; the new number stays so the user can retype
				// just the confirmation.
				newPhoneSure.setText("");
				ToastUtil.showShort(this, "手机号与确认手机号不相同，请重新输入！");
			}else{
				sendEditPhoneRequest();
			}
			
			break;
		default:
			break;
		}

	}

	private void sendEditPhoneRequest() {

		RequestParam rp = new RequestParam();
		// Uses the user id saved in preferences as the employee id.
		rp.put("employeeId", spData.getUserId());
		rp.put("mobilePhone", mobilePhone);

		AbHttpUtil httpUtil = AbHttpUtil.getInstance(this);

		// Built with getUrl2 rather than getUrl, so this request may go to a different base
		// address than the list screens.
		httpUtil.post(DConfig.getUrl2("property/employee/logonController/editPhone.do"), rp, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					Log.i("Get 请求放回成功JSON值：", content);
					
					if(!StringUtils.isEmpty(content)){
						JSONObject jsonObject = new JSONObject(content);
						int status = jsonObject.optInt("status");
						String message = jsonObject.optString("message");
						// With a non-zero status nothing is shown and the screen stays open.
						if(status == 0){
							// Saved before finish, so the next screen already reads the logged-in
							// state and the new number.
							spData.setLoginState(true); //如果成功登陆把登陆状态设置为成功登录状态
							spData.setMobilePhone(mobilePhone);
							showToast(message);
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, String responseBody,Throwable e) {
				// Shows the exception's message; the helper's own failure handling is not called.
				ToastUtil.showShort(EditPhoneActivity.this, e.getMessage());
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// The dialog is closed here so it goes away whether the request succeeded or
				// failed.
				loadUtil.cancelAlertDialog();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				loadUtil.showAlertDialog();
			}

		});

	}

}
