/*
 * Takes a visitor logged in as tok-3 through SYphotoInfoActivity for post 2. The shop name and
 * post text load, and shdpare_delete stays hidden. A like then an unlike add and remove the
 * postStars entry keyed 3 and 2. Text typed into the comment popup is stored on the server against
 * post 2, addressed to user 4, and the popup closes.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SYphotoInfoActivityTest {

    /** Opened from another user's grid (OtherGirdRecyclerAdapter): qpid and share_state 0. */
    @Test
    public void visitorSeesPhotoPost_likesAndUnlikes_andComments() {
        Host.login("tok-3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SYphotoInfoActivity.class);
        intent.putExtra("qpid", 2);
        intent.putExtra("share_state", 0);
        SYphotoInfoActivity a = Robolectric.buildActivity(SYphotoInfoActivity.class, intent).setup().get();
        TextView shop = a.findViewById(R.id.tv_lunbo_shopname);
        // Content loads asynchronously, so a non-empty shop name is the sign that the post has
        // arrived before the other fields are read.
        assertTrue(Host.waitFor(() -> shop.getText().length() > 0, 10000));
        assertEquals("丽达火锅", shop.getText().toString());
        assertTrue(Host.texts(a.findViewById(R.id.tv_lunbo_comment)).get(0).contains("牛油锅底很香"));
        // The check is "not VISIBLE", so both GONE and INVISIBLE pass.
        assertTrue(a.findViewById(R.id.shdpare_delete).getVisibility() != View.VISIBLE);

        View like = a.findViewById(R.id.lunbo_dianzan_xin);
        // SYvideoInfoActivityTest.tap keeps the view pressed during the click, as a finger does;
        // listeners that ignore changes made by code only react to that.
        SYvideoInfoActivityTest.tap(like);
        assertTrue(Host.waitFor(() -> StubServer.state.has("postStars", 3, 2), 5000));
        // After the like, the shown star count reads 2.
        assertEquals("2", ((TextView) a.findViewById(R.id.tv_starcount)).getText().toString());
        SYvideoInfoActivityTest.tap(like);
        assertTrue(Host.waitFor(() -> !StubServer.state.has("postStars", 3, 2), 5000));

        a.findViewById(R.id.new_zhijie_pinglun).performClick();
        // The comment box is a PopupWindow outside the activity's views, so it is reached as the
        // application's latest popup.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.et_pinglun_item)).setText("看着好辣");
        pop.getContentView().findViewById(R.id.btn_comment_commit).performClick();
        assertTrue(Host.waitFor(() -> "发表评论成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(pop.isShowing());
        // Besides the text, the stored comment must point at post 2 through shallowCommentId and
        // at user 4 through toUserId.
        assertTrue(StubServer.state.t("comments").stream().anyMatch(c -> c.get("content").getAsString().equals("看着好辣")
                && c.get("shallowCommentId").getAsInt() == 2 && c.get("toUserId").getAsInt() == 4));
    }
}
