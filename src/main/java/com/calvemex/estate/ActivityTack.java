package com.calvemex.estate;

import android.app.Activity;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈：记录打开的界面，用于退出登录和退出程序
 */
public class ActivityTack {
	/**
	 * Created eagerly, so every caller shares one stack for the life of the process.
	 */
	private static ActivityTack tack = new ActivityTack();

	/**
	 * BaseActivity adds itself in onCreate and removes itself in onDestroy; other activities are
	 * not tracked here.
	 */
	public List<Activity> activityList = new ArrayList<Activity>();

	private ActivityTack() {
	}

	public static ActivityTack getInstanse() {
		return tack;
	}

	/**
	 * 关闭所有界面
	 */
	public void removeAllActivity() {
		// A copy is walked, because each activity removes itself from the list when it is
		// destroyed.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		// finish() only schedules destruction, so the list is cleared now; later onDestroy
		// removals find nothing.
		activityList.clear();
	}

	/**
	 * 退出程序
	 */
	public void exit() {
		removeAllActivity();
		// Activities are asked to finish, then the process is killed without waiting for them.
		Process.killProcess(Process.myPid());
	}
}
