/*
 * Shows a fixed two-row message menu whose rows open the complaints and concern screens, and turns
 * the back key into a press-twice-to-exit gesture. onCreate injects the views, then initData fills
 * the list before initView hands that same list to MyMessageAdapter, so the rows exist when the
 * adapter is first bound. The order in which initData adds rows is what the position switch in
 * onItemClick relies on.
 */
package com.calvemex.estate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.estate.BaseActivity;
import com.calvemex.estate.R;
import com.calvemex.estate.entity.MessageInfoEntity;
import com.calvemex.estate.viewcomponent.MyMessageAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessageActivity extends BaseActivity {

    private List<MessageInfoEntity> list = new ArrayList<MessageInfoEntity>();
    /**
     * True only during the three-second window after a first back press, and a second press inside
     * that window exits.
     */
    private boolean isWaitingExit = false;
    @ViewInject(R.id.message_list)
    private ListView listView;

    private MyMessageAdapter msgAdapter;

    @ViewInject(R.id.title)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_layout);
        ViewUtils.inject(this);
        initData();
        initView();
    }

    private void initView() {
        title.setText("消息");
        msgAdapter = new MyMessageAdapter(this, list);
        listView.setAdapter(msgAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent();
                // The position follows insertion order in initData, where 0 is the first entity
                // and 1 the second. Any other position does nothing, so adding a row also needs a
                // case here.
                switch (arg2) {
                    case 0:
                        intent.setClass(MessageActivity.this, ComplaintsActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent.setClass(MessageActivity.this, ConcernActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    private void initData() {
        MessageInfoEntity entity = new MessageInfoEntity();
        entity.setMsgName("业主投诉");
        entity.setMsgInfo("    点击此处，查看业主们所有投诉建议");
        list.add(entity);

        MessageInfoEntity entity1 = new MessageInfoEntity();
        entity1.setMsgName("爱心关怀");
        entity1.setMsgInfo("    显示当月过生日的业主");
        list.add(entity1);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isWaitingExit) {
                isWaitingExit = false;
                // The flag is cleared before tack.exit() is called.
                tack.exit();
            } else {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                isWaitingExit = true;
                // Each first press creates a new Timer. Its task clears the flag after 3 * 1000 =
                // 3000 ms and cancels its own timer so that the timer thread ends.
                final Timer t = new Timer();
                t.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        isWaitingExit = false;
                        t.cancel();
                    }
                }, 3 * 1000);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Every back press is consumed here and never reaches the superclass. Other keys go to it
        // through the else branch.
        return true;
    }

}
