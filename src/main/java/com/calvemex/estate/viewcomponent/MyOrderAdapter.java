/*
 * Shows one order per row in R.layout.myorder_item: labelled order number, booker, address,
 * booked, start and end times, plus a status text. The adapter itself is the click listener of
 * every row's status view, and it forwards each click to the TextViewCallBack given through
 * setCallBack. refreshAdapter swaps the whole list and redraws the visible rows.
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
 * 订单列表。点击订单状态时回调TextViewCallBack，状态控件的tag是所在行的位置（Integer）
 */
public class MyOrderAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<OrderInfoEntity> list;
	/**
	 * Stays null until setCallBack is called, and onClick drops status clicks until then.
	 */
	private TextViewCallBack callBack;

	/**
	 * 订单状态点击回调
	 */
	public interface TextViewCallBack {
		void click(View v);
	}

	class ViewHolder {
		TextView serviceId;
		TextView servType;
		TextView orderAddr;
		TextView orderTime;
		TextView startTime;
		TextView endTime;
		TextView state;
	}

	public MyOrderAdapter(Context context, List<OrderInfoEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public void setCallBack(TextViewCallBack callBack) {
		this.callBack = callBack;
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
	 * Replaces the list reference without copying it and asks the list view to rebind. Passing
	 * null empties the list, because getCount treats null as zero rows.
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
					R.layout.myorder_item, null);
			holder = new ViewHolder();
			holder.serviceId = (TextView) convertView.findViewById(R.id.serviceId);
			holder.servType = (TextView) convertView.findViewById(R.id.servType);
			holder.orderAddr = (TextView) convertView.findViewById(R.id.order_addr);
			holder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
			holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
			holder.endTime = (TextView) convertView.findViewById(R.id.end_time);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			// The listener is attached once, when the row is inflated. Recycled rows keep it, so
			// binding never adds it again.
			holder.state.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderInfoEntity entity = list.get(position);
		holder.serviceId.setText("订单号：" + entity.getOrderId());
		holder.servType.setText("预约人：" + entity.getOrderItem());
		holder.orderAddr.setText("地址：" + entity.getOrderAddr());
		holder.orderTime.setText("预约时间：" + entity.getOrderTime());
		holder.startTime.setText("开始时间：" + entity.getStartTime());
		holder.endTime.setText("结束时间：" + entity.getEndTime());
		holder.state.setText(entity.getOrderStatus());
		// The row position is set on every bind, so a recycled row reports its current position.
		holder.state.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (callBack != null) {
			callBack.click(v);
		}
	}
}
