/*
 * Lets adapters skip repeated findViewById calls: the first lookup of an id in a row is stored and
 * reused.
 */
package com.calvemex.estate.viewcomponent;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项控件缓存：找到的控件存在convertView的tag里（SparseArray）
 */
public class AbViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The row's tag must be unset or this cache; any other tag object makes the cast throw
		// ClassCastException.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
