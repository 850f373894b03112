/*
 * Shows every image in the external media store as a grid and returns the one tapped. onCreate
 * reads all file paths into paths, newest modified first, and binds that same list to the adapter,
 * so a grid position indexes paths directly. Each cell loads its thumbnail through the shared
 * ImageLoader.
 */
package com.calvemex.estate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvemex.estate.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图：列出手机里的图片，点一张即返回。
 * 结果码为 SetActivity.TAG2，extra "imgUrls" 是只含所选图片路径的 ArrayList<String>。
 */
public class PhotoSelectorActivity extends Activity implements AdapterView.OnItemClickListener {

	private List<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoselector);
		// Only the file path column is requested, which is why the loop reads column 0.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves paths empty, and the grid shows nothing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		GridView gridView = (GridView) findViewById(R.id.id_gridView);
		gridView.setAdapter(new PhotoAdapter(this, paths));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ArrayList<String> imgUrls = new ArrayList<String>();
		imgUrls.add(paths.get(position));
		Intent data = new Intent();
		data.putStringArrayListExtra("imgUrls", imgUrls);
		setResult(SetActivity.TAG2, data);
		finish();
	}

	private static class PhotoAdapter extends ArrayAdapter<String> {

		private LayoutInflater inflater;

		public PhotoAdapter(Context context, List<String> paths) {
			// Resource id 0 is passed because getView inflates its own cell layout instead of a
			// default text view.
			super(context, 0, paths);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_photoselector_gridview, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.id_item_image);
			ImageLoader.getInstance().displayImage("file://" + getItem(position), image);
			return convertView;
		}
	}
}
