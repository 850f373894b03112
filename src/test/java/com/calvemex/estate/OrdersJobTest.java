/*
 * Drives service orders from the type summary through the staff list to one staff member's orders,
 * changing order status against the stub server. cleanerOrders walks the first type and first
 * staff row; status picks an entry in the title's popup spinner and waits for the row count it
 * expects; tapStatus clicks the state view of a freshly built row; confirm presses the right
 * button of the latest dialog. The server keeps its state across the steps of a test, so each step
 * in ordersMoveOnAndCancel relies on the moves made before it.
 */
package com.calvemex.estate;

import static com.calvemex.estate.AppRun.count;
import static com.calvemex.estate.AppRun.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvemex.estate.activity.FinishOrderDetailActivity;
import com.calvemex.estate.activity.HandleOrderDetailActivity;
import com.calvemex.estate.activity.MyOrderActivity;
import com.calvemex.estate.activity.MyOrderMainActivity;
import com.calvemex.estate.activity.MyOrderUserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders and the sample order. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobTest {

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		AppRun.loginAs("zhangsan");
	}


	/** The orders screen of 刘阿姨 (保洁), reached from the order types as a user would. */
	private MyOrderActivity cleanerOrders() {
		// Each level loads after its screen starts, so every step waits for its expected count,
		// two types, two staff and ten orders, before clicking row 0.
		MyOrderMainActivity m = AppRun.start(MyOrderMainActivity.class, new Intent());
		ListView types = m.findViewById(R.id.all_list);
		AppRun.waitFor(() -> count(types) == 2);
		types.performItemClick(null, 0, 0);
		MyOrderUserActivity u = (MyOrderUserActivity) AppRun.follow(m);
		ListView staff = u.findViewById(R.id.all_list);
		AppRun.waitFor(() -> count(staff) == 2);
		staff.performItemClick(null, 0, 0);
		MyOrderActivity o = (MyOrderActivity) AppRun.follow(u);
		ListView orders = o.findViewById(R.id.all_list);
		AppRun.waitFor(() -> count(orders) == 10);
		return o;
	}

	/** Picks a status in the title's spinner popup and waits for the list it asks for. */
	private static void status(MyOrderActivity o, int position, int rows) {
		// Popup positions map to statuses in spinner order; the tests use 1 for 未分派, 2 for 分派中, 3
		// for 已分派 and 6 for 已取消. Waiting for the given row count also shows the list was fetched
		// again for that status.
		o.findViewById(R.id.trigonLinear).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		ListView lv = (ListView) pw.getContentView().findViewById(R.id.spListview);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		ListView orders = o.findViewById(R.id.all_list);
		AppRun.waitFor(() -> count(orders) == rows);
	}

	/** Taps the status view of row i, as the adapter binds it. */
	private static void tapStatus(ListView l, int i) {
		// With no convertView the adapter builds a new row bound to the current data for position
		// i, so the click runs the listener it attaches for that order.
		View row = l.getAdapter().getView(i, null, l);
		row.findViewById(R.id.state).performClick();
	}

	private static void confirm() {
		// Asserting the dialog is showing first makes a missing confirmation fail here instead of
		// clicking a stale, closed dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.rightBtn).performClick();
	}

	@Test
	public void ordersMoveOnAndCancel() {
		MyOrderMainActivity m = AppRun.start(MyOrderMainActivity.class, new Intent());
		ListView types = m.findViewById(R.id.all_list);
		AppRun.waitFor(() -> count(types) == 2);
		assertEquals("保洁 | 全部：16 | 未分派：3 | 分派中：3 | 已分派：2 | 已完成：5", row(types, 0));
		assertEquals("维修 | 全部：9 | 未分派：2 | 分派中：1 | 已分派：2 | 已完成：3", row(types, 1));
		types.performItemClick(null, 0, 0);
		MyOrderUserActivity u = (MyOrderUserActivity) AppRun.follow(m);
		ListView staff = u.findViewById(R.id.all_list);
		AppRun.waitFor(() -> count(staff) == 2);
		assertTrue(AppRun.screen(u).contains("保洁服务人员"));
		assertEquals("刘阿姨 | 价格：￥40元/小时 | 全部：12 | 未分派：2 | 分派中：2 | 已分派：2 | 已完成：4", row(staff, 0));
		assertEquals("赵阿姨 | 价格：￥35元/小时 | 全部：4 | 未分派：1 | 分派中：1 | 已分派：0 | 已完成：1", row(staff, 1));
		staff.performItemClick(null, 0, 0);
		MyOrderActivity o = (MyOrderActivity) AppRun.follow(u);
		ListView orders = o.findViewById(R.id.all_list);
		AppRun.waitFor(() -> count(orders) == 10);
		String screen = AppRun.screen(o);
		assertTrue(screen, screen.contains("全部订单 | 服务类型：保洁 | 服务人员：刘阿姨"));
		assertTrue(row(orders, 0), row(orders, 0).startsWith("订单号：R001 | 预约人：吴磊 | 地址：1期1栋1单元2层201室 | 预约时间：2025-03-28 10:11:00"));

		// 未分派 moves on to 分派中 after a confirmation, and the list is asked again
		status(o, 1, 2);
		assertEquals("未分派", AppRun.text(o, R.id.title));
		tapStatus(orders, 0);
		assertEquals("确定将订单状态切换为分派中吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		confirm();
		AppRun.waitFor(() -> count(orders) == 1);
		assertTrue(row(orders, 0), row(orders, 0).startsWith("订单号：R007"));

		// 分派中 moves on to 已分派
		status(o, 2, 3);
		assertTrue(row(orders, 0), row(orders, 0).startsWith("订单号：R001"));
		tapStatus(orders, 0);
		assertEquals("确定将订单状态切换为已分派吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		confirm();
		AppRun.waitFor(() -> count(orders) == 2);

		// a row opens its details; the phone dials the number alone; cancelling returns RESULT_OK
		status(o, 3, 3);
		assertTrue(row(orders, 0), row(orders, 0).startsWith("订单号：R001") && row(orders, 0).trim().endsWith("已分派"));
		orders.performItemClick(null, 0, 0);
		// The intent is peeked before following so the detail's result can be handed back to the
		// list with that same request through receiveResult, as Robolectric does not pass results
		// between activities by itself.
		Intent open = shadowOf(o).peekNextStartedActivityForResult().intent;
		FinishOrderDetailActivity d = (FinishOrderDetailActivity) AppRun.follow(o);
		AppRun.waitFor(() -> ((TextView) d.findViewById(R.id.state)).getText().length() > 0);
		screen = AppRun.screen(d);
		assertTrue(screen, screen.contains("订单详情 | 订单状态：已分派 | 服务类型：保洁 | 费用：￥70.00 | 服务人员：刘阿姨 | 服务人员电话：13700000001"
				+ " | 预约时间：2025-03-28 10:11:00 | 预约开始时间：2025-03-29 10:00:00 | 预约结束时间：2025-03-29 12:00:00"
				+ " | 1期1栋1单元2层201室 | 吴磊 | 移动电话：13910000006 | 预约留言：窗户玻璃需要擦洗 | 取消预约"));
		// The phone view on the detail dials the booker's mobile number alone, without the label
		// text, and uses ACTION_DIAL.
		d.findViewById(R.id.waiter_phone).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13910000006", dial.getDataString());
		d.findViewById(R.id.cancelPre).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.message)).setText("业主临时出差");
		confirm();
		AppRun.waitFor(d::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		// Once RESULT_OK is delivered the list reloads 已分派 and drops the cancelled order, leaving
		// two.
		shadowOf(o).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		AppRun.waitFor(() -> count(orders) == 2);
		assertTrue(row(orders, 0), row(orders, 0).startsWith("订单号：R003"));

		// the server holds the cancel and its reason
		status(o, 6, 3);
		assertTrue(row(orders, 0), row(orders, 0).startsWith("订单号：R001"));
		orders.performItemClick(null, 0, 0);
		FinishOrderDetailActivity c = (FinishOrderDetailActivity) AppRun.follow(o);
		AppRun.waitFor(() -> ((TextView) c.findViewById(R.id.state)).getText().length() > 0);
		assertEquals("订单状态：已取消", AppRun.text(c, R.id.state));
		// For a cancelled order the state reads 已取消 and the view with id layout is hidden.
		assertEquals(View.GONE, c.findViewById(R.id.layout).getVisibility());
	}

	@Test
	public void onlyWaitingOrdersMoveAndARefusedMoveIsTold() {
		MyOrderActivity o = cleanerOrders();
		ListView orders = o.findViewById(R.id.all_list);
		// rows 2 to 5 are 已分派, 已完成, 已评价, 已取消: tapping their status asks nothing
		Dialog before = ShadowDialog.getLatestDialog();
		for (int i = 2; i < 6; i++) {
			tapStatus(orders, i);
		}
		assertTrue(ShadowDialog.getLatestDialog() == before);
		// cancelling the confirmation leaves the order as it is
		tapStatus(orders, 0);
		// The left button closes the confirmation; the row later still reads 未分派, showing nothing
		// was sent.
		ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		// another screen moves R001 first: this one still shows it 未分派, and the server refuses
		MyOrderActivity other = cleanerOrders();
		tapStatus(other.findViewById(R.id.all_list), 0);
		confirm();
		ListView otherOrders = other.findViewById(R.id.all_list);
		AppRun.waitFor(() -> row(otherOrders, 0).trim().endsWith("分派中"));
		assertTrue(row(orders, 0), row(orders, 0).trim().endsWith("未分派"));
		tapStatus(orders, 0);
		confirm();
		AppRun.waitFor(() -> "订单当前为分派中，不能切换为分派中".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(row(orders, 0), row(orders, 0).trim().endsWith("未分派"));
	}

	@Test
	public void sampleOrderShowsAndClosesOnBack() {
		// The sample order opens from an empty intent and shows fixed content; the refuse and
		// service buttons leave it open, and only the back button finishes it.
		HandleOrderDetailActivity h = AppRun.start(HandleOrderDetailActivity.class, new Intent());
		String screen = AppRun.screen(h);
		assertTrue(screen, screen.contains("订单详情 | 服务类型：室内保洁 | 维修费用：18m² | 预约时间：2014-05-05 12:00"
				+ " | 预约地点：示例市示例区示例路1号 | 张三 | 13800000000 | 你好你好"));
		h.findViewById(R.id.refuse_btn).performClick();
		h.findViewById(R.id.service_btn).performClick();
		assertTrue(!h.isFinishing());
		h.findViewById(R.id.back_btn).performClick();
		assertTrue(h.isFinishing());
	}
}
