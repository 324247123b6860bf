package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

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
public class YHQInfoActivityTest {

    @Before
    public void user() {
        MainActivity.latitude = Host.LAT;
        MainActivity.longitude = Host.LNG;
        Host.login("tok-1");
    }

    /** As a row of the user's coupons opens it. */
    static YHQInfoActivity open(int userCouponId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), YHQInfoActivity.class).putExtra("couponid", userCouponId);
        YHQInfoActivity a = Robolectric.buildActivity(YHQInfoActivity.class, i).setup().get();
        TextView title = a.findViewById(R.id.info_title);
        assertTrue(Host.waitFor(() -> title.getText().length() > 0, 5000));
        return a;
    }

    @Test
    public void unusedCouponShowsItsCodeAndOffersARefundWhenPaidOutsideTheBalance() {
        StubServer.state.byId("orders", 2).addProperty("payWay", 0);
        YHQInfoActivity a = open(2);
        assertEquals("待使用", ((TextView) a.findViewById(R.id.info_title)).getText().toString());
        assertTrue(Host.texts(a.getWindow().getDecorView()).contains("100000015838"));
        assertTrue(Host.texts(a.getWindow().getDecorView()).contains("丽达火锅"));
        a.findViewById(R.id.tv_refund).performClick();
        Intent refund = shadowOf(a).getNextStartedActivity();
        assertEquals(RefundActivity.class.getName(), refund.getComponent().getClassName());
        assertEquals(2, refund.getIntExtra("id", 0));
    }

    @Test
    public void balancePaidCouponOffersNoRefund() {
        YHQInfoActivity a = open(2);
        assertEquals(View.GONE, a.findViewById(R.id.tv_refund).getVisibility());
    }

    @Test
    public void usedCouponIsRatedOnce() {
        YHQInfoActivity a = open(1);
        assertEquals("已使用", ((TextView) a.findViewById(R.id.info_title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.appraise_rela).getVisibility());
        a.findViewById(R.id.good_rbt).performClick();
        a.findViewById(R.id.appraise_btn).performClick();
        assertTrue(Host.waitFor(() -> !StubServer.state.t("shopComments").isEmpty(), 5000));
        JsonObject c = StubServer.state.t("shopComments").get(0);
        assertEquals(1, c.get("commentType").getAsInt());
        assertEquals(2, c.get("shopId").getAsInt());
        assertEquals(View.GONE, a.findViewById(R.id.appraise_rela).getVisibility());
        YHQInfoActivity again = open(1);
        assertEquals(View.GONE, again.findViewById(R.id.appraise_rela).getVisibility());
    }

    @Test
    public void expiredCouponSaysSo() {
        assertEquals("已过期", ((TextView) open(3).findViewById(R.id.info_title)).getText().toString());
    }
}
