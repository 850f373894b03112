/*
 * Binds one owner's fee records to rows showing a fee name, billing period, due and paid amounts,
 * and a payment status label. Only the row at position 0 also shows a header with the house area,
 * taken from that record's cost id, plus a divider line; all other rows hide both. The status text
 * is chosen from activity flag values 1 to 4. Rows reuse a ViewHolder stored in the view tag, and
 * refreshAdapter swaps in the list and redraws.
 */
package com.calvemex.estate.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.estate.R;
import com.calvemex.estate.entity.WYFeeEntity;

import java.util.List;

public class YeZhuDetailFeeListAdapter extends BaseAdapter{
	private Context context;
	private List<WYFeeEntity> list;
	class ViewHolder {
		TextView houseMJ;
		ImageView imageLine;
		TextView houseWYFName;
		TextView time;
		TextView flag;
		TextView should;
		TextView accept;
	}
	public YeZhuDetailFeeListAdapter(Context context,List<WYFeeEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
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

	public synchronized void refreshAdapter(List<WYFeeEntity> list1) {
		// Swaps the list reference; the header row is then whatever record sits first in the new
		// list.
		this.list = list1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(
					context).inflate(
					R.layout.layout_item_for_yezhudetail_feelist, null);
			holder.houseMJ = (TextView) convertView.findViewById(R.id.houseMJ);
			holder.imageLine = (ImageView) convertView
					.findViewById(R.id.image_line_gray);
			holder.houseWYFName = (TextView) convertView
					.findViewById(R.id.housewyf_name);
			holder.time = (TextView) convertView.findViewById(R.id.housewyf_time);
			holder.flag = (TextView) convertView
					.findViewById(R.id.housewyf_flag);
			holder.should = (TextView) convertView
					.findViewById(R.id.housewyf_shouldcost);
			holder.accept = (TextView) convertView
					.findViewById(R.id.housewyf_acceptcost);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The entity's strings are compared with equals, so a null actual amount or activity flag
		// throws while binding.
		WYFeeEntity entity=list.get(position);
		if (position == 0) {
			holder.houseMJ.setVisibility(View.VISIBLE);
			holder.imageLine.setVisibility(View.VISIBLE);
			// The area figure comes from getCostId: a cost id of "89" shows as an area of 89
			// square metres.
			holder.houseMJ.setText("房屋面积："+entity.getCostId()+"平方米");
			// The name line is filled from getOwnerName.
			holder.houseWYFName.setText(entity.getOwnerName());
			// The literal text "null" stands for a missing paid amount and is replaced by a
			// placeholder.
			if (entity.getActualAmount().equals("null")) {
				holder.accept.setText("实缴费: 无");
			} else {
				holder.accept.setText("实缴费:￥"+entity.getActualAmount());
			}
			holder.should.setText("应缴费:￥"+entity.getShouldAmount());
			holder.time.setText("时间:"+entity.getStartTime()+"~"+entity.getEndTime());
			// A flag outside 1 to 4 leaves the label untouched, so a recycled row keeps the
			// previous row's status text.
			if (entity.getActivityFlag().equals("1")) {
				holder.flag.setText("未交费");
			} else if (entity.getActivityFlag().equals("2")) {
				holder.flag.setText("支付宝已缴费");
			} else if (entity.getActivityFlag().equals("3")) {
				holder.flag.setText("已完成");
			} else if (entity.getActivityFlag().equals("4")) {
				holder.flag.setText("微信已缴费");
			}
		} else {
			// a recycled first row would otherwise keep showing the area header
			holder.houseMJ.setVisibility(View.GONE);
			holder.imageLine.setVisibility(View.GONE);
			// Binds the same fields as the first row, without the header.
			holder.houseWYFName.setText(entity.getOwnerName());
			if (entity.getActualAmount().equals("null")) {
				holder.accept.setText("实缴费: 无");
			} else {
				holder.accept.setText("实缴费:￥"+entity.getActualAmount());
			}
			holder.should.setText("应缴费:￥"+entity.getShouldAmount());
			holder.time.setText("时间:"+entity.getStartTime()+"~"+entity.getEndTime());
			// Uses the same flag mapping as the first row, so any change to these labels must be
			// made in both branches.
			if (entity.getActivityFlag().equals("1")) {
				holder.flag.setText("未交费");
			} else if (entity.getActivityFlag().equals("2")) {
				holder.flag.setText("支付宝已缴费");
			} else if (entity.getActivityFlag().equals("3")) {
				holder.flag.setText("已完成");
			} else if (entity.getActivityFlag().equals("4")) {
				holder.flag.setText("微信已缴费");
			}
		}
		return convertView;
	}
}
