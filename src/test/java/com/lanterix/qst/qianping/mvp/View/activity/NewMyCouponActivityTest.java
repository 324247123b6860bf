/*
 * Checks the coupon screen of a logged-in user. The test waits for the yhq_recy list to fill and
 * compares its shop names in order. It then clicks the rb_dsy filter and expects one shop to
 * remain, and clicks that row to check the started intent. Shop names are read with the helper
 * CouponSelectActivityTest.shops.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.view.View;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 3000dp-tall qualifier gives the list enough height for every row to be laid out and read at
 * once, rather than only the rows that fit a normal screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class NewMyCouponActivityTest {

    @Test
    public void myCouponsAreListedFilteredByStateAndOpenTheirDetail() {
        Host.login("tok-1");
        NewMyCouponActivity a = Robolectric.buildActivity(NewMyCouponActivity.class).setup().get();
        View list = a.findViewById(R.id.yhq_recy);
        // The list fills after the activity is set up, so the row count is polled through
        // Host.waitFor with a limit of 5000 instead of being read once.
        assertTrue(Host.waitFor(() -> CouponSelectActivityTest.shops(list).size() == 3, 5000));
        assertEquals(Arrays.asList("台东小馆", "丽达火锅", "老街咖啡"), CouponSelectActivityTest.shops(list));
        a.findViewById(R.id.rb_dsy).performClick();
        assertTrue(Host.waitFor(() -> CouponSelectActivityTest.shops(list).equals(Arrays.asList("丽达火锅")), 5000));
        // findViewById returns the first my_yhq_rela in the list. After the filter that is the
        // only row, the one for 丽达火锅, so its detail intent must carry couponid 2.
        list.findViewById(R.id.my_yhq_rela).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(YHQInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("couponid", 0));
    }
}
