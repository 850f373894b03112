/*
 * Binds the care list of ConcernEntity rows to reused item views. On first inflation, each row
 * gets a ViewHolder stored in the view's tag. Each row shows the avatar (the photo base URL plus
 * the stored path), the name, an address built from the non-empty parts, and the birthday.
 */
package com.calvemex.estate.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.estate.BaseApplication;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.entity.ConcernEntity;
import com.calvemex.estate.utils.StringUtils;

import java.util.List;

/**
 * 爱心关怀列表：头像、姓名、住址、生日
 */
public class ConcernAdapter extends BaseAdapter {
	private Context context;
	private List<ConcernEntity> list;

	class ViewHolder {
		ImageView picture;
		TextView name;
		TextView address;
		TextView time;
	}

	public ConcernAdapter(Context context, List<ConcernEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of failing.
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
	 * Keeps the given list itself, not a copy, so later changes to it appear after the next
	 * notify; synchronized guards only this swap.
	 */
	public synchronized void refreshAdapter(List<ConcernEntity> list1) {
		this.list = list1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.concern_item, null);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			// The cast holds because every view this adapter inflates gets a ViewHolder tag.
			holder = (ViewHolder) convertView.getTag();
		}
		ConcernEntity entity = list.get(position);
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.getPicture(),
				holder.picture);
		holder.name.setText(entity.getName());
		// 住址由非空的部分拼成，如"2期5栋1单元3层302室"
		StringBuffer sb = new StringBuffer();
		if (!StringUtils.isEmpty(entity.getPhase())) {
			sb.append(entity.getPhase()).append("期");
		}
		if (!StringUtils.isEmpty(entity.getFloor())) {
			sb.append(entity.getFloor()).append("栋");
		}
		if (!StringUtils.isEmpty(entity.getUnit())) {
			sb.append(entity.getUnit()).append("单元");
		}
		if (!StringUtils.isEmpty(entity.getFloorNum())) {
			sb.append(entity.getFloorNum()).append("层");
		}
		if (!StringUtils.isEmpty(entity.getRoomNum())) {
			sb.append(entity.getRoomNum());
		}
		// 室 is added even with no room number: if only floor "5" is set, the text is "5栋室".
		sb.append("室");
		holder.address.setText(sb.toString());
		// String concatenation shows a null birthday as the text "null".
		holder.time.setText("生日：" + entity.getBirthday());
		return convertView;
	}
}
