/*
 * Tests the member page reached from the home tab's badge. fromHome logs in, waits for the member
 * flag, taps the badge and builds MyVipWebActivity from the intent that tap started. One test uses
 * a member voucher and must return to the coupon tab; the other follows the page's balance link.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class MyVipWebActivityTest {

    /** A member opens their page from the home tab's badge. */
    static MyVipWebActivity fromHome() {
        Host.login("tok-1");
        MainActivity home = CheapFragmentNewTest.home();
        assertTrue(Host.waitFor(() -> CheapFragmentNew.isMember == 1, 5000));
        home.findViewById(R.id.im_ad).performClick();
        Intent vip = shadowOf(home).getNextStartedActivity();
        assertEquals(MyVipWebActivity.class.getName(), vip.getComponent().getClassName());
        return Robolectric.buildActivity(MyVipWebActivity.class, vip).setup().get();
    }

    @Test
    public void usingAMemberVoucherLeadsBackToTheCouponTab() {
        MyVipWebActivity a = fromHome();
        ((View) MainActivity.rb_shouye.getParent()).findViewById(R.id.rb_my).performClick();
        assertTrue(!MainActivity.rb_shouye.isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.myvoucher).getVisibility());
        a.findViewById(R.id.myvoucher).performClick();
        Intent choose = shadowOf(a).getNextStartedActivity();
        assertEquals(1, choose.getIntExtra("use", 0));
        VoucherSelectActivity vouchers = Robolectric.buildActivity(VoucherSelectActivity.class, choose).setup().get();
        RecyclerView list = vouchers.findViewById(R.id.recy_voucher);
        assertTrue(Host.waitFor(() -> DjqActivityTest.ticked(100) && list.getChildCount() == 2, 8000));
        list.getChildAt(0).findViewById(R.id.tv_use).performClick();
        // Choosing a voucher answers with result code 33. That code is then handed back to the
        // member page by hand, because the two activities are built separately.
        assertEquals(33, shadowOf(vouchers).getResultCode());
        shadowOf(a).receiveResult(choose, 33, null);
        // Receiving 33 must close the member page and put home back on its coupon tab.
        assertTrue(a.isFinishing());
        assertTrue(MainActivity.rb_shouye.isChecked());
    }

    @Test
    public void thePagesBalanceLinkOpensTheBalance() {
        MyVipWebActivity a = fromHome();
        assertTrue(Host.waitFor(() -> String.valueOf(shadowOf((WebView) a.findViewById(R.id.vip_web)).getLastLoadedUrl()).startsWith("https://"), 5000));
        DjqActivityTest.tapInPage(a.findViewById(R.id.vip_web), "js://webview?method=money");
        assertEquals(VoucherListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
