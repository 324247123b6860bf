/*
 * Tests the balance screen VoucherListActivity. The first test backdates records 1 and 2 by 40
 * days and stamps records 3 and 4 with the current time. Logged in as user 1, it waits for the
 * 120.5 balance and the record names, then checks the totals, the records each status tab lists
 * and the Intent the withdraw button starts. The second test, as a guest, checks that the withdraw
 * button starts nothing. The helper tab switches the ViewPager to a status page, and names
 * collects the texts ending in "奖励" from it.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lanterix.qst.qianping.mvp.View.fragment.VoucherFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class VoucherListActivityTest {

    @Test
    public void balanceTotalsAndThisMonthsRecordsByTab() {
        long now = System.currentTimeMillis() / 1000;
        // createdAt is in seconds and 40 * 86400 is 40 days, which always falls before the start
        // of the current month, so the month figures can include only records 3 and 4.
        for (int id = 1; id <= 4; id++) StubServer.state.byId("records", id).addProperty("createdAt", id <= 2 ? now - 40 * 86400 : now);
        Host.login("tok-1");
        VoucherListActivity a = Robolectric.buildActivity(VoucherListActivity.class).setup().get();
        View screen = a.getWindow().getDecorView();
        TextView available = a.findViewById(R.id.voucher_cash_available);
        assertTrue(Host.waitFor(() -> available.getText().toString().equals("120.5"), 5000));
        assertTrue(Host.waitFor(() -> Host.texts(screen).contains("分享奖励") && Host.texts(screen).contains("活跃奖励"), 5000));
        assertTrue(Host.texts(screen).containsAll(Arrays.asList("累计获得 22.0", "累计支出 22.0", "本月收入 6.5", "本月支出 0.0")));
        // Status "3" lists both record kinds, while "0" and "1" each list a single kind.
        assertEquals(Arrays.asList("活跃奖励", "分享奖励"), names(tab(a, "3")));
        assertEquals(Arrays.asList("分享奖励"), names(tab(a, "0")));
        assertEquals(Arrays.asList("活跃奖励"), names(tab(a, "1")));
        a.findViewById(R.id.voucher_cash_to_cash).performClick();
        Intent withdraw = shadowOf(a).getNextStartedActivity();
        assertEquals(GetMoneyActivity.class.getName(), withdraw.getComponent().getClassName());
        // amount and isFirst are both passed as Strings, "120.5" and "0".
        assertEquals("120.5", withdraw.getStringExtra("amount"));
        assertEquals("0", withdraw.getStringExtra("isFirst"));
    }

    @Test
    public void aGuestsUnloadedBalanceIsNotWithdrawn() {
        VoucherListActivity a = Robolectric.buildActivity(VoucherListActivity.class).setup().get();
        Host.settle(500);
        a.findViewById(R.id.voucher_cash_to_cash).performClick();
        Host.settle(500);
        // null means the withdraw button started no activity while the guest's balance was
        // unloaded.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    /** The tab of the given account status, once its list has come. */
    static View tab(VoucherListActivity a, String status) {
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(Arrays.asList("3", "1", "0", "2").indexOf(status));
        // The page order is "3", "1", "0", "2", so status "0" selects page 2. The fragment is then
        // found by its "status" argument rather than by position in the fragment manager's list.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof VoucherFragment && status.equals(f.getArguments().getString("status"))) {
                // The wait's result is ignored: if no names appear within 5000 the view is still
                // returned, and the caller's list comparison fails instead.
                Host.waitFor(() -> f.getView() != null && !names(f.getView()).isEmpty(), 5000);
                return f.getView();
            }
        // Reached when no VoucherFragment with that status exists, so callers would get null.
        return null;
    }

    /**
     * Keeps texts ending in "奖励" in the order Host.texts returns them; the tab assertions compare
     * these as ordered lists.
     */
    static List<String> names(View v) {
        List<String> l = new ArrayList<>();
        for (String t : Host.texts(v)) if (t.endsWith("奖励")) l.add(t);
        return l;
    }
}
