/*
 * Shows the order types for the house stored in preferences, with a count for each type. The list
 * is loaded by a POST request, and the JSON reply is parsed into OrderInfoEntity rows kept in
 * `list`. The adapter is built over that same list. onCreate injects the views and creates the
 * preference and loading helpers. It then calls initView before the first request, because the
 * response callbacks use the adapter and refresh view that initView wires up. Pulling the list
 * down reruns the request. Tapping a row opens MyOrderUserActivity for that type, and the back key
 * must be pressed twice within 3 seconds to exit.
 */
package com.calvemex.estate.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.calvemex.estate.viewcomponent.MyOrderMainAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.img)
    private ImageView img;

    @ViewInject(R.id.all_list)
    private ListView listView;
    /**
     * Built over `list` itself, so every refreshAdapter call passes the same list the adapter
     * already holds.
     */
    private MyOrderMainAdapter adapter;

    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mAbPullToRefreshView;

    private LoadingWaitUtil lodingUtil;

    private SharePreferenceUtil spData;

    /**
     * Backs the adapter and is the source onItemClick reads by position. It is cleared and
     * refilled in place, never reassigned, so the adapter and this activity keep sharing one list.
     */
    private List<OrderInfoEntity> list = new ArrayList<OrderInfoEntity>();
    /**
     * Holds the rows parsed from one reply. They reach `list` only after the whole array has been
     * read, so a JSONException thrown partway leaves the shown rows unchanged.
     */
    private List<OrderInfoEntity> tempList;
    /**
     * When true, each reply replaces the rows in `list`; when false, new rows would be appended to
     * them.
     */
    private boolean clearFlag = true;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_layout);
        ViewUtils.inject(this);
        // Preferences file "DATA_MYOWNER"; its getCellCode value is sent as houseId on every
        // request.
        spData = new SharePreferenceUtil(MyOrderMainActivity.this,
                "DATA_MYOWNER");
        lodingUtil = new LoadingWaitUtil(MyOrderMainActivity.this);

        initView();
        // The first load starts as soon as the screen is built; later loads come only from
        // pull-to-refresh.
        sendRequestOrder();
    }

    private void initView() {
        title.setText("订单类型");

        adapter = new MyOrderMainAdapter(MyOrderMainActivity.this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // A pull-down refresh reruns the same request. With clearFlag true, the reply replaces the
        // list rather than adding to it.
        mAbPullToRefreshView
                .setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

                    @Override
                    public void onHeaderRefresh(AbPullToRefreshView view) {
                        sendRequestOrder();
                    }
                });
        // A pull-up refresh loads nothing and just ends the footer animation at once.
        mAbPullToRefreshView
                .setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

                    @Override
                    public void onFooterRefresh(AbPullToRefreshView view) {
                        mAbPullToRefreshView.onFooterRefreshComplete();
                    }
                });
    }

    /**
     * Posts houseId to the order-type endpoint. onStart shows the loading dialog, and onFinish
     * hides it and stops both refresh animations, so neither stays stuck whichever way the request
     * ends.
     */
    private void sendRequestOrder() {

        RequestParam rp = new RequestParam();
        // String.valueOf turns whatever getCellCode returns into text for the request.
        rp.put("houseId", String.valueOf(spData.getCellCode()));
        AbHttpUtil httpUtil = AbHttpUtil.getInstance(MyOrderMainActivity.this);
        httpUtil.post(DConfig.getUrl1("code/codeController/findWithNum.do"),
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
                        // Hides the error image that a previous failed load may have left visible.
                        img.setVisibility(View.GONE);
                        try {
                            Log.i("Get请求数据返回成功", content);
                            // An empty reply changes nothing: the old rows and the toast-free
                            // screen stay as they were.
                            if (!StringUtils.isEmpty(content)) {
                                JSONObject jsonObj = new JSONObject(content);
                                int status = jsonObj.optInt("status");
                                String message = jsonObj.optString("message");
                                // Status 0 means the rows are in result.resultReserv. Any other
                                // status clears the rows (when clearFlag is set) and shows the
                                // server's message instead.
                                if (status == 0) {
                                    tempList = new ArrayList<OrderInfoEntity>();

                                    // If "result" or "resultReserv" is missing these calls throw
                                    // a JSONException, caught below.
                                    JSONArray jsonArr = jsonObj.getJSONObject(
                                            "result").getJSONArray(
                                            "resultReserv");
                                    // Each array element becomes one row. optString returns "" for
                                    // a missing key, so an absent count shows up as an empty
                                    // string rather than an error.
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        OrderInfoEntity entity = new OrderInfoEntity();
                                        JSONObject jsonObject = jsonArr
                                                .optJSONObject(i);
                                        entity.setOrderNum(jsonObject
                                                .optString("reservTypeId"));
                                        entity.setOrderItem(jsonObject
                                                .optString("reservType"));
                                        entity.setServInfo(jsonObject
                                                .optString("remark"));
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
                                        tempList.add(entity);
                                    }
                                    // The clear happens only after parsing has succeeded, which is
                                    // what keeps the old rows on a parse failure.
                                    if (clearFlag)
                                        list.clear();
                                    list.addAll(tempList);
                                    adapter.refreshAdapter(list);
                                } else {
                                    // A non-zero status still empties the list, so stale types are
                                    // not left on screen next to the error toast.
                                    if (clearFlag)
                                        list.clear();
                                    adapter.refreshAdapter(list);
                                    showToast(message);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Picks the message by checking connectivity. With a network it loads an image
                    // from a fixed URL into img and reports a data failure; without one it asks
                    // the user to check the connection.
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

    /**
     * arg2 is the tapped row's position, which indexes `list` directly because the adapter shows
     * exactly that list. The row's type id and type name go to the next screen, which reads them
     * as "reservTypeId" and "reservType".
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        Intent intent = new Intent(MyOrderMainActivity.this,
                MyOrderUserActivity.class);
        intent.putExtra("reservTypeId", list.get(arg2).getOrderNum());
        intent.putExtra("reservType", list.get(arg2).getOrderItem());
        startActivity(intent);
    }

    /**
     * Set by the first back press and reset either by the second press or by the timer after 3 s.
     */
    private boolean isWaitingExit = false;

    /**
     * Example: back at 0 s shows the toast and sets the flag; back again at 1.5 s calls
     * tack.exit(). If the second press comes at 3.5 s instead, the timer has already cleared the
     * flag, so that press is treated as a first press. Returning true consumes the key, so the
     * default handler never finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isWaitingExit) {
                isWaitingExit = false;
                tack.exit();
            } else {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                isWaitingExit = true;
                final Timer timer = new Timer();

                // The timer runs on its own thread, resets the flag and ends, so a press after 3 s
                // counts as a first press again.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        isWaitingExit = false;
                        timer.cancel();
                    }
                }, 3000);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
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
        // Returns false for a null context or when there is no active network; otherwise it
        // returns that network's isAvailable().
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
