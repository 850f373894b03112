/*
 * Lets the signed-in employee change their mobile number and head photo, then posts both to the
 * server. On creation, name, housing cell and phone are read from the "DATA_MYOWNER" preference
 * store. A new photo comes from one of two sources: the camera, whose image is saved to external
 * storage and passed through a crop screen, or a photo selector. Either way, its local path is
 * kept in imgUrl. Saving sends the photo as Base64 together with the phone number. On success it
 * writes the new phone and the returned head URL back to the store and finishes with RESULT_OK.
 */
package com.calvemex.estate.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.chat.ourtownchat.AbActivity;
import com.calvemex.estate.BaseApplication;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.entity.PicEntity;
import com.calvemex.estate.entity.RequestParam;
import com.calvemex.estate.utils.Base64Util;
import com.calvemex.estate.utils.LoadingWaitUtil;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.calvemex.estate.utils.StringUtils;
import com.calvemex.estate.utils.ToastUtil;
import com.calvemex.estate.utils.imgload.BitmapUtil;
import com.calvemex.estate.utils.imgload.PictureUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class SetActivity extends AbActivity implements View.OnClickListener {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private ImageButton backBtn;

	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.phone)
	private EditText phone;
	@ViewInject(R.id.house)
	private TextView house;

	/**
	 * Trimmed phone text, captured on the save click. sendRequestSet and its success callback both
	 * read it, so it must be set before the request is sent.
	 */
	private String phone_string;

	public static final int TAG1 = 1;

	public static final int TAG2 = 2;

	@ViewInject(R.id.photo)
	private ImageView photo;
	@ViewInject(R.id.take_photo)
	private Button takeBtn;
	@ViewInject(R.id.ablum_photo)
	private Button ablumBtn;
	@ViewInject(R.id.save_btn)
	private Button saveBtn;

	/**
	 * Local file path of the chosen or cropped photo. An empty value means no new photo, and
	 * sendRequestSet then omits the upload field.
	 */
	private String imgUrl = "";

	private SharePreferenceUtil spData;
	private LoadingWaitUtil lodingUtil;

	public static final String IMAGE_UNSPECIFIED = "image/*";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setactivity);
		// Injection must follow setContentView because it binds the annotated fields to views in
		// that layout. initListener relies on those fields being non-null.
		ViewUtils.inject(this);
		lodingUtil = new LoadingWaitUtil(this);
		// SettingActivity fills this same store from the server, so the values shown here come
		// from its last successful fetch.
		spData = new SharePreferenceUtil(this, "DATA_MYOWNER");
		initListener();
	}

	private void initListener() {
		title.setText("我的设置");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		takeBtn.setOnClickListener(this);
		ablumBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);

		// A stored value equal to the text "null" is shown as an empty field rather than as that
		// word.
		name.setText(spData.getRealName().equals("null") ? "" : spData.getRealName());
		house.setText(spData.getCellName().equals("null") ? "" : spData.getCellName());
		phone.setText(spData.getMobilePhone().equals("null") ? "" : spData.getMobilePhone());

		if (!StringUtils.isEmpty(spData.getHeadUrl())) {

			Log.i("tag", "dfdsfsdvd");

			// The stored head URL is relative, so it is prefixed with DConfig.F_PHOTO_URL before
			// display.
			BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + spData.getHeadUrl(), photo);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The album result is recognised by the result code the selector returns (TAG2), not by
		// the request code. Only the first path in "imgUrls" is used: it is decoded through
		// BitmapUtil for the preview, while imgUrl keeps the raw path for upload.
		switch (resultCode) {
		case TAG2:// 返回多张图片结果集之后
			Bundle bundle = data.getExtras();
			ArrayList<String> urls = bundle.getStringArrayList("imgUrls");
			PicEntity picEntity = new PicEntity();
			picEntity.map.put("url", urls.get(0).toString());
			Bitmap bitmap = BitmapUtil.getimage(picEntity.map.get("url").toString());
			imgUrl = urls.get(0);
			photo.setImageBitmap(bitmap);
			break;
		}
		// Request code 3 is the camera, started from onClick, and 3022 is the crop screen started
		// below. The album request code 2 matches neither case.
		switch (requestCode) {
		case 3:
			// 取消拍照时没有照片
			if (resultCode != RESULT_OK) {
				return;
			}

			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
				Log.i("TestFile", "SD card is not avaiable/writeable right now.");
				return;
			}
			// The file name comes from the current time in the pattern yyyyMMdd_hhmmss, giving
			// eight date digits, an underscore, six time digits, then ".jpg".
			String name = new DateFormat().format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

			Bundle extras = data.getExtras();

			// The camera intent was started without an output file, so the image arrives as the
			// "data" extra bitmap. It is written here as a JPEG at quality 100.
			Bitmap bitmap1 = (Bitmap) extras.get("data");

			FileOutputStream b = null;

			File file = new File(Environment.getExternalStorageDirectory(), "myImage/");

			file.mkdirs();
			String fileName = file.getPath() + "/" + name;
			try {
				b = new FileOutputStream(fileName);
				bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, b);

			} catch (FileNotFoundException e) {
				e.printStackTrace();

			} finally {
				try {
					if (b != null) {
						b.flush();
						b.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The saved file path goes to the crop screen. Its result returns here as request
			// 3022, with the cropped path in "PATH".
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("PATH", fileName);
			startActivityForResult(intent, 3022);

			break;

		case 3022:
			// The cropped path becomes the upload source, and PictureUtil.getSmallBitmap supplies
			// a reduced preview.
			imgUrl = data.getStringExtra("PATH");

			Bitmap bitmap2 = PictureUtil.getSmallBitmap(imgUrl);
			photo.setImageBitmap(bitmap2);

			break;

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.save_btn:
			phone_string = phone.getText().toString().trim();
			// An empty phone number stops the save with a toast. No other check is made on the
			// number here.
			if (StringUtils.isEmpty(phone_string)) {
				ToastUtil.showShort(this, "手机号不能为空!");
				return;
			}
			sendRequestSet();
			break;
		case R.id.take_photo: // 拍照
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, 3);
			break;

		case R.id.ablum_photo: // 相册
			Intent it = new Intent();
			// The selector receives tag "2" and is expected to answer with result code TAG2, which
			// onActivityResult matches.
			it.putExtra("tag", "2");
			it.setClass(this, PhotoSelectorActivity.class);
			startActivityForResult(it, TAG2);
			break;

		default:
			break;
		}
	}

	private void sendRequestSet() {
		RequestParam rp = new RequestParam();
		if (!StringUtils.isEmpty(imgUrl)) {
			// The photo file is sent inline as a Base64 string under "upload", but only when a new
			// one was picked.
			rp.put("upload", Base64Util.encodeBase64File(imgUrl));
		}

		rp.put("employeeId", spData.getUserId());
		// The currently stored head URL is sent with every save, whether or not a new photo is
		// included.
		rp.put("headUrl", spData.getHeadUrl());
		rp.put("mobilePhone", phone_string);

		AbHttpUtil httpUtil = AbHttpUtil.getInstance(this);
		String url = DConfig.getUrl2("property/employee/logonController/Employee.do");
		httpUtil.post(url, rp, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					Log.i("Get 请求返回成功JSON值", content);
					if (!TextUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String msg = jsonObj.optString("message");
						// Only status 0 counts as success. Any other status, or an empty body,
						// leaves the screen open with no message.
						if (status == 0) {
							ToastUtil.showShort(SetActivity.this, msg);
							spData.setMobilePhone(phone_string);
							// The server's "result" becomes the new head URL, which
							// SettingActivity prefixes with DConfig.F_PHOTO_URL when it displays
							// it.
							spData.setHeadUrl(jsonObj.optString("result"));
							// SettingActivity starts this screen with request code SETTING and
							// ignores the result. Its onResume re-fetches the profile on return.
							setResult(RESULT_OK);
							finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody, Throwable e) {

				ToastUtil.showShort(SetActivity.this, e.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The dialog shown in onStart is dismissed here on both success and failure.
				lodingUtil.cancelAlertDialog();
			}
		});
	}
}
