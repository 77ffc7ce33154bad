// Stand-in for the Alibaba mobileim SDK: a plain conversation list screen in place of the SDK's own, which no registry serves.
package com.alibaba.mobileim.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;

import java.util.List;

/** The chat messages of the kit's user, which it marks read; 暂无会话 when there are none. */
public class StandInConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> chat = YWIMKit.readChat(getIntent().getStringExtra("user_id"));
        if (chat.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setGravity(Gravity.CENTER);
            empty.setText("暂无会话");
            setContentView(empty);
        } else {
            ListView list = new ListView(this);
            list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, chat));
            setContentView(list);
        }
    }
}
