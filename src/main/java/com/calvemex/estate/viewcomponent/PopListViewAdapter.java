/*
 * Shows a list of plain strings, one per row of R.layout.wyfee_pop_list_item. It keeps no
 * ViewHolder of its own and leaves the cached lookup of the row's text view to AbViewHolder.get.
 */
package com.calvemex.estate.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.estate.R;

import java.util.List;

/**
 * 物业费筛选弹出框的文字列表
 */
public class PopListViewAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public PopListViewAdapter(Context context, List<String> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wyfee_pop_list_item, null);
		}
		// The text is set on every call, so a recycled row always shows the string at its current
		// position.
		TextView text = AbViewHolder.get(convertView, R.id.text);
		text.setText(list.get(position));
		return convertView;
	}
}
