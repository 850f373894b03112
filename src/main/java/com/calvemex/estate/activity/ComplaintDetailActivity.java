/*
 * Shows one complaint received as the serializable "entity" extra. It displays the head image,
 * text, complainant, an address built from optional parts, time, a picture grid parsed from a JSON
 * array string, and an optional voice recording. Tapping a picture opens DetailActivity with full
 * URLs and the tapped index. In onClick, the play case uses a locally cached copy of the recording
 * if present; otherwise it downloads the file and plays it on success. If the extra is missing,
 * none of the fields are filled.
 */
package com.calvemex.estate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.util.AbFileUtil;
import com.calvemex.estate.BaseActivity;
import com.calvemex.estate.BaseApplication;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.entity.ComplaintsInfoEntity;
import com.calvemex.estate.entity.RequestParam;
import com.calvemex.estate.utils.LoadingWaitUtil;
import com.calvemex.estate.utils.StringUtils;
import com.calvemex.estate.utils.ToastUtil;
import com.calvemex.estate.utils.record.RecordUtil;
import com.calvemex.estate.viewcomponent.GridViewAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ComplaintDetailActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.back_btn) private ImageView backBtn;
	@ViewInject(R.id.title) private TextView title;
	@ViewInject(R.id.userHead) private ImageView userHead;
	@ViewInject(R.id.complaintInfo) private TextView complaintInfo;
	@ViewInject(R.id.complaintAddr) private TextView complaintAddr;
	@ViewInject(R.id.complaintTime) private TextView complaintTime;
	@ViewInject(R.id.complaint_pic) private GridView gridView;
	@ViewInject(R.id.complainant) private TextView complainant;
	@ViewInject(R.id.play_btn) private ImageView playBtn;
	@ViewInject(R.id.play_txt) private TextView play_txt;
	private GridViewAdapter adapter;
	private ComplaintsInfoEntity entity;
	/**
	 * Holds entries exactly as stored in picPath, without the photo host prefix; the prefix is
	 * added when opening the viewer.
	 */
	private List<String> imgUrl = new ArrayList<String>();
	private LoadingWaitUtil lodingUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaintdetail_layout);
		ViewUtils.inject(this);
		lodingUtil = new LoadingWaitUtil(this);
		initView();
	}
	
	private void initView(){
		title.setText("投诉详情");
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		
		entity = (ComplaintsInfoEntity) getIntent().getSerializableExtra("entity");
		if (entity != null) {
			BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.getUserHead(), userHead);
			complaintInfo.setText(entity.getComplainantInfo());
			complainant.setText(entity.getComplainant());
			StringBuffer sb = new StringBuffer();
			// Each part is appended only when non-empty, with its unit suffix, while "室" is always
			// added. Example: phase "2", floor "5", empty unit, floorNum "3", room "301" gives
			// "2期5栋3层301室"; all parts empty gives just "室".
			if (!StringUtils.isEmpty(entity.getPhase())) {
				sb.append(entity.getPhase()).append("期");
			}
			if (!StringUtils.isEmpty(entity.getFloor())) {
				sb.append(entity.getFloor()).append("栋");
			}
			if (!StringUtils.isEmpty(entity.getUnit())) {
				sb.append(entity.getUnit()).append("单元");
			}
			if (!StringUtils.isEmpty(entity.getFloorNum())) {
				sb.append(entity.getFloorNum()).append("层");
			}
			if (!StringUtils.isEmpty(entity.getRoomNum())) {
				sb.append(entity.getRoomNum());
			}
			sb.append("室");
			complaintAddr.setText(sb.toString());
			complaintTime.setText(entity.getComplainantTime());
			try {
				String picPath = entity.getPicPath();
				// picPath must be JSON array text such as ["a.jpg","b.jpg"]. If parsing fails, no
				// adapter is set and the grid's visibility is left unchanged.
				JSONArray jsonArray = new JSONArray(picPath);
				for (int i = 0; i < jsonArray.length(); i++) {
					imgUrl.add(jsonArray.optString(i));
				}
				adapter = new GridViewAdapter(this, imgUrl);
				gridView.setAdapter(adapter);
				gridView.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent it = new Intent(ComplaintDetailActivity.this,
							DetailActivity.class);
					ArrayList<String> array = new ArrayList<String>();
					// Empty entries are replaced by a fixed fallback image address rather than
					// skipped, so the array keeps its length and current_index still points at the
					// tapped picture.
					for (int i = 0; i < imgUrl.size(); i += 1) {
						if (!imgUrl.get(i).equals("")) {
							array.add(DConfig.F_PHOTO_URL + imgUrl.get(i));
						} else {
							array.add("http://ww2.sinaimg.cn/bmiddle/"
									+ "89550654gw1e8qtmjixafg208c09et96"
									+ ".gif");
						}

					}
					it.putExtra("model", array.toArray(new String[array.size()]));
					it.putExtra("current_index", position);
					startActivity(it);
				}

			});
			
			// The play button replaces the text only when a recording path exists.
			if (!StringUtils.isEmpty(entity.getRecordMsg())) {
				play_txt.setVisibility(View.GONE);
				playBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_btn:
			String recordMsg = entity.getRecordMsg();
			if (!StringUtils.isEmpty(recordMsg)) {
				// 缓存路径及文件名
				String url = DConfig.F_PHOTO_URL + entity.getRecordMsg();
				// The cache path is the download directory plus a name derived from the URL plus
				// the extension taken from the last "." of recordMsg; for "voice/a.amr" the suffix
				// is ".amr".
				String cacheFileNameFromUrl = AbFileUtil.getCacheFileNameFromUrl(url);
				File file = new File(AbFileUtil.getFileDownFullDir() + File.separator + 
						cacheFileNameFromUrl + recordMsg.subSequence(recordMsg.lastIndexOf("."), recordMsg.length()));
				// 文件是否存在
				if (file.exists()) {
					// A cached copy is played straight away with no network request.
					new RecordUtil(this).playRecord(file.getAbsolutePath());
				} else {
					sendRequestRecord(url);
				}
			}
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	private void sendRequestRecord(String fileUrl) {
		// Posts with empty parameters; the file listener receives the downloaded File, and its
		// path is played directly on success.
		AbHttpUtil.getInstance(this).post(fileUrl, new RequestParam(),
				new AbFileHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						lodingUtil.showAlertDialog("文件下载中...");
					}

					@Override
					public void onSuccess(int statusCode, File file) {
						super.onSuccess(statusCode, file);
						new RecordUtil(ComplaintDetailActivity.this).playRecord(file.getAbsolutePath());
						Log.d("get record", "onSuccess: " + file.getAbsolutePath());
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						ToastUtil.showShort(ComplaintDetailActivity.this, error.getMessage());
						Log.e("Play sound", "onFailure: " + content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success or failure, so the download dialog is always
						// dismissed.
						lodingUtil.cancelAlertDialog();
					}

				});
	}
	
	
}
