/*
 * Tests the post detail screen VideoImageActivity. The open helper starts it with shopid and qpid
 * extras and waits until shop_name has text. The first test, logged in as "tok-3", checks the
 * shop, author, comment and coupon texts of post 2 at shop 4. It then toggles like and follow and
 * finds both on the stub server, posts a comment through a popup, and follows the coupon row to
 * DjqActivity. The second test runs without a login and expects follow to stay unchecked and a
 * login prompt popup to appear.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.widget.CompoundButton;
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
public class VideoImageActivityTest {

    /** As a shop page's link opens it (NewShopInfoH5 / TiYanMoreActivity: shopid and qpid). */
    public static VideoImageActivity open(int shopId, int qpid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoImageActivity.class);
        intent.putExtra("shopid", shopId);
        intent.putExtra("qpid", qpid);
        VideoImageActivity a = Robolectric.buildActivity(VideoImageActivity.class, intent).setup().get();
        TextView shop = a.findViewById(R.id.shop_name);
        // The shop name text is the only readiness signal; the other fields are asserted right
        // after this returns, without waiting.
        assertTrue(Host.waitFor(() -> shop.getText().length() > 0, 10000));
        return a;
    }

    @Test
    public void userSeesPostWithShopCoupon_likesFollowsComments_andOpensCoupon() {
        Host.login("tok-3");
        VideoImageActivity a = open(4, 2);
        assertEquals("丽达火锅", ((TextView) a.findViewById(R.id.shop_name)).getText().toString());
        assertEquals("美食家老王", ((TextView) a.findViewById(R.id.username)).getText().toString());
        assertEquals("牛油锅底很香，鲜切牛肉推荐", ((TextView) a.findViewById(R.id.tv_comment)).getText().toString());
        // Amounts appear with one decimal place: the coupon's 85.0 as "¥85.0" and 100.0 as
        // "100.0元".
        assertEquals("¥85.0", ((TextView) a.findViewById(R.id.coupon_cousume)).getText().toString());
        assertEquals("100.0元", ((TextView) a.findViewById(R.id.coupon_amount)).getText().toString());

        CompoundButton like = a.findViewById(R.id.togle_star);
        CompoundButton follow = a.findViewById(R.id.togle_userstar);
        // SYvideoInfoActivityTest.tap is reused to toggle the two CompoundButtons the same way
        // that test does.
        SYvideoInfoActivityTest.tap(like);
        SYvideoInfoActivityTest.tap(follow);
        // Like and follow are checked together: postStars with ids 3 and 2, follows with ids 3 and
        // 4, matching the logged-in token and post used here.
        assertTrue(Host.waitFor(() -> StubServer.state.has("postStars", 3, 2) && StubServer.state.has("follows", 3, 4), 5000));

        a.findViewById(R.id.tv_pl).performClick();
        // getLatestPopupWindow returns the popup just shown by the tv_pl click, which holds the
        // comment field and commit button.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.et_pinglun_item)).setText("下周就去");
        pop.getContentView().findViewById(R.id.btn_comment_commit).performClick();
        assertTrue(Host.waitFor(() -> "发表评论成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The stored comment is tied to post 2 through shallowCommentId and to user 4 through
        // toUserId.
        assertTrue(StubServer.state.t("comments").stream().anyMatch(c -> c.get("content").getAsString().equals("下周就去")
                && c.get("shallowCommentId").getAsInt() == 2 && c.get("toUserId").getAsInt() == 4));

        a.findViewById(R.id.coupon_rela).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DjqActivity.class.getName(), next.getComponent().getClassName());
        // The coupon row passes couponId as the String "5" and shopid as the int 4.
        assertEquals("5", next.getStringExtra("couponId"));
        assertEquals(4, next.getIntExtra("shopid", 0));
    }

    @Test
    public void guestFollowAsksForLogin() {
        VideoImageActivity a = open(4, 2);
        CompoundButton follow = a.findViewById(R.id.togle_userstar);
        SYvideoInfoActivityTest.tap(follow);
        // For a guest the toggle stays unchecked, and the latest popup carries the
        // helpers_login_msg text instead.
        assertFalse(follow.isChecked());
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("您还未登录暂时不能关注", ((TextView) pop.getContentView().findViewById(R.id.helpers_login_msg)).getText().toString());
    }
}
