/*
 * Shows one order type per row in R.layout.myorder_main_item: the type name and five labelled
 * counts read from the same entity (all, unassigned, assigning, assigned and finished). Each row
 * caches its six text views in a ViewHolder stored as the row's tag, so a recycled row is rebound
 * only by setting text. refreshAdapter replaces the list and redraws.
 */
package com.calvemex.estate.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.estate.R;
import com.calvemex.estate.entity.OrderInfoEntity;

import java.util.List;

/**
 * 订单类型列表：类型名和各状态的订单数
 */
public class MyOrderMainAdapter extends BaseAdapter {
	private Context context;
	private List<OrderInfoEntity> list;

	class ViewHolder {
		TextView servType;
		TextView all;
		TextView noNum;
		TextView inNum;
		TextView yiNum;
		TextView yiEnd;
	}

	public MyOrderMainAdapter(Context context, List<OrderInfoEntity> list) {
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
	 * Swaps in a new list reference and triggers a rebind of the visible rows. A null list shows
	 * as empty, since getCount returns zero for it.
	 */
	public synchronized void refreshAdapter(List<OrderInfoEntity> list1) {
		this.list = list1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myorder_main_item, null);
			holder = new ViewHolder();
			holder.servType = (TextView) convertView.findViewById(R.id.servType);
			holder.all = (TextView) convertView.findViewById(R.id.all);
			holder.noNum = (TextView) convertView.findViewById(R.id.no_num);
			holder.inNum = (TextView) convertView.findViewById(R.id.in_num);
			holder.yiNum = (TextView) convertView.findViewById(R.id.yi_num);
			holder.yiEnd = (TextView) convertView.findViewById(R.id.yi_end);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each count is concatenated after its label, so an all-count of 3 is shown as 全部：3.
		OrderInfoEntity entity = list.get(position);
		holder.servType.setText(entity.getOrderItem());
		holder.all.setText("全部：" + entity.getAllNum());
		holder.noNum.setText("未分派：" + entity.getNoOrderNum());
		holder.inNum.setText("分派中：" + entity.getInnum());
		holder.yiNum.setText("已分派：" + entity.getYinum());
		holder.yiEnd.setText("已完成：" + entity.getFinishnum());
		return convertView;
	}
}
