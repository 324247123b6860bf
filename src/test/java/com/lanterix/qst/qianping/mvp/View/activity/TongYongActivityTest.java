/*
 * Checks that tapping TongYongActivity's wifi switch stores false under "ty_wifi" and that a
 * freshly built activity reads it back unchecked.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.widget.CompoundButton;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TongYongActivityTest {

    @Test
    public void wifiSwitchIsSavedOnTap() {
        TongYongActivity a = Robolectric.buildActivity(TongYongActivity.class).setup().get();
        Screens.tap(a.findViewById(R.id.tongyong_wifi));
        // The default passed is true, so this passes only if the tap actually wrote false for the
        // key.
        assertEquals(false, SPUtils.get(a, "ty_wifi", true));
        TongYongActivity again = Robolectric.buildActivity(TongYongActivity.class).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.tongyong_wifi)).isChecked());
    }
}
