/*
 * Opens ScollShareActivity from a row of a shop's share list, the way the app does. It checks what
 * the first row of the pager shows, and tests like, follow and commenting against the server
 * state. It also checks that paging on stops the video left behind, and that a post opened at a
 * later position shows no bubble comments.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScollShareActivityTest {

    /** The shop's share tab, then a tap on the row at position: the pager opens as the row opens it. */
    static ScollShareActivity openFromShop(int shopId, int position) {
        // Builds the shop screen for shopId and switches to its rb_tuijian tab. It then taps
        // item_rela in row position of share_recy and builds the pager from the intent the shop
        // started. The settle pauses let the tab and then the pager load.
        NewShopInfoActivity shop = NewShopInfoActivityTest.open(shopId);
        shop.findViewById(R.id.rb_tuijian).performClick();
        Host.settle(200);
        RecyclerView posts = NewShopInfoActivityTest.list(NewShopInfoActivityTest.page(shop), R.id.share_recy);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // position must be a row the list has already shown.
        posts.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_rela).performClick();
        Intent intent = shadowOf(shop).getNextStartedActivity();
        ScollShareActivity a = Robolectric.buildActivity(ScollShareActivity.class, intent).setup().get();
        Host.settle(300);
        return a;
    }

    /**
     * Waits until scoll_recy has a child and returns child 0, which is the row on screen right
     * after opening.
     */
    static View row(ScollShareActivity a) {
        RecyclerView pager = a.findViewById(R.id.scoll_recy);
        assertTrue(Host.waitFor(() -> pager.getChildCount() > 0, 5000));
        return pager.getChildAt(0);
    }

    @Test
    public void showsThePostAndLikesFollowsAndComments() {
        Host.login("tok-3");
        ScollShareActivity a = openFromShop(1, 0);
        View row = row(a);
        assertEquals("傍晚的海风配烤扇贝，绝了", ((TextView) row.findViewById(R.id.user_comment)).getText().toString());
        assertEquals("海边烧烤", ((TextView) row.findViewById(R.id.item_shopname)).getText().toString());
        android.view.ViewGroup bubbles = row.findViewById(R.id.ll_container);
        // Bubble comments load after the row, so the test waits for at least one before reading
        // their texts.
        assertTrue(Host.waitFor(() -> bubbles.getChildCount() > 0, 5000));
        assertTrue(Host.texts(bubbles).contains("看着就想去"));
        ToggleButton like = row.findViewById(R.id.item_shoucang);
        // The toggle is pressed before the click, like a finger, so a listener that checks for a
        // press made by the user acts on it.
        like.setPressed(true);
        like.performClick();
        // The like is recorded as the postStars entry keyed 3 and 1; the follow below is recorded
        // as the follows entry keyed 3 and 2.
        assertTrue(Host.waitFor(() -> StubServer.state.has("postStars", 3, 1), 5000));
        ToggleButton follow = row.findViewById(R.id.togle_guanzhu);
        follow.setPressed(true);
        follow.performClick();
        assertTrue(Host.waitFor(() -> StubServer.state.has("follows", 3, 2), 5000));

        row.findViewById(R.id.new_zhijie_pinglun).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.et_pinglun_item)).setText("下次还来");
        pop.getContentView().findViewById(R.id.btn_comment_commit).performClick();
        // Polls the stored comments for one with this text, pointing at post 1 through
        // shallowCommentId and written by user 3.
        assertTrue(Host.waitFor(() -> {
            for (JsonObject c : StubServer.state.t("comments"))
                if (c.get("content").getAsString().equals("下次还来") && c.get("shallowCommentId").getAsInt() == 1
                        && c.get("userId").getAsInt() == 3) return true;
            return false;
        }, 5000));
        // The popup closes only after the comment has been sent, so the test waits for that too.
        assertTrue(Host.waitFor(() -> !pop.isShowing(), 2000));
    }

    @Test
    public void turningToTheNextPostStopsTheVideoLeft() {
        ScollShareActivity a = openFromShop(1, 0);
        VideoView first = row(a).findViewById(R.id.video);
        ShadowVideoView video = shadowOf(first);
        // Right after opening, the shadow reports the first row's video as START.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        RecyclerView pager = a.findViewById(R.id.scoll_recy);
        // Scrolling by one full pager width moves to the next post; this needs the pager to be
        // laid out with a non-zero width.
        pager.scrollBy(pager.getWidth(), 0);
        Host.settle(300);
        // The video in the row left behind must be stopped, not just left playing off screen.
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }

    @Test
    public void openingALaterPostShowsItsOwnCommentsOnly() {
        // Position 1 opens the shop's second share, so row 0 of the pager is that post.
        ScollShareActivity a = openFromShop(1, 1);
        View row = row(a);
        assertEquals("第二次来，羊肉串依旧好吃", ((TextView) row.findViewById(R.id.user_comment)).getText().toString());
        // Waits 1500 ms so any bubble loading would have finished, then expects none: the earlier
        // post's bubbles must not show on this row.
        Host.settle(1500);
        assertEquals(0, ((android.view.ViewGroup) row.findViewById(R.id.ll_container)).getChildCount());
    }
}
