/*
 * Covers the two-step password change: AlterActivity requests an SMS code and checks it, then
 * AlterTwoActivity sets the new password. Reached by a first login, the change ends on the main
 * screen; reached from settings, it only finishes. The stub server exposes the code it sent to a
 * number through sentCode, which the tests type in. Countdown behaviour is checked by advancing
 * the main looper's clock.
 */
package com.calvemex.estate;

import static com.calvemex.estate.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.calvemex.estate.activity.AlterActivity;
import com.calvemex.estate.activity.AlterTwoActivity;
import com.calvemex.estate.activity.LoginActivity;
import com.calvemex.estate.activity.MainActivity;
import com.calvemex.estate.activity.SettingActivity;
import com.calvemex.estate.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Password: the SMS code on AlterActivity, the new password on AlterTwoActivity. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobTest {

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
	}

	/**
	 * Waiting for the login screen to finish ensures its next started activity has been recorded
	 * before the caller reads or follows it.
	 */
	private LoginActivity login(String name, String psw) {
		LoginActivity a = AppRun.login(name, psw);
		AppRun.waitFor(a::isFinishing);
		return a;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The countdown suffix on the button appears only after the code request went out, so it
	 * serves as the sign that the countdown began.
	 */
	private static void requestCode(AlterActivity a) {
		a.findViewById(R.id.getCode).performClick();
		AppRun.waitFor(() -> text(a, R.id.getCode).endsWith("秒后重新获取"));
	}

	@Test
	public void firstLoginChangesPasswordBySmsCode() {
		AlterActivity a = (AlterActivity) AppRun.follow(login("lisi", "123456"));
		assertEquals("13800138002", text(a, R.id.alterMobile));
		requestCode(a);
		// The countdown starts at 60 and steps once a second: after 20 seconds of looper time it
		// reads 40, and the button stays unclickable meanwhile.
		assertEquals("60秒后重新获取", text(a, R.id.getCode));
		assertFalse(a.findViewById(R.id.getCode).isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals("40秒后重新获取", text(a, R.id.getCode));

		type(a, R.id.code, AppRun.server.sentCode("13800138002"));
		a.findViewById(R.id.alterBtn).performClick();
		AlterTwoActivity two = (AlterTwoActivity) AppRun.follow(a);
		type(two, R.id.alterNewPsw, "654321");
		type(two, R.id.alterSurePsw, "654321");
		two.findViewById(R.id.alterBt).performClick();
		AppRun.waitFor(two::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The change also stores a true login state, so the user goes on to the main screen as
		// logged in.
		assertTrue(new SharePreferenceUtil(two, "DATA_MYOWNER").getLoginState());

		// the server's employee now logs in with the new password, no longer a first login
		assertEquals(MainActivity.class.getName(), shadowOf(login("lisi", "654321")).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fromSettingsItJustCloses() {
		// Consuming the login's started intent keeps the later null check on AlterTwoActivity
		// meaningful.
		shadowOf(login("zhangsan", "123456")).getNextStartedActivity();
		SettingActivity s = AppRun.start(SettingActivity.class, new Intent());
		// From settings the new-password screen opens directly with no SMS step; on success it
		// finishes without starting anything, and the seven-character password works for the next
		// login.
		s.findViewById(R.id.rel_xgmm).performClick();
		AlterTwoActivity two = (AlterTwoActivity) AppRun.follow(s);
		type(two, R.id.alterNewPsw, "abcdefg");
		type(two, R.id.alterSurePsw, "abcdefg");
		two.findViewById(R.id.alterBt).performClick();
		AppRun.waitFor(two::isFinishing);
		assertNull(shadowOf(two).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), shadowOf(login("zhangsan", "abcdefg")).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void codeToastsAndCountdownEnd() {
		// A ten-digit number saved before the screen starts fails the format check on the code
		// button, so only the toast appears.
		new SharePreferenceUtil(AppRun.context(), "DATA_MYOWNER").setMobilePhone("1380013800");
		AlterActivity bad = AppRun.start(AlterActivity.class, new Intent());
		bad.findViewById(R.id.getCode).performClick();
		assertEquals("手机号格式不正确，请重新输入！", ShadowToast.getTextOfLatestToast());

		AlterActivity a = (AlterActivity) AppRun.follow(login("lisi", "123456"));
		// With no code typed, the check stops at the empty field before anything is compared.
		a.findViewById(R.id.alterBtn).performClick();
		assertEquals("验证码为空！", ShadowToast.getTextOfLatestToast());

		requestCode(a);
		String code = AppRun.server.sentCode("13800138002");
		// The typed code is always different from the sent one: "654321" when the sent code is
		// "123456", otherwise "123456".
		type(a, R.id.code, code.equals("123456") ? "654321" : "123456");
		a.findViewById(R.id.alterBtn).performClick();
		assertEquals("验证码错误,请重新获取！", ShadowToast.getTextOfLatestToast());

		// after 60 s the button is back and the code no longer holds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// After the full 60 seconds the button text resets and it is clickable again, and even the
		// code that was sent is now rejected with the same message and no next screen.
		assertEquals("获取验证码", text(a, R.id.getCode));
		assertTrue(a.findViewById(R.id.getCode).isClickable());
		type(a, R.id.code, code);
		a.findViewById(R.id.alterBtn).performClick();
		assertEquals("验证码错误,请重新获取！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void newPasswordToasts() {
		// The checks run in order: empty new password, length outside 6 to 12 (5 and 13 characters
		// fail, 12 passes), empty confirmation, then a mismatch, which clears the confirmation
		// field and keeps the screen open.
		AlterTwoActivity a = AppRun.start(AlterTwoActivity.class, new Intent());
		a.findViewById(R.id.alterBt).performClick();
		assertEquals("密码为空！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.alterNewPsw, "12345");
		a.findViewById(R.id.alterBt).performClick();
		assertEquals("密码请设置为6到12位!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.alterNewPsw, "1234567890123");
		a.findViewById(R.id.alterBt).performClick();
		assertEquals("密码请设置为6到12位!", ShadowToast.getTextOfLatestToast());
		type(a, R.id.alterNewPsw, "123456789012");
		a.findViewById(R.id.alterBt).performClick();
		assertEquals("确认密码为空！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.alterSurePsw, "123456789013");
		a.findViewById(R.id.alterBt).performClick();
		assertEquals("密码与确认密码不相同，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.alterSurePsw));
		assertFalse(a.isFinishing());
	}
}
