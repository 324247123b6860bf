/*
 * Tests the allowance screen's two fragment pages. page finds a fragment's view by its type, and
 * shown keeps only the record-type labels among the page's texts, in screen order. The detail page
 * must list the records newest first. The reward page must show only withdrawals and reload when
 * the update broadcast is sent.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.mvp.View.fragment.AllowDetailFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.AllowRewardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tall qualifier gives the pages room for all their record rows at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class AllowanceActivityTest {

    static View page(AllowanceActivity a, Class<?> type) {
        // Returns the view of the first attached fragment of that type, or null when there is
        // none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        return null;
    }

    static List<String> shown(View page) {
        List<String> l = Host.texts(page);
        // retainAll keeps the page's order and any repeats, so the result lists these labels top
        // to bottom as they appear.
        l.retainAll(Arrays.asList("邀请好友奖励", "购买优惠券", "分享奖励", "活跃奖励", "提现"));
        return l;
    }

    @Test
    public void recordsNewestFirstAndCashOutsReloadAfterAWithdrawal() {
        Host.login("tok-1");
        AllowanceActivity a = Robolectric.buildActivity(AllowanceActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> shown(page(a, AllowDetailFragment.class)).size() == 4, 5000));
        assertEquals(Arrays.asList("活跃奖励", "分享奖励", "购买优惠券", "邀请好友奖励"), shown(page(a, AllowDetailFragment.class)));
        assertTrue(shown(page(a, AllowRewardFragment.class)).isEmpty());

        // Record 2 is changed into a withdrawal on the server. The broadcast makes the reward page
        // reload, and it must then list exactly that one withdrawal.
        StubServer.state.byId("records", 2).addProperty("type", 7);
        StubServer.state.byId("records", 2).addProperty("typeStr", "提现");
        a.sendBroadcast(new Intent(AllowRewardFragment.updateaction));
        assertTrue(Host.waitFor(() -> shown(page(a, AllowRewardFragment.class)).equals(Arrays.asList("提现")), 5000));
    }
}
