/*
 * Checks the notification settings screen TongzhiActivity. Turning off the master switch
 * tongzhi_all unchecks the individual switches, makes them unclickable and saves false for them. A
 * new instance restores that state. Turning the master back on re-enables the switches, and each
 * then saves its own tap.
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
public class TongzhiActivityTest {

    @Test
    public void masterSwitchTurnsAllNoticesOffAndOn_andIsRemembered() {
        TongzhiActivity a = Robolectric.buildActivity(TongzhiActivity.class).setup().get();
        CompoundButton all = a.findViewById(R.id.tongzhi_all), zan = a.findViewById(R.id.tongzhi_zan);
        assertTrue(all.isChecked() && zan.isChecked() && zan.isClickable());
        Screens.tap(all);
        assertFalse(zan.isChecked() || zan.isClickable());
        assertEquals(false, SPUtils.get(a, "tz_all", true));
        // tz_guanzhu is checked only through preferences, showing the master switch writes keys
        // for switches the test never taps.
        assertEquals(false, SPUtils.get(a, "tz_guanzhu", true));
        TongzhiActivity again = Robolectric.buildActivity(TongzhiActivity.class).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.tongzhi_pinglun)).isChecked());
        Screens.tap(again.findViewById(R.id.tongzhi_all));
        CompoundButton zanAgain = again.findViewById(R.id.tongzhi_zan);
        assertTrue(zanAgain.isChecked() && zanAgain.isClickable());
        Screens.tap(zanAgain);
        assertEquals(false, SPUtils.get(a, "tz_zan", true));
        // Reading with default false shows tz_pinglun was written true when the master switch came
        // back on, while the later tap changed only tz_zan.
        assertEquals(true, SPUtils.get(a, "tz_pinglun", false));
    }
}
