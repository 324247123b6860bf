/*
 * Tests the post detail screen as reached from the user's comment list. openFromMyComments opens
 * PinglunActivity and clicks the newest comment. It then builds NewXiangQingActivity from the very
 * intent that click started, so the extras match what the app passes. The tests cover unliking,
 * unfollowing and commenting through the popup, the comment sheet found among the fragments,
 * paging by scroll, video handling shared with SYvideoInfoActivityTest, and a guest tapping like.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.fragment.XiangQingPinglunFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewXiangQingActivityTest {

    /** "My comments" (PinglunActivity), then a tap on the newest comment opens its post. */
    static NewXiangQingActivity openFromMyComments() {
        PinglunActivity list = Robolectric.buildActivity(PinglunActivity.class).setup().get();
        RecyclerView recy = list.findViewById(R.id.pinglun_recy);
        // Waits until the comment list has at least one child, then requires the first row to be
        // the 周末一起呀 comment before clicking it.
        assertTrue(Host.waitFor(() -> recy.getChildCount() > 0, 10000));
        assertTrue(Host.texts(recy.getChildAt(0)).contains("周末一起呀"));
        recy.getChildAt(0).findViewById(R.id.pinglun_line).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(NewXiangQingActivity.class.getName(), next.getComponent().getClassName());
        NewXiangQingActivity a = Robolectric.buildActivity(NewXiangQingActivity.class, next).setup().get();
        TextView shop = a.findViewById(R.id.item_shopname);
        // A non-empty shop name shows the post has loaded before the caller reads its fields.
        assertTrue(Host.waitFor(() -> shop.getText().length() > 0, 10000));
        return a;
    }

    @Test
    public void userOpensPostFromMyComments_unlikesUnfollowsAndComments() {
        Host.login("tok-1");
        NewXiangQingActivity a = openFromMyComments();
        assertEquals("海边烧烤", ((TextView) a.findViewById(R.id.item_shopname)).getText().toString());
        assertEquals("小红", ((TextView) a.findViewById(R.id.user_nickname)).getText().toString());
        assertEquals("傍晚的海风配烤扇贝，绝了", ((TextView) a.findViewById(R.id.user_comment)).getText().toString());
        CompoundButton like = a.findViewById(R.id.item_shoucang);
        CompoundButton follow = a.findViewById(R.id.togle_guanzhu);
        // Under tok-1 this post starts both liked and followed. The two taps must remove the
        // postStars (1, 1) and follows (1, 2) records.
        assertTrue(like.isChecked() && follow.isChecked());

        SYvideoInfoActivityTest.tap(like);
        SYvideoInfoActivityTest.tap(follow);
        assertTrue(Host.waitFor(() -> !StubServer.state.has("postStars", 1, 1) && !StubServer.state.has("follows", 1, 2), 5000));

        a.findViewById(R.id.new_zhijie_pinglun).performClick();
        // The direct-comment button opens a popup, fetched as the application's latest popup
        // window.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.et_pinglun_item)).setText("一起去");
        pop.getContentView().findViewById(R.id.btn_comment_commit).performClick();
        assertTrue(Host.waitFor(() -> "发表评论成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(pop.isShowing());
        // The stored comment must carry the typed text, shallowCommentId 1 and toUserId 2. So a
        // direct comment is tied to this post and addressed to its author.
        assertTrue(StubServer.state.t("comments").stream().anyMatch(c -> c.get("content").getAsString().equals("一起去")
                && c.get("shallowCommentId").getAsInt() == 1 && c.get("toUserId").getAsInt() == 2));
    }

    private static View openCommentSheet(NewXiangQingActivity a) {
        // The sheet is added as a fragment, so the test settles briefly and then scans the
        // fragment manager for it.
        a.findViewById(R.id.new_pinglun).performClick();
        Host.settle(100);
        View sheet = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The view of the last matching XiangQingPinglunFrag wins. If none is found, null is
            // returned.
            if (f instanceof XiangQingPinglunFrag) sheet = f.getView();
        }
        return sheet;
    }

    @Test
    public void commentSheetListsThisPostsComments() {
        Host.login("tok-1");
        NewXiangQingActivity a = openFromMyComments();
        View sheet = openCommentSheet(a);
        TextView count = sheet.findViewById(R.id.tv_pinglun_count);
        assertTrue(Host.waitFor(() -> count.getText().toString().endsWith("条评论"), 5000));
        // This post starts with two comments, so the header reads "2条评论".
        assertEquals("2条评论", count.getText().toString());
        Host.settle(100);
        assertTrue(Host.texts(sheet).contains("扇贝要多放蒜蓉"));
    }

    @Test
    public void scrollingToTheEndAddsTheNextCommentPage() {
        Host.login("tok-1");
        NewXiangQingActivity a = openFromMyComments();
        // Adds nine comments to the two already present, for 11 in total.
        for (int i = 0; i < 9; i++) {
            a.findViewById(R.id.new_zhijie_pinglun).performClick();
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ((EditText) pop.getContentView().findViewById(R.id.et_pinglun_item)).setText("第" + i + "条");
            pop.getContentView().findViewById(R.id.btn_comment_commit).performClick();
            // Each popup must close before the next submission, so that getLatestPopupWindow
            // returns a new popup on the next pass.
            assertTrue(Host.waitFor(() -> !pop.isShowing(), 5000));
        }
        View sheet = openCommentSheet(a);
        RecyclerView recy = sheet.findViewById(R.id.main_pinglun_recy);
        // The first page shows at least 10 comments. Scrolling to the last item must load the next
        // page and bring the total to at least 11.
        assertTrue(Host.waitFor(() -> recy.getAdapter().getItemCount() >= 10, 5000));
        recy.smoothScrollToPosition(recy.getAdapter().getItemCount() - 1);
        assertTrue(Host.waitFor(() -> recy.getAdapter().getItemCount() >= 11, 5000));
    }

    @Test
    public void aVideoPostPlaysOnAfterAnotherScreen_andIsFreedOnClose() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewXiangQingActivity.class).putExtra("qpid", 1);
        // Reuses the shared video lifecycle check on an activity controller opened with qpid 1.
        SYvideoInfoActivityTest.playsOnAfterAnotherScreenAndIsFreedOnClose(Robolectric.buildActivity(NewXiangQingActivity.class, intent).setup());
    }

    @Test
    public void guestLikeGoesToLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewXiangQingActivity.class);
        intent.putExtra("qpid", 2);
        NewXiangQingActivity a = Robolectric.buildActivity(NewXiangQingActivity.class, intent).setup().get();
        TextView shop = a.findViewById(R.id.item_shopname);
        assertTrue(Host.waitFor(() -> shop.getText().length() > 0, 10000));
        CompoundButton like = a.findViewById(R.id.item_shoucang);
        SYvideoInfoActivityTest.tap(like);
        // As a guest, tapping like leaves it unchecked and starts LoginActivity.
        assertFalse(like.isChecked());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
