/*
 * Draws a two-state switch from three bitmaps decoded once in the constructor. The nowChoose flag
 * picks the background and the side of the point, and performClick flips the flag and redraws.
 */
package com.calvemex.estate.viewcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.calvemex.estate.R;

/**
 * 滑动开关：点击一次切换开/关，背景为switch_on或switch_off，圆点在右(开)或左(关)
 */
public class WiperSwitch extends View {
	private Bitmap bgOn;
	private Bitmap bgOff;
	private Bitmap point;
	private boolean nowChoose = false;

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgOn = BitmapFactory.decodeResource(getResources(), R.drawable.switch_on);
		bgOff = BitmapFactory.decodeResource(getResources(), R.drawable.switch_off);
		point = BitmapFactory.decodeResource(getResources(), R.drawable.switch_point);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and takes the pixel size of the on background.
		setMeasuredDimension(bgOn.getWidth(), bgOn.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (nowChoose) {
			canvas.drawBitmap(bgOn, 0, 0, null);
			// The point's left edge is placed at the background width minus the point width. With
			// a 100 px background and a 40 px point, it is drawn at x 60, flush with the right
			// edge.
			canvas.drawBitmap(point, bgOn.getWidth() - point.getWidth(), 0, null);
		} else {
			canvas.drawBitmap(bgOff, 0, 0, null);
			canvas.drawBitmap(point, 0, 0, null);
		}
	}

	/**
	 * A tap reaches here through View's own touch handling, since the view is clickable.
	 */
	@Override
	public boolean performClick() {
		nowChoose = !nowChoose;
		invalidate();
		return super.performClick();
	}
}
