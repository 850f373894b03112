/*
 * Full-screen pager over the string array passed in the MODEL extra, opened at CURRENT_INDEX (0 if
 * absent). A label shows the position as n/count and is updated whenever a page is selected. A
 * single tap reported through ZoomImageView's OneClickListener closes the screen.
 */
package com.calvemex.estate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calvemex.estate.R;
import com.calvemex.estate.viewcomponent.ProductDetailPagerAdapter;
import com.calvemex.estate.widget.ZoomImageView;

/**
 * 加载文档夹中大图，分与产品类读取
 */
public class DetailActivity extends Activity implements ZoomImageView.OneClickListener,ViewPager.OnPageChangeListener{
	/**
	 * Intent extra keys that callers use to pass the start page and the array shown.
	 */
	public static final String CURRENT_INDEX = "current_index"; /*当前页*/
	public static final String MODEL = "model"; /*获取几组模型*/
	private ViewPager viewPager;
	private TextView titlePage;
	private ProductDetailPagerAdapter adapter;
	private int currentIndex, count;
	private String[] products;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);
        Intent intent = getIntent();
        products = intent.getStringArrayExtra(MODEL); // 设置共有
        currentIndex = intent.getIntExtra(CURRENT_INDEX, 0); // 获得当前位置
		init();
	}

	private void init() {
		 viewPager = (ViewPager) findViewById(R.id.product_detail_viewPager);
	     titlePage=(TextView)findViewById(R.id.product_item_page);
		 // Taken from the array length, so the starting intent must carry the MODEL array.
		 count =products.length;
		 adapter = new ProductDetailPagerAdapter(this, R.drawable.ic_launcher);
	     // Views are built, with the start index, before the adapter is attached to the pager.
	     adapter.createViews(products, currentIndex, this);
	     viewPager.setAdapter(adapter); // pageview的添加view
	     viewPager.setOnPageChangeListener(this); // 滑动监听
	     // Jumps to the requested page; the label is then set directly because this call is not
	     // relied on to trigger onPageSelected.
	     viewPager.setCurrentItem(currentIndex); // 要显示View的页数
	     initDescription(currentIndex); 

	}

	private void initDescription(int position) {
		currentIndex = position;
		// position + 1 is added as integers before the string join, so position 0 of 5 shows 1/5.
		titlePage.setText(position+ 1 + "/" + count);
	}
	
	// 点击屏幕退出
	@Override
	public void onClick() {
		// Called by ZoomImageView on a single tap.
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int position) {
		initDescription(position);
	}

	public void onClick(View v){
		switch (v.getId()) {
		case R.id.set:
			finish();
			break;
		default:
			break;
		}
	}
}
