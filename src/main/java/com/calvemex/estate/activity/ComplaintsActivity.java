/*
 * Shows a paged list of owner complaints for the house code stored in preferences, fetched by POST
 * from the complaint list endpoint. onCreate configures the shared HTTP helper, builds the views,
 * then sends the first request. A pull-down sets clearFlag so the request asks for page 1 and the
 * reply replaces the rows, while a pull-up clears it so the request asks for the stored page and
 * the reply appends. On status 0 each result item becomes an entity with a built room address, and
 * page moves to one past the page that was asked for. Tapping a row opens the detail screen with
 * that entity.
 */
package com.calvemex.estate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.estate.BaseActivity;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.app.Macro;
import com.calvemex.estate.entity.ComplaintsInfoEntity;
import com.calvemex.estate.entity.RequestParam;
import com.calvemex.estate.utils.LoadingWaitUtil;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.calvemex.estate.utils.StringUtils;
import com.calvemex.estate.utils.ToastUtil;
import com.calvemex.estate.viewcomponent.OwnerComplaintAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业主投诉
 *
 */
public class ComplaintsActivity extends BaseActivity{

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private ImageView backBtn; //返回按钮
	
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	
	private SharePreferenceUtil spData; //用户存储的序列化Object对象
	
	@ViewInject(R.id.all_list)
	private ListView listView;
	private OwnerComplaintAdapter adapter;
	/**
	 * Backing list shared with the adapter; rows keep the same order as list positions, so the
	 * click position indexes straight into it.
	 */
	private List<ComplaintsInfoEntity> list = new ArrayList<ComplaintsInfoEntity>();//投诉列表数据，详细信息显示
	/**
	 * Rebuilt on each successful reply and holds only that reply's rows until they are merged into
	 * list.
	 */
	private List<ComplaintsInfoEntity> tempList;
	
	private LoadingWaitUtil lodingUtil;
	
	/**
	 * Read twice per request: once to pick the page that is sent, and again when the reply arrives
	 * to decide between replacing and appending.
	 */
	private boolean clearFlag = false; //默认刷新不清空加载数据
	/**
	 * Next page to ask for when appending; starts at 1, so the first load asks for page 1 and a
	 * successful reply leaves it at 2.
	 */
	private int page = 1;//当前页码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ownercomplaints_layout);
		ViewUtils.inject(this);
		
		spData = new SharePreferenceUtil(ComplaintsActivity.this,"DATA_MYOWNER");
		lodingUtil = new LoadingWaitUtil(ComplaintsActivity.this);
		
		// Set before the first sendRequestComplaints so that request already goes out with these
		// settings.
		AbHttpUtil.getInstance(this).setUserId("empId");
		AbHttpUtil.getInstance(this).setTokenInParam(true);
		
		initView();
		sendRequestComplaints();
	}

	private void initView() {
		title.setText("业主投诉");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		adapter = new OwnerComplaintAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(ComplaintsActivity.this, ComplaintDetailActivity.class);
				// The entity goes into the extra, so the detail screen gets the row object itself
				// and not an id it would have to look up.
				intent.putExtra("entity", list.get(arg2));
				startActivity(intent);
			}
		});
		
		//设置下拉刷新监听
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				//加载数据
				clearFlag = true;
				// Restart from the first page; the reply then replaces the rows because clearFlag
				// is set. page itself is reset only when that reply arrives, so a failed refresh
				// keeps load-more on the page after the rows shown.
				sendRequestComplaints();
			}
		});
		
		//设置上拉加载监听
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// Append mode, so the request uses the stored page instead of 1.
				clearFlag = false;
				sendRequestComplaints();
			}
		});
	}
	
	/**
	 * 访问投诉列表数据
	 */
	private void sendRequestComplaints() {
		RequestParam rp = new RequestParam();
		rp.put("houseId", spData.getCellCode() +"");
		// Example: with page 3, a pull-down sends 1 and a pull-up sends 3.
		rp.put("page", (clearFlag ? 1 : page)+"");
		rp.put("maxResult", Macro.PAGESIZE);
		
		AbHttpUtil httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.post(DConfig.getUrl("property/complaint/complaintController/list.do"), rp, new AbStringHttpResponseListener() {

			//获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					Log.i("Get请求数据返回成功",content); // 测试
					
					if(!StringUtils.isEmpty(content)){
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String message = jsonObj.optString("message");
						if(status==0){//返回成功值
							// Worked numbers: a refresh while page is 3 sets it to 2, and an
							// append while page is 3 sets it to 4. This runs only on status 0, so
							// a failed or rejected reply leaves page unchanged.
							page = (clearFlag ? 1 : page) + 1;
							tempList = new ArrayList<ComplaintsInfoEntity>();
							//从获取json数据中返回List对象
							JSONArray jsonArr = jsonObj.optJSONArray("result");
							// A missing result array gives zero rows; on a refresh the list is
							// still cleared below, so an empty reply empties the screen.
							for(int i=0;jsonArr!=null&&i<jsonArr.length();i++){//遍历
								ComplaintsInfoEntity entity = new ComplaintsInfoEntity();//设实体对象
								JSONObject jsonObject = jsonArr.optJSONObject(i);
								entity.setComplainant(jsonObject.optString("realName"));
								entity.setComplainantInfo(jsonObject.optString("content"));
								entity.setComplainantTime(jsonObject.optString("createTime"));
								entity.setPhase(jsonObject.optString("phase"));
								entity.setFloor(jsonObject.optString("floor"));
								entity.setUnit(jsonObject.optString("unit"));
								entity.setFloorNum(jsonObject.optString("floorNum"));
								entity.setRoomNum(jsonObject.optString("roomNum"));
								entity.setComplaintId(jsonObject.optString("complaintId"));//投诉编号详细页使用
								entity.setRecordMsg(jsonObject.optString("recordMsg"));
								entity.setPicPath(jsonObject.optString("picPath"));
								// 用户头像路径
								entity.setUserHead(jsonObject.optString("headUrl"));
								
								//处理返回房间信息格式
								StringBuffer sb = new StringBuffer();
								// Each part is added with its unit only when present. Example:
								// phase 2, floor 5, unit 1, floorNum 3, roomNum 302 gives
								// 2期5栋1单元3层302室.
								if(!StringUtils.isEmpty(entity.getPhase()) ){//期
									sb.append(entity.getPhase()).append("期");
								}
								if(!StringUtils.isEmpty(entity.getFloor()) ){//栋
									sb.append(entity.getFloor()).append("栋");
								}
								if(!StringUtils.isEmpty(entity.getUnit()) ){//单元
									sb.append(entity.getUnit()).append("单元");
								}
								if(!StringUtils.isEmpty(entity.getFloorNum()) ){//层
									sb.append(entity.getFloorNum()).append("层");
								}
								if(!StringUtils.isEmpty(entity.getRoomNum()) ){//室
									sb.append(entity.getRoomNum());
								}
								// Appended whatever the parts are, so an item with no room fields
								// still gets the suffix on its own.
								sb.append("室");
								
								//详细地址
								entity.setComplainantAddr(sb.toString());
								
								tempList.add(entity);
							}
							
							// Clearing only after the whole array has parsed means a JSONException
							// partway through leaves the old rows on screen.
							if(clearFlag){ //下拉刷新时清空
								list.clear();
							}
							list.addAll(tempList); // 添加返回数据
							adapter.refreshAdapter(list); // 刷新UI视图
						}else{
							// A non-zero status only shows the server message; the rows and page
							// stay as they were.
							showToast(message);
						}
					}
				} catch (JSONException e) {
					// Parse errors are only logged, so the user sees no message for a malformed
					// reply.
					e.printStackTrace();
				}
			}
			
			//请求开始调用这里
			@Override
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();
			};
			
			//请求完成会调用这里
			@Override
			public void onFinish() {
				super.onFinish();
				lodingUtil.cancelAlertDialog();
				// Both bars are closed because onFinish cannot tell whether a header or a footer
				// pull started the request.
				mAbPullToRefreshView.onHeaderRefreshComplete(); //取消顶栏
				mAbPullToRefreshView.onFooterRefreshComplete(); //取消底栏
				
			}

			//访问失败	
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				// The toast shows the response body, not the exception text.
				ToastUtil.showShort(ComplaintsActivity.this, content);
			}
			
		});
	}

}
