/*
 * Shows the care list of residents for the house code stored in preferences, fetched once when the
 * screen opens. initListener sets up the title, back button, loading dialog and the adapter over
 * cneList. sendRequestConcern then posts only the house id. On status 0 it maps each result item
 * to a ConcernEntity, merges the batch into cneList and refreshes the adapter, with the loading
 * dialog shown from start to finish.
 */
package com.calvemex.estate.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.estate.BaseActivity;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.entity.ConcernEntity;
import com.calvemex.estate.entity.RequestParam;
import com.calvemex.estate.utils.LoadingWaitUtil;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.calvemex.estate.utils.StringUtils;
import com.calvemex.estate.utils.ToastUtil;
import com.calvemex.estate.viewcomponent.ConcernAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爱心关怀,业主资料
 * 
 */
public class ConcernActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.back_btn)
	private ImageButton backBtn;
	@ViewInject(R.id.title)
	private TextView title; 
	@ViewInject(R.id.con_list)
	private ListView con_list;
	
	/**
	 * When true, cneList is emptied before a reply's rows are added; it starts false, so a reply
	 * appends.
	 */
	private boolean clearFlag =false;
	int page = 1 ;
	private List<ConcernEntity> list; 
	/**
	 * Backing list handed to the adapter; list is only the per-reply buffer that is merged into
	 * it.
	 */
	private List<ConcernEntity> cneList = new ArrayList<ConcernEntity>();
	private ConcernAdapter concernAdapter;
	private SharePreferenceUtil spData;
	private LoadingWaitUtil lodingUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.concern_activity);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(ConcernActivity.this,"DATA_MYOWNER");
		
		this.initListener();
		this.sendRequestConcern(page);
	}
	
	/**
	 * 初始化控件
	 */
	private void initListener() {
		title.setText("爱心关怀");
		this.backBtn.setOnClickListener(this);
		this.backBtn.setVisibility(View.VISIBLE);
		spData = new SharePreferenceUtil(ConcernActivity.this,"DATA_MYOWNER");
		// Must exist before sendRequestConcern runs, because the listener's onStart shows it;
		// onCreate calls initListener first for that reason.
		lodingUtil = new LoadingWaitUtil(ConcernActivity.this);
		concernAdapter = new ConcernAdapter(ConcernActivity.this, cneList);
		con_list.setAdapter(concernAdapter);
	}
	
	
	//	请求解析业主信息	
	public void sendRequestConcern(int page) {
	
		RequestParam rp = new RequestParam();
		// The house id is the only parameter in the request.
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		AbHttpUtil httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.post(DConfig.getUrl("shop/user/userController/care.do"), rp, new AbStringHttpResponseListener() {
						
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
				// A fresh buffer on each success keeps rows from an earlier reply from being added
				// twice.
				list = new ArrayList<ConcernEntity>();
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求成功返回JSON值", content);
					
					if(!StringUtils.isEmpty(content)){
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						if(status==0){//返回成功值
							JSONArray jsonArr = jsonObj.optJSONArray("result");
							// With no result array nothing changes, and the adapter is not
							// refreshed.
							if(jsonArr!=null){
								for(int i = 0 ; i<jsonArr.length(); i++){				
									JSONObject jsonObject = jsonArr.optJSONObject(i);
									ConcernEntity entity = new ConcernEntity();
									entity.setName(jsonObject.optString("realName"));//姓名
									entity.setPhase(jsonObject.optString("phase"));//期数
									entity.setFloor(jsonObject.optString("floor"));//栋数
									entity.setUnit(jsonObject.optString("unit"));//单元
									entity.setFloorNum(jsonObject.optString("floorNum"));//层数
									entity.setRoomNum(jsonObject.optString("roomNum"));//房间号
									entity.setBirthday(jsonObject.optString("birthday"));//生日
									entity.setPicture(jsonObject.optString("headUrl"));
									
									list.add(entity);
								}
								
								if(clearFlag){
									cneList.clear();
								}
								
								cneList.addAll(list);
								concernAdapter.refreshAdapter(cneList);//刷新
							}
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
				// Shows the exception's message, not the response body.
				ToastUtil.showShort(ConcernActivity.this, error.getMessage());
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; other ids fall through with no effect.
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:	// 点击返回按钮
			this.finish();
			break;
		}
		
	}

}
