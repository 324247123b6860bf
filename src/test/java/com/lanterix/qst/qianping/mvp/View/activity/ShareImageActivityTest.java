/*
 * Drives the invite-poster screen end to end under Robolectric. openFromMyInvite logs in, starts
 * MainActivity until a city is set, opens MyInviteActivity and waits for its reward count, then
 * replays the Intent its share button fires to build ShareImageActivity. Both tests reuse that
 * helper, so any change to the invite flow's prerequisites affects both. One checks the second
 * gallery page for the "我是第…位浅评用户" line and a bitmap QR code; the other checks the toast shown by
 * the WeChat share button.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {

    /** "My invitations" (MyInviteActivity), then its share button opens the poster gallery. */
    static ShareImageActivity openFromMyInvite() {
        Host.login("tok-1");
        Host.giveLocation();
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity.city is a static that is filled asynchronously once a location is given,
        // and MyInviteActivity is started only after it is set.
        assertTrue(Host.waitFor(() -> MainActivity.city != null, 10000));
        MyInviteActivity invite = Robolectric.buildActivity(MyInviteActivity.class).setup().get();
        TextView count = invite.findViewById(R.id.zjyq_reward);
        // Waiting for the "2人" count means the invite data has loaded before the share button is
        // tapped.
        assertTrue(Host.waitFor(() -> count.getText().toString().equals("2人"), 5000));
        Host.settle(200);
        invite.findViewById(R.id.tv_myinvite).performClick();
        // The recorded Intent is passed to buildActivity, so ShareImageActivity receives whatever
        // extras the invite screen put on it.
        Intent next = shadowOf(invite).getNextStartedActivity();
        ShareImageActivity a = Robolectric.buildActivity(ShareImageActivity.class, next).setup().get();
        Host.settle(200);
        return a;
    }

    @Test
    public void posterShowsInviteQrCode() {
        ShareImageActivity a = openFromMyInvite();
        RecyclerView pages = a.findViewById(R.id.top_recyclerview);
        assertTrue(pages.getAdapter().getItemCount() > 0);
        // Position 1 is the second poster page; findViewHolderForAdapterPosition returns null when
        // that page has no bound view, and the next line would then fail.
        RecyclerView.ViewHolder page = pages.findViewHolderForAdapterPosition(1);
        assertTrue(Host.texts(page.itemView).toString(), Host.texts(page.itemView).stream().anyMatch(t -> t.startsWith("我是第") && t.endsWith("位浅评用户")));
        ImageView qr = page.itemView.findViewById(R.id.item_gallery_qrcode_imageview);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void sharingToWeChatWithoutTheAppReportsAnError() {
        ShareImageActivity a = openFromMyInvite();
        a.findViewById(R.id.bottom_share_to_wechat).performClick();
        Host.settle(200);
        // The expected outcome of this share tap in the test environment is the "分享错误" toast.
        assertEquals("分享错误", ShadowToast.getTextOfLatestToast());
    }
}
