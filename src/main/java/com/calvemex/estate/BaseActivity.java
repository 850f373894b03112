/*
 * Base for screens that should close together: each instance joins the shared ActivityTack list in
 * onCreate and leaves it in onDestroy, and showToast shows a short toast.
 */
package com.calvemex.estate;

import android.app.Activity;
import android.os.Bundle;

import com.calvemex.estate.utils.ToastUtil;

/**
 * 所有界面的父类：创建时加入界面栈，销毁时移出
 */
public class BaseActivity extends Activity {
	protected ActivityTack tack = ActivityTack.getInstanse();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tack.activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tack.activityList.remove(this);
	}

	public void showToast(String msg) {
		ToastUtil.showShort(this, msg);
	}
}
