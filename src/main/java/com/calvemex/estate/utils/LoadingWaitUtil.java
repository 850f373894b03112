/*
 * Wraps a modal loading dialog whose content view is inflated once in the constructor and reused
 * every time it is shown. Callers show it, optionally replacing its label with a single message,
 * and later cancel it. The back key can close it, but taps outside cannot.
 */
package com.calvemex.estate.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvemex.estate.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingWaitUtil {
	private Context context;
	private Dialog dialog;
	private View myView;
	private TextView lodingTxt;

	public LoadingWaitUtil(Context context) {
		this.context = context;
		myView = LayoutInflater.from(context).inflate(R.layout.loading, null);
		lodingTxt = (TextView) myView.findViewById(R.id.lodingTxt);
		initView();
	}

	private void initView() {
		dialog = new Dialog(context, R.style.dialog1);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(myView, params);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
	}

	/**
	 * The label changes only when exactly one string is passed; zero or several strings leave the
	 * previous text in place.
	 */
	public void showAlertDialog(String... text) {
		if (text.length == 1) {
			lodingTxt.setText(text[0]);
		}
		dialog.show();
	}

	public void cancelAlertDialog() {
		if(dialog != null){
			dialog.dismiss();
		}else{
			Log.e("tag", "dialog==null");
			Timer ti = new Timer();
			ti.schedule(new RemindTask(), 1000);
		}
	}
	
	class RemindTask extends TimerTask{
		public void run(){
			Log.e("tag", "dismiss()");
			dialog.dismiss();
		}
	}
	
}
