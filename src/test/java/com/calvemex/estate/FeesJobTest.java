package com.calvemex.estate;

import static com.calvemex.estate.AppRun.count;
import static com.calvemex.estate.AppRun.drag;
import static com.calvemex.estate.AppRun.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvemex.estate.activity.WYFeeActivity;
import com.calvemex.estate.activity.WYFeeDetailActivity;
import com.calvemex.estate.activity.WYFeeInfoDetailActivity;
import com.calvemex.estate.activity.WYFeeNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fees tab and the fee tabs. */
@RunWith(RobolectricTestRunner.class)
public class FeesJobTest {

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		AppRun.loginAs("zhangsan");
	}


	/** Picks a row of the popup list just opened. */
	private static void pick(int position) {
		// getLatestPopupWindow returns the last popup ever shown, so the isShowing check catches a
		// click that opened none while an older one lingers.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		ListView lv = (ListView) pw.getContentView().findViewById(R.id.lv_pop);
		// A real row view is passed because the item listener may read the clicked view; the
		// position doubles as the id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	@Test
	public void feesTabFiltersAndOpensDetail() {
		WYFeeNewActivity a = AppRun.start(WYFeeNewActivity.class, new Intent());
		ListView l = a.findViewById(R.id.wyfeeList);
		// cost types, then buildings, then the fees of the first of each, shown for 未缴费
		AppRun.waitFor(() -> count(l) == 6);
		String screen = AppRun.screen(a);
		assertTrue(screen, screen.contains("物业费 | 1栋 | 未缴费"));
		assertTrue(row(l, 0), row(l, 0).contains("业主：王芳 | 住址：1栋1单元1层101号 | 缴费日期：无 | ￥179.00 | 未缴费"));
		// the detail's title tells unpaid (flag 1) from paid
		l.performItemClick(null, 0, 0);
		assertEquals("未缴费明细", AppRun.text(AppRun.follow(a), R.id.title));

		// a state is filtered from the rows already held, without asking again
		a.findViewById(R.id.wyfee_state_rlt).performClick();
		pick(2);
		// The count stays 6 with this data, so only row 0 changing to a paid fee shows the filter
		// took effect.
		assertEquals(6, count(l));
		assertTrue(row(l, 0), row(l, 0).contains("业主：周婷 | 住址：1栋1单元2层201号 | 缴费日期：2025-04-07 | ￥179.00 | 已缴费"));

		// a building asks again
		a.findViewById(R.id.wyfee_floor_rlt).performClick();
		pick(1);
		// Waits on row content, not the count: both buildings give 6 rows, so a count wait would
		// pass before the reply lands.
		AppRun.waitFor(() -> row(l, 0).contains("业主：沈红"));
		assertEquals(6, count(l));
		assertEquals("2栋", AppRun.text(a, R.id.wyfee_floor_tv));

		// so does a cost type
		a.findViewById(R.id.title).performClick();
		pick(2);
		// The water fees of building 2 are 2 rows; the title switches to the picked cost type.
		AppRun.waitFor(() -> count(l) == 2);
		assertEquals("水费", AppRun.text(a, R.id.title));
		assertTrue(row(l, 1), row(l, 1).contains("业主：吕梅 | 住址：2栋2单元1层101号 | 缴费日期：2025-03-15 | ￥50.60 | 已缴费"));

		l.performItemClick(null, 0, 0);
		Activity d = AppRun.follow(a);
		assertTrue(d instanceof WYFeeDetailActivity);
		// The detail fills in after its own request, so the owner name is the sign it has loaded.
		AppRun.waitFor(() -> ((TextView) d.findViewById(R.id.owner_name)).getText().length() > 0);
		screen = AppRun.screen(d);
		assertTrue(screen, screen.contains("已缴费 | 业主 | 沈红 | 电话 | 13910000013 | 地址 | 1期2栋1单元1层101室 | 金额 | ￥42.60 | 日期 | 2025-03-11 10:24:00"));
		d.findViewById(R.id.owner_tel).performClick();
		// This screen places the call with ACTION_CALL, unlike the ACTION_DIAL used on the owner
		// and order screens.
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13910000013", call.getDataString());
	}

	@Test
	public void feeTabsPageAndOpenMonthlyBreakdown() {
		WYFeeActivity a = AppRun.start(WYFeeActivity.class, new Intent());
		ListView l = a.findViewById(R.id.wyfeeList);
		View pull = a.findViewById(R.id.mPullRefreshView);
		// tab 1: the unpaid property fees of the whole house, ten a page
		AppRun.waitFor(() -> count(l) == 10);
		String first = row(l, 0);
		assertTrue(first, first.contains("业主：王芳 | 住址：1-1-101 | 缴费日期：无 | ￥179.00"));
		// The list must sit at its last row before a pull up loads more; idling lets the scroll
		// settle.
		l.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		// Dragging upward pulls up and appends page 2: 10 + 2 = 12 rows.
		drag(pull, 300, 250, 100, 100);
		AppRun.waitFor(() -> count(l) == 12);
		assertTrue(row(l, 11), row(l, 11).contains("业主：许娜 | 住址：2-1-202"));
		l.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		// Dragging downward from the top reloads page 1 alone, back to 10 rows.
		drag(pull, 100, 150, 300, 300);
		AppRun.waitFor(() -> count(l) == 10);

		// tabs 2 and 3: the fees paid by Alipay and the paid ones
		a.findViewById(R.id.rb2).performClick();
		// Each tab also has 10 rows, so the first address is what proves the new tab's rows
		// arrived.
		AppRun.waitFor(() -> count(l) == 10 && row(l, 0).contains("住址：1-1-202"));
		a.findViewById(R.id.rb3).performClick();
		AppRun.waitFor(() -> count(l) == 10 && row(l, 0).contains("住址：1-1-201"));
		l.performItemClick(null, 0, 0);
		Activity d = AppRun.follow(a);
		AppRun.waitFor(() -> ((TextView) d.findViewById(R.id.owner_name)).getText().length() > 0);
		String screen = AppRun.screen(d);
		assertTrue(screen, screen.contains("已缴费 | 业主 | 周婷 | 电话 | 13910000005"));

		// tab 4: monthly summaries, newest first; a summary opens its breakdown
		a.findViewById(R.id.rb4).performClick();
		AppRun.waitFor(() -> count(l) == 4);
		// Row 0 is the newest month, so 2025-03 is row 1.
		assertTrue(row(l, 1), row(l, 1).contains("2025-03 | 已缴费用户：9 | 未缴费用户：3 | ￥2375.60"));
		l.performItemClick(null, 1, 1);
		Activity info = AppRun.follow(a);
		assertTrue(info instanceof WYFeeInfoDetailActivity);
		screen = AppRun.screen(info);
		// The parts add up: ￥1698.40 paid + ￥677.20 unpaid = ￥2375.60 due.
		assertTrue(screen, screen.contains("物业费明细 | 应缴合计：￥2375.60 | 已缴合计：￥1698.40"));
		assertEquals("未缴合计：￥677.20", AppRun.text(info, R.id.protect_cost));

		// a new screen opens on tab 1 again
		WYFeeActivity b = AppRun.start(WYFeeActivity.class, new Intent());
		ListView l2 = b.findViewById(R.id.wyfeeList);
		AppRun.waitFor(() -> count(l2) == 10);
		// A second screen shows the same first row, so tab 1 does not depend on what the first
		// screen last showed.
		assertEquals(first, row(l2, 0));

		// back on tab 1 its rows are shown again
		a.findViewById(R.id.rb1).performClick();
		// Checked without waiting, so tab 1's rows must be there as soon as it is clicked.
		assertEquals(10, count(l));
		assertTrue(row(l, 0), row(l, 0).contains("住址：1-1-101"));
	}
}
