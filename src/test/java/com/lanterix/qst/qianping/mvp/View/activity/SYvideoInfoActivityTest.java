/*
 * Drives SYvideoInfoActivity for post 1 through owner, guest and commenter paths, checking the
 * screen and the server state. The owner sees the post and its bubble comments, likes it, and
 * deletes it after a confirm dialog. A guest's like and comment taps bring up login popups
 * instead. The player's lifecycle is checked by reading its private state through reflection. The
 * public helpers tap, player and playsOnAfterAnotherScreenAndIsFreedOnClose are static, so other
 * test classes call them.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SYvideoInfoActivityTest {

    /**
     * Builds the screen with the given qpid and share_state extras. It returns only once
     * tv_qp_shopname has text, waiting up to 10000 ms, and the tests treat that as the sign that
     * the post has loaded.
     */
    static SYvideoInfoActivity open(int qpid, int shareState) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SYvideoInfoActivity.class);
        intent.putExtra("qpid", qpid);
        intent.putExtra("share_state", shareState);
        SYvideoInfoActivity a = Robolectric.buildActivity(SYvideoInfoActivity.class, intent).setup().get();
        TextView shop = a.findViewById(R.id.tv_qp_shopname);
        assertTrue(Host.waitFor(() -> shop.getText().length() > 0, 10000));
        return a;
    }

    /**
     * Imitates a finger: the view is pressed during the click and released after it, for listeners
     * that act only on presses made by a user.
     */
    public static void tap(android.view.View v) {
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
    }

    @Test
    public void ownerSeesPost_likesIt_andDeletesIt() {
        Host.login("tok-2");
        // Post 1 with share_state 1, opened as the user logged in with tok-2.
        SYvideoInfoActivity a = open(1, 1);
        assertEquals("海边烧烤", ((TextView) a.findViewById(R.id.tv_qp_shopname)).getText().toString());
        assertEquals("@小红: 傍晚的海风配烤扇贝，绝了", ((TextView) a.findViewById(R.id.tv_qp_comment)).getText().toString());
        TextView stars = a.findViewById(R.id.tv_starcount);
        assertEquals("2", stars.getText().toString());
        android.view.ViewGroup danmu = a.findViewById(R.id.ll_container);
        // The ll_container bubble comments arrive after the post itself, so the test waits for at
        // least one before going on.
        assertTrue(Host.waitFor(() -> danmu.getChildCount() > 0, 5000));

        tap(a.findViewById(R.id.dianzan_xin));
        // The count changes to 3 at once on tap, before the server has recorded the star, which
        // the next line waits for.
        assertEquals("3", stars.getText().toString());
        assertTrue(Host.waitFor(() -> StubServer.state.has("postStars", 2, 1), 5000));

        // Deleting needs the confirm dialog's positive button. After that the screen finishes and
        // post 1 is gone from the server's posts.
        a.findViewById(R.id.shdpare_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(a::isFinishing, 5000));
        assertTrue(StubServer.state.byId("posts", 1) == null);
    }

    /** The state of the screen's player. */
    public static String player(android.app.Activity a) {
        // The private mPlayer field and its state field are read by reflection. The Object cast
        // makes the call bind to String.valueOf(Object), so the state, whatever its type, becomes
        // its text.
        return String.valueOf((Object) ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mPlayer"), "state"));
    }

    /** Another screen on top pauses the video and coming back plays it on; closing frees the player. */
    public static void playsOnAfterAnotherScreenAndIsFreedOnClose(ActivityController<?> c) {
        assertTrue(Host.waitFor(() -> player(c.get()).equals("STARTED"), 5000));
        c.pause().stop();
        // Stopping leaves the player prepared rather than released, so coming back can play on
        // without loading again.
        assertEquals("PREPARED", player(c.get()));
        c.restart().start().resume();
        assertTrue(Host.waitFor(() -> player(c.get()).equals("STARTED"), 5000));
        c.pause().stop().destroy();
        assertEquals("END", player(c.get()));
    }

    @Test
    public void theVideoPlaysOnAfterAnotherScreen_andIsFreedOnClose() {
        // No login and no share_state extra. The controller itself is passed, not the activity, so
        // the helper can step the lifecycle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SYvideoInfoActivity.class).putExtra("qpid", 1);
        playsOnAfterAnotherScreenAndIsFreedOnClose(Robolectric.buildActivity(SYvideoInfoActivity.class, intent).setup());
    }

    @Test
    public void aVideoPostWithoutFilesStillOpens() {
        // Gson's JsonObject.add replaces an existing member, so post 1's files become an empty
        // array before the screen opens.
        StubServer.state.byId("posts", 1).add("files", new com.google.gson.JsonArray());
        SYvideoInfoActivity a = open(1, 0);
        assertEquals("海边烧烤", ((TextView) a.findViewById(R.id.tv_qp_shopname)).getText().toString());
    }

    @Test
    public void guestLikeAndCommentAskForLogin() {
        SYvideoInfoActivity a = open(1, 0);
        android.widget.CompoundButton like = a.findViewById(R.id.dianzan_xin);
        tap(like);
        // As a guest, the like toggle stays unchecked and a popup is shown instead.
        assertFalse(like.isChecked());
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        a.findViewById(R.id.new_zhijie_pinglun).performClick();
        // The comment tap opens a new popup, so the latest one is fetched again before its message
        // is read.
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("您还未登录暂时不能评论", ((TextView) pop.getContentView().findViewById(R.id.helpers_login_msg)).getText().toString());
    }

    @Test
    public void userWritesComment() {
        Host.login("tok-1");
        SYvideoInfoActivity a = open(1, 0);
        a.findViewById(R.id.new_zhijie_pinglun).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.et_pinglun_item)).setText("下次还来");
        pop.getContentView().findViewById(R.id.btn_comment_commit).performClick();
        assertTrue(Host.waitFor(() -> !pop.isShowing(), 5000));
        // Exactly one stored comment may carry this text, so a double submit would fail the count.
        assertEquals(1L, StubServer.state.t("comments").stream().filter(c -> "下次还来".equals(c.get("content").getAsString())).count());
    }
}
