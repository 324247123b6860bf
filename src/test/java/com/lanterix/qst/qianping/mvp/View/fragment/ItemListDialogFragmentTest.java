/*
 * Robolectric tests of ItemListDialogFragment, the comment sheet of a post. openSheet() builds
 * SYvideoInfoActivity for post 1, waits for the shop name, taps new_pinglun, finds the sheet among
 * the activity's fragments and waits for its count label to end with 条评论. The activity is handed
 * back through the one-element out array. Tests read the comment list, check the login prompt for
 * a guest, and have a logged-in user submit a comment that must appear in the stub's comments
 * table.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.SYvideoInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemListDialogFragmentTest {

    /** The comment sheet of post 1, opened from its detail screen (as FujinQpAdapter opens it). */
    public static View openSheet(AppCompatActivity[] out) {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), SYvideoInfoActivity.class);
        intent.putExtra("qpid", 1);
        SYvideoInfoActivity a = Robolectric.buildActivity(SYvideoInfoActivity.class, intent).setup().get();
        TextView shop = a.findViewById(R.id.tv_qp_shopname);
        assertTrue(Host.waitFor(() -> shop.getText().length() > 0, 10000));
        a.findViewById(R.id.new_pinglun).performClick();
        Host.settle(100);
        ItemListDialogFragment sheet = null;
        // The loop keeps the last ItemListDialogFragment found; if none was added, sheet stays
        // null and getView below fails with a NullPointerException.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ItemListDialogFragment) sheet = (ItemListDialogFragment) f;
        }
        View v = sheet.getView();
        TextView count = v.findViewById(R.id.tv_pinglun_count);
        // The count label is polled because it only ends with 条评论 once the comments have loaded;
        // the extra settle after it lets the rows lay out before texts are read.
        assertTrue(Host.waitFor(() -> count.getText().toString().endsWith("条评论"), 5000));
        Host.settle(100);
        out[0] = a;
        return v;
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void sheetListsThePostsComments_withFirstReply() {
        View v = openSheet(new AppCompatActivity[1]);
        assertEquals("2条评论", ((TextView) v.findViewById(R.id.tv_pinglun_count)).getText().toString());
        List<String> texts = Host.texts(v.findViewById(R.id.main_pinglun_recy));
        assertTrue(texts.toString(), texts.contains("扇贝要多放蒜蓉"));
        assertTrue(texts.toString(), texts.contains("看着就想去"));
        // The first reply is shown under its comment next to a 共1条回复 count. The reply text is
        // matched with contains rather than equality, so other text may share its view.
        assertTrue(texts.toString(), texts.contains("共1条回复"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("周末一起呀")));
    }

    @Test
    public void guestWritingIsAskedToLogIn() {
        View v = openSheet(new AppCompatActivity[1]);
        v.findViewById(R.id.pinglun_btn).performClick();
        assertEquals("您还未登录暂时不能发布评论",
                ((TextView) popup().getContentView().findViewById(R.id.helpers_login_msg)).getText().toString());
    }

    @Test
    public void userWritesCommentFromSheet() {
        Host.login("tok-3");
        View v = openSheet(new AppCompatActivity[1]);
        v.findViewById(R.id.pinglun_btn).performClick();
        // For a logged-in user the button opens an input popup. The stored comment must belong to
        // post 1 and user 3 and name user 2 as its target, and the popup must close afterwards.
        PopupWindow pop = popup();
        ((EditText) pop.getContentView().findViewById(R.id.et_pinglun_item)).setText("想吃扇贝");
        pop.getContentView().findViewById(R.id.btn_comment_commit).performClick();
        assertTrue(Host.waitFor(() -> StubServer.state.t("comments").stream().anyMatch(c -> c.get("content").getAsString().equals("想吃扇贝")
                && c.get("shallowCommentId").getAsInt() == 1 && c.get("userId").getAsInt() == 3 && c.get("toUserId").getAsInt() == 2), 5000));
        assertTrue(Host.waitFor(() -> !pop.isShowing(), 5000));
    }
}
