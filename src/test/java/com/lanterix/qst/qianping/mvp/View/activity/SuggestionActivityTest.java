/*
 * Checks SuggestionActivity's submit path against the stub server. A filled-in message is stored
 * and the page closes, while an empty message or an unreachable server each leave the page open
 * with the "网络连接超时请重试" toast. Every test logs in as "tok-5", which the first test ties to userId 5
 * in the stored feedback row.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.widget.EditText;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest {

    @Test
    public void feedbackIsStored_andPageCloses() {
        Host.login("tok-5");
        SuggestionActivity a = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.sug_edit)).setText("希望多些济南的店");
        a.findViewById(R.id.sug_commit).performClick();
        assertTrue(Host.waitFor(a::isFinishing, 5000));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Requiring exactly 1 matching row also catches a submit that was stored twice.
        assertEquals(1, StubServer.state.t("feedback").stream().filter(f -> f.get("userId").getAsInt() == 5
                && f.get("content").getAsString().equals("希望多些济南的店")).count());
    }

    @Test
    public void refusedFeedbackKeepsPageOpen() {
        Host.login("tok-5");
        SuggestionActivity a = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        // The text field is left empty here, and that case is expected to end in the same toast as
        // a network failure.
        a.findViewById(R.id.sug_commit).performClick();
        assertTrue(Host.waitFor(() -> "网络连接超时请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(a.isFinishing());
    }

    @Test
    public void networkFailureKeepsPageOpen() throws Exception {
        Host.login("tok-5");
        SuggestionActivity a = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.sug_edit)).setText("x");
        // The click and its checks run inside withServerDown so the request cannot reach the stub
        // server; the wait is 8000 rather than 5000 to give that failure time to surface.
        Host.withServerDown(() -> {
            a.findViewById(R.id.sug_commit).performClick();
            assertTrue(Host.waitFor(() -> "网络连接超时请重试".equals(ShadowToast.getTextOfLatestToast()), 8000));
            assertFalse(a.isFinishing());
        });
    }
}
