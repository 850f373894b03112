/*
 * Holds the string items and the selected index shared by drop-down adapters, and leaves getView
 * to subclasses. refreshData swaps both and triggers a rebind.
 */
package com.calvemex.estate.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择列表的数据，子类给出每项的样式
 */
public abstract class SpinerAdapter extends BaseAdapter {

	/**
	 * 选中某项时回调，pos为所在位置
	 */
	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	protected Context mContext;
	/**
	 * Starts as an empty list, so getCount returns zero before refreshData is first called.
	 */
	protected List<String> mObjects = new ArrayList<String>();
	/** 当前选中项，不在列表范围内时不标出 */
	protected int mSelectItem = 0;

	public SpinerAdapter(Context context) {
		this.mContext = context;
	}

	public void refreshData(List<String> objects, int selIndex) {
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
}
