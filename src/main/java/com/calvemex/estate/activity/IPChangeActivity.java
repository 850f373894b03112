/*
 * Lets the user pick or type a server address and saves it as the app's active host. onCreate
 * fills two parallel lists from four fixed entries, each a PayTypeEntity holding a display name
 * and a host:port string. Tapping the title opens a popup of the names, and choosing one copies
 * the matching host:port into the input box. Tapping OK writes the box's text into both DConfig
 * and the application's preference store, then closes the screen.
 */
package com.calvemex.estate.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.estate.BaseApplication;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.entity.PayTypeEntity;
import com.calvemex.estate.utils.SharePreferenceUtil;
import com.calvemex.estate.viewcomponent.PopListViewAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;

public class IPChangeActivity extends Activity implements View.OnClickListener {
	
	@ViewInject(R.id.ipchange_title)
	private TextView title;
	@ViewInject(R.id.ipchange_back)
	private TextView back;
	@ViewInject(R.id.ipchange_ok)
	private TextView ok;
	@ViewInject(R.id.ipchange_input)
	private EditText input;
	
	private SharePreferenceUtil spData;
	
	/**
	 * typeList and typeNameList are filled in the same order, so a popup row position is also the
	 * index of its entry here; adding to one list without the other would make a tap pick the
	 * wrong address.
	 */
	private ArrayList<PayTypeEntity> typeList=new ArrayList<PayTypeEntity>();
	private ArrayList<String>  typeNameList=new ArrayList<String>();
	
	private PopupWindow pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipchange);
		spData=new SharePreferenceUtil(this, "DATA_MYOWNER");
		// Injection must follow setContentView so the annotated views can be found, and must come
		// before initListener, which calls methods on them.
		ViewUtils.inject(this);
		initListener();
		
		PayTypeEntity p1=new PayTypeEntity();
		p1.setPayName("阿里云地址");
		// The pay-type id field is reused to carry the host:port text that a popup selection later
		// copies into the input box.
		p1.setPayTypeId("203.0.113.1:8080");
		typeNameList.add(p1.getPayName());
		typeList.add(p1);
		
		PayTypeEntity p2=new PayTypeEntity();
		p2.setPayName("外网地址");
		p2.setPayTypeId("203.0.113.2:28080");
		typeNameList.add(p2.getPayName());
		typeList.add(p2);
		
		PayTypeEntity p3=new PayTypeEntity();
		p3.setPayName("测试地址");
		p3.setPayTypeId("192.168.22.220:8080");
		typeNameList.add(p3.getPayName());
		typeList.add(p3);
		
		
		PayTypeEntity p4=new PayTypeEntity();
		p4.setPayName("长春地址");
		p4.setPayTypeId("203.0.113.3:8900");
		typeNameList.add(p4.getPayName());
		typeList.add(p4);
		
	}

	private void initListener() {
		back.setOnClickListener(this);
		title.setOnClickListener(this);
		ok.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ipchange_back:
			this.finish();
			break;

		case R.id.ipchange_ok://点击确定
			// The typed text is stored without any check, so an empty box stores an empty address;
			// the toast reads DConfig.IP back after setIP, showing whatever value was actually
			// kept.
			DConfig.setIP(input.getText().toString());
			BaseApplication.mInstance.getSpData().setIp(input.getText().toString());
			Toast.makeText(getBaseContext(), "地址为："+DConfig.IP, Toast.LENGTH_LONG).show();
			finish();
			break;
		case R.id.ipchange_title://选择服务器
			
			final View contentView = getLayoutInflater().inflate(
					R.layout.wyfee_pop, null);
			// A new popup is built on every title tap and held in pw so the item listener can
			// dismiss it; being focusable with a background drawable lets a touch outside close
			// it.
			pw = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			pw.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_bg));
			pw.setAnimationStyle(android.R.style.Animation_Dialog);
			pw.setFocusable(true);
			pw.setTouchable(true);
			pw.showAsDropDown(findViewById(R.id.ipchange_rlt));
			
			ListView lv = (ListView) contentView.findViewById(R.id.lv_pop);
			lv.setAdapter(new PopListViewAdapter(this,typeNameList));
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A selection only fills the input box; nothing is saved until OK is tapped.
					PayTypeEntity item=typeList.get(position);
					
					pw.dismiss();
					input.setText(item.getPayTypeId());
					
				}
			});
			
			break;
		default:
			break;
		}
		
	}
	
}
