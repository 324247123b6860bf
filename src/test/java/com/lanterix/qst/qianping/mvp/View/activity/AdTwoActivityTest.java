/*
 * Tests the membership path. openFromOffer logs a user in, taps the offer's open button and
 * returns the Intent the offer starts, which the tests then pass to AdTwoActivity. One test pays
 * with the second option and expects membership only after StubServer.pay confirms the order. The
 * other test binds an inviter by code. Results are read from StubServer.state's users and orders
 * tables.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening a membership: the offer (AdOneActivity), then the inviter and the payment (AdTwoActivity). */
@RunWith(RobolectricTestRunner.class)
public class AdTwoActivityTest {

    /** The offer screen's open button, as a logged-in user taps it; gives the screen it opens. */
    static Intent openFromOffer(String token) {
        // The login comes before the offer is built. Without one the tap shows the login popup
        // instead of starting a screen, as AdOneActivityTest checks.
        Host.login(token);
        AdOneActivity one = Robolectric.buildActivity(AdOneActivity.class).setup().get();
        one.findViewById(R.id.adone_open).performClick();
        // peekNextStartedActivity leaves the Intent queued while the test polls, and
        // getNextStartedActivity then takes it off the queue.
        assertTrue(Host.waitFor(() -> shadowOf(one).peekNextStartedActivity() != null, 5000));
        return shadowOf(one).getNextStartedActivity();
    }

    @Test
    public void membershipComesOnlyWhenTheBillingServiceConfirmsThePayment() {
        Intent two = openFromOffer("tok-2");
        // User 2 arrives with isHave 1, and the screen shows that user's inviter name.
        assertEquals(1, two.getIntExtra("isHave", 0));
        AdTwoActivity a = Robolectric.buildActivity(AdTwoActivity.class, two).setup().get();
        assertEquals("小明", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        a.findViewById(R.id.ad_buy).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // With the second payment option picked, buying leaves the order unpaid. The toast reports
        // it as not paid, and user 2's expireTime stays 0.
        pop.findViewById(R.id.linear2).performClick();
        pop.findViewById(R.id.buy).performClick();
        assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未支付"));
        assertEquals(0, StubServer.state.byId("users", 2).get("expireTime").getAsLong());
        // The newest order's id is taken as the table's size, which relies on order ids running
        // from 1 without gaps.
        int order = StubServer.state.t("orders").size();
        assertEquals(1, StubServer.state.byId("orders", order).get("type").getAsInt());
        // Only after StubServer.pay confirms that order must expireTime move past the current
        // epoch second.
        assertTrue(StubServer.pay(order));
        assertTrue(StubServer.state.byId("users", 2).get("expireTime").getAsLong() > System.currentTimeMillis() / 1000);
    }

    @Test
    public void aUserWithoutInviterBindsOneByCode() {
        Intent two = openFromOffer("tok-4");
        // User 4 arrives with isHave 0, so the bind form is visible.
        assertEquals(0, two.getIntExtra("isHave", 0));
        AdTwoActivity a = Robolectric.buildActivity(AdTwoActivity.class, two).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rela_nohave).getVisibility());
        ((EditText) a.findViewById(R.id.et_code)).setText("QPXXXX");
        a.findViewById(R.id.ad_bind).performClick();
        assertTrue(Host.waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        ((EditText) a.findViewById(R.id.et_code)).setText("QP1002");
        a.findViewById(R.id.ad_bind).performClick();
        TextView name = a.findViewById(R.id.tv_name);
        assertTrue(Host.waitFor(() -> "小红".equals(name.getText().toString()), 5000));
        assertEquals(View.GONE, a.findViewById(R.id.rela_nohave).getVisibility());
        assertEquals(2, StubServer.state.byId("users", 4).get("parentId").getAsInt());
    }
}
