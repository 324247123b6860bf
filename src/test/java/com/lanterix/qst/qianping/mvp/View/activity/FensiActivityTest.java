/*
 * Robolectric checks of the fans screen against the stub server. Each test logs in with a token,
 * builds FensiActivity and polls until the list fills or the empty state appears. Rows are found
 * by nickname through GuanZhuActivityTest.names, and the matching follow toggle is taken at the
 * same index.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.view.View;
import android.widget.ToggleButton;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FensiActivityTest {

    @Test
    public void listsMyFans_mutualShownFollowed_andFollowBackIsRecorded() {
        Host.login("tok-1");
        FensiActivity a = Robolectric.buildActivity(FensiActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> GuanZhuActivityTest.names(a).size() == 3, 5000));
        List<String> names = GuanZhuActivityTest.names(a);
        // Toggles and nicknames are collected in the same view-tree order, one of each per row, so
        // a name's index also picks its toggle.
        List<ToggleButton> toggles = Screens.all(a.getWindow().getDecorView(), R.id.guanzhu_togglebtn);
        assertTrue(toggles.get(names.indexOf("小红")).isChecked());
        ToggleButton lily = toggles.get(names.indexOf("Lily"));
        assertFalse(lily.isChecked());
        lily.performClick();
        // Tapping the unchecked toggle must add the follow record 1 → 5 on the stub server.
        assertTrue(Host.waitFor(() -> StubServer.state.has("follows", 1, 5), 5000));
    }

    @Test
    public void noFansShowsTheEmptyState() {
        Host.login("tok-3");
        FensiActivity a = Robolectric.buildActivity(FensiActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> a.findViewById(R.id.state_include).getVisibility() == View.VISIBLE, 5000));
        assertTrue(GuanZhuActivityTest.names(a).isEmpty());
    }
}
