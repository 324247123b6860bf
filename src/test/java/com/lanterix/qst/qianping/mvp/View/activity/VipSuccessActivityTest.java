/*
 * Checks that tapping vip_wancheng on VipSuccessActivity finishes it and sets the static
 * CheapFragmentNew.isMember to 1. The home fragment set up by CheapFragmentNewTest.home must then
 * show its static popupWindow listing 3 member rewards. The class runs on a tall w360dp-h3000dp
 * screen configuration.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class VipSuccessActivityTest {

    @Test
    public void doneShowsTheMemberRewardsOnTheHomeTab() {
        CheapFragmentNewTest.home();
        Host.login("tok-2");
        // isMember is reset to 0 after home() so that the later value 1 can only come from the
        // done button.
        CheapFragmentNew.isMember = 0;
        VipSuccessActivity a = Robolectric.buildActivity(VipSuccessActivity.class).setup().get();
        a.findViewById(R.id.vip_wancheng).performClick();
        assertTrue(a.isFinishing());
        assertEquals(1, CheapFragmentNew.isMember);
        // The wait also requires recy_memberrecy in the popup content, so a popup without the
        // rewards list does not satisfy it.
        assertTrue(Host.waitFor(() -> CheapFragmentNew.popupWindow != null && CheapFragmentNew.popupWindow.isShowing()
                && CheapFragmentNew.popupWindow.getContentView().findViewById(R.id.recy_memberrecy) != null, 5000));
        RecyclerView rewards = CheapFragmentNew.popupWindow.getContentView().findViewById(R.id.recy_memberrecy);
        assertEquals(3, rewards.getAdapter().getItemCount());
    }
}
