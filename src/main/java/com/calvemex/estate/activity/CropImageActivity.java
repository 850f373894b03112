/*
 * Lets the user turn a picture in quarter turns and save its centred square. onCreate decodes a
 * downsized copy of the PATH file and sets the cancel result at once. Each rotate replaces the
 * held bitmap with a turned copy and redraws it. OK crops the current bitmap, writes a JPEG to the
 * cache directory and finishes.
 */
package com.calvemex.estate.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calvemex.estate.R;
import com.calvemex.estate.utils.imgload.PictureUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：显示 PATH 指向的图片，可左右旋转，确定后把居中的正方形部分存成新文件，
 * 以 RESULT_OK 返回新文件的 PATH。取消或返回键以 RESULT_CANCELED 返回原图的 PATH，
 * 因为 SetActivity 不检查结果码就读取 PATH。
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	private ImageView imageView;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		String path = getIntent().getStringExtra("PATH");
		setResult(RESULT_CANCELED, new Intent().putExtra("PATH", path));

		bitmap = PictureUtil.getSmallBitmap(path);
		imageView = (ImageView) findViewById(R.id.crop_image);
		imageView.setImageBitmap(bitmap);
		findViewById(R.id.rotateLeft).setOnClickListener(this);
		findViewById(R.id.rotateRight).setOnClickListener(this);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
		findViewById(R.id.okBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotateLeft:
			rotate(-90);
			break;
		case R.id.rotateRight:
			rotate(90);
			break;
		case R.id.cancelBtn:
			finish();
			break;
		case R.id.okBtn:
			save();
			break;
		}
	}

	private void rotate(int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Each turn swaps width and height, so the square crop in save uses whatever orientation
		// is current.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		imageView.setImageBitmap(bitmap);
	}

	private void save() {
		// The crop is a centred square of the shorter side. For a 600x800 bitmap, size is 600, the
		// x offset is 0 and the y offset is (800-600)/2 = 100, keeping rows 100 to 699.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size);
		// A millisecond timestamp gives each save its own file name in the app cache directory.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// This is reached only after the file is written. On an IOException, finish returns
			// the cancel result from onCreate, with the original path.
			setResult(RESULT_OK, new Intent().putExtra("PATH", file.getPath()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		finish();
	}
}
