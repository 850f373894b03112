/*
 * Wraps a ListView in a focusable popup sized to its content. setAdapter must be called before any
 * row is clicked, because onItemClick reads the adapter to mark the picked position. The listener
 * given through setItemListener is optional.
 */
package com.calvemex.estate.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calvemex.estate.R;

/**
 * 下拉选择弹出框：点击某项后关闭，并把位置回调给IOnItemSelectListener
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private SpinerAdapter mAdapter;
	private SpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Being focusable lets the popup take key focus, so the back key closes it.
		setFocusable(true);
		// A background is needed for a touch outside the window to close it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		mListView = (ListView) view.findViewById(R.id.spListview);
		mListView.setOnItemClickListener(this);
	}

	public void setAdapter(SpinerAdapter adapter) {
		mAdapter = adapter;
		mListView.setAdapter(mAdapter);
	}

	public void setItemListener(SpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
		// The popup is dismissed first. The same item list is then passed back with the new index,
		// so only the mark moves, and the caller is told last.
		dismiss();
		// The picked row becomes the marked one the next time the list opens.
		mAdapter.refreshData(mAdapter.mObjects, pos);
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}
}
