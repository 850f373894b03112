/*
 * Shows a filterable list of property-fee records fetched from a server for the community stored
 * in preferences. Loading is chained: onCreate requests the fee types, that request's onFinish
 * posts message 1 so the handler requests the building list, and a successful building list picks
 * the first building and requests the fee records. The record request keeps every parsed row in
 * wyFeeSaveList and copies the rows whose activityFlag matches the chosen payment state into
 * wyFeeList, which backs the list view. Changing type or building refetches from the server, while
 * changing state only refilters the saved rows locally.
 */
package com.calvemex.estate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.entity.FloorEntity;
import com.calvemex.estate.entity.PayTypeEntity;
import com.calvemex.estate.entity.RequestParam;
import com.calvemex.estate.entity.WYFeeEntity;
import com.calvemex.estate.utils.LoadingWaitUtil;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.calvemex.estate.utils.StringUtils;
import com.calvemex.estate.viewcomponent.PopListViewAdapter;
import com.calvemex.estate.viewcomponent.WyFeeAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the title and the two filter rows, and its own item
 * listener for the fee list.
 */
public class WYFeeNewActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.actionBar)
	private RelativeLayout select;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.wyfee_floor_rlt)
	private RelativeLayout rltFloor;
	@ViewInject(R.id.wyfee_state_rlt)
	private RelativeLayout rltState;

	@ViewInject(R.id.titleArrow)
	private ImageView titleImage;
	/**
	 * Holds whichever popup was opened last, so each popup's item handler dismisses the one it was
	 * shown in.
	 */
	private PopupWindow pw;

	@ViewInject(R.id.wyfee_floor_tv)
	private TextView tvFloor;
	@ViewInject(R.id.wyfee_state_tv)
	private TextView tvState;
	@ViewInject(R.id.wyfeeList)
	private ListView wyFeeListView;
	private WyFeeAdapter wyFeeAdapter;

	/**
	 * Supplies the community code that all three requests send.
	 */
	private SharePreferenceUtil spData;
	/**
	 * The state labels, in an order that must stay aligned with the server's activityFlag values:
	 * item at index i selects flag i+1.
	 */
	private List<String> stateNameList;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	private LoadingWaitUtil loadingWaitUtil;

	/**
	 * Every row from the last successful fee response, kept so a state change can refilter without
	 * a network call.
	 */
	private List<WYFeeEntity> wyFeeSaveList = new ArrayList<WYFeeEntity>();
	/**
	 * The rows currently shown; list positions in onItemClick index into this list, so it must
	 * stay the same list the adapter was built from.
	 */
	private List<WYFeeEntity> wyFeeList = new ArrayList<WYFeeEntity>();
	/**
	 * Created on the main thread, so the floor request it starts runs its callbacks there as well.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted once from the fee-type request's onFinish, making the building request wait
			// until the fee type is known.
			case 1:
				// 初始化数据
				sendRequestForCostFloor();
				break;
			}

		}
	};

	/**
	 * 1-based payment state compared against each row's activityFlag; the default 1 matches the
	 * first entry of stateNameList.
	 */
	private int state = 1;
	/**
	 * Fee type id and building number sent with the fee request; both stay empty until their lists
	 * load, and type keeps "" if the type list comes back empty.
	 */
	private String type = "";
	private String floor = "";
	/**
	 * Name lists feed the popups and are index-aligned with typeList and floorList, so a popup
	 * position maps straight to the matching entity.
	 */
	private ArrayList<String> typeNameList;
	private ArrayList<String> floorNameList;

	private ArrayList<PayTypeEntity> typeList;
	private ArrayList<FloorEntity> floorList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wyfee_new);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(WYFeeNewActivity.this,
				"DATA_MYOWNER");
        loadingWaitUtil = new LoadingWaitUtil(WYFeeNewActivity.this);
		typeList=new ArrayList<PayTypeEntity>();
		typeNameList = new ArrayList<String>();
		floorList = new ArrayList<FloorEntity>();
		floorNameList = new ArrayList<String>();
		
		stateNameList = new LinkedList<String>();
		stateNameList.add("未缴费");
		stateNameList.add("支付宝已缴");
		stateNameList.add("已缴费");
		stateNameList.add("微信已缴");
		// Starts the chain of requests; initListener runs right after, so taps can arrive while
		// the lists are still empty.
		sendRequestForCostType();
		initListener();
	}

	private void initListener() {
		title.setOnClickListener(this);
		rltFloor.setOnClickListener(this);
		rltState.setOnClickListener(this);
		wyFeeListView.setOnItemClickListener(this);
		// Both pull gestures reload the full list with the current filters; there is no paging, so
		// pulling up fetches the same data as pulling down.
		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						sendRequestForCost();
					}

				});

		mAbPullToRefreshView
				.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(AbPullToRefreshView view) {
						sendRequestForCost();
					}
				});
	}
	//数据加载
	private void sendRequestForCost() {
		// Sends the community code plus the current floor and type filters; the state filter is
		// never sent and is applied locally below.
		RequestParam rq = new RequestParam();
	
		rq.put("houseTypeId", String.valueOf(spData.getCellCode()));
		rq.put("floor", floor);
		rq.put("costType", type);
		Log.i("tag", rq.getParamString());
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl1("cost/costController/listfee.do"), rq,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						loadingWaitUtil.showAlertDialog();
					}
					@Override
					public void onFinish() {
						super.onFinish();
						loadingWaitUtil.cancelAlertDialog();
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get请求数据返回成功", content);

							// An empty body is ignored without a toast, leaving the current list
							// in place.
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");
								if (status == 0) {
									JSONArray jsonArr = jsonObj
											.optJSONArray("result");
									List<WYFeeEntity> tempList = new ArrayList<WYFeeEntity>();
									// A missing "result" array yields an empty tempList, which
									// still clears the saved rows and the list.
									for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {

										WYFeeEntity entity = new WYFeeEntity();
										JSONObject jsonObject = jsonArr
												.optJSONObject(i);
										entity.setCostId(jsonObject
												.optString("costId"));
										entity.setOwnerName(jsonObject.optString("costUserName"));
										// Builds the address from four fields, e.g. floor "3",
										// unit "2", floorNum "5", roomNum "01" gives "3栋2单元5层01号".
										entity.setOwnerAddr(jsonObject.optString("floor")+"栋"
												+jsonObject.optString("unit")+"单元"
												+jsonObject.optString("floorNum")+"层"
												+jsonObject.optString("roomNum")+"号");
										entity.setCost(jsonObject
												.optString("shouldAmount"));
										// Keeps only the part of costTime before the first space.
										entity.setTime(jsonObject.optString(
												"costTime").split(" ")[0]);
										entity.setActivityFlag(jsonObject
												.optString("activityFlag"));
										tempList.add(entity);
									}
									// Replaces, not appends, so each reload shows exactly one
									// response's rows.
									wyFeeSaveList.clear();
									wyFeeSaveList.addAll(tempList);	
									wyFeeList.clear();							
									// Filters by string equality with the state number, e.g. state
									// 2 keeps rows whose activityFlag is "2".
									for(int i=0;i<wyFeeSaveList.size();i++){
										WYFeeEntity wyFeeEntity=wyFeeSaveList.get(i);
										if(wyFeeEntity.getActivityFlag().equals(""+state)){
											wyFeeList.add(wyFeeEntity);
										}	
									}
								
									
									// A new adapter is set each time instead of notifying the old
									// one.
									wyFeeAdapter = new WyFeeAdapter(
											getBaseContext(), wyFeeList);
									wyFeeListView.setAdapter(wyFeeAdapter);
								} else {
									// A non-zero status shows the server's message and keeps the
									// old rows.
									Toast.makeText(getBaseContext(), ""
											+ message, Toast.LENGTH_SHORT)
											.show();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Clears the dialog and both refresh indicators here as well, so a failed
					// request does not leave the pull view spinning.
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						loadingWaitUtil.cancelAlertDialog();
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
						super.onFailure(statusCode, content, error);
						Toast.makeText(getBaseContext(), "请检查网络连接",
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	// 获取楼栋信息
	private void sendRequestForCostFloor() {
		// Loads the buildings of the community; it runs once from the handler after the fee-type
		// request finishes.
		RequestParam rq = new RequestParam();

		rq.put("houseId", String.valueOf(spData.getCellCode()));
		Log.i("tag", rq.getParamString());
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl3("control/houseManage/houseTypeController/listFloor.do"), rq,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						loadingWaitUtil.showAlertDialog();
					}

					// Does not touch the pull view, because this request is not started by a pull
					// gesture.
					@Override
					public void onFinish() {
						super.onFinish();
						loadingWaitUtil.cancelAlertDialog();

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get请求数据返回成功", content);

							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");
								if (status == 0) {
									JSONArray jsonArr = jsonObj
											.optJSONArray("result");
									// Treats a missing array as length 0, so no building gets
									// selected and no fee request is made.
									int length = jsonArr == null ? 0 : jsonArr.length();
									if (length > 0) {

										for (int i = 0; i < jsonArr.length(); i++) {
											FloorEntity entity = new FloorEntity();
											JSONObject object = jsonArr
													.optJSONObject(i);
											entity.setUnit(object
													.optString("unit"));
											entity.setFloor(object.optString("floor"));
											entity.setFloorNum(object
													.optString("floorNum"));
											entity.setHouseTypeId(object
													.optString("houseTypeId"));
											entity.setRoomNum(object
													.optString("roomNum"));
											// Appends to floorList and floorNameList together to
											// keep their indexes aligned.
											floorList.add(entity);
											floorNameList.add(entity.getFloor()+"栋");
										}
										// Picks the first building as the default filter and shows
										// its label before fetching fees.
										floor = floorList.get(0).getFloor();
										tvFloor.setText(floorNameList.get(0));
										// The first fee load happens only here, after both type
										// and building are set.
										sendRequestForCost();
									}
								} else {
									Toast.makeText(getBaseContext(), ""
											+ message, Toast.LENGTH_SHORT)
											.show();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						loadingWaitUtil.cancelAlertDialog();
						super.onFailure(statusCode, content, error);
						Toast.makeText(getBaseContext(), "请检查网络连接",
								Toast.LENGTH_SHORT).show();
					}

				});
	}
	//获得费用类型
	private void sendRequestForCostType() {
		RequestParam rq = new RequestParam();

		rq.put("houseId", String.valueOf(spData.getCellCode()));
		Log.i("tag", rq.getParamString());
		// Fetches the available fee types; its onFinish continues the startup chain.
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl1("cost/costTypeController/listType.do"), rq,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						loadingWaitUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loadingWaitUtil.cancelAlertDialog();
						// Sent from onFinish, so the building request runs after this request ends
						// whether it succeeded or not.
						mHandler.sendEmptyMessage(1);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get请求数据返回成功", content);

							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");
								if (status == 0) {
									JSONArray jsonArr = jsonObj
											.optJSONArray("result");
									// Only a non-empty list sets a default type and shows the
									// title arrow.
									if (jsonArr != null && jsonArr.length() > 0) {
										for (int i = 0; i < jsonArr.length(); i++) {											
											JSONObject object = jsonArr
													.optJSONObject(i);
											PayTypeEntity entity=new PayTypeEntity();
											entity.setMark(object.optString("mark"));
											entity.setPayName(object.optString("costTypeName"));
											entity.setPayTypeId(object.optString("id"));
											typeList.add(entity);
											typeNameList.add(entity.getPayName());
										}
										// The first type becomes the default filter and the page
										// title.
										title.setText(typeList.get(0)
												.getPayName());
										type = typeList.get(0).getPayTypeId();
										titleImage.setVisibility(View.VISIBLE);
									}
								} else {
									Toast.makeText(getBaseContext(), ""
											+ message, Toast.LENGTH_SHORT)
											.show();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Shows the exception's message as the toast text instead of the generic
						// network message.
						loadingWaitUtil.cancelAlertDialog();
						super.onFailure(statusCode, content, error);
						Toast.makeText(getBaseContext(), error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title:
			// Each tap inflates a fresh popup view and list rather than reusing a previous popup.
			View view = getLayoutInflater().inflate(R.layout.wyfee_pop, null);
			// Anchored below the action bar and spanning the full width, unlike the two filter
			// popups, which wrap their content.
			pw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			pw.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_bg));
			pw.setAnimationStyle(android.R.style.Animation_Dialog);
			pw.setFocusable(true);
			pw.setTouchable(true);
			pw.showAsDropDown(select);
			ListView lv = (ListView) view.findViewById(R.id.lv_pop);
			
			// Built from typeNameList, so popup positions line up with typeList.
			lv.setAdapter(new PopListViewAdapter(this, typeNameList));

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Setting the new type id and refetching replaces the list with rows of that
					// fee type.
					PayTypeEntity entity=typeList.get(position);
					pw.dismiss();
					title.setText(entity.getPayName());
					type = entity.getPayTypeId();
					sendRequestForCost();
				}

			});
			break;
		case R.id.wyfee_floor_rlt:
			View view1 = getLayoutInflater().inflate(R.layout.wyfee_pop, null);
			pw = new PopupWindow(view1, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			pw.setBackgroundDrawable(getResources()
					.getDrawable(R.color.blue));
			pw.setAnimationStyle(android.R.style.Animation_Dialog);
			pw.setFocusable(true);
			pw.setTouchable(true);
			pw.showAsDropDown(rltFloor);
			ListView lv1 = (ListView) view1.findViewById(R.id.lv_pop);
			lv1.setAdapter(new PopListViewAdapter(this, floorNameList));

			lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Keeps the popup position aligned with floorNameList for the label and
					// floorList for the value sent to the server.
					FloorEntity entity=floorList.get(position);
					pw.dismiss();
					tvFloor.setText(floorNameList.get(position));
					floor = entity.getFloor();
					sendRequestForCost();
				}
			});
			break;
		case R.id.wyfee_state_rlt:
			View view2 = getLayoutInflater().inflate(R.layout.wyfee_pop, null);
			pw = new PopupWindow(view2, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			pw.setBackgroundDrawable(getResources()
					.getDrawable(R.color.blue));
			pw.setAnimationStyle(android.R.style.Animation_Dialog);
			pw.setFocusable(true);
			pw.setTouchable(true);
			pw.showAsDropDown(rltState);
			ListView lv2 = (ListView) view2.findViewById(R.id.lv_pop);
			// State choices come from the fixed local list, so this popup works even before any
			// request succeeds.
			lv2.setAdapter(new PopListViewAdapter(this, stateNameList));

			lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					pw.dismiss();
					tvState.setText(stateNameList.get(position));
					// Converts the 0-based popup position into the 1-based flag, e.g. the third
					// label gives state 3.
					state = position +1;
					// Refilters the saved rows with the same matching rule as the fee request,
					// without calling the server.
					wyFeeList.clear();							
					for(int i=0;i<wyFeeSaveList.size();i++){
						WYFeeEntity wyFeeEntity=wyFeeSaveList.get(i);
						if(wyFeeEntity.getActivityFlag().equals(""+state)){
							wyFeeList.add(wyFeeEntity);
						}	
					}
					wyFeeAdapter = new WyFeeAdapter(
							getBaseContext(), wyFeeList);
					wyFeeListView.setAdapter(wyFeeAdapter);
					
				}
			});
			break;
		}

	}

	/**
	 * Opens the detail screen for the tapped row, using position as an index into wyFeeList.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 Intent intent=new Intent(this,WYFeeDetailActivity.class);
		 intent.addFlags(Integer.valueOf(wyFeeList.get(position).getActivityFlag()));
		 // The detail screen is given only the row's costId.
		 intent.putExtra("costId", wyFeeList.get(position).getCostId());
		 startActivity(intent);
	}
}
