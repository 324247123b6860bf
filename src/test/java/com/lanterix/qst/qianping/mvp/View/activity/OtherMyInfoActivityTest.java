/*
 * Tests the screen opened with other_userId. For user 4, viewed as tok-2, the test expects the
 * nickname, the share count, the fan count and two share images. Tapping the fan count must start
 * OtherFensiActivity with user 4's own fans. An unknown user id must end in the load-failure
 * toast.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherMyInfoActivityTest {

    @Test
    public void showsUserAndShares_andTheirFansListIsTheirs() {
        Host.login("tok-2");
        // This screen reads its user from the other_userId extra, not the userid extra that
        // OtherInfoActivity uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherMyInfoActivity.class).putExtra("other_userId", 4);
        OtherMyInfoActivity a = Robolectric.buildActivity(OtherMyInfoActivity.class, intent).setup().get();
        assertTrue(Host.waitFor(() -> "美食家老王".equals(((TextView) a.findViewById(R.id.my_nickname)).getText().toString()), 5000));
        // Here the share count has the label first, as in "分享 2", and the fan count is the bare
        // number "2".
        assertEquals("分享 2", ((TextView) a.findViewById(R.id.tx_fenxiang)).getText().toString());
        assertEquals("2", ((TextView) a.findViewById(R.id.my_fensi)).getText().toString());
        assertTrue(Host.waitFor(() -> Screens.all(a.findViewById(R.id.other_recy), R.id.homepage_image).size() == 2, 5000));
        a.findViewById(R.id.my_fensi).performClick();
        // The fans screen is built from the intent this profile started, so it must list user 4's
        // two fans, 小明 and 小红.
        OtherFensiActivity fans = Robolectric.buildActivity(OtherFensiActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(Host.waitFor(() -> GuanZhuActivityTest.names(fans).size() == 2, 5000));
        assertTrue(GuanZhuActivityTest.names(fans).containsAll(java.util.Arrays.asList("小明", "小红")));
    }

    @Test
    public void anUnknownUserShowsAnError() {
        // User 99 has no record on the stub server, so loading must end in the "加载失败" toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherMyInfoActivity.class).putExtra("other_userId", 99);
        Robolectric.buildActivity(OtherMyInfoActivity.class, intent).setup();
        assertTrue(Host.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
