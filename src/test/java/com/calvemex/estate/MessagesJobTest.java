/*
 * Exercises the messages tab, the complaints list with pull-to-refresh paging, the complaint
 * detail with its pictures and voice playback, and the birthday care list. setUp starts the stub
 * server and logs in, then consumes the intent the login started so later checks of started
 * activities see only the test's own. Robolectric's ShadowMediaPlayer hooks record every player
 * the app creates, which lets a test count playbacks and read their data sources. The paging test
 * relies on scrollTo to put the list at the right end before each drag.
 */
package com.calvemex.estate;

import static com.calvemex.estate.AppRun.drag;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbFileUtil;
import com.calvemex.estate.activity.ComplaintDetailActivity;
import com.calvemex.estate.activity.ComplaintsActivity;
import com.calvemex.estate.activity.ConcernActivity;
import com.calvemex.estate.activity.DetailActivity;
import com.calvemex.estate.activity.MessageActivity;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.entity.ComplaintsInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The messages tab, complaints and care. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		// Consuming this intent here keeps getNextStartedActivity in the tests from returning the
		// login's own start.
		shadowOf(AppRun.loginAs("zhangsan")).getNextStartedActivity();
	}

	/** Scrolls the list to the row, as a user would before pulling at that end. */
	private static void scrollTo(ListView l, int row) {
		// setSelection does not lay out the list at once; the wait holds until the row lies
		// between the first and last visible positions, which the pull gesture needs to see the
		// list at that end.
		l.setSelection(row);
		AppRun.waitFor(() -> l.getFirstVisiblePosition() <= row && row <= l.getLastVisiblePosition());
	}

	/**
	 * Returns only after the first page of complaints has reached the list.
	 */
	private ComplaintsActivity complaints() {
		ComplaintsActivity a = AppRun.start(ComplaintsActivity.class, new Intent());
		ListView l = a.findViewById(R.id.all_list);
		AppRun.waitFor(() -> l.getCount() > 0);
		return a;
	}

	@Test
	public void messagesTabOpensComplaintsAndCare() {
		MessageActivity m = AppRun.start(MessageActivity.class, new Intent());
		assertTrue(AppRun.screen(m).startsWith("MessageActivity | 消息 | 业主投诉 | "));
		assertTrue(AppRun.screen(m).contains(" | 爱心关怀 | "));
		ListView l = m.findViewById(R.id.message_list);
		shadowOf(l).performItemClick(0);
		assertEquals(ComplaintsActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		shadowOf(l).performItemClick(1);
		assertEquals(ConcernActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void complaintDetailShowsPicturesAndPlaysVoiceOnce() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The create listener collects the shadow of each MediaPlayer in creation order, so
		// players.size() counts playbacks. The provider gives every source a 3000 ms duration and
		// no preparation delay, so any path can be prepared and started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ComplaintsActivity a = complaints();
		assertTrue(AppRun.screen(a).startsWith("ComplaintsActivity | 业主投诉 | 王芳 | 楼道灯坏了好几天没人修 | 1期1栋1单元1层101室 | 2025-03-28 09:00:00 | 赵敏"));
		shadowOf((ListView) a.findViewById(R.id.all_list)).performItemClick(0);
		ComplaintDetailActivity d = (ComplaintDetailActivity) AppRun.follow(a);
		assertEquals("ComplaintDetailActivity | 投诉详情 | 王芳 | 1期1栋1单元1层101室 | 2025-03-28 09:00:00 | 楼道灯坏了好几天没人修", AppRun.screen(d));
		ImageView head = d.findViewById(R.id.userHead);
		AppRun.waitFor(() -> head.getDrawable() != null);

		GridView grid = d.findViewById(R.id.complaint_pic);
		assertEquals(2, grid.getCount());
		// Tapping the second picture opens the viewer at that index, shown as "2/2"; moving the
		// pager to page 0 changes the counter to "1/2", so the counter follows the page.
		shadowOf(grid).performItemClick(1);
		DetailActivity pics = (DetailActivity) AppRun.follow(d);
		assertEquals("DetailActivity | 2/2", AppRun.screen(pics));
		((ViewPager) pics.findViewById(R.id.product_detail_viewPager)).setCurrentItem(0);
		assertEquals("DetailActivity | 1/2", AppRun.screen(pics));

		assertEquals(View.VISIBLE, d.findViewById(R.id.play_btn).getVisibility());
		d.findViewById(R.id.play_btn).performClick();
		AppRun.waitFor(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		// The expected file path is rebuilt the way the download names it: AbFileUtil's download
		// directory plus the cache name derived from the voice URL plus ".amr". The player must be
		// fed that local file, and its bytes must equal the stub server's uploaded file.
		String url = DConfig.F_PHOTO_URL + "/complaint/voice1.amr";
		File file = new File(AbFileUtil.getFileDownFullDir(), AbFileUtil.getCacheFileNameFromUrl(url) + ".amr");
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()), players.get(0).getDataSource());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/upload/complaint/voice1.amr").toPath()), Files.readAllBytes(file.toPath()));

		// the second play needs no server: the kept file is played
		AppRun.server.stop();
		// With the server stopped, a second click still creates and starts a new player at once on
		// the same local path, which proves the cached file is reused.
		d.findViewById(R.id.play_btn).performClick();
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()), players.get(1).getDataSource());
	}

	@Test
	public void pullUpAppendsNextPagePullDownReloadsFirst() {
		ComplaintsActivity a = complaints();
		ListView l = a.findViewById(R.id.all_list);
		View pull = a.findViewById(R.id.mPullRefreshView);
		// The first page holds ten complaints; the drag started with row 9 in view appends page 2,
		// bringing the count to 13, and the drag started at row 0 replaces the list with page 1
		// again.
		assertEquals(10, l.getCount());
		scrollTo(l, 9);
		drag(pull, 300, 250, 100, 100);
		AppRun.waitFor(() -> l.getCount() == 13);
		assertEquals("宠物狗在草坪随地大小便", ((ComplaintsInfoEntity) l.getItemAtPosition(10)).getComplainantInfo());
		assertEquals("公告栏信息太久没有更新", ((ComplaintsInfoEntity) l.getItemAtPosition(12)).getComplainantInfo());

		scrollTo(l, 0);
		drag(pull, 100, 150, 300, 300);
		AppRun.waitFor(() -> l.getCount() == 10);
		assertEquals("楼道灯坏了好几天没人修", ((ComplaintsInfoEntity) l.getItemAtPosition(0)).getComplainantInfo());

		// after the reload the next pull up asks for page 2 again
		scrollTo(l, 9);
		// The reload resets paging, so this pull up asks for page 2 again and the count returns to
		// exactly 13 rather than growing further.
		drag(pull, 300, 250, 100, 100);
		AppRun.waitFor(() -> l.getCount() == 13);
	}

	@Test
	public void careListsBirthdaysOfThisMonth() {
		ConcernActivity c = AppRun.start(ConcernActivity.class, new Intent());
		ListView l = c.findViewById(R.id.con_list);
		AppRun.waitFor(() -> l.getCount() > 0);
		// For April the pattern is "-04-", which each birthday must contain; the expected count of
		// two rests on the stub server's data for the current month.
		String month = String.format("-%02d-", LocalDate.now().getMonthValue());
		assertEquals(2, l.getCount());
		for (int i = 0; i < l.getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			String birthday = ((TextView) row.findViewById(R.id.time)).getText().toString();
			assertTrue(birthday, birthday.startsWith("生日：") && birthday.contains(month));
			// The address must read "1期", then single digits for building, unit and floor, then a
			// room number of one or more digits.
			assertTrue(((TextView) row.findViewById(R.id.address)).getText().toString().matches("1期\\d栋\\d单元\\d层\\d+室"));
		}
	}
}
