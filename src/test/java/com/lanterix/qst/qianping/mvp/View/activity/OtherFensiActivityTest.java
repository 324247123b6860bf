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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OtherFensiActivityTest {

    @Test
    public void viewerFollowsAFanOfAnotherUser_fromTheRowToggle() {
        Host.login("tok-4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherFensiActivity.class).putExtra("userid", 1);
        OtherFensiActivity a = Robolectric.buildActivity(OtherFensiActivity.class, intent).setup().get();
        assertTrue(Host.waitFor(() -> GuanZhuActivityTest.names(a).size() == 3, 5000));
        List<String> names = GuanZhuActivityTest.names(a);
        List<ToggleButton> toggles = Screens.all(a.getWindow().getDecorView(), R.id.guanzhu_togglebtn);
        assertTrue(toggles.get(names.indexOf("小红")).isChecked());
        ToggleButton lily = toggles.get(names.indexOf("Lily"));
        assertFalse(lily.isChecked());
        lily.performClick();
        assertTrue(Host.waitFor(() -> StubServer.state.has("follows", 4, 5), 5000));
    }
}
