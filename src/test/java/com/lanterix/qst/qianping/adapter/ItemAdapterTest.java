/*
 * Robolectric tests for the comment rows in the sheet that ItemListDialogFragmentTest.openSheet
 * opens. They cover replying through the popup input, expanding and collapsing a comment's
 * replies, each row expanding independently, and a guest being refused. Replies are checked both
 * on screen and in StubServer.state's comments table, and a test logs in with Host.login before
 * opening the sheet when it needs a user.
 */
package com.lanterix.qst.qianping.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.Screens;
import com.lanterix.qst.qianping.mvp.View.fragment.ItemListDialogFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

    /** The row of the comment with replies (comment 1, by 小明). */
    static View rowWithReplies(View sheet) {
        RecyclerView recy = sheet.findViewById(R.id.main_pinglun_recy);
        for (int i = 0; i < recy.getChildCount(); i++) {
            View row = recy.getChildAt(i);
            // A row counts as having replies when it holds the load-more toggle. The first such
            // child is returned, and only rows currently attached as RecyclerView children are
            // searched.
            if (row.findViewById(R.id.tv_loadmore) != null) return row;
        }
        throw new AssertionError("no comment with replies");
    }

    @Test
    public void userRepliesToComment_thenExpandsAndCollapsesReplies() {
        // The login comes first so that tapping a row opens the reply popup rather than the login
        // toast that guestReplyIsRefused expects.
        Host.login("tok-3");
        View sheet = ItemListDialogFragmentTest.openSheet(new AppCompatActivity[1]);
        View row = rowWithReplies(sheet);
        row.findViewById(R.id.double_rela).performClick();
        // The reply input lives in a PopupWindow rather than a dialog, so it is fetched as the
        // application's latest popup.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText input = pop.getContentView().findViewById(R.id.et_pinglun_item);
        assertEquals("@ 小明", input.getHint().toString());
        // An empty commit comes first. The failure toast must leave the popup showing and the
        // latest dialog hidden, so the typed retry reuses the same popup.
        pop.getContentView().findViewById(R.id.btn_comment_commit).performClick();
        assertTrue(Host.waitFor(() -> "发表失败请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(pop.isShowing() && !ShadowDialog.getLatestDialog().isShowing());
        input.setText("算我一个");
        pop.getContentView().findViewById(R.id.btn_comment_commit).performClick();
        assertTrue(Host.waitFor(() -> "发表评论成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(!pop.isShowing());
        // The stored reply must point at comment 1 as both its parent and its top-level comment,
        // and at user 1 as the user replied to.
        assertTrue(StubServer.state.t("comments").stream().anyMatch(c -> c.get("content").getAsString().equals("算我一个")
                && c.get("parentsId").getAsInt() == 1 && c.get("shallowCommentId").getAsInt() == 1 && c.get("toUserId").getAsInt() == 1));

        TextView more = row.findViewById(R.id.tv_loadmore);
        RecyclerView replies = row.findViewById(R.id.double_list);
        // The first tap loads the replies asynchronously. The test waits for the toggle to switch
        // to the collapse label, then settles so the list lays out before its texts are read.
        more.performClick();
        assertTrue(Host.waitFor(() -> "收起所有评论".equals(more.getText().toString()), 5000));
        Host.settle(100);
        List<String> shown = Host.texts(replies);
        // When expanded, the list holds the existing reply followed by the one just posted. The
        // message shows the actual texts if the count differs.
        assertEquals(shown.toString(), 2, shown.size());
        assertTrue(shown.get(0).contains("周末一起呀") && shown.get(1).contains("算我一个"));
        more.performClick();
        Host.settle(100);
        assertEquals("展开所有评论", more.getText().toString());
        // A second tap collapses the list back to a single visible reply.
        assertEquals(1, Host.texts(replies).size());
    }

    @Test
    public void eachRowExpandsItsOwnReplies() {
        Host.login("tok-4");
        RecyclerView recy = ItemListDialogFragmentTest.openSheet(new AppCompatActivity[1]).findViewById(R.id.main_pinglun_recy);
        List<View> replyTo = new ArrayList<>();
        for (int i = 0; i < recy.getChildCount(); i++) {
            // Rows without replies take replies on single_rela and rows with replies on
            // double_rela. Exactly one target is collected for each attached row.
            View single = recy.getChildAt(i).findViewById(R.id.single_rela), twin = recy.getChildAt(i).findViewById(R.id.double_rela);
            replyTo.add(single != null ? single : twin);
        }
        for (View row : replyTo) {
            row.performClick();
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ((EditText) pop.getContentView().findViewById(R.id.et_pinglun_item)).setText("记下了");
            pop.getContentView().findViewById(R.id.btn_comment_commit).performClick();
            // Each popup must close before the next row is tapped, because getLatestPopupWindow
            // would otherwise still return the previous one.
            assertTrue(Host.waitFor(() -> !pop.isShowing(), 5000));
        }

        // The sheet is reopened so the rows reflect the replies just stored, and two rows must now
        // carry a load-more toggle. Each toggle must flip to the collapse label after its own tap.
        RecyclerView again = ItemListDialogFragmentTest.openSheet(new AppCompatActivity[1]).findViewById(R.id.main_pinglun_recy);
        List<TextView> more = new ArrayList<>();
        for (int i = again.getChildCount() - 1; i >= 0; i--) {
            TextView t = again.getChildAt(i).findViewById(R.id.tv_loadmore);
            if (t != null) more.add(t);
        }
        assertEquals(2, more.size());
        for (TextView t : more) {
            t.performClick();
            assertTrue(Host.waitFor(() -> "收起所有评论".equals(t.getText().toString()), 5000));
        }
    }

    @Test
    public void guestReplyIsRefused() {
        View sheet = ItemListDialogFragmentTest.openSheet(new AppCompatActivity[1]);
        // For a guest, the first plain-row target must raise the login toast and open no popup at
        // all.
        Screens.all(sheet.findViewById(R.id.main_pinglun_recy), R.id.single_rela).get(0).performClick();
        assertEquals("请先登陆后，即可评论哦！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // The toast is reset so the second assertion can't pass on the toast left by the first
        // tap.
        ShadowToast.reset();
        rowWithReplies(sheet).findViewById(R.id.double_rela).performClick();
        assertEquals("请先登陆后，即可评论哦！", ShadowToast.getTextOfLatestToast());
    }
}
