/*
 * An ImageView that takes bitmaps through setImage and turns a plain view click into a no-argument
 * OneClickListener call.
 */
package com.calvemex.estate.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 大图显示控件，单击时回调OneClickListener
 */
public class ZoomImageView extends ImageView {

	/**
	 * 单击回调
	 */
	public interface OneClickListener {
		void onClick();
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	public void setOneClickListener(final OneClickListener listener) {
		// Each call replaces the view's click listener, so only the most recently given
		// OneClickListener is called.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick();
			}
		});
	}
}
