/*
 * Binds a list of message entries to rows of R.layout.message_item, each row showing a name and a
 * description. The constructor keeps the passed list by reference, and getView reads it on every
 * bind. Each row caches its text views in a ViewHolder stored as the row's tag, so findViewById
 * runs only when a row is first inflated.
 */
package com.calvemex.estate.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.estate.R;
import com.calvemex.estate.entity.MessageInfoEntity;

import java.util.List;

/**
 * 消息页的入口列表：名称和说明
 */
public class MyMessageAdapter extends BaseAdapter {
	private Context context;
	private List<MessageInfoEntity> list;

	class ViewHolder {
		TextView msgName;
		TextView msgInfo;
	}

	public MyMessageAdapter(Context context, List<MessageInfoEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view never asks getView for an item.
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_item, null);
			holder = new ViewHolder();
			holder.msgName = (TextView) convertView.findViewById(R.id.msg_name);
			holder.msgInfo = (TextView) convertView.findViewById(R.id.msg_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.msgName.setText(list.get(position).getMsgName());
		holder.msgInfo.setText(list.get(position).getMsgInfo());
		return convertView;
	}
}
