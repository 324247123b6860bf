/*
 * Checks that the message screen lists the logged-in user's two messages, newest first. messages
 * reads the rows after moving the main looper's clock forward.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.os.Looper;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /** The shown messages, after the screen's own half-second delay has passed. */
    static List<String> messages(MessageActivity a) {
        // Each call advances the main looper clock by 100 ms and runs whatever fell due. The
        // screen's delay is passed once enough calls have been made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return Screens.<TextView>all(a.findViewById(R.id.recy_message), R.id.message).stream()
                .map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void listsMyMessagesNewestFirst() {
        Host.login("tok-1");
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> messages(a).size() == 2, 5000));
        // Position 0 must be the like notice and position 1 the voucher notice, following the
        // newest-first order.
        assertEquals("小红 赞了您的分享", messages(a).get(0));
        assertEquals("您购买的100元代金券已到账", messages(a).get(1));
    }
}
