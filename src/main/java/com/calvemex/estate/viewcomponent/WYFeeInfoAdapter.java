/*
 * Binds WYFeeInfoEntity records to list rows, one per month, each showing a 1-based row number,
 * the month, the total cost, and the counts of paid and unpaid users. Rows are recycled through a
 * ViewHolder stored as the view's tag, and refreshAdapter swaps in a whole new list and redraws.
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

public class WYFeeInfoAdapter extends BaseAdapter
{
	private Context						context;
	private List<WYFeeInfoEntity>		list;

	public WYFeeInfoAdapter(Context context, List<WYFeeInfoEntity> list)
	{
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount()
	{
		// A null list gives zero rows, so the data can be supplied later through refreshAdapter.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public synchronized void refreshAdapter(List<WYFeeInfoEntity> list1)
	{
		// The reference is kept as given, so later changes the caller makes to that list show up
		// on the next redraw.
		this.list = list1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.wyfee_info_item, null);
			holder.num = (TextView) AbViewHolder.get(convertView, R.id.num);
			holder.month = (TextView) convertView.findViewById(R.id.month);
			holder.wyfee = (TextView) convertView.findViewById(R.id.wyfee);
			holder.yiUserNum = (TextView) convertView.findViewById(R.id.yi_user_num);
			holder.noUserNum = (TextView) AbViewHolder.get(convertView, R.id.no_user_num);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Even positions get one background and odd positions the other. For example, position 0
		// shows number 1 on the first background and position 1 shows number 2 on the second.
		if (position % 2 != 1)
		{
			holder.num.setBackgroundResource(R.drawable.order_ji);
			holder.num.setText(String.valueOf(position + 1));
		}
		else
		{
			holder.num.setBackgroundResource(R.drawable.order_ou);
			holder.num.setText(String.valueOf(position + 1));
		}
		holder.month.setText(list.get(position).getMonth());
		// The cost string is shown after the currency sign exactly as received, with no number
		// formatting.
		holder.wyfee.setText("￥" + list.get(position).getAll_cost());
		holder.yiUserNum.setText("已缴费用户：" + list.get(position).getYi_user_num());
		holder.noUserNum.setText("未缴费用户：" + list.get(position).getNo_user_num());
		return convertView;
	}

	class ViewHolder
	{
		TextView	num;
		TextView	month;
		TextView	wyfee;
		TextView	yiUserNum;
		TextView	noUserNum;
	}
}
