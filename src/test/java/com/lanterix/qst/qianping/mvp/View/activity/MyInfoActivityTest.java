package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

    @Test
    public void showsNickname_andSavesTheNewOne() {
        Host.login("tok-2");
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        EditText name = a.findViewById(R.id.et_nickname);
        assertTrue(Host.waitFor(() -> name.getText().toString().equals("小红"), 5000));
        List<String> told = new ArrayList<>();
        a.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getStringExtra("nickname"));
            }
        }, new IntentFilter("qp.boradcast.myinfo"));
        name.setText("红红");
        a.findViewById(R.id.info_save).performClick();
        assertTrue(Host.waitFor(a::isFinishing, 5000));
        assertEquals("红红", StubServer.state.byId("users", 2).get("nickname").getAsString());
        Host.settle(100);
        assertEquals("[红红]", told.toString());
    }
}
