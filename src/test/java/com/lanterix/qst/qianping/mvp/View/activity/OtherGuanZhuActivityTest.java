package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.widget.ToggleButton;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OtherGuanZhuActivityTest {

    @Test
    public void viewerUnfollowsSomeoneAnotherUserFollows_fromTheRowToggle() {
        Host.login("tok-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherGuanZhuActivity.class).putExtra("userid", 2);
        OtherGuanZhuActivity a = Robolectric.buildActivity(OtherGuanZhuActivity.class, intent).setup().get();
        assertTrue(Host.waitFor(() -> GuanZhuActivityTest.names(a).size() == 2, 5000));
        List<String> names = GuanZhuActivityTest.names(a);
        ToggleButton wang = Screens.<ToggleButton>all(a.getWindow().getDecorView(), R.id.guanzhu_togglebtn).get(names.indexOf("美食家老王"));
        assertTrue(wang.isChecked());
        wang.performClick();
        assertTrue(Host.waitFor(() -> !StubServer.state.has("follows", 1, 4), 5000));
    }
}
