/*
 * Tests buying a shop's coupon through DjqActivity's web page. The @Before sets the city 青岛市 and
 * Host's coordinates, makes the user a non-member and clears the static popupWindow, so a check
 * can't see a popup left by an earlier test. payPopup opens shop 2 with coupon 3 and fires the
 * page's buy link to show the payment popup. Tests then pick a payment method, and sometimes a
 * voucher, and check StubServer.state's userCoupons, users integral, orders and redEnvelopes.
 * Other tests cover the login requirement and the two share links.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.webkit.WebView;


import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.view.View;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DjqActivityTest {

    @Before
    public void inQingdao() {
        MainActivity.city = "青岛市";
        MainActivity.latitude = Host.LAT;
        MainActivity.longitude = Host.LNG;
        CheapFragmentNew.isMember = 0;
        DjqActivity.popupWindow = null;
    }

    /** The H5 page's buy button: the page asks the app through a js://webview link. */
    static void tapInPage(WebView web, String link) {
        // The link's method parameter names the action the page asks for, and its other query
        // parameters carry that action's values.
        Host.tapLink(web, link);
    }

    static Intent opened(int shopId, String couponId) {
        // shopurl is empty, yet the page still loads an https URL, as
        // balancePurchaseGivesTheCouponAndLowersTheBalance checks.
        return new Intent(RuntimeEnvironment.getApplication(), DjqActivity.class)
                .putExtra("shopid", shopId).putExtra("shopname", "海边烧烤").putExtra("shopurl", "").putExtra("couponId", couponId);
    }

    /** Opens the page of shop 2 (a 25-yuan voucher, coupon 3) and taps the page's buy button. */
    static DjqActivity payPopup(String shopName) {
        DjqActivity a = Robolectric.buildActivity(DjqActivity.class, opened(2, "3")).setup().get();
        // Settling first runs the screen's posted start-up work before the buy link is fired.
        Host.settle(300);
        tapInPage(a.findViewById(R.id.mywebview), "js://webview?method=couponBuy&iskan=0");
        // The wait ensures the payment popup is showing, so callers can use pop() straight away.
        assertTrue(Host.waitFor(() -> DjqActivity.popupWindow != null && DjqActivity.popupWindow.isShowing(), 5000));
        return a;
    }

    /** Lets the screen's clock run on (posted delays), as the device's would. */
    static boolean ticked(long millis) {
        // idleFor moves the paused main looper's clock forward and runs the delayed tasks that
        // fall due. Returning true lets this call sit inside a waitFor condition, so each poll
        // advances time by the given amount.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        return true;
    }

    static View pop() {
        return DjqActivity.popupWindow.getContentView();
    }

    static List<JsonObject> couponsOf(int user) {
        List<JsonObject> l = new ArrayList<>();
        // Keeps only the owner's rows, in table order.
        for (JsonObject c : StubServer.state.t("userCoupons")) if (c.get("userId").getAsInt() == user) l.add(c);
        return l;
    }

    static String toastAfter(java.util.function.BooleanSupplier until) {
        // The wait's outcome is ignored. The latest toast, which may be null, is returned for the
        // caller to check.
        Host.waitFor(until, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void balancePurchaseGivesTheCouponAndLowersTheBalance() {
        Host.login("tok-2");
        DjqActivity a = payPopup("老街咖啡");
        assertTrue(shadowOf((WebView) a.findViewById(R.id.mywebview)).getLastLoadedUrl().startsWith("https://"));
        assertTrue(Host.texts(pop()).contains("25元"));
        // Paying from the balance must store coupon 3 for user 2 and lower their integral from 35
        // to 10, which is 35 − 25.
        pop().findViewById(R.id.allow_check).performClick();
        pop().findViewById(R.id.pay_buy).performClick();
        assertTrue(Host.waitFor(() -> !couponsOf(2).isEmpty(), 5000));
        // The coupon reaches the server before the screen reacts, so settling lets the success
        // screen start before it is checked.
        Host.settle(200);
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, couponsOf(2).get(0).get("couponId").getAsInt());
        assertEquals(10.0, StubServer.state.byId("users", 2).get("integral").getAsDouble(), 0.001);
    }

    @Test
    public void weChatOrderStaysUnpaidUntilTheBillingServiceConfirmsIt() {
        Host.login("tok-2");
        payPopup("老街咖啡");
        pop().findViewById(R.id.weix_check).performClick();
        pop().findViewById(R.id.pay_buy).performClick();
        // Paying by WeChat leaves the order unpaid. No coupon is given, and the buy button stays
        // clickable for another try.
        String toast = toastAfter(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(toast, toast.contains("未支付"));
        assertTrue(couponsOf(2).isEmpty());
        assertTrue(pop().findViewById(R.id.pay_buy).isClickable());
        // The order id is taken as the table's size. After StubServer.pay there is one coupon and
        // the balance is still 35, which shows the payment came through the order and not the
        // balance.
        int order = StubServer.state.t("orders").size();
        assertTrue(StubServer.pay(order));
        assertEquals(1, couponsOf(2).size());
        assertEquals(35.0, StubServer.state.byId("users", 2).get("integral").getAsDouble(), 0.001);
    }

    @Test
    public void balanceBelowThePriceIsRefusedWithoutAnOrder() {
        Host.login("tok-3");
        payPopup("老街咖啡");
        // User 3's balance can't cover the price, so the refusal toast must come and the order
        // count must stay the same even after settling.
        int orders = StubServer.state.t("orders").size();
        pop().findViewById(R.id.allow_check).performClick();
        pop().findViewById(R.id.pay_buy).performClick();
        assertEquals("您的抵用金不足，请选择其他支付方式", toastAfter(() -> ShadowToast.getTextOfLatestToast() != null));
        Host.settle(300);
        assertEquals(orders, StubServer.state.t("orders").size());
    }

    @Test
    public void buyingNeedsALogin() {
        // Without a login, the tap must show the login popup and never create the payment popup,
        // which stays null from the setup.
        DjqActivity a = Robolectric.buildActivity(DjqActivity.class, opened(2, "3")).setup().get();
        tapInPage(a.findViewById(R.id.mywebview), "js://webview?method=couponBuy&iskan=0");
        Host.settle(500);
        assertTrue(DjqActivity.popupWindow == null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aChosenVoucherLowersThePriceAndIsUsedUp() {
        Host.login("tok-2");
        DjqActivity a = payPopup("老街咖啡");
        assertTrue(Host.texts(pop()).contains("1张抵用券可用"));
        pop().findViewById(R.id.voucher).performClick();
        Intent choose = shadowOf(a).getNextStartedActivity();
        // The voucher chooser is opened with id -1, since no voucher has been chosen yet.
        assertEquals(-1, choose.getIntExtra("id", 0));
        VoucherSelectActivity sel = Robolectric.buildActivity(VoucherSelectActivity.class, choose).setup().get();
        android.support.v7.widget.RecyclerView list = sel.findViewById(R.id.recy_voucher);
        // Each poll advances the main looper by 100 ms, so the selector's delayed loading runs
        // until its single row appears.
        assertTrue(Host.waitFor(() -> ticked(100) && list.getChildCount() == 1, 5000));
        list.getChildAt(0).performClick();
        assertEquals(17, shadowOf(sel).getResultCode());
        // Result 17 is handed back by hand. The popup must then show a 3-yuan deduction and a
        // price of 22, which is 25 − 3.
        shadowOf(a).receiveResult(choose, 17, shadowOf(sel).getResultIntent());
        assertTrue(Host.texts(pop()).contains("-¥3"));
        assertTrue(Host.texts(pop()).contains("22元"));
        pop().findViewById(R.id.allow_check).performClick();
        pop().findViewById(R.id.pay_buy).performClick();
        assertTrue(Host.waitFor(() -> !couponsOf(2).isEmpty(), 5000));
        // Paying 22 from 35 leaves 13, and red envelope 3 must be marked used.
        assertEquals(13.0, StubServer.state.byId("users", 2).get("integral").getAsDouble(), 0.001);
        assertEquals(1, StubServer.state.byId("redEnvelopes", 3).get("used").getAsInt());
    }

    @Test
    public void aVoucherLetsABalanceBelowTheFaceValuePay() {
        Host.login("tok-2");
        // A balance of 23 is below the 25 face value but covers 22 once the voucher applies,
        // leaving 1.
        StubServer.state.byId("users", 2).addProperty("integral", 23);
        DjqActivity a = payPopup("老街咖啡");
        pop().findViewById(R.id.voucher).performClick();
        Intent choose = shadowOf(a).getNextStartedActivity();
        VoucherSelectActivity sel = Robolectric.buildActivity(VoucherSelectActivity.class, choose).setup().get();
        android.support.v7.widget.RecyclerView list = sel.findViewById(R.id.recy_voucher);
        assertTrue(Host.waitFor(() -> ticked(100) && list.getChildCount() == 1, 5000));
        list.getChildAt(0).performClick();
        shadowOf(a).receiveResult(choose, 17, shadowOf(sel).getResultIntent());
        pop().findViewById(R.id.allow_check).performClick();
        pop().findViewById(R.id.pay_buy).performClick();
        assertTrue(Host.waitFor(() -> !couponsOf(2).isEmpty(), 5000));
        assertEquals(1.0, StubServer.state.byId("users", 2).get("integral").getAsDouble(), 0.001);
    }

    @Test
    public void memberSeesAndPaysTheMemberPrice() {
        Host.login("tok-1");
        // As a member, user 1 sees the price 22, and the wait for four userCoupons rows owned by
        // user 1 marks the purchase.
        CheapFragmentNew.isMember = 1;
        payPopup("老街咖啡");
        assertTrue(Host.texts(pop()).contains("22元"));
        pop().findViewById(R.id.allow_check).performClick();
        pop().findViewById(R.id.pay_buy).performClick();
        assertTrue(Host.waitFor(() -> couponsOf(1).size() == 4, 5000));
        assertEquals(98.5, StubServer.state.byId("users", 1).get("integral").getAsDouble(), 0.001);
    }

    @Test
    public void sharingTheBargainStartsItForTheUser() {
        Host.login("tok-2");
        DjqActivity a = Robolectric.buildActivity(DjqActivity.class, opened(2, "3")).setup().get();
        // The shopShape link opens a share popup. Tapping its WeChat share must store a bargain
        // for user 2 on coupon 3.
        tapInPage(a.findViewById(R.id.mywebview), "js://webview?method=shopShape&couponId=3");
        View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        share.findViewById(R.id.helpers_share_wx).performClick();
        assertTrue(Host.waitFor(() -> StubServer.state.t("bargains").stream()
                .anyMatch(b -> b.get("userId").getAsInt() == 2 && b.get("couponId").getAsInt() == 3), 5000));
    }

    @Test
    public void sharingTheCouponShowsTheReward() {
        Host.login("tok-2");
        DjqActivity a = Robolectric.buildActivity(DjqActivity.class, opened(2, "3")).setup().get();
        // The money parameter of the couponShare link must appear in the share popup's reward
        // text.
        tapInPage(a.findViewById(R.id.mywebview), "js://webview?method=couponShare&money=1.25");
        View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(Host.texts(share).contains("分享成功可得 1.25元"));
    }
}
