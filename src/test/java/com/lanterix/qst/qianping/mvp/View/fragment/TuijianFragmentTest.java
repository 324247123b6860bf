/*
 * Robolectric tests of TuijianFragment, the feed reached by tapping rb_tuijian inside
 * MainActivity. openFeed() gives a location, waits for MainActivity.city, switches tabs and
 * returns tuijian_recy. feedPage() and ShouYeFragmentOf() locate the nested fragments, and shows()
 * tells whether the feed has items and laid-out rows. Tests check the top post with its danmu, the
 * browse log and a like, the login prompts for a guest, commenting, paging and refreshing, and the
 * retry view while StubServer is stopped.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;
import com.lanterix.qst.qianping.mvp.View.activity.SYvideoInfoActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TuijianFragmentTest {

    /** The app from its start, the user taps the "recommend" label; returns the feed list. */
    static RecyclerView openFeed(MainActivity[] out) {
        Host.giveLocation();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> MainActivity.city != null, 10000));
        activity.findViewById(R.id.rb_tuijian).performClick();
        out[0] = activity;
        return activity.findViewById(R.id.tuijian_recy);
    }

    static View feedPage(MainActivity a) {
        for (android.support.v4.app.Fragment f : ShouYeFragmentOf(a).getChildFragmentManager().getFragments()) {
            // The feed fragment sits in ShouYeFragment's child fragment manager; an AssertionError
            // with a message is thrown when it is missing.
            if (f instanceof TuijianFragment) return f.getView();
        }
        throw new AssertionError("no feed page");
    }

    static ShouYeFragment ShouYeFragmentOf(MainActivity a) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShouYeFragment) return (ShouYeFragment) f;
        }
        throw new AssertionError("no home");
    }

    static boolean shows(RecyclerView recy) {
        // All three checks are needed: the adapter can be unset before the first load, and items
        // can exist before layout has created child rows.
        return recy.getAdapter() != null && recy.getAdapter().getItemCount() > 0 && recy.getChildCount() > 0;
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void feedShowsTopPostWithDanmu_logsTheView_andUserLikesIt() {
        Host.login("tok-4");
        RecyclerView recy = openFeed(new MainActivity[1]);
        assertTrue(Host.waitFor(() -> shows(recy), 10000));
        assertEquals(6, recy.getAdapter().getItemCount());
        View row = recy.getChildAt(0);
        assertEquals("老街咖啡", ((TextView) row.findViewById(R.id.tv_lunbo_shopname)).getText().toString());
        assertEquals("@小明: 手冲咖啡一百分，环境安静", ((TextView) row.findViewById(R.id.tv_lunbo_comment)).getText().toString());
        ViewGroup danmu = row.findViewById(R.id.ll_container);
        assertTrue(Host.waitFor(() -> danmu.getChildCount() > 0, 5000));
        assertEquals("求店名！", ((TextView) danmu.getChildAt(0)).getText().toString());
        // Showing the top post logs a view, and the first browseLogs entry must name post 3, the
        // post in row 0.
        assertTrue(Host.waitFor(() -> !StubServer.state.t("browseLogs").isEmpty(), 5000));
        assertEquals(3, StubServer.state.t("browseLogs").get(0).get("shallowCommentId").getAsInt());

        SYvideoInfoActivityTest.tap(row.findViewById(R.id.lunbo_dianzan_xin));
        // The star count reads 4 right after the tap, before the stub's record of the like is
        // polled for.
        assertEquals("4", ((TextView) row.findViewById(R.id.tv_starcount)).getText().toString());
        assertTrue(Host.waitFor(() -> StubServer.state.has("postStars", 4, 3), 5000));
    }

    @Test
    public void guestLikeAndCommentOnFeedAskForLogin() {
        RecyclerView recy = openFeed(new MainActivity[1]);
        assertTrue(Host.waitFor(() -> shows(recy), 10000));
        View row = recy.getChildAt(0);
        android.widget.CompoundButton like = row.findViewById(R.id.lunbo_dianzan_xin);
        SYvideoInfoActivityTest.tap(like);
        // For a guest the like stays unchecked and a login popup appears; that popup is dismissed
        // before the comment button brings up its own prompt.
        assertFalse(like.isChecked());
        assertEquals("您还未登录暂时不能收藏", ((TextView) popup().getContentView().findViewById(R.id.helpers_login_msg)).getText().toString());
        popup().dismiss();
        row.findViewById(R.id.new_zhijie_pinglun).performClick();
        assertEquals("您还未登录暂时不能发布评论", ((TextView) popup().getContentView().findViewById(R.id.helpers_login_msg)).getText().toString());
    }

    @Test
    public void userCommentsOnFeedPost() {
        Host.login("tok-4");
        RecyclerView recy = openFeed(new MainActivity[1]);
        assertTrue(Host.waitFor(() -> shows(recy), 10000));
        recy.getChildAt(0).findViewById(R.id.new_zhijie_pinglun).performClick();
        PopupWindow pop = popup();
        ((EditText) pop.getContentView().findViewById(R.id.et_pinglun_item)).setText("周末去坐坐");
        pop.getContentView().findViewById(R.id.btn_comment_commit).performClick();
        assertTrue(Host.waitFor(() -> StubServer.state.t("comments").stream().anyMatch(c -> c.get("content").getAsString().equals("周末去坐坐")
                && c.get("shallowCommentId").getAsInt() == 3 && c.get("userId").getAsInt() == 4), 5000));
        assertTrue(Host.waitFor(() -> !pop.isShowing(), 5000));
    }

    @Test
    public void tappingRecommendAgainRefreshesTheFeed() {
        MainActivity[] a = new MainActivity[1];
        RecyclerView recy = openFeed(a);
        assertTrue(Host.waitFor(() -> shows(recy), 10000));
        // Scrolling to position 5 and then one more pixel reaches the end of the six loaded items,
        // after which the adapter must grow to 7.
        recy.scrollToPosition(5);
        recy.scrollBy(0, 1);
        assertTrue(Host.waitFor(() -> recy.getAdapter().getItemCount() == 7, 5000));
        // Post 3's comment is changed in the stub, so tapping rb_tuijian again must reload row 0
        // with the new text. Scrolling to the end afterwards must again give 7, not 13, so the
        // refresh replaces the old list instead of adding to it.
        StubServer.state.byId("posts", 3).addProperty("comment", "换了新菜单");
        a[0].findViewById(R.id.rb_tuijian).performClick();
        assertTrue(Host.waitFor(() -> recy.getChildCount() > 0 && ((TextView) recy.getChildAt(0).findViewById(R.id.tv_lunbo_comment))
                .getText().toString().equals("@小明: 换了新菜单"), 5000));
        Host.settle(500);
        recy.scrollToPosition(recy.getAdapter().getItemCount() - 1);
        recy.scrollBy(0, 1);
        assertTrue(Host.waitFor(() -> recy.getAdapter().getItemCount() == 7, 5000));
        Host.settle(500);
        // The count is read once more after a settle, so a second page arriving late would turn 7
        // into a failure.
        assertEquals(7, recy.getAdapter().getItemCount());
    }

    @Test
    public void serverDown_showsRetry_andRetryLoadsFeed() throws Exception {
        // The port is kept so the stub restarts at the same address and the app's requests reach
        // it again. The finally block restarts it even when an assertion fails, so later tests
        // still have a server.
        int port = new URI(StubServer.root()).getPort();
        StubServer.stop();
        try {
            MainActivity[] a = new MainActivity[1];
            RecyclerView recy = openFeed(a);
            View state = feedPage(a[0]).findViewById(R.id.state_include);
            // With the server stopped the state view must show; after restarting, btn_try must
            // load the feed and hide it again.
            assertTrue(Host.waitFor(() -> state.getVisibility() == View.VISIBLE, 10000));
            StubServer.start(port);
            feedPage(a[0]).findViewById(R.id.btn_try).performClick();
            assertTrue(Host.waitFor(() -> shows(recy), 10000));
            assertTrue(state.getVisibility() != View.VISIBLE);
        } finally {
            StubServer.start(port);
        }
    }
}
