/*
 * Checks that tapping the offer's open button without a login shows the login popup and sets the
 * static AdOneActivity.userLogin to 1. It also checks that no further screen is started.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The membership offer; what it opens for a logged-in user is tested in AdTwoActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class AdOneActivityTest {

    @Test
    public void theOfferNeedsALogin() {
        AdOneActivity one = Robolectric.buildActivity(AdOneActivity.class).setup().get();
        one.findViewById(R.id.adone_open).performClick();
        // Settling runs the posted work, so the popup and the static flag are in place before they
        // are checked.
        Host.settle(300);
        assertEquals(1, AdOneActivity.userLogin);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // A null next Intent shows the tap did not move on to another screen.
        assertTrue(shadowOf(one).getNextStartedActivity() == null);
    }
}
