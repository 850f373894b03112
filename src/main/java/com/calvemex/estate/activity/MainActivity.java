/*
 * Builds a five-tab screen in which each tab's content is a separate activity started from an
 * Intent, and a RadioGroup of five buttons acts as the visible tab bar by switching tabs by tag.
 * onCreate reads the COMPLAINT flag from the launching intent before initView runs, because
 * initView forwards that flag into the home tab's intent. After the tabs exist, it points the
 * shared AbHttpUtil instance at the "DATA_MYOWNER" preferences file, the same file MyOrderActivity
 * reads through SharePreferenceUtil.
 */
package com.calvemex.estate.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.ab.http.AbHttpUtil;
import com.calvemex.estate.R;

public class MainActivity extends TabActivity {
    /**
     * Static; it holds this activity's TabHost and is replaced on each onCreate.
     */
    public static TabHost tabHost;
    /**
     * Each tag string is both the tab's indicator label and the key the radio listener passes to
     * setCurrentTabByTag, so the tags must stay distinct.
     */
    private static final String TAB_HOME = "TAB_HOME";
    public static final String TAB_WUYE = "TAB_WUYE";
    public static final String TAB_WYFee="TAB_WYFee";
    public static final String TAB_LINLIQUAN="TAB_LINLIQUAN";
    public static final String TAB_ZHOUBIAN="TAB_ZHOUBIAN";
    public static final String COMPLAINT="COMPLAINT";
    public RadioGroup radioGroup;
    private boolean isComplaint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Intent intent=getIntent();
        if(intent != null){
            // Defaults to false when the extra is absent, and the field also stays false when
            // there is no intent.
            isComplaint=intent.getBooleanExtra(COMPLAINT,false);
        }
        initView();
        AbHttpUtil.getInstance(this).setSharedPreferencesFile("DATA_MYOWNER");
        AbHttpUtil.getInstance(this).setUserId("empId");
    }

    private void initView() {
        tabHost=getTabHost();
        TabHost.TabSpec ts = tabHost.newTabSpec(TAB_HOME)
                .setIndicator(TAB_HOME);
        // Only the home tab receives the COMPLAINT flag, and the other four tabs start with plain
        // intents. TabHost makes this first added tab the current one.
        Intent intent1 = new Intent(this, HomeActivity.class);
        intent1.putExtra(COMPLAINT,isComplaint);
        ts.setContent(intent1);
        tabHost.addTab(ts);

        TabHost.TabSpec ts2 = tabHost.newTabSpec(TAB_WUYE)
                .setIndicator(TAB_WUYE);
        Intent intent = new Intent(this, MessageActivity.class);
        ts2.setContent(intent);
        tabHost.addTab(ts2);

        TabHost.TabSpec ts3 = tabHost.newTabSpec(TAB_WYFee)
                .setIndicator(TAB_WYFee);
        Intent intent3 = new Intent(this, WYFeeNewActivity.class);
        ts3.setContent(intent3);
        tabHost.addTab(ts3);


        TabHost.TabSpec ts4 = tabHost.newTabSpec(TAB_LINLIQUAN)
                .setIndicator(TAB_LINLIQUAN);
        Intent intent4 = new Intent(this, MyOrderMainActivity.class);
        ts4.setContent(intent4);
        tabHost.addTab(ts4);

        TabHost.TabSpec ts5 = tabHost.newTabSpec(TAB_ZHOUBIAN)
                .setIndicator(TAB_ZHOUBIAN);
        Intent intent5 = new Intent(this, SettingActivity.class);
        ts5.setContent(intent5);
        tabHost.addTab(ts5);

        radioGroup = (RadioGroup)this.findViewById(R.id.radioGroup1);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id outside the five buttons leaves the current tab unchanged.
                switch(checkedId) {
                    case R.id.view1:
                        tabHost.setCurrentTabByTag(TAB_HOME);
                        break;
                    case R.id.view2:
                        tabHost.setCurrentTabByTag(TAB_WUYE);
                        break;
                    case R.id.view3:
                        tabHost.setCurrentTabByTag(TAB_WYFee);
                        break;
                    case R.id.view4:
                        tabHost.setCurrentTabByTag(TAB_LINLIQUAN);
                        break;
                    case R.id.view5:
                        tabHost.setCurrentTabByTag(TAB_ZHOUBIAN);
                        break;
                }
            }
        });

    }


}
