package com.calvemex.estate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calvemex.estate.activity.LoginActivity;
import com.calvemex.estate.activity.MainActivity;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.utils.SharePreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Runs the app as its host would: the stand-in server on a free port, the server-address
 * setting pointed at it, activities built from the Intents the app fires.
 */
public class AppRun {

	public static StubServer server;

	/** A fresh server (fresh data) for each run, and the app's address setting pointed at it. */
	public static void startServer() throws Exception {
		// The previous server is stopped so each run starts from fresh data and its port is
		// released.
		if (server != null) {
			server.stop();
		}
		// Port 0 lets the OS pick a free port; getPort returns the one chosen.
		server = StubServer.start(0);
		String ip = "localhost:" + server.getPort();
		// Both the stored setting and DConfig.IP are set, so code reading either one reaches this
		// server.
		new SharePreferenceUtil(context(), "DATA_MYOWNER").setIp(ip);
		DConfig.setIP(ip);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds (server answers arrive on it). */
	public static void waitFor(BooleanSupplier condition) {
		// 15 s deadline. Each loop idles the main looper first, so posted callbacks have run
		// before the condition is checked.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// The short sleep gives background network threads time to deliver work instead of
				// spinning.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() drives the activity through create, start, resume and visible.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Builds the activity that the given one started last, as the host would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		// Checks the activity first, then the application for starts made through other contexts.
		// Each call consumes the Intent, so repeated calls step forward.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (next == null) {
			return null;
		}
		try {
			// The Intent must name an explicit component; otherwise getComponent() is null.
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return start(c, next);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Types the account and password on LoginActivity and taps its login button. */
	public static LoginActivity login(String name, String psw) {
		LoginActivity a = start(LoginActivity.class, new Intent());
		((EditText) a.findViewById(R.id.loginName)).setText(name);
		((EditText) a.findViewById(R.id.loginPsw)).setText(psw);
		a.findViewById(R.id.loginBtn).performClick();
		return a;
	}

	/** Logs in as a seeded employee and waits until LoginActivity has moved on. */
	public static LoginActivity loginAs(String name) {
		// All seeded accounts share this password.
		LoginActivity a = login(name, "123456");
		// LoginActivity finishes only after a successful login.
		waitFor(a::isFinishing);
		return a;
	}

	/** Logs in as zhangsan and builds the MainActivity that the login opens. */
	public static MainActivity loginToMain() {
		return (MainActivity) follow(loginAs("zhangsan"));
	}

	/** The Intent of the current tab (Robolectric's TabHost keeps it; the host starts it). */
	public static Intent currentTab(TabHost tabs) {
		// The spec must be extracted to its shadow to reach the stored Intent.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
		return spec.getContentAsIntent();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows of the list, 0 before it has an adapter. */
	public static int count(ListView l) {
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	/** A finger put down on the view at the first height, moved through the others and lifted at the last. */
	public static void drag(View v, int... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// The first point is DOWN, the last is UP and the rest are MOVE, 10 ms apart at x =
			// 50. For example, drag(v, 400, 200, 100) sends DOWN 400, MOVE 200, UP 100. A single
			// value sends only DOWN.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 50, ys[i], 0));
		}
	}

	/** The text of the visible views of list row i, joined by " | ". */
	public static String row(AdapterView<?> l, int i) {
		StringBuilder sb = new StringBuilder();
		texts(l.getAdapter().getView(i, null, l), sb);
		// Drops the leading " | ". This throws if the row has no visible text.
		return sb.substring(3);
	}

	/** The screen: activity class and the text of its visible views. */
	public static String screen(Activity a) {
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName());
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// Views that are invisible or gone are skipped along with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty EditText contributes its hint; other empty TextViews contribute nothing.
			CharSequence s = t.getText().length() > 0 || !(v instanceof EditText) ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				sb.append(" | ").append(s);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}
}
