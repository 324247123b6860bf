/*
 * Checks the invite screen: the reward and invitee counters and the invitee rows. It also checks
 * that the share button sends the user's invite link to ShareImageActivity once the city counts as
 * a sale city. text reads a TextView by id.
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

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInviteActivityTest {

    private static String text(MyInviteActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsRewardsAndInvitees_andSharesMyInviteLink() {
        Host.login("tok-1");
        MainActivity.city = "青岛市";
        MyInviteActivity a = Robolectric.buildActivity(MyInviteActivity.class).setup().get();
        // One wait covers both the summary counter and the two invitee rows.
        assertTrue(Host.waitFor(() -> text(a, R.id.zjyq_reward).equals("2人")
                && Screens.all(a.findViewById(R.id.invite_recy), R.id.nickname).size() == 2, 5000));
        assertEquals("20.0元", text(a, R.id.cd_reward));
        assertEquals("4.5元", text(a, R.id.ddz_reward));
        assertEquals("1人", text(a, R.id.jjyq_reward));
        List<String> rows = Screens.<TextView>all(a.findViewById(R.id.invite_recy), R.id.invite_num).stream()
                .map(t -> t.getText().toString()).collect(Collectors.toList());
        // containsAll leaves the row order free, and the list is printed on failure.
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("已邀1人", "已邀0人")));
        // A one-element array lets the polling lambda hand the last started intent out.
        Intent[] share = new Intent[1];
        assertTrue(Host.waitFor(() -> {
            // The tap is repeated until the share bundle carries isSaleCity 1. Each try takes the
            // next started activity off the queue.
            a.findViewById(R.id.tv_myinvite).performClick();
            share[0] = shadowOf(a).getNextStartedActivity();
            return share[0].getBundleExtra("message").getInt("isSaleCity") == 1;
        }, 5000));
        assertEquals(ShareImageActivity.class.getName(), share[0].getComponent().getClassName());
        assertTrue(share[0].getBundleExtra("message").getString("shareUrl").endsWith("share/invite?code=QP1001"));
    }
}
