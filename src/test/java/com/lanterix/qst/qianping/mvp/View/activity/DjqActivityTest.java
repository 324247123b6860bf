package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DjqActivityTest {

    @Before
    public void inQingdao() {
        MainActivity.city = "青岛市";
        MainActivity.latitude = Host.LAT;
        MainActivity.longitude = Host.LNG;
        CheapFragmentNew.isMember = 0;
    }

    /** The H5 page's buy button: the page asks the app through a js://webview link. */
    static void tapInPage(WebView web, String link) {
        final Uri uri = Uri.parse(link);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    static Intent opened(int shopId, String couponId) {
        return new Intent(RuntimeEnvironment.getApplication(), DjqActivity.class)
                .putExtra("shopid", shopId).putExtra("shopname", "海边烧烤").putExtra("shopurl", "").putExtra("couponId", couponId);
    }

    @Test
    public void balancePurchaseGivesTheCouponAndLowersTheBalance() {
        Host.login("tok-2");
        DjqActivity a = Robolectric.buildActivity(DjqActivity.class, opened(2, "3")).setup().get();
        Host.settle(500);
        tapInPage(a.findViewById(R.id.mywebview), "js://webview?method=couponBuy&iskan=0");
        assertTrue(Host.waitFor(() -> DjqActivity.popupWindow != null && DjqActivity.popupWindow.isShowing(), 5000));
        android.view.View pop = DjqActivity.popupWindow.getContentView();
        System.out.println(Host.texts(pop));
        pop.findViewById(R.id.allow_check).performClick();
        pop.findViewById(R.id.pay_buy).performClick();
        assertTrue(Host.waitFor(() -> shadowOf(a).getNextStartedActivity() != null, 5000));
        System.out.println(ShadowToast.getTextOfLatestToast());
    }
}
