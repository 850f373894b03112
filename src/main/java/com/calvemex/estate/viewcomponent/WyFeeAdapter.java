/*
 * Binds WYFeeEntity fee records to list rows that show a row number, owner name and address, cost,
 * payment date and a payment status label. Rows reuse a ViewHolder stored as the view's tag, and
 * refreshAdapter swaps in the whole list and redraws. The status text is looked up in
 * Macro.isPayFee using the record's activity flag.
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
import com.calvemex.estate.entity.WYFeeEntity;
import com.calvemex.estate.utils.StringUtils;

import java.util.List;

public class WyFeeAdapter extends BaseAdapter {
	private Context context;
	private List<WYFeeEntity> list;

	public WyFeeAdapter(Context context, List<WYFeeEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows rather than throwing.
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
	 * The list is swapped in a single assignment, and getCount and getView read the new list on
	 * the next redraw.
	 */
	public synchronized void refreshAdapter(List<WYFeeEntity> list1) {
		this.list = list1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wyfee_item, null);
			holder.num = (TextView) AbViewHolder.get(convertView, R.id.num);
			holder.ownerName = (TextView) convertView
					.findViewById(R.id.owner_name);
			holder.ownerAddr = (TextView) convertView
					.findViewById(R.id.owner_addr);
			holder.wyFee = (TextView) convertView.findViewById(R.id.wyfee);
			holder.time = (TextView) AbViewHolder.get(convertView, R.id.time);
			holder.status = (TextView) convertView
					.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row number background alternates between even and odd positions, while the displayed
		// number is always position + 1.
		if (position % 2 != 1) {
			holder.num.setBackgroundResource(R.drawable.order_ji);
			holder.num.setText(String.valueOf(position + 1));
		} else {
			holder.num.setBackgroundResource(R.drawable.order_ou);
			holder.num.setText(String.valueOf(position + 1));
		}
		WYFeeEntity entity = list.get(position);
		holder.ownerName.setText("业主：" + entity.getOwnerName());
		holder.ownerAddr.setText("住址：" + entity.getOwnerAddr());
		// The literal text "null" marks a missing cost and is replaced by a placeholder. An actual
		// null returned by getCost would throw on equals.
		if (entity.getCost().equals("null")) {
			holder.wyFee.setText("无");
		} else {
			holder.wyFee.setText("￥" + entity.getCost());
		}
		// The date gets the same treatment: the string "null" shows the placeholder date label.
		if (entity.getTime().equals("null")) {
			holder.time.setText("缴费日期：无");
		} else {
			holder.time.setText("缴费日期：" + entity.getTime());
		}
		// When the flag is empty the status text is cleared, so a recycled row does not keep the
		// previous row's status.
		if (!StringUtils.isEmpty(entity.getActivityFlag())) {
			holder.status.setText(Macro.isPayFee.get(entity.getActivityFlag()));
		} else {
			holder.status.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		TextView num;
		TextView ownerName;
		TextView ownerAddr;
		TextView wyFee;
		TextView time;
		TextView status;
	}
}
