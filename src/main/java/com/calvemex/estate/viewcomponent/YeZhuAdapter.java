/*
 * Binds owner records to rows showing name, phone number, and an avatar loaded from
 * DConfig.F_PHOTO_URL joined with the record's head path. Tapping the phone icon opens the dialer
 * with that owner's number. Each getView call creates a new MyListener that holds the row's
 * position and entity, so a recycled row's click handler always matches the data just bound to it.
 * refreshAdapter replaces the list and redraws.
 */
package com.calvemex.estate.viewcomponent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.estate.BaseApplication;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.entity.YeZhuInfoEntity;

import java.util.List;

public class YeZhuAdapter extends BaseAdapter {
	private Context context;
	private List<YeZhuInfoEntity> list;

	class ViewHolder {
		TextView yezhuName;
		TextView yezhuPhone;
		ImageView msgIcon;
		ImageView phoneIcon;
	}

	public YeZhuAdapter(Context context, List<YeZhuInfoEntity> list) {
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

	public synchronized void refreshAdapter(List<YeZhuInfoEntity> list1) {
		// Swaps the list reference; rows pick up the new data on the next getView.
		this.list = list1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A listener is created on every call, including for recycled rows, so no listener is
		// shared between positions.
		MyListener myListener = new MyListener();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.yezhu_item, null);
			holder = new ViewHolder();
			holder.yezhuName = (TextView) convertView.findViewById(R.id.name);
			holder.yezhuPhone = (TextView) convertView
					.findViewById(R.id.phone);
			holder.msgIcon = (ImageView) convertView
					.findViewById(R.id.imageView1);
			
			holder.phoneIcon = (ImageView) convertView
					.findViewById(R.id.phone_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The avatar is requested on every bind, so a recycled row's image is replaced with this
		// owner's.
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + list.get(position).getYezhuHead(
				), holder.msgIcon);
		holder.yezhuName.setText(list.get(position).getYezhuName());
		holder.yezhuPhone.setText(list.get(position).getYezhuPhone());
		myListener.setListener(position, list.get(position));
		// Only the phone icon gets a click handler; the rest of the row has none here.
		holder.phoneIcon.setOnClickListener(myListener);
		return convertView;
	}

	/**
	 * Click handler tied to one bound row. setListener must run before it is attached, or entity
	 * is still null when a click arrives.
	 */
	class MyListener implements View.OnClickListener {
		private int position;
		private YeZhuInfoEntity entity;

		public void setListener(int position, YeZhuInfoEntity entity) {
			this.position = position;
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {
			int vId = v.getId();
			switch (vId) {
			case R.id.phone_icon:
				// The number is read from the entity stored at bind time, so a refresh before
				// the next bind cannot dial another row's number.
				Uri uri = Uri.parse("tel:" + entity.getYezhuPhone());
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				context.startActivity(it);
				break;
			}
		}
	}

}
