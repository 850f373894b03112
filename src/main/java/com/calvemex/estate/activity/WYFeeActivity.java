/*
 * Shows a house's fee records in four tabs that share one list view, loading pages from two server
 * endpoints and caching each tab's rows. Tabs 1 to 3 post to the list-fee endpoint with a state
 * string and fill noList, ingList and yiList; tab 4 posts to a separate endpoint and fills
 * infoList. The static tab flags decide which cache and page counter the pull handlers and item
 * clicks use, so setJustOneTrue must run before any request that reads getJustOneTrue. Each
 * response appends to a cache, copies it into tempList1 or tempList2 (the lists the two adapters
 * were built on) and refreshes that adapter.
 */
package com.calvemex.estate.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.calvemex.estate.entity.RequestParam;
import com.calvemex.estate.entity.WYFeeEntity;
import com.calvemex.estate.utils.ListUtils;
import com.calvemex.estate.utils.LoadingWaitUtil;
import com.calvemex.estate.utils.NetCheck;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.calvemex.estate.utils.StringUtils;
import com.calvemex.estate.utils.ToastUtil;
import com.calvemex.estate.viewcomponent.WYFeeInfoAdapter;
import com.calvemex.estate.viewcomponent.WYFeeInfoEntity;
import com.calvemex.estate.viewcomponent.WyFeeAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WYFeeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	/**
	 * Cache for the third tab (state "3"); it grows by one page per successful load and is cleared
	 * only by a header refresh on that tab.
	 */
	private List<WYFeeEntity> yiList = new ArrayList<WYFeeEntity>();
	/**
	 * Cache for the second tab (state "2"), kept the same way as yiList.
	 */
	private List<WYFeeEntity> ingList = new ArrayList<WYFeeEntity>();
	/**
	 * Cache for the first tab (state "1"); the load started in onCreate fills this list first.
	 */
	private List<WYFeeEntity> noList = new ArrayList<WYFeeEntity>();
	/**
	 * Cache for tab 4, holding per-month summary rows from the second endpoint.
	 */
	private List<WYFeeInfoEntity> infoList = new ArrayList<WYFeeInfoEntity>();
	/**
	 * Backing list given to wyFeeAdapter at construction; it is cleared and refilled from
	 * whichever cache is shown, so the adapter keeps one list object across tabs 1 to 3.
	 */
	private List<WYFeeEntity> tempList1 = new ArrayList<WYFeeEntity>();
	/**
	 * Backing list of wyFeeInfoAdapter, refilled from infoList in the same way.
	 */
	private List<WYFeeInfoEntity> tempList2 = new ArrayList<WYFeeInfoEntity>();
	private WyFeeAdapter wyFeeAdapter;
	private LoadingWaitUtil lodingUtil;
	private SharePreferenceUtil spData;
	/**
	 * Stays -1 until the first pull gesture; 1 means header refresh (restart at page 1) and 0
	 * means footer refresh (next page). While it is -1, commonRequest does nothing.
	 */
	private int isUpOrDown = -1;
	/**
	 * Next page per tab, starting at 1; page1 to page3 pair with tabs 1 to 3 and page4 with tab 4.
	 * For example, two footer pulls on tab 2 send page 2 and then page 3, and a header pull resets
	 * it to 1.
	 */
	private int page1 = 1;
	private int page2 = 1;
	private int page3 = 1;
	private int page4 = 1;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.radioGroup1)
	private RadioGroup radioGroup1;
	@ViewInject(R.id.img)
	private ImageView img;
	@ViewInject(R.id.wyfeeList)
	private ListView wyFeeListView;
	/**
	 * Second adapter, set on the list view only while tab 4 is checked.
	 */
	private WYFeeInfoAdapter wyFeeInfoAdapter;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * These flags are static and shared by every instance; each new instance resets them to the
	 * first tab before its first load.
	 */
	private static boolean isTab1Selected = true;
	private static boolean isTab2Selected = false;
	private static boolean isTab3Selected = false;
	private static boolean isTab4Selected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wyfee_layout);
		ViewUtils.inject(this);
		// Preferences holder that supplies the house id (getCellCode) sent with every request.
		spData = new SharePreferenceUtil(this, "DATA_MYOWNER");
		lodingUtil = new LoadingWaitUtil(this);
		initView();
		// The first load uses the first tab's state and page 1.
		setJustOneTrue(1);
		sendRequestWYFee(Macro.WYFee_ONE, page1);
	}

	/**
	 * Sets up the title, the tab listener, both adapters and the pull listeners; the list view
	 * starts on the fee adapter because tab 1 is the first tab shown.
	 */
	private void initView() {
		title.setText("物业费");
		radioGroup1.setOnCheckedChangeListener(this);
		wyFeeAdapter = new WyFeeAdapter(this, tempList1);
		wyFeeInfoAdapter = new WYFeeInfoAdapter(this, tempList2);
		wyFeeListView.setAdapter(wyFeeAdapter);
		wyFeeListView.setOnItemClickListener(this);
		// Both pull directions only set isUpOrDown and defer to commonRequest, which picks the tab
		// from the static flags.
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				isUpOrDown = 1;
				commonRequest();
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				isUpOrDown = 0;
				commonRequest();
			}
		});
	}

	/**
	 * 设置中只有一个为true
	 */
	private void setJustOneTrue(int justOne) {
		// Every case writes all four flags, so exactly one is true after a value from 1 to 4; any
		// other value leaves them as they were.
		switch (justOne) {
		case 1:
			isTab1Selected = true;
			isTab2Selected = false;
			isTab3Selected = false;
			isTab4Selected = false;
			break;
		case 2:
			isTab1Selected = false;
			isTab2Selected = true;
			isTab3Selected = false;
			isTab4Selected = false;
			break;
		case 3:
			isTab1Selected = false;
			isTab2Selected = false;
			isTab3Selected = true;
			isTab4Selected = false;
			break;
		case 4:
			isTab1Selected = false;
			isTab2Selected = false;
			isTab3Selected = false;
			isTab4Selected = true;
			break;

		default:
			break;
		}
	}

	/**
	 * 哪个位置位true
	 */
	private int getJustOneTrue() {
		// Returns the number of the tab whose flag alone is set; if none or more than one flag is
		// true it returns -1, which matches no branch in commonRequest.
		if (isTab1Selected && !isTab2Selected && !isTab3Selected && !isTab4Selected) {
			return 1;
		} else if (!isTab1Selected && isTab2Selected && !isTab3Selected && !isTab4Selected) {
			return 2;
		} else if (!isTab1Selected && !isTab2Selected && isTab3Selected && !isTab4Selected) {
			return 3;
		} else if (!isTab1Selected && !isTab2Selected && !isTab3Selected && isTab4Selected) {
			return 4;
		} else {
			return -1;
		}
	}

	/**
	 * Handles a pull gesture. A footer pull (0) advances the current tab's page and fetches it,
	 * and the response is appended to the cache. A header pull (1) resets the page to 1 and
	 * empties the cache first, so the response rebuilds the tab. Tabs 1 to 3 map to WYFee_ONE,
	 * WYFee_TWO and WYFee_THREE; tab 4 uses the info endpoint.
	 */
	private void commonRequest() {
		if (isUpOrDown == 0) {
			if (getJustOneTrue() == 1) {
				page1++;
				sendRequestWYFee(Macro.WYFee_ONE, page1);
			} else if (getJustOneTrue() == 2) {
				page2++;
				sendRequestWYFee(Macro.WYFee_TWO, page2);
			} else if (getJustOneTrue() == 3) {
				page3++;
				sendRequestWYFee(Macro.WYFee_THREE, page3);
			} else if (getJustOneTrue() == 4) {
				page4++;
				sendRequestWYFeeInfo(page4);
			}

		} else if (isUpOrDown == 1) {
			if (getJustOneTrue() == 1) {
				page1 = 1;
				// The cache must be cleared before the request because the success handler
				// appends; otherwise page 1 would be added after the old rows.
				if (ListUtils.isNotEmpty(noList)) {
					noList.clear();
				}
				sendRequestWYFee(Macro.WYFee_ONE, page1);
			} else if (getJustOneTrue() == 2) {
				page2 = 1;
				if (ListUtils.isNotEmpty(ingList)) {
					ingList.clear();
				}
				sendRequestWYFee(Macro.WYFee_TWO, page2);
			} else if (getJustOneTrue() == 3) {
				page3 = 1;
				if (ListUtils.isNotEmpty(yiList)) {
					yiList.clear();
				}
				sendRequestWYFee(Macro.WYFee_THREE, page3);
			} else if (getJustOneTrue() == 4) {
				page4 = 1;
				if (ListUtils.isNotEmpty(infoList)) {
					infoList.clear();
				}
				sendRequestWYFeeInfo(page4);
			}
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Resetting to the fee adapter here means only the tab 4 case has to switch to the info
		// adapter.
		wyFeeListView.setAdapter(wyFeeAdapter);
		int count = group.getChildCount();
		// Every button is first repainted as unselected, then the checked one is highlighted; the
		// casts and the child indexes 0 to 3 assume the group holds only the four RadioButtons in
		// tab order.
		for (int i = 0; i < count; i++) {
			RadioButton rb = (RadioButton) group.getChildAt(i);
			rb.setTextColor(Color.rgb(32, 198, 108));
			rb.setBackgroundColor(Color.WHITE);
		}
		switch (checkedId) {
		case R.id.rb1:
			RadioButton rb1 = (RadioButton) group.getChildAt(0);
			rb1.setTextColor(Color.WHITE);
			rb1.setBackgroundColor(Color.rgb(32, 198, 108));
			// The flags are set before any request so that sendRequestWYFee sends this tab's
			// number as activityFlag.
			setJustOneTrue(1);
			if (ListUtils.isNotEmpty(tempList1)) {
				tempList1.clear();
			}
			// A tab with cached rows is shown without a network call; an empty cache starts a load
			// of the tab's current page, and when the network is unavailable no request is sent.
			if (ListUtils.isNotEmpty(noList)) {
				tempList1.addAll(noList);
				wyFeeAdapter.refreshAdapter(tempList1);
			} else {
				if (NetCheck.isNetworkAvailable(this)) {
					sendRequestWYFee(Macro.WYFee_ONE, page1);
				}

			}
			break;
		case R.id.rb2:
			RadioButton rb2 = (RadioButton) group.getChildAt(1);
			rb2.setTextColor(Color.WHITE);
			rb2.setBackgroundColor(Color.rgb(32, 198, 108));
			setJustOneTrue(2);
			if (ListUtils.isNotEmpty(tempList1)) {
				tempList1.clear();
			}
			if (ListUtils.isNotEmpty(ingList)) {
				tempList1.addAll(ingList);
				wyFeeAdapter.refreshAdapter(tempList1);
			} else {
				if (NetCheck.isNetworkAvailable(this)) {
					sendRequestWYFee(Macro.WYFee_TWO, page2);
				}

			}
			break;
		case R.id.rb3:
			RadioButton rb3 = (RadioButton) group.getChildAt(2);
			rb3.setTextColor(Color.WHITE);
			rb3.setBackgroundColor(Color.rgb(32, 198, 108));
			setJustOneTrue(3);
			if (ListUtils.isNotEmpty(tempList1)) {
				tempList1.clear();
			}
			if (ListUtils.isNotEmpty(yiList)) {
				tempList1.addAll(yiList);
				wyFeeAdapter.refreshAdapter(tempList1);
			} else {
				if (NetCheck.isNetworkAvailable(this)) {
					sendRequestWYFee(Macro.WYFee_THREE, page3);
				}

			}
			break;
		case R.id.rb4:
			// Tab 4 swaps in the info adapter and works with tempList2 and infoList instead of the
			// fee lists.
			wyFeeListView.setAdapter(wyFeeInfoAdapter);
			RadioButton rb4 = (RadioButton) group.getChildAt(3);
			rb4.setTextColor(Color.WHITE);
			rb4.setBackgroundColor(Color.rgb(32, 198, 108));
			setJustOneTrue(4);
			if (ListUtils.isNotEmpty(tempList2)) {
				tempList2.clear();
			}
			if (ListUtils.isNotEmpty(infoList)) {
				tempList2.addAll(infoList);
				wyFeeInfoAdapter.refreshAdapter(tempList2);
			} else {
				if (NetCheck.isNetworkAvailable(this)) {
					sendRequestWYFeeInfo(page4);
				}

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tab 4 rows open the info detail screen with the row's details string; other rows open
		// the fee detail screen with the row's costId. The position indexes the backing list of
		// the adapter that is currently set.
		if (getJustOneTrue() == 4) {
			Intent intent = new Intent(this, WYFeeInfoDetailActivity.class);
			intent.putExtra("infos", tempList2.get(position).getDetails());
			startActivity(intent);
		} else {
			Intent intent = new Intent(WYFeeActivity.this, WYFeeDetailActivity.class);
			intent.addFlags(getJustOneTrue());
			intent.putExtra("costId", tempList1.get(position).getCostId());
			startActivity(intent);
		}
	}

	/**
	 * Loads one page of fee records and merges them into the cache list chosen by state. The
	 * server sees houseId, costType, the current tab number as activityFlag, and pageNum as page.
	 */
	private void sendRequestWYFee(final String state, int pageNum) {
		RequestParam rq = new RequestParam();
		rq.put("houseId", String.valueOf(spData.getCellCode()));
		rq.put("costType", "1");
		// activityFlag is taken from the flags at call time, not from state, so the flags must
		// already match the tab being loaded.
		rq.put("activityFlag", String.valueOf(getJustOneTrue()));
		rq.put("page", pageNum + "");
		rq.put("maxResult", Macro.PAGESIZE);
		Log.i("tag", rq.getParamString());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl1("cost/costController/listfee.do"), rq, new AbStringHttpResponseListener() {
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();

			}

			public void onFinish() {
				super.onFinish();
				lodingUtil.cancelAlertDialog();
				// Ends both refresh animations, whichever gesture started the load.
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}

			public void onSuccess(int statusCode, String content) {
				// A successful reply hides the error image left by an earlier failure.
				img.setVisibility(View.GONE);
				try {
					Log.i("Get请求数据返回成功", content);
					// An empty body or a nonzero status leaves the caches and the list untouched;
					// only JSON parse errors are caught, and they are just printed.
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String message = jsonObj.optString("message");
						if (status == 0) {
							List<WYFeeEntity> tempList = new ArrayList<WYFeeEntity>();
							JSONArray jsonArr = jsonObj.optJSONArray("result");
							// A missing result array yields no rows. Missing fields become empty
							// strings through optString.
							for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
								WYFeeEntity entity = new WYFeeEntity();
								JSONObject jsonObject = jsonArr.optJSONObject(i);
								entity.setCostId(jsonObject.optString("costId"));
								entity.setOwnerName(jsonObject.optString("costUserName"));
								entity.setOwnerAddr(jsonObject.optString("hourseNum"));
								entity.setCost(jsonObject.optString("shouldAmount"));
								entity.setTime(jsonObject.optString("costTime"));
								tempList.add(entity);
							}
							// The state string, not the current tab, picks the cache: the new page
							// is appended to it and tempList1 is rebuilt from the whole cache. For
							// example, with 10 rows cached and a 10-row page 2 arriving, both
							// noList and tempList1 end up holding 20 rows.
							if (state.equals("1")) {
								noList.addAll(tempList);
								if (ListUtils.isNotEmpty(tempList1)) {
									tempList1.clear();
								}
								tempList1.addAll(noList);
							} else if (state.equals("2")) {
								ingList.addAll(tempList);
								if (ListUtils.isNotEmpty(tempList1)) {
									tempList1.clear();
								}
								tempList1.addAll(ingList);
							} else if (state.equals("3")) {
								yiList.addAll(tempList);
								if (ListUtils.isNotEmpty(tempList1)) {
									tempList1.clear();
								}
								tempList1.addAll(yiList);
							} else {
								ToastUtil.showShort(WYFeeActivity.this, message);
							}
							wyFeeAdapter.refreshAdapter(tempList1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failure shows the error image. When a network is still available, an image is
			// loaded into it and a fetch-failed toast appears; otherwise a toast asks the user to
			// check the connection.
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
				img.setVisibility(View.VISIBLE);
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
	 * Tab 4 uses its own endpoint and list type; pageNum is sent as page.
	 */
	private void sendRequestWYFeeInfo(int pageNum) {
		// Unlike the fee request, this one sends no costType or activityFlag, only the house id,
		// the page and the page size.
		RequestParam rq = new RequestParam();
		rq.put("houseId", String.valueOf(spData.getCellCode()));
		rq.put("page", pageNum + "");
		rq.put("maxResult", Macro.PAGESIZE);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl1("cost/costController/wuyeFee.do"), rq, new AbStringHttpResponseListener() {
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();

			}

			public void onFinish() {
				super.onFinish();
				lodingUtil.cancelAlertDialog();
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}

			public void onSuccess(int statusCode, String content) {
				img.setVisibility(View.GONE);
				try {
					Log.i("Get请求数据返回成功", content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						if (status == 0) {
							List<WYFeeInfoEntity> tempList = new ArrayList<WYFeeInfoEntity>();
							JSONArray jsonArr = jsonObj.optJSONArray("result");
							for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
								WYFeeInfoEntity entity = new WYFeeInfoEntity();
								JSONObject jsonObject = jsonArr.optJSONObject(i);
								entity.setCostDetailId(jsonObject.optString("costDetailId"));
								entity.setMonth(jsonObject.optString("costDetailTime"));
								entity.setAll_cost(jsonObject.optString("shouldAmount"));
								entity.setYi_user_num(jsonObject.optString("payNum"));
								entity.setNo_user_num(jsonObject.optString("unpayNum"));
								entity.setDetails(jsonObject.optString("details"));
								tempList.add(entity);
							}
							// Same append-then-copy pattern as the fee tabs, but always into
							// infoList and tempList2, with no state check.
							infoList.addAll(tempList);
							if (ListUtils.isNotEmpty(tempList2)) {
								tempList2.clear();
							}
							tempList2.addAll(infoList);
							wyFeeInfoAdapter.refreshAdapter(tempList2);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
				img.setVisibility(View.VISIBLE);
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
	 * Returns true only when a context is given, an active network exists and that network reports
	 * itself available; in every other case it returns false.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

}
