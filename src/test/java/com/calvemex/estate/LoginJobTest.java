/*
 * Covers the splash screen's choice between login and the main screen, and the outcomes of the
 * login form against the stub server. The splash tests advance the main looper by two seconds
 * before reading the next started activity, so the splash delay must fit within that. Login tests
 * go through AppRun.login, wait for the login screen to finish, then check where it led and what
 * it stored in the "DATA_MYOWNER" preferences.
 */
package com.calvemex.estate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calvemex.estate.activity.AlterActivity;
import com.calvemex.estate.activity.LoginActivity;
import com.calvemex.estate.activity.MainActivity;
import com.calvemex.estate.activity.WelcomActivity;
import com.calvemex.estate.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The splash screen and login. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
	}

	@Test
	public void splashOpensLoginWithoutSavedLogin() {
		// a device without Bluetooth
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		WelcomActivity w = AppRun.start(WelcomActivity.class, new Intent());
		// Two seconds of looper time let the splash's delayed step run; with no saved login state
		// it starts LoginActivity and finishes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(LoginActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertTrue(w.isFinishing());
	}

	@Test
	public void splashPassesComplaintToMainWithSavedLogin() {
		// Writing a true login state into the same preferences file the app reads makes the splash
		// skip login; the COMPLAINT extra must then be passed on to the MainActivity intent.
		new SharePreferenceUtil(AppRun.context(), "DATA_MYOWNER").setLoginState(true);
		WelcomActivity w = AppRun.start(WelcomActivity.class, new Intent().putExtra("COMPLAINT", true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(w).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("COMPLAINT", false));
	}

	@Test
	public void loginStoresProfileAndOpensMain() {
		LoginActivity a = AppRun.login("zhangsan", "123456");
		// The server's answer arrives after the click, so finishing is the sign that login
		// completed.
		AppRun.waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		SharePreferenceUtil sp = new SharePreferenceUtil(a, "DATA_MYOWNER");
		// The user id, the login flag and a non-empty access token all come from the login reply
		// and must be stored before the main screen opens.
		assertEquals("1001", sp.getUserId());
		assertTrue(sp.getLoginState());
		assertTrue(sp.getAccessToken().length() > 0);
	}

	@Test
	public void firstLoginOpensPasswordChange() {
		// This account is marked as a first login on the server, so it is sent to the password
		// change screen instead of the main screen.
		LoginActivity a = AppRun.login("lisi", "123456");
		AppRun.waitFor(a::isFinishing);
		assertEquals(AlterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreTold() {
		// Empty fields are refused at once with a toast and need no wait; the wrong password needs
		// a server round trip, so the test waits for its toast and then checks that the login
		// screen stays open.
		AppRun.login("", "123456");
		assertEquals("请输入登录帐号!", ShadowToast.getTextOfLatestToast());
		AppRun.login("zhangsan", "");
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		Activity a = AppRun.login("zhangsan", "654321");
		AppRun.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!a.isFinishing());
	}
}
