/*
 * Checks RecentViewsActivity's history list. After a logged-in user opens shop 2's info screen,
 * that shop appears as the single row, and tapping it starts NewShopInfoH5 with shopid 2. A user
 * with no history sees the state_include view instead. Both tests also require the latest dialog
 * to be closed once loading has ended.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecentViewsActivityTest {

    @Before
    public void located() {
        // Runs before each test, so screens that read MainActivity's static coordinates find a
        // position.
        MainActivity.latitude = Host.LAT;
        MainActivity.longitude = Host.LNG;
    }

    @Test
    public void aShopJustViewedIsListedAndOpens() {
        Host.login("tok-2");
        // Opening the shop screen first is what puts the shop into this user's history.
        NewShopInfoActivityTest.open(2);
        RecentViewsActivity a = Robolectric.buildActivity(RecentViewsActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.coupon_select_recy);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 1, 10000));
        // A RecyclerView creates no child rows until it has been measured and laid out. An exact
        // 1080 by 1920 size lets row 0 be bound, so its text and click target can be reached.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue(String.join("|", Host.texts(list)).contains("老街咖啡"));
        // ShadowDialog.getLatestDialog returns null if no dialog was ever shown, so this line also
        // requires that the screen showed one and has since dismissed it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        list.getChildAt(0).findViewById(R.id.youhui_item).performClick();
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(NewShopInfoH5.class.getName(), shop.getComponent().getClassName());
        assertEquals(2, shop.getIntExtra("shopid", 0));
    }

    @Test
    public void noHistoryShowsTheEmptyStateWithoutTheLoadingBox() {
        Host.login("tok-3");
        RecentViewsActivity a = Robolectric.buildActivity(RecentViewsActivity.class).setup().get();
        View state = a.findViewById(R.id.state_include);
        assertTrue(Host.waitFor(() -> state.getVisibility() == View.VISIBLE, 10000));
        // The dialog must be dismissed even though no rows arrived, which means the empty path
        // closes the loading dialog too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
