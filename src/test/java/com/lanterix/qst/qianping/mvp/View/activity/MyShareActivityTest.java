/*
 * Tests the user's posts grid. Each tile opens the photo or video detail screen for its post, and
 * destroying the screen unregisters its broadcast receiver. A server outage ends loading with a
 * toast, and a user with no posts gets a notice. Stub posts 3 and 7 belong to the tok-1 user
 * unless a test reassigns them.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.view.View;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyShareActivityTest {

    @Test
    public void gridOfMyPosts_opensEachAsDeletableDetail() {
        Host.login("tok-1");
        MyShareActivity a = Robolectric.buildActivity(MyShareActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> Screens.all(a.findViewById(R.id.fenxiang_recy), R.id.homepage_image).size() == 2, 5000));
        List<String> opened = new ArrayList<>();
        for (View tile : Screens.all(a.findViewById(R.id.fenxiang_recy), R.id.homepage_image)) {
            tile.performClick();
            Intent detail = shadowOf(a).getNextStartedActivity();
            // Every detail intent carries share_state 1, the flag this test checks for the
            // deletable detail.
            assertEquals(1, detail.getIntExtra("share_state", 0));
            // The regex keeps only the simple class name, giving entries such as
            // SYphotoInfoActivity:3.
            opened.add(detail.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":" + detail.getIntExtra("qpid", 0));
        }
        assertTrue(opened.toString(), opened.containsAll(java.util.Arrays.asList("SYphotoInfoActivity:3", "SYvideoInfoActivity:7")));
    }

    @Test
    public void closingTheGridStopsListeningForNewPosts() {
        Host.login("tok-1");
        Robolectric.buildActivity(MyShareActivity.class).setup().pause().stop().destroy();
        // After the full lifecycle no receiver may match the post broadcast, which shows the
        // listener was unregistered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("qp.boradcast.fabu")).isEmpty());
    }

    @Test
    public void unreachableServerEndsTheLoadingAndSaysSo() throws Exception {
        Host.login("tok-1");
        Host.withServerDown(() -> {
            Robolectric.buildActivity(MyShareActivity.class).setup();
            assertTrue(Host.waitFor(() -> "网络连接超时请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // The loading dialog must already be closed when the timeout toast appears.
            assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        });
    }

    @Test
    public void noPostsSaysSo() {
        Host.login("tok-1");
        // Moving posts 3 and 7 to user 2 leaves the logged-in user with none.
        stubserver.StubServer.state.byId("posts", 3).addProperty("userId", 2);
        stubserver.StubServer.state.byId("posts", 7).addProperty("userId", 2);
        Robolectric.buildActivity(MyShareActivity.class).setup();
        assertTrue(Host.waitFor(() -> "暂无发布！".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
