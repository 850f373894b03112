/*
 * Shows one complaint per row in R.layout.ownercomplaints_item: the complainant's avatar, name,
 * complaint text, address and time. The avatar is loaded through the application's display method
 * from DConfig.F_PHOTO_URL joined with the entity's head value. The text fields are set directly.
 * Views are cached per row in a ViewHolder tag, and refreshAdapter replaces the list.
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
import com.calvemex.estate.entity.ComplaintsInfoEntity;

import java.util.List;

/**
 * 业主投诉列表：头像、投诉人、内容、地址、时间
 */
public class OwnerComplaintAdapter extends BaseAdapter {
	private Context context;
	private List<ComplaintsInfoEntity> list;

	class ViewHolder {
		ImageView userHead;
		TextView complainant;
		TextView complaintInfo;
		TextView complaintAddr;
		TextView complaintTime;
	}

	public OwnerComplaintAdapter(Context context, List<ComplaintsInfoEntity> list) {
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
	 * Keeps the passed list itself and notifies the list view. Null is allowed and shows no rows.
	 */
	public synchronized void refreshAdapter(List<ComplaintsInfoEntity> list1) {
		this.list = list1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ownercomplaints_item, null);
			holder = new ViewHolder();
			holder.userHead = (ImageView) convertView.findViewById(R.id.userHead);
			holder.complainant = (TextView) convertView
					.findViewById(R.id.complainant);
			holder.complaintInfo = (TextView) convertView
					.findViewById(R.id.complaintInfo);
			holder.complaintAddr = (TextView) convertView
					.findViewById(R.id.complaintAddr);
			holder.complaintTime = (TextView) convertView
					.findViewById(R.id.complaintTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ComplaintsInfoEntity entity = list.get(position);
		// The avatar URL is the configured photo base with the entity's head value appended
		// directly, with no separator added. The call runs on every bind, so a recycled row's
		// image view is pointed at the current complainant.
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.getUserHead(),
				holder.userHead);
		holder.complainant.setText(entity.getComplainant());
		holder.complaintInfo.setText(entity.getComplainantInfo());
		holder.complaintAddr.setText(entity.getComplainantAddr());
		holder.complaintTime.setText(entity.getComplainantTime());
		return convertView;
	}
}
