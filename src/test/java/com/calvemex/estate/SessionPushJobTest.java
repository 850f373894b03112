/*
 * Robolectric tests for the end of a session and for push notifications. While a user is logged
 * in, a request refused for a bad token must finish every screen in ActivityTack's list, clear the
 * login state, stop push and open LoginActivity. While logged out, the same refusal only shows the
 * toast. The application's onCreate restarts push, and HomeActivity tags the phone. An opened
 * notification leads to ComplaintsActivity, directly when screens are open, or through
 * WelcomActivity with a COMPLAINT flag when none are.
 */
package com.calvemex.estate;

import static com.calvemex.estate.AppRun.currentTab;
import static com.calvemex.estate.AppRun.loginToMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.calvemex.estate.activity.ComplaintsActivity;
import com.calvemex.estate.activity.HomeActivity;
import com.calvemex.estate.activity.LoginActivity;
import com.calvemex.estate.activity.MainActivity;
import com.calvemex.estate.activity.WelcomActivity;
import com.calvemex.estate.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** Session end and push. */
@RunWith(RobolectricTestRunner.class)
public class SessionPushJobTest {

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		// a fresh process: no screens left from an earlier test
		ActivityTack.getInstanse().activityList.clear();
	}

	private static String nextStarted() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Reads the application-wide record of started activities, so a start from a receiver
		// counts too. It returns null when nothing was started, which lets a test assert that no
		// screen opened.
		return next == null ? null : next.getComponent().getClassName();
	}

	private static Intent opened() {
		// Builds the broadcast the tests send for a tapped notification: the JPush opened action,
		// the app package as category and an alert text.
		return new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.calvemex.estate")
				.putExtra(JPushInterface.EXTRA_ALERT, "业主投诉：楼道灯坏了");
	}

	@Test
	public void deniedRequestLogsOutAndOpensLogin() {
		loginToMain();
		HomeActivity home = AppRun.start(HomeActivity.class, new Intent());
		SharePreferenceUtil sp = new SharePreferenceUtil(home, "DATA_MYOWNER");
		// The running StubServer knows no such token and answers any token request with 401.
		sp.setAccessToken("wrong");
		ComplaintsActivity complaints = AppRun.start(ComplaintsActivity.class, new Intent());
		AppRun.waitFor(complaints::isFinishing);
		assertTrue(home.isFinishing());
		// An empty list shows that every tracked screen was closed, not only the one whose request
		// was refused.
		assertTrue(ActivityTack.getInstanse().activityList.isEmpty());
		assertFalse(sp.getLoginState());
		assertTrue(JPushInterface.stopped);
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted());
	}

	@Test
	public void denialWhileLoggedOutChangesNothing() {
		SharePreferenceUtil sp = new SharePreferenceUtil(AppRun.context(), "DATA_MYOWNER");
		// Only a bad token is stored, without a login, so the refusal arrives while the user is
		// logged out.
		sp.setAccessToken("wrong");
		ComplaintsActivity complaints = AppRun.start(ComplaintsActivity.class, new Intent());
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > 0);
		// After the first toast, idling gives any further reaction time to run, so the count and
		// the checks below would catch a second toast or a started screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(complaints.isFinishing());
		assertFalse(JPushInterface.stopped);
		assertNull(nextStarted());
	}

	@Test
	public void appStartsPushAndHomeTagsThePhone() {
		// the host creates the application once per run: here again, after a stop
		JPushInterface.stopped = true;
		((BaseApplication) AppRun.context()).onCreate();
		assertFalse(JPushInterface.stopped);
		// tags is cleared so the assertion below can only pass if HomeActivity sets it again.
		JPushInterface.tags = null;

		loginToMain();
		AppRun.start(HomeActivity.class, new Intent());
		// The single tag is the logged-in user's phone.
		assertEquals(Collections.singleton("13800138001"), JPushInterface.tags);
	}

	@Test
	public void openedNotificationWithAppRunningOpensComplaints() {
		loginToMain();
		AppRun.start(HomeActivity.class, new Intent());
		AppRun.context().sendBroadcast(opened());
		shadowOf(Looper.getMainLooper()).idle();
		// With HomeActivity running, the broadcast starts ComplaintsActivity right away.
		assertEquals(ComplaintsActivity.class.getName(), nextStarted());
	}

	@Test
	public void openedNotificationWithAppNotRunningGoesThroughSplash() {
		// a saved login, and the app ended since
		AppRun.loginAs("zhangsan");
		// Clearing the screen list and the earlier starts makes the app look ended, and leaves
		// only what the broadcast starts to be read.
		ActivityTack.getInstanse().activityList.clear();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		AppRun.context().sendBroadcast(opened());
		shadowOf(Looper.getMainLooper()).idle();
		Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WelcomActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(splash.getBooleanExtra("COMPLAINT", false));
		WelcomActivity w = AppRun.start(WelcomActivity.class, splash);
		// Two seconds of main-looper time let the splash's posted work run, after which it has
		// started MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity m = (MainActivity) AppRun.follow(w);
		// HomeActivity is started with the intent of MainActivity's current tab, and it must go on
		// to start ComplaintsActivity.
		HomeActivity h = AppRun.start(HomeActivity.class, currentTab(m.getTabHost()));
		assertEquals(ComplaintsActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
	}
}
