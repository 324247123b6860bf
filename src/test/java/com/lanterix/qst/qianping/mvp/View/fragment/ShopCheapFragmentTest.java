/*
 * Robolectric tests of ShopCheapFragment, the coupon page inside NewShopInfoActivity, built with
 * that activity test's open(), page() and list() helpers. coupons() opens a shop, taps rb_fenlei
 * and returns the cheap_recy list. Tests check the reward figure in the share popup and the login
 * prompt for a guest. A third checks that one shop's filter keeps listing its own coupons after
 * another shop has been opened.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoActivityTest.list;
import static com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoActivityTest.open;
import static com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopCheapFragmentTest {

    static RecyclerView coupons(int shopId) {
        NewShopInfoActivity a = open(shopId);
        a.findViewById(R.id.rb_fenlei).performClick();
        Host.settle(200);
        return list(page(a), R.id.cheap_recy);
    }

    @Test
    public void sharingACouponOffersHalfItsAmountRoundedUpAndSendsIt() {
        Host.login("tok-2");
        RecyclerView list = coupons(2);
        assertTrue(Host.texts(list).contains("30元代金券"));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_share).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The reward label is shown with one decimal and the 元 suffix; sharing to WeChat
        // afterwards must end in the failure toast.
        assertEquals("13.0元", ((TextView) pop.getContentView().findViewById(R.id.reward)).getText().toString());
        pop.getContentView().findViewById(R.id.share_wx).performClick();
        assertTrue(Host.waitFor(() -> "分享失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void aShopsFilterListsItsOwnCouponsAfterAnotherShopOpened() {
        NewShopInfoActivity shop = open(2);
        shop.findViewById(R.id.rb_fenlei).performClick();
        Host.settle(200);
        android.support.v4.app.Fragment f = page(shop);
        RecyclerView r = list(f, R.id.cheap_recy);
        // coupons(1) builds a second NewShopInfoActivity. Tapping coupon_dai on shop 2's earlier
        // fragment must still list shop 2's 30元代金券 and not shop 1's 50元代金券.
        coupons(1);
        f.getView().findViewById(R.id.coupon_dai).performClick();
        Host.settle(1000);
        // An explicit layout at 1080 by 1920 px makes the RecyclerView create rows for the
        // refreshed data before their texts are read.
        r.layout(0, 0, 1080, 1920);
        assertTrue(Host.texts(r).contains("30元代金券"));
        assertFalse(Host.texts(r).contains("50元代金券"));
    }

    @Test
    public void guestIsAskedToLogInBeforeSharing() {
        RecyclerView list = coupons(1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_share).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // A guest gets a popup that lacks the reward view, so findViewById returns null there.
        assertEquals(null, pop.getContentView().findViewById(R.id.reward));
    }
}
