/*
 * Drives the main tab host, the home room grid and the owner detail screen against the stub server
 * that setUp starts before each test. Tests that need the home screen go through home(), which
 * logs in to the main screen, starts HomeActivity from the intent of the tab host's current tab
 * and holds until the room grid has rows. Screens are checked as their visible texts joined by " |
 * ", so a change in label order or wording breaks these assertions. The last test covers the
 * double back press that finishes the screen, empties the activity stack and kills the process.
 */
package com.calvemex.estate;

import static com.calvemex.estate.AppRun.currentTab;
import static com.calvemex.estate.AppRun.loginToMain;
import static com.calvemex.estate.AppRun.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.calvemex.estate.activity.HomeActivity;
import com.calvemex.estate.activity.MainActivity;
import com.calvemex.estate.activity.MessageActivity;
import com.calvemex.estate.activity.MyOrderMainActivity;
import com.calvemex.estate.activity.SettingActivity;
import com.calvemex.estate.activity.WYFeeNewActivity;
import com.calvemex.estate.activity.YeZhuDetailActivity;
import com.calvemex.estate.entity.OwerInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The main tabs and the owners. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

	/**
	 * Only the server is started here; each test logs in through loginToMain, either inside home()
	 * or directly.
	 */
	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
	}

	/**
	 * HomeActivity is started on its own from the current tab's intent rather than reached inside
	 * the tab host, so the test can find its views directly; rooms arrive after the start, so the
	 * method returns only once the grid reports at least one.
	 */
	private HomeActivity home() {
		HomeActivity h = AppRun.start(HomeActivity.class, currentTab(loginToMain().getTabHost()));
		GridView g = h.findViewById(R.id.gridView);
		AppRun.waitFor(() -> g.getCount() > 0);
		return h;
	}

	@Test
	public void radioButtonsSwitchTabs() {
		MainActivity m = loginToMain();
		TabHost tabs = m.getTabHost();
		assertEquals(HomeActivity.class.getName(), currentTab(tabs).getComponent().getClassName());
		// Buttons and expected screens are paired by index. The home button comes last, so the
		// loop also proves that switching away from the first tab and back to it works.
		int[] buttons = { R.id.view2, R.id.view3, R.id.view4, R.id.view5, R.id.view1 };
		Class<?>[] screens = { MessageActivity.class, WYFeeNewActivity.class, MyOrderMainActivity.class, SettingActivity.class, HomeActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			m.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), currentTab(tabs).getComponent().getClassName());
		}
	}

	@Test
	public void homeListsRoomsAndOpensOwnerDetail() {
		HomeActivity h = home();
		GridView g = h.findViewById(R.id.gridView);
		assertEquals(13, g.getCount());
		assertTrue(AppRun.screen(h).startsWith("HomeActivity | 我的业主 | 1-1-101 | 认证：是 | 欠费：1个月 | 1-1-102 | 认证：是 | 欠费：1个月 | 1-1-201 | 认证：否 | 欠费：1个月"));
		// The start-up report counts as done only when a log line under the tag "tag" carries the
		// JSON message field shown, meaning the server's reply was received and logged.
		AppRun.waitFor(() -> ShadowLog.getLogsForTag("tag").stream().anyMatch(l -> l.msg.contains("\"message\":\"启动已记录\"")));

		shadowOf(g).performItemClick(0);
		YeZhuDetailActivity d = (YeZhuDetailActivity) AppRun.follow(h);
		ListView fees = d.findViewById(R.id.fee_list);
		// A set fee adapter marks the end of the detail load; the contact list is read only after
		// it.
		AppRun.waitFor(() -> fees.getAdapter() != null);
		assertTrue(AppRun.screen(d).startsWith("YeZhuDetailActivity | 业主详情 | 幸福家园 | 1期1栋1单元1层101室 | 王芳 | 13910000001"));
		ListView owners = d.findViewById(R.id.contact_list);
		assertEquals(3, owners.getCount());
		assertEquals("李强 | 13910000002", row(owners, 1));
		assertEquals("无姓名 | 13720000001", row(owners, 2));
		// The row view is built fresh from the adapter with no convertView, so its phone icon
		// carries the listener bound for row 2; a row without a name still dials its number, and
		// with ACTION_DIAL rather than ACTION_CALL.
		owners.getAdapter().getView(2, null, owners).findViewById(R.id.phone_icon).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13720000001", dial.getDataString());

		assertEquals(8, fees.getCount());
		// The first fee row leads with the house area and shows no paid amount, while the last row
		// starts directly with the fee type, so rows do not all share one layout.
		assertEquals("房屋面积：89.50平方米 | 物业费 | 未交费 | 时间:2025-04-01~2025-04-30 | 应缴费:￥179.00 | 实缴费: 无", row(fees, 0));
		assertTrue(row(fees, 3), row(fees, 3).contains("| 微信已缴费 |"));
		assertEquals("物业费 | 支付宝已缴费 | 时间:2025-01-01~2025-01-31 | 应缴费:￥179.00 | 实缴费:￥179.00", row(fees, fees.getCount() - 1));
	}

	@Test
	public void ownerAddressLeavesOutMissingParts() {
		HomeActivity h = home();
		GridView g = h.findViewById(R.id.gridView);
		int last = g.getCount() - 1;
		// The last grid item is the room whose house room text has only two parts, the unit being
		// absent.
		assertEquals("1-103", ((OwerInfoEntity) g.getItemAtPosition(last)).getHouseRoom());
		shadowOf(g).performItemClick(last);
		YeZhuDetailActivity d = (YeZhuDetailActivity) AppRun.follow(h);
		ListView fees = d.findViewById(R.id.fee_list);
		AppRun.waitFor(() -> fees.getAdapter() != null);
		// the room has no unit: the address skips it
		assertEquals("YeZhuDetailActivity | 业主详情 | 幸福家园 | 1期1栋1层103室", AppRun.screen(d));
		// A room without contacts or fees still gets both adapters set, each with zero rows.
		assertEquals(0, ((ListView) d.findViewById(R.id.contact_list)).getCount());
		assertEquals(0, fees.getCount());
	}

	@Test
	public void backTwiceLeavesTheApp() {
		HomeActivity h = home();
		// The same ACTION_DOWN event is dispatched twice with no time passing; the first press
		// only shows a toast and keeps the screen, the second finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		h.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(h.isFinishing());
		h.dispatchKeyEvent(back);
		assertTrue(h.isFinishing());
		assertTrue(ActivityTack.getInstanse().activityList.isEmpty());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
