/*
 * Checks that the about screen shows the version label "V1.0". Tapping update must then report the
 * newer version in a toast. The check waits up to five seconds because the answer arrives
 * asynchronously.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsVersion_andTellsOfTheNewerOne() {
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) a.findViewById(R.id.about_version)).getText().toString());
        a.findViewById(R.id.about_update).performClick();
        assertTrue(Host.waitFor(() -> "发现新版本V2.0.0".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
