/*
 * Renders each drop-down item as a single text row, coloured to mark the selected index held by
 * the base class.
 */
package com.calvemex.estate.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvemex.estate.R;

/**
 * 订单状态下拉列表，每项一行文字，当前选中项为绿色
 */
public class SpinerAdapter2 extends SpinerAdapter {

	public SpinerAdapter2(Context context) {
		super(context);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.spiner_text_item, null);
		}
		TextView spinerText = (TextView) convertView.findViewById(R.id.spinerText);
		spinerText.setText(mObjects.get(pos));
		// The colour is set in both branches on every bind, so a recycled row that was green turns
		// black again once it no longer shows the selected item.
		spinerText.setTextColor(pos == mSelectItem ? Color.rgb(32, 198, 108) : Color.BLACK);
		return convertView;
	}
}
