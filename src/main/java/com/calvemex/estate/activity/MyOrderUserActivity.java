/*
 * Lists the service staff for one reservation type chosen on the previous screen. It reads the
 * type id and type name from the launching intent and posts them, together with the stored
 * houseId. The JSON reply is parsed into OrderInfoEntity rows holding each person's id, name,
 * price, remark, phone, picture and order counts. Every successful reply replaces the whole list.
 * The back button closes the screen. Tapping a row opens MyOrderActivity with that person's name
 * and the type name.
 */
package com.calvemex.estate.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.estate.BaseActivity;
import com.calvemex.estate.BaseApplication;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.entity.OrderInfoEntity;
import com.calvemex.estate.entity.RequestParam;
import com.calvemex.estate.utils.LoadingWaitUtil;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.calvemex.estate.utils.StringUtils;
import com.calvemex.estate.viewcomponent.MyOrderUserAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderUserActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	 @ViewInject(R.id.title)
	    private TextView title;
	 
	 @ViewInject(R.id.back_btn)
	    private ImageView backBtn;
	 
	 @ViewInject(R.id.img)
	    private ImageView img;
	 
	 @ViewInject(R.id.all_list)
	    private ListView listView;
	 
	 /**
	  * Built over `list`, so refresh(list) redraws the same rows this activity indexes in
	  * onItemClick.
	  */
	 private MyOrderUserAdapter adapter;

    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mAbPullToRefreshView;

    private LoadingWaitUtil lodingUtil;

    private SharePreferenceUtil spData;

    /**
     * Shared with the adapter and only ever cleared and refilled in place, so both keep seeing the
     * same rows.
     */
    private List<OrderInfoEntity> list = new ArrayList<OrderInfoEntity>();
    /**
     * Rows from one reply; they are copied into `list` only once the whole array has parsed.
     */
    private List<OrderInfoEntity> tempList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_layout);
        ViewUtils.inject(this);
        spData = new SharePreferenceUtil(MyOrderUserActivity.this,
                "DATA_MYOWNER");
        lodingUtil = new LoadingWaitUtil(MyOrderUserActivity.this);

        initView();
        sendRequestOrder();
    }

    private void initView() {
        // The heading is the type name passed in by the caller, followed by a fixed suffix.
        title.setText(getIntent().getStringExtra("reservType")+"服务人员");
        
        // The back button is made visible and routed to onClick, which finishes this screen.
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        adapter = new MyOrderUserAdapter(MyOrderUserActivity.this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        mAbPullToRefreshView
                .setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

                    @Override
                    public void onHeaderRefresh(AbPullToRefreshView view) {

                        sendRequestOrder();
                    }
                });
        mAbPullToRefreshView
                .setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

                    @Override
                    public void onFooterRefresh(AbPullToRefreshView view) {
                        mAbPullToRefreshView.onFooterRefreshComplete();
                    }
                });
    }

    /**
     * Both load paths call this: the first load from onCreate and every later one from a pull-down
     * refresh.
     */
    private void sendRequestOrder() {

        RequestParam rp = new RequestParam();
        rp.put("houseId", String.valueOf(spData.getCellCode()));
        // The intent extras "reservTypeId" and "reservType" are sent under the request keys
        // "reServTypeId" and "reServType". Keep both spellings as they are.
        rp.put("reServTypeId", getIntent().getStringExtra("reservTypeId"));
        rp.put("reServType", getIntent().getStringExtra("reservType"));
        AbHttpUtil httpUtil = AbHttpUtil.getInstance(MyOrderUserActivity.this);
        httpUtil.post(DConfig.getUrl1("reservationServ/reservationServUserController/listAllUsersWithNum.do"),
                rp, new AbStringHttpResponseListener() {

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
                        // Clears any error image left by an earlier failed load.
                        img.setVisibility(View.GONE);
                        try {
                            Log.i("Get请求数据返回成功", content);
                            // An empty reply leaves the current rows and screen untouched.
                            if (!StringUtils.isEmpty(content)) {
                                JSONObject jsonObj = new JSONObject(content);
                                int status = jsonObj.optInt("status");
                                String message = jsonObj.optString("message");
                                // Status 0 means the staff array is in result.resultReservUser.
                                // Any other status empties the list and shows the server's
                                // message.
                                if (status == 0) {
                                    tempList = new ArrayList<OrderInfoEntity>();

                                    // If "result" or "resultReservUser" is missing the chained
                                    // call throws a JSONException, which the catch handles.
                                    JSONArray jsonArr = jsonObj.getJSONObject(
                                            "result").getJSONArray("resultReservUser");
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        OrderInfoEntity entity = new OrderInfoEntity();
                                        // Missing keys give "" through optString, so a person
                                        // without a phone or picture still gets a row.
                                        JSONObject jsonObject = jsonArr.optJSONObject(i);
                                        entity.setServUserId(jsonObject.optString("reservationServUserId"));
                                        entity.setServUser(jsonObject.optString("name"));
                                        entity.setServPrice(jsonObject.optString("price"));
                                        entity.setServUserMark(jsonObject.optString("remark"));
                                        entity.setServUserPhone(jsonObject.optString("phone"));
                                        entity.setNoOrderNum(jsonObject
                                                .optString("num"));
                                        entity.setInnum(jsonObject
                                                .optString("innum"));
                                        entity.setYinum(jsonObject
                                                .optString("yinum"));
                                        entity.setFinishnum(jsonObject
                                                .optString("finishnum"));
                                        entity.setAllNum(jsonObject
                                                .optString("all"));
                                        entity.setServUserHead(jsonObject
                                                .optString("img"));
                                        tempList.add(entity);
                                    }
                                    // Cleared on every reply with status 0, so a pull-down refresh
                                    // replaces the staff list instead of adding to it.
                                    list.clear();
                                    list.addAll(tempList);
                                   
                                    adapter.refresh(list);
                                } else {
                                    // A non-zero status also clears the list, so old staff are not
                                    // shown next to the error message.
                                    list.clear();
                                    adapter.refresh(list);
                                    showToast(message);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // With a network it loads a fixed image into img and reports a data failure;
                    // without one it asks the user to check the connection.
                    @Override
                    public void onFailure(int statusCode, String content,
                            Throwable error) {
                        super.onFailure(statusCode, content, error);
                        mAbPullToRefreshView.onHeaderRefreshComplete();
                        mAbPullToRefreshView.onFooterRefreshComplete();
                        img.setVisibility(View.VISIBLE);
                        if (isNetworkConnected(getBaseContext())) {
                            String url = "http://ww2.sinaimg.cn/bmiddle/89550654gw1e8qtmjixafg208c09et96.gif";
                            BaseApplication.mInstance.display(url, img);
                            Toast.makeText(getBaseContext(), "获取数据失败",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getBaseContext(), "请检查网络连接",
                                    Toast.LENGTH_SHORT).show();
                        }
                        lodingUtil.cancelAlertDialog();
                    }
                });
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 indexes `list` directly. The type name is taken from this screen's own intent, not
		// from the tapped row.
		Intent intent =  new Intent(MyOrderUserActivity.this, MyOrderActivity.class);
		// The next screen reads only the name and the type below, not this id.
		intent.putExtra("serUserId", list.get(arg2).getServUserId());
		intent.putExtra("servUserName", list.get(arg2).getServUser());
		intent.putExtra("reservType", getIntent().getStringExtra("reservType"));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Only back_btn is registered with this listener in initView; any other id does nothing.
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
            break;

		default:
			break;
		}
	}
	
	/**
	 * 检查网络是否已连接
	 * 
	 * @param context
	 *            上下文
	 * @return true表示网络可用
	 */
	public boolean isNetworkConnected(Context context) {
		// Gives false for a null context or when there is no active network; otherwise it returns
		// that network's isAvailable().
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

}
