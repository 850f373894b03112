/*
 * Robolectric tests for changing the server address from the login screen. Six taps on the login
 * title bring up a confirm dialog, and confirming it opens IPChangeActivity, where an address is
 * either typed or picked from a popup list. Each test checks that the chosen address is saved in
 * the DATA_MYOWNER preferences. The first test also logs in against a second StubServer, which
 * shows that later requests use the new address.
 */
package com.calvemex.estate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.calvemex.estate.activity.IPChangeActivity;
import com.calvemex.estate.activity.LoginActivity;
import com.calvemex.estate.activity.MainActivity;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.utils.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/** The server address. */
@RunWith(RobolectricTestRunner.class)
public class ServerAddressJobTest {

	private StubServer other;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
	}

	@After
	public void tearDown() {
		// JUnit makes a new instance for each test, and only the first test sets other, so the
		// null check lets tearDown pass after the other test.
		if (other != null) {
			other.stop();
		}
	}

	/** Taps the login title six times, confirms, and opens the screen it starts. */
	private IPChangeActivity openIpChange(LoginActivity login) {
		for (int i = 0; i < 6; i++) {
			login.findViewById(R.id.title).performClick();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("将跳转到服务器选择修改界面，是否跳转?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the positive button before the next
		// screen is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return (IPChangeActivity) AppRun.follow(login);
	}

	@Test
	public void typedAddressIsSavedAndUsedByLogin() throws Exception {
		// A second server on a free port is started and the default one is stopped, so the login
		// can only succeed if it goes to the typed address.
		other = StubServer.start(0);
		AppRun.server.stop();
		LoginActivity login = AppRun.start(LoginActivity.class, new Intent());
		IPChangeActivity a = openIpChange(login);
		String ip = "localhost:" + other.getPort();
		((EditText) a.findViewById(R.id.ipchange_input)).setText(ip);
		a.findViewById(R.id.ipchange_ok).performClick();
		assertTrue(a.isFinishing());
		assertEquals(ip, new SharePreferenceUtil(a, "DATA_MYOWNER").getIp());

		((EditText) login.findViewById(R.id.loginName)).setText("zhangsan");
		((EditText) login.findViewById(R.id.loginPsw)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		// The login runs off the main thread, so the test waits for the login screen to finish
		// before it reads which activity was started.
		AppRun.waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickFromListFillsAndSavesIt() {
		LoginActivity login = AppRun.start(LoginActivity.class, new Intent());
		IPChangeActivity a = openIpChange(login);
		a.findViewById(R.id.ipchange_title).performClick();
		ListView lv = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop);
		assertEquals(4, lv.getCount());
		shadowOf(lv).performItemClick(2);
		EditText input = a.findViewById(R.id.ipchange_input);
		assertEquals("192.168.22.220:8080", input.getText().toString());
		a.findViewById(R.id.ipchange_ok).performClick();
		assertEquals("192.168.22.220:8080", new SharePreferenceUtil(a, "DATA_MYOWNER").getIp());
		assertEquals("https://192.168.22.220:8080/shopmycellapp/x", DConfig.getUrl("x"));
	}
}
