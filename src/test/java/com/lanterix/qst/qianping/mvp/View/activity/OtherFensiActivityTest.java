/*
 * Opens user 1's profile as tok-4 and taps the fans count, then builds OtherFensiActivity from the
 * intent that tap started. The test checks the three fan names and the follow toggle on each row.
 * A follow sent while the server is down must show the timeout toast and revert the toggle. The
 * same tap with the server up must record follows (4, 5).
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

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherFensiActivityTest {

    @Test
    public void fansOfAProfileAreListed_andViewerFollowsOneFromTheRow() throws Exception {
        Host.login("tok-4");
        OtherInfoActivity profile = OtherInfoActivityTest.open(1);
        profile.findViewById(R.id.my_fensi).performClick();
        OtherFensiActivity a = Robolectric.buildActivity(OtherFensiActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertTrue(Host.waitFor(() -> GuanZhuActivityTest.names(a).size() == 3, 5000));
        List<String> names = GuanZhuActivityTest.names(a);
        assertTrue(names.containsAll(java.util.Arrays.asList("小红", "阿强", "Lily")));
        // The toggles are collected in the same row order as the names, so names.indexOf picks the
        // toggle on the matching row.
        List<ToggleButton> toggles = Screens.all(a.getWindow().getDecorView(), R.id.guanzhu_togglebtn);
        assertTrue(toggles.get(names.indexOf("小红")).isChecked());
        ToggleButton lily = toggles.get(names.indexOf("Lily"));
        assertFalse(lily.isChecked());
        Host.withServerDown(() -> {
            lily.performClick();
            assertTrue(Host.waitFor(() -> "网络连接超时请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // When the request fails, the toggle goes back to unchecked instead of keeping the
            // optimistic state.
            assertFalse(lily.isChecked());
        });
        lily.performClick();
        // Once the server is back, the same tap must store follows (4, 5) for the viewer and Lily.
        assertTrue(Host.waitFor(() -> StubServer.state.has("follows", 4, 5), 5000));
    }
}
