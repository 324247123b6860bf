/*
 * Opens user 2's profile as tok-1 and taps the follows count, then builds OtherGuanZhuActivity
 * from the intent that tap started. The test expects two followed users. Unfollowing 美食家老王 while
 * the server is down must show the timeout toast and leave the toggle checked. With the server up,
 * the same tap must remove follows (1, 4).
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.widget.ToggleButton;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherGuanZhuActivityTest {

    @Test
    public void followsOfAProfileAreListed_andViewerUnfollowsOneFromTheRow() throws Exception {
        Host.login("tok-1");
        OtherInfoActivity profile = OtherInfoActivityTest.open(2);
        profile.findViewById(R.id.my_guanzhu).performClick();
        OtherGuanZhuActivity a = Robolectric.buildActivity(OtherGuanZhuActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertTrue(Host.waitFor(() -> GuanZhuActivityTest.names(a).size() == 2, 5000));
        List<String> names = GuanZhuActivityTest.names(a);
        assertTrue(names.containsAll(java.util.Arrays.asList("小明", "美食家老王")));
        // Pairs the name list with the toggles collected in the same row order, to get the toggle
        // on the 美食家老王 row.
        ToggleButton wang = Screens.<ToggleButton>all(a.getWindow().getDecorView(), R.id.guanzhu_togglebtn).get(names.indexOf("美食家老王"));
        assertTrue(wang.isChecked());
        Host.withServerDown(() -> {
            wang.performClick();
            assertTrue(Host.waitFor(() -> "网络连接超时请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // A failed unfollow leaves the toggle checked.
            assertTrue(wang.isChecked());
        });
        wang.performClick();
        assertTrue(Host.waitFor(() -> !StubServer.state.has("follows", 1, 4), 5000));
    }
}
