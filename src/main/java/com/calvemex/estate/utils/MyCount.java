/*
 * Countdown that disables a TextView button, paints it gray and shows the remaining seconds on
 * each tick, then hands completion to a listener.
 */
package com.calvemex.estate.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.calvemex.estate.R;

public class MyCount extends CountDownTimer{
		private TextView button;
		private Context context;
		private IsFinishListener isFinishListener;
		private long millisUntilFinished1;
		/**
		 * Selects which of the two label texts onTick writes.
		 */
		private boolean isFromTask = false;
		public MyCount(long millisInFuture, long countDownInterval, TextView button, Context context, boolean isFromTask) {
			super(millisInFuture, countDownInterval);
			this.button = button;
			this.context =context;
			this.isFromTask = isFromTask;
		}
		@Override
		public void onFinish() {
			// setIsFinishListener must be called before the countdown ends, or this dereferences
			// null. Nothing in this class re-enables the button.
			isFinishListener.FinishChange();
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			this.millisUntilFinished1 = millisUntilFinished;
			button.setBackgroundColor(context.getResources().getColor(R.color.gray));
			button.setClickable(false);
			if(!isFromTask){
				// Integer division truncates, so 59500 ms remaining shows as 59.
				button.setText(millisUntilFinished / 1000 + "秒后重新获取");
			}else{
				button.setText("任务进行中，剩余"+millisUntilFinished / 1000 + "秒");
			}
			
		}
		public void setIsFinishListener(IsFinishListener isFinishListener){
			this.isFinishListener = isFinishListener;
		}
	public interface IsFinishListener{
		public void FinishChange();
	}
}
