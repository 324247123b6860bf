/*
 * Starts the home screen with a given location and checks three things. It must resolve the city,
 * open on the home tab with coupon and feed pages, and move to the user tab when that button is
 * tapped. shows is the visibility probe used for each tab.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;
import com.lanterix.qst.qianping.mvp.View.fragment.ShouYeFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.TuijianFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.UserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * True when some fragment of the given type is held by the support fragment manager and is
     * visible. Hidden instances don't count.
     */
    private static boolean shows(MainActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return true;
        }
        return false;
    }

    @Test
    public void startsOnHomeWithCouponsAndFeed_andSwitchesToMy() {
        Host.giveLocation();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to ten seconds for a non-empty static area list, the sign that the location
        // lookup finished.
        assertTrue(Host.waitFor(() -> MainActivity.areaList != null && !MainActivity.areaList.isEmpty(), 10000));
        assertEquals("青岛市", MainActivity.city);
        assertTrue(MainActivity.rb_shouye.isChecked());
        assertTrue(shows(activity, ShouYeFragment.class));
        PagerAdapter pages = ShouYeFragment.vp.getAdapter();
        // instantiateItem returns the page for a position, which shows that page 0 holds the
        // coupons and page 1 the feed.
        assertTrue(pages.instantiateItem(ShouYeFragment.vp, 0) instanceof CheapFragmentNew);
        assertTrue(pages.instantiateItem(ShouYeFragment.vp, 1) instanceof TuijianFragment);

        activity.findViewById(com.lanterix.qst.qianping.R.id.rb_my).performClick();
        // The tab switch runs on the main looper, so 300 ms are let pass before the fragments are
        // checked.
        Host.settle(300);
        assertTrue(shows(activity, UserFragment.class));
        assertTrue(!shows(activity, ShouYeFragment.class));
    }
}
