/*
 * Opens PushCouponActivity with the extras a coupon push carries, ticks allow_check and buys the
 * coupon. It waits until user 2 holds exactly one coupon, then checks that PaySuccessActivity was
 * started and that the user's integral on the server is 10.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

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
public class PushCouponActivityTest {

    /** As MyReceiver opens it for a "push" notification of coupon 3 (25 yuan, no cut). */
    static Intent pushed() {
        // Every extra is a string, numbers included; the title asserted below, 25代30元代金券, is
        // expected to combine amount 25 and coumse 30.
        return new Intent(RuntimeEnvironment.getApplication(), PushCouponActivity.class).putExtra("couponid", "3")
                .putExtra("url", "").putExtra("amount", "25").putExtra("coumse", "30").putExtra("coupontype", "0")
                .putExtra("name", "老街咖啡").putExtra("cutmoney", "0");
    }

    @Test
    public void pushedCouponBoughtWithTheBalance() {
        // The static city and the login are set before the activity is built, so the screen finds
        // them when it starts.
        MainActivity.city = "青岛市";
        Host.login("tok-2");
        PushCouponActivity a = Robolectric.buildActivity(PushCouponActivity.class, pushed()).setup().get();
        assertTrue(Host.texts(a.getWindow().getDecorView()).contains("25代30元代金券"));
        a.findViewById(R.id.allow_check).performClick();
        a.findViewById(R.id.pay_buy).performClick();
        // Buying is asynchronous, so this polls the user's coupons until one appears. The settle
        // after it gives the screen time to start the success page.
        assertTrue(Host.waitFor(() -> DjqActivityTest.couponsOf(2).size() == 1, 5000));
        Host.settle(200);
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The integral is read as a double, so it is compared with a 0.001 tolerance.
        assertEquals(10.0, StubServer.state.byId("users", 2).get("integral").getAsDouble(), 0.001);
    }
}
