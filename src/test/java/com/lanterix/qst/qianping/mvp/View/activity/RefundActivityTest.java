/*
 * Reaches RefundActivity the way a user does, through the refund entry on the coupon detail
 * screen, and then submits. One test expects user coupon 2 to move to status 3 and
 * RefundSuccessActivity to start. When that screen returns, the form must finish with result code
 * 1. The other test changes the coupon's status after the form is open and expects the server's
 * refusal as a toast, with the form left open.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RefundActivityTest {

    /** The refund form as the coupon's detail screen opens it. */
    static RefundActivity fromDetail(int userCouponId) {
        // Location and the tok-1 login must be in place before the detail screen is built, because
        // YHQInfoActivityTest.open builds it straight away.
        MainActivity.latitude = Host.LAT;
        MainActivity.longitude = Host.LNG;
        Host.login("tok-1");
        YHQInfoActivity detail = YHQInfoActivityTest.open(userCouponId);
        detail.findViewById(R.id.tv_refund).performClick();
        // The refund form is built from the intent the detail screen actually started, so it
        // receives exactly the extras the app passes.
        Intent refund = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(RefundActivity.class, refund).setup().get();
    }

    @Test
    public void refundMarksTheCouponRefundedAndShowsSuccess() {
        // payWay is set on order 2 before either screen opens, so both screens read the changed
        // order.
        StubServer.state.byId("orders", 2).addProperty("payWay", 1);
        RefundActivity a = fromDetail(2);
        // For user coupon 2 the form shows ¥85 as the amount.
        assertTrue(Host.texts(a.getWindow().getDecorView()).contains("¥85"));
        a.findViewById(R.id.commit_success).performClick();
        assertTrue(Host.waitFor(() -> StubServer.state.byId("userCoupons", 2).get("status").getAsInt() == 3, 5000));
        Host.settle(200);
        Intent success = shadowOf(a).getNextStartedActivity();
        assertEquals(RefundSuccessActivity.class.getName(), success.getComponent().getClassName());
        // Feeding back the success screen's result, code 0 with no data, is what makes the form
        // set its own result 1 and finish.
        shadowOf(a).receiveResult(success, 0, null);
        assertEquals(1, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aCouponNoLongerRefundableShowsTheServersReason() {
        StubServer.state.byId("orders", 2).addProperty("payWay", 1);
        RefundActivity a = fromDetail(2);
        // The status changes only after the form has opened, so the form has already loaded and
        // the request is refused by the server.
        StubServer.state.byId("userCoupons", 2).addProperty("status", 1);
        a.findViewById(R.id.commit_success).performClick();
        assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("该优惠券不能退款", ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());
    }
}
