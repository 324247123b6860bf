/*
 * Drives the withdrawal screen through four outcomes: an accepted withdrawal, a popup for a
 * balance short of the chosen amount, a popup that offers to spend the balance instead, and a
 * server refusal. Each test logs in, opens the screen through open with a balance and a
 * first-withdrawal flag, picks an amount button and taps withdraw. withdrawals then shows whether
 * the stub stored a record.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetMoneyActivityTest {

    /** The app is started (it finds the city), then as VoucherListActivity starts it: the balance and whether this is the first withdrawal. */
    static GetMoneyActivity open(String amount, String isFirst) {
        // The location is given before MainActivity starts. open then waits up to ten seconds for
        // MainActivity.city to be set before it builds the withdrawal screen.
        Host.giveLocation();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Host.waitFor(() -> MainActivity.city != null, 10000));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetMoneyActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("isFirst", isFirst);
        return Robolectric.buildActivity(GetMoneyActivity.class, intent).setup().get();
    }

    /**
     * Counts the stub records whose type is 7. The tests that refuse a withdrawal expect 0, which
     * shows nothing was stored.
     */
    static long withdrawals() {
        return StubServer.state.t("records").stream().filter(r -> r.get("type").getAsInt() == 7).count();
    }

    @Test
    public void firstWithdrawalOf30GoesThrough() {
        Host.login("tok-1");
        // Passing isFirst "0" lets the test check at the end that the static
        // VoucherListActivity.isFirst has turned to "1".
        GetMoneyActivity a = open("120.5", "0");
        assertEquals("120.5", ((TextView) a.findViewById(R.id.money_amount)).getText().toString());
        a.findViewById(R.id.ra_first_30).performClick();
        a.findViewById(R.id.btn_get).performClick();
        assertTrue(Host.waitFor(a::isFinishing, 5000));
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        // The progress dialog must also close within two seconds after the screen finishes.
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 2000));
        assertEquals(2, shadowOf(a).getResultCode());
        assertEquals("1", VoucherListActivity.isFirst);
        // 90.5 is the 120.5 balance minus the 30 withdrawn.
        assertEquals(90.5, StubServer.state.byId("users", 1).get("integral").getAsDouble(), 0.001);
    }

    @Test
    public void tooSmallBalanceShowsShortfall_andSendsNothing() {
        Host.login("tok-1");
        GetMoneyActivity a = open("10", "1");
        a.findViewById(R.id.ra_100).performClick();
        a.findViewById(R.id.btn_get).performClick();
        // The shortfall message comes in a PopupWindow, not a toast, so it is fetched from the
        // application's shadow.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("您的抵用金不足100元  ", ((TextView) pop.getContentView().findViewById(R.id.tv_message)).getText().toString());
        pop.getContentView().findViewById(R.id.iknow).performClick();
        assertFalse(pop.isShowing());
        // Let 300 ms pass to show that dismissing the popup does not close the screen.
        Host.settle(300);
        assertFalse(a.isFinishing());
        assertEquals(0, withdrawals());
    }

    @Test
    public void shortBalanceOf19OrMore_offersToSpendIt_andGoesHome() {
        Host.login("tok-1");
        // This uses the same 100 choice as the shortfall test, but with a balance of 50 instead of
        // 10, and it gets the offer popup instead. Confirming that popup finishes the screen with
        // result code 3 rather than 2.
        GetMoneyActivity a = open("50", "1");
        a.findViewById(R.id.ra_100).performClick();
        a.findViewById(R.id.btn_get).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("使用抵用金购买优惠券", ((TextView) pop.getContentView().findViewById(R.id.tv_message)).getText().toString());
        pop.getContentView().findViewById(R.id.iknow).performClick();
        assertTrue(a.isFinishing());
        assertEquals(3, shadowOf(a).getResultCode());
        assertEquals(0, withdrawals());
    }

    @Test
    public void serverRefusal_showsItsMessage_andStays() {
        Host.login("tok-1");
        GetMoneyActivity a = open("2000", "1");
        a.findViewById(R.id.ra_1000).performClick();
        a.findViewById(R.id.btn_get).performClick();
        // The toast text is the stub's refusal reply to a 1000 request made against a 2000
        // balance.
        assertTrue(Host.waitFor(() -> "抵用金不足".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(a.isFinishing());
        assertEquals(0, withdrawals());
    }
}
