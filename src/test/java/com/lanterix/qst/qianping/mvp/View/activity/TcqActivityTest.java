package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TcqActivityTest {

    @Before
    public void inQingdao() {
        MainActivity.city = "青岛市";
        MainActivity.latitude = Host.LAT;
        MainActivity.longitude = Host.LNG;
        CheapFragmentNew.isMember = 0;
        TcqActivity.popupWindow = null;
    }

    @Test
    public void packageBoughtWithTheBalanceIsTheUsersAtItsPrice() {
        // User 2 starts with 200 integral, so after the 118元 purchase the expected remainder is
        // 200 − 118 = 82.
        StubServer.state.byId("users", 2).addProperty("integral", 200);
        Host.login("tok-2");
        // couponId goes in as the String "2" while shopid is an int; the stored coupon is later
        // expected to carry couponId 2.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TcqActivity.class)
                .putExtra("shopid", 1).putExtra("shopname", "海边烧烤").putExtra("shopurl", "").putExtra("couponId", "2");
        TcqActivity a = Robolectric.buildActivity(TcqActivity.class, open).setup().get();
        assertTrue(shadowOf((WebView) a.findViewById(R.id.mywebview)).getLastLoadedUrl().startsWith("https://"));
        DjqActivityTest.tapInPage(a.findViewById(R.id.mywebview), "js://webview?method=couponBuy&iskan=0");
        assertTrue(Host.waitFor(() -> TcqActivity.popupWindow != null && TcqActivity.popupWindow.isShowing(), 5000));
        View pop = TcqActivity.popupWindow.getContentView();
        RecyclerView coupons = pop.findViewById(R.id.yhq_recy);
        // The popup's RecyclerView is measured and laid out explicitly at 720×400 so its rows
        // exist as child views; getChildAt(1) needs at least two laid-out rows.
        coupons.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        coupons.layout(0, 0, 720, 400);
        coupons.getChildAt(1).findViewById(R.id.yhq_name).performClick();
        // With the second row selected, the popup must show 118元, the price later deducted from
        // the balance.
        assertTrue(Host.texts(pop).contains("118元"));
        pop.findViewById(R.id.allow_check).performClick();
        pop.findViewById(R.id.pay_buy).performClick();
        assertTrue(Host.waitFor(() -> DjqActivityTest.couponsOf(2).size() == 1, 5000));
        assertEquals(2, DjqActivityTest.couponsOf(2).get(0).get("couponId").getAsInt());
        assertEquals(82.0, StubServer.state.byId("users", 2).get("integral").getAsDouble(), 0.001);
    }

    @Test
    public void bargainedPackageSellsAtThePriceFriendsCutItTo() {
        StubServer.state.byId("users", 1).addProperty("integral", 200);
        // Helper 4 is added to bargain 1 before the page opens; the test then expects the 113元
        // price and a balance of 200 − 113 = 87.
        StubServer.state.byId("bargains", 1).getAsJsonArray("helpers").add(4);
        Host.login("tok-1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TcqActivity.class)
                .putExtra("shopid", 1).putExtra("shopname", "海边烧烤").putExtra("shopurl", "").putExtra("couponId", "2");
        TcqActivity a = Robolectric.buildActivity(TcqActivity.class, open).setup().get();
        DjqActivityTest.tapInPage(a.findViewById(R.id.mywebview), "js://webview?method=couponBuy&iskan=1");
        assertTrue(Host.waitFor(() -> TcqActivity.popupWindow != null && TcqActivity.popupWindow.isShowing(), 5000));
        View pop = TcqActivity.popupWindow.getContentView();
        RecyclerView coupons = pop.findViewById(R.id.yhq_recy);
        coupons.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        coupons.layout(0, 0, 720, 400);
        coupons.getChildAt(1).findViewById(R.id.yhq_name).performClick();
        assertTrue(Host.texts(pop).contains("113元"));
        // On this path the popup also shows "无法使用抵用券".
        assertTrue(Host.texts(pop).contains("无法使用抵用券"));
        pop.findViewById(R.id.allow_check).performClick();
        pop.findViewById(R.id.pay_buy).performClick();
        // The wait targets a total of 4 coupons held by user 1 after the purchase, not just the
        // new one.
        assertTrue(Host.waitFor(() -> DjqActivityTest.couponsOf(1).size() == 4, 5000));
        assertEquals(87.0, StubServer.state.byId("users", 1).get("integral").getAsDouble(), 0.001);
    }
}
