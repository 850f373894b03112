/*
 * Lists service reservations for one service person and type, with a dropdown status filter,
 * pull-to-refresh paging, and a row button that advances an order one dispatch step. The
 * servUserName and reservType intent extras feed the header labels and every list request. Each
 * trigger (header pull, footer pull, filter pick, detail return, successful step) sets the shared
 * orderStatus, page and clearFlag before calling sendRequestOrder. Its success handler parses rows
 * into list for MyOrderAdapter. A row button calls click, whose confirm dialog posts change.do or
 * dispatcher.do and reloads from page 1 on success.
 */
package com.calvemex.estate.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.estate.BaseActivity;
import com.calvemex.estate.BaseApplication;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.app.Macro;
import com.calvemex.estate.entity.OrderInfoEntity;
import com.calvemex.estate.entity.RequestParam;
import com.calvemex.estate.utils.LoadingWaitUtil;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.calvemex.estate.utils.StringUtils;
import com.calvemex.estate.utils.ToastUtil;
import com.calvemex.estate.viewcomponent.MyOrderAdapter;
import com.calvemex.estate.widget.SpinerAdapter;
import com.calvemex.estate.widget.SpinerAdapter2;
import com.calvemex.estate.widget.SpinerPopWindow;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		MyOrderAdapter.TextViewCallBack, SpinerAdapter.IOnItemSelectListener {
	@ViewInject(R.id.trigonLinear)
	private RelativeLayout trigonLinear;
	@ViewInject(R.id.titleArrow)
	private ImageView titleArrow;
	@ViewInject(R.id.guide)
	private LinearLayout guide;
	@ViewInject(R.id.title)
	private TextView title;
    @ViewInject(R.id.back_btn)
    private ImageView backBtn;
	@ViewInject(R.id.reservtype)
	private TextView reservType;
	@ViewInject(R.id.userName)
	private TextView userName;
	/**
	 * Order id of the row whose button was last pressed. click sets it, and the change or dispatch
	 * request reads it after the dialog is confirmed, so it must be set before either request
	 * runs.
	 */
	private String reservId;
	/**
	 * Filter labels in dropdown order. The selected label is sent verbatim as reservStatus, and
	 * the first entry equals the initial orderStatus.
	 */
	private List<String> stylelist = new ArrayList<String>();
	private SpinerPopWindow mSpinerPopWindow;
	private SpinerAdapter2 mAdapter;
	private SharePreferenceUtil spData;

	/* 重新加载 */
	@ViewInject(R.id.img)
	private ImageView img;

	private List<OrderInfoEntity> list = new ArrayList<OrderInfoEntity>();
	private List<OrderInfoEntity> tempList;
	private MyOrderAdapter adapter;
	
	@ViewInject(R.id.all_list)
    private ListView listView;
	
	/** 是否清除数据集合.当为false时,不清除, 直接在集合上追加数据 **/
	private boolean clearFlag = false;
	/**
	 * Next page to request, advanced only after a status-0 response. For example, the first load
	 * requests page 1 and leaves page at 2, and a footer pull then requests 2 and leaves 3.
	 */
	private int page = 1;
	
	private String orderStatus = "全部订单";

	private LoadingWaitUtil lodingUtil;

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_layout);
		ViewUtils.inject(this);
		// Uses the same preferences file name that MainActivity gives AbHttpUtil. Its getCellCode
		// value becomes the houseId parameter.
		spData = new SharePreferenceUtil(this, "DATA_MYOWNER");
		lodingUtil = new LoadingWaitUtil(this);
		initView();
		// initView must run first because the response handlers use the adapter, img and the pull
		// view that it sets up.
		sendRequestOrder();
	}

	private void initView() {
		titleArrow.setVisibility(View.VISIBLE);
		trigonLinear.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		title.setText(orderStatus);
		guide.setVisibility(View.VISIBLE);
		userName.setText("服务人员：" + getIntent().getStringExtra("servUserName"));
		reservType.setText("服务类型：" + getIntent().getStringExtra("reservType"));
		stylelist.add("全部订单");
		stylelist.add("未分派");
		stylelist.add("分派中");
		stylelist.add("已分派");
		stylelist.add("已完成");
		stylelist.add("已评价");
		stylelist.add("已取消");
		mAdapter = new SpinerAdapter2(this);
		mAdapter.refreshData(stylelist,0);
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdapter(mAdapter);
		mSpinerPopWindow.setItemListener(this);
    	adapter = new MyOrderAdapter(this,list);
    	adapter.setCallBack(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        // A header pull reloads from page 1 and replaces the list.
        mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                clearFlag = true;
                page = 1;
                sendRequestOrder();
            }
        });
        
        mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(AbPullToRefreshView view) {
                // A footer pull leaves page alone, because the previous success already advanced
                // it, and appends the next page.
                clearFlag = false;
                sendRequestOrder();
            } 
        });
	}

	private void sendRequestOrder() {
		RequestParam rp = new RequestParam();
		// Both filter extras are read again from the intent on every request, so the list always
		// matches the labels set in initView.
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("reservUserName", getIntent().getStringExtra("servUserName"));
		rp.put("reservType", getIntent().getStringExtra("reservType"));
		rp.put("page", String.valueOf(page));
		rp.put("maxResult", Macro.PAGESIZE);
		rp.put("reservStatus",orderStatus);
		Log.d("tag",rp.getParamString());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("property/reservationServ/reservationServController/list.do"), rp, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodingUtil.cancelAlertDialog();
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
                img.setVisibility(View.GONE);
                try {
                    Log.i("Get请求数据返回成功",content);
                    // An empty body changes nothing: page and list stay as they were.
                    if (!StringUtils.isEmpty(content)){
                        JSONObject jsonObj = new JSONObject(content);
                        int status = jsonObj.optInt("status");
                        if(status == 0) {
                            // page advances even when the result array is empty, so repeated
                            // footer pulls keep asking for higher pages.
                            page++;
                            tempList = new ArrayList<OrderInfoEntity>();
                            JSONArray jsonArr = jsonObj.optJSONArray("result");
                            // A status of 0 with no "result" array is an empty list.
                            for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
                                OrderInfoEntity entity = new OrderInfoEntity();
                                JSONObject jsonObject = jsonArr.optJSONObject(i);
                                entity.setOrderId(jsonObject.optString("reservId").trim());
                                entity.setOrderItem(jsonObject.optString("validateUser").trim());
                                entity.setOrderAddr(jsonObject.optString("address").trim());
                                entity.setOrderStatus(jsonObject.optString("reservStatus").trim());
                                entity.setOrderTime(jsonObject.optString("reservTime").trim());
                                entity.setStartTime(jsonObject.optString("startTime").trim());
                                entity.setEndTime(jsonObject.optString("endTime").trim());
                                tempList.add(entity);
                            }
                            // Rows are cleared only after the body has parsed as JSON, so a
                            // JSONException from a malformed body keeps the previous rows on
                            // screen.
                            if (clearFlag) {
                                list.clear();
                            }
                            list.addAll(tempList);
                            adapter.refreshAdapter(list);
                        }else {
							// A nonzero status leaves page unchanged. After a header pull or
							// filter change it empties the list rather than keeping stale rows,
							// while on a footer pull the existing rows stay.
							if (clearFlag) {
								list.clear();
							}
							adapter.refreshAdapter(list);
						}
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
				// The reload image appears on any failure and is hidden again at the start of the
				// next success.
				img.setVisibility(View.VISIBLE);
				// Connectivity only decides which toast is shown; the list and page are untouched
				// on failure.
				if (isNetworkConnected(getBaseContext())) {
					BaseApplication.mInstance.display("http://ww2.sinaimg.cn/bmiddle/89550654gw1e8qtmjixafg208c09et96.gif", img);
					Toast.makeText(getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getBaseContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
				lodingUtil.cancelAlertDialog();
			}
		});
	}

    /**
     * 点击item时跳到详情页
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // arg2 indexes list directly, which relies on the adapter showing rows in list order. The
        // request code 1 is the one onActivityResult checks.
        Intent intent = new Intent(this, FinishOrderDetailActivity.class);
        intent.putExtra("reservId", list.get(arg2).getOrderId());
        startActivityForResult(intent, 1);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 1 reloads from page 1. Any other result keeps the
		// current list and page.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				clearFlag = true;
				page = 1;
				sendRequestOrder();
				break;
			}
			break;
		}
	}

	@Override
	public void onItemClick(int pos) {
		// Out-of-range positions are ignored. Any pick, even the current label, resets to page 1
		// and replaces the list.
		if (pos >= 0 && pos < stylelist.size()) {
			String value = stylelist.get(pos).toString();
			orderStatus = value;
			title.setText(orderStatus);
			page = 1;
			clearFlag = true;
			sendRequestOrder();
		}
	}

	/**
	 * state decides which confirm action gets wired. click calls this only with the two states
	 * that have a branch here, so confirm always has a listener.
	 */
	private void showChangeDialog(String state) {
		final Dialog dialog = new Dialog(this, R.style.dialog1);
		dialog.setContentView(R.layout.notification_dialog_custom);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText("提示");
		TextView message = (TextView) dialog.findViewById(R.id.message);
		Button confirm_btn = (Button) dialog.findViewById(R.id.rightBtn);
		Button cancel_btn = (Button) dialog.findViewById(R.id.leftBtn);
		// Confirming here posts change.do for the stored reservId.
		if ("未分派".equals(state)) {
			message.setText("确定将订单状态切换为分派中吗？");
			confirm_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendRequestChange();
					dialog.dismiss();
				}
			});
		} else if ("分派中".equals(state)) {
			// Confirming here posts dispatcher.do for the stored reservId.
			message.setText("确定将订单状态切换为已分派吗？");
			confirm_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendRequestDispatcher();
					dialog.dismiss();
				}
			});
		}
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Tapping outside the dialog or pressing back closes it without a request, the same as
		// cancel.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.trigonLinear:
			mSpinerPopWindow.showAsDropDown(trigonLinear);
			break;
        case R.id.back_btn:
            finish();
            break;
		default:
			break;
		}
	}

	@Override
	public void click(View v) {
		// The adapter must have tagged the clicked view with the row position as an Integer, which
		// then indexes list.
		int position = (Integer) v.getTag();
		String state = list.get(position).getOrderStatus();
		reservId = list.get(position).getOrderId();
		// Rows in any other state ignore the press, although reservId has already been
		// overwritten.
		if ("未分派".equals(state)) {
			showChangeDialog(state);
		} else if ("分派中".equals(state)) {
			showChangeDialog(state);
		}
	}

	private void sendRequestChange() {
		RequestParam rp = new RequestParam();
		rp.put("reservId", reservId);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("property/reservationServ/reservationServController/change.do"), rp, new AbStringHttpResponseListener() {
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

			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
                try {
                    Log.i("Get 请求返回成功JSON值: ", content);
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject jsonObj = new JSONObject(content);
                        int status = jsonObj.optInt("status");
                        // On status 0 the list reloads from page 1 so that the row shows its new
                        // status. Other statuses and empty bodies leave the list as it is, with no
                        // message.
                        if (status == 0) {
                        	page = 1;
                    		clearFlag = true;
                        	sendRequestOrder();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				// On failure the throwable's message is shown as a short toast, and the list is
				// not reloaded.
				ToastUtil.showShort(MyOrderActivity.this, error.getMessage());
			}
		});
	}
	
	private void sendRequestDispatcher() {
		RequestParam rp = new RequestParam();
		rp.put("reservId", reservId);
		// Follows the same flow as sendRequestChange, posting the same reservId to a different
		// endpoint.
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("property/reservationServ/reservationServController/dispatcher.do"), rp, new AbStringHttpResponseListener() {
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

			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (!TextUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						if (status == 0) {
							page = 1;
							clearFlag = true;
							sendRequestOrder();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(MyOrderActivity.this, error.getMessage());
			}
		});
	}

	/**
	 * Check the network connection.
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network. Otherwise it
		// returns the active network's isAvailable result.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
}
