/*
 * Binds the home page's OwerInfoEntity rows to grid cells through a ViewHolder kept in each cell's
 * tag. Each cell shows the room text, a certification label looked up by the entity's status
 * value, and the months owed.
 */
package com.calvemex.estate.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.estate.R;
import com.calvemex.estate.app.Macro;
import com.calvemex.estate.entity.OwerInfoEntity;

import java.util.List;

/**
 * 首页房间格子：房号、是否认证、欠费月数
 */
public class MyGridAdapter extends BaseAdapter {
	private Context context;
	private List<OwerInfoEntity> list;

	class ViewHolder {
		TextView houseNumber;
		TextView isAuthor;
		TextView yue;
	}

	public MyGridAdapter(Context context, List<OwerInfoEntity> list) {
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

	/**
	 * Replaces the list reference and redraws; the caller's list is used as is, not copied.
	 */
	public synchronized void refreshAdapter(List<OwerInfoEntity> list1) {
		this.list = list1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_grid_item, null);
			holder = new ViewHolder();
			holder.houseNumber = (TextView) convertView
					.findViewById(R.id.houseNumber);
			holder.isAuthor = (TextView) convertView.findViewById(R.id.isAuthor);
			holder.yue = (TextView) convertView.findViewById(R.id.yue);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OwerInfoEntity entity = list.get(position);
		holder.houseNumber.setText(entity.getHouseRoom());
		// The key is String.valueOf of the status, so an int 1 looks up "1". If the lookup gives
		// null, the label reads 认证：null.
		holder.isAuthor.setText("认证："
				+ Macro.certifyMap.get(String.valueOf(entity.getIsAuthenticate())));
		// The value is printed as given, so a yue of "3" shows as 欠费：3个月.
		holder.yue.setText("欠费：" + entity.getYue() + "个月");
		return convertView;
	}
}
