/*
 * Opens a bottom-anchored, full-width dialog from the actionsheet layout that offers one labelled
 * action and a cancel row. Both public methods share the same builder and differ only in the
 * label. A tap on the action row reports 0 and a tap on cancel reports -1, and each dismisses the
 * dialog first. Back presses and touches outside go to the separate cancel listener instead.
 */
package com.chat.ourtownchat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calvemex.estate.R;

/**
 * 从屏幕底部弹出的菜单：一个操作和一个取消。
 */
public class ActionSheet {

	/**
	 * Implemented by the caller to learn which row was tapped. It is not called when the dialog is
	 * cancelled by back or by an outside touch.
	 */
	public interface OnActionSheetSelected {
		/**
		 * @param whichButton 0 为操作，-1 为取消
		 */
		void onActionSheetClick(int whichButton);
	}

	public static Dialog showDismissGroupSheet(Context context, OnActionSheetSelected actionSheetSelected,
			OnCancelListener cancelListener) {
		// The label shown is the title text, which is the row whose tap reports 0.
		return showSheet(context, "解散群组", actionSheetSelected, cancelListener);
	}

	public static Dialog showExitGroupSheet(Context context, OnActionSheetSelected actionSheetSelected,
			OnCancelListener cancelListener) {
		return showSheet(context, "退出群组", actionSheetSelected, cancelListener);
	}

	private static Dialog showSheet(Context context, String action, final OnActionSheetSelected actionSheetSelected,
			OnCancelListener cancelListener) {
		// Each call builds a new dialog, and the returned reference is the only handle for closing
		// it from outside.
		final Dialog dlg = new Dialog(context);
		// The window feature must be requested before setContentView, or Android throws.
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.actionsheet);
		TextView title = (TextView) dlg.findViewById(R.id.title);
		title.setText(action);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() does not fire the OnCancelListener, so a button tap reaches only
				// actionSheetSelected.
				dlg.dismiss();
				actionSheetSelected.onActionSheetClick(0);
			}
		});
		dlg.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				actionSheetSelected.onActionSheetClick(-1);
			}
		});
		// This listener runs only on a real cancel, which means the back key or the outside touch
		// enabled on the next line.
		dlg.setOnCancelListener(cancelListener);
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		// Gravity and a MATCH_PARENT width make the sheet span the bottom edge. They are set
		// before show() so the first frame already uses them.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dlg.show();
		return dlg;
	}
}
