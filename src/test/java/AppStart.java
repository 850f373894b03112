/*
 * Launches the app under Robolectric the way a device launcher would and prints where it ends up.
 * It starts a fresh StubServer through AppRun and resolves the package's launcher Intent. It then
 * builds that activity and gives the main looper 3 seconds of simulated time. After that it keeps
 * building whatever activity the current one started last, idling 1 second after each, until none
 * is started. Finally it prints the screen text of the last activity and stops the server.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calvemex.estate.AppRun;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start: the stand-in server, then the app at its launcher; prints the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		// Runs this class as a JUnit test from a plain main and maps success to exit code 0 and
		// any failure to 1.
		System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		AppRun.startServer();
		Intent launch = AppRun.context().getPackageManager().getLaunchIntentForPackage(AppRun.context().getPackageName());
		// The launcher Intent names its activity only by class name, so the class is loaded by
		// name and narrowed to Activity before it is built.
		Activity a = AppRun.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Each pass follows the newest activity started by the current one, so a redirect chain
		// such as splash to login is walked to its end.
		for (Activity next = AppRun.follow(a); next != null; next = AppRun.follow(a)) {
			a = next;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// Screen text is the activity's simple class name followed by each visible non-empty text,
		// joined by " | ".
		System.out.println(AppRun.screen(a));
		AppRun.server.stop();
	}
}
