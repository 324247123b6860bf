package com.lanterix.qst.qianping.mvp.View.activity;

import android.widget.EditText;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

    @Test
    public void showsNickname_andSavesTheNewOne() {
        Host.login("tok-2");
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        EditText name = a.findViewById(R.id.et_nickname);
        assertTrue(Host.waitFor(() -> name.getText().toString().equals("小红"), 5000));
        name.setText("红红");
        a.findViewById(R.id.info_save).performClick();
        assertTrue(Host.waitFor(a::isFinishing, 5000));
        assertEquals("红红", StubServer.state.byId("users", 2).get("nickname").getAsString());
    }
}
