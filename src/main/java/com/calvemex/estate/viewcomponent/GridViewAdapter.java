/*
 * Shows a grid of images whose server paths are held in a String list. Each cell adds the photo
 * base URL in front of its path and hands the view to the app-wide loader.
 */
package com.calvemex.estate.viewcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvemex.estate.BaseApplication;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;

import java.util.List;

/**
 * 投诉图片格子，每项是服务器上的图片路径
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public GridViewAdapter(Context context, List<String> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows zero cells.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_item, null);
		}
		// This adapter has no holder class; AbViewHolder caches the image view in the cell's tag
		// instead.
		ImageView img = AbViewHolder.get(convertView, R.id.img);
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + list.get(position), img);
		return convertView;
	}
}
