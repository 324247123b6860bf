/*
 * Follows a shop page's "shallowMore" link into TiYanMoreActivity and checks the URL it loads for
 * shop 3. A shallowPlay link must start VideoImageActivity with qpid, shopid and position extras.
 * After a userLogin link and a login, the WXLoginUtils.reload_action broadcast must reload the
 * page with the new token appended. The @Before method sets MainActivity's static location and
 * city for each test.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.utils.WXLoginUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TiYanMoreActivityTest {

    @Before
    public void located() {
        MainActivity.latitude = Host.LAT;
        MainActivity.longitude = Host.LNG;
        MainActivity.city = "青岛市";
    }

    /**
     * Returns what Host.tapLink reports for a link sent to the tiyan_web WebView; callers assert
     * it is true.
     */
    static boolean tap(TiYanMoreActivity a, String link) {
        return Host.tapLink(a.findViewById(R.id.tiyan_web), link);
    }

    @Test
    public void showsTheShopsPostsAndReloadsForTheUserAfterLogin() {
        NewShopInfoH5 shop = NewShopInfoH5Test.open(3);
        Intent intent = NewShopInfoH5Test.tap(shop, "js://webview?method=shallowMore");
        TiYanMoreActivity a = Robolectric.buildActivity(TiYanMoreActivity.class, intent).setup().get();
        WebView web = a.findViewById(R.id.tiyan_web);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("shallow.html?id=3"));

        assertTrue(tap(a, "js://webview?method=shallowPlay&id=3&shallowId=8&position=1"));
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoImageActivity.class.getName(), post.getComponent().getClassName());
        // qpid and shopid arrive as int extras, while position arrives as the String "1".
        assertEquals(8, post.getIntExtra("qpid", 0));
        assertEquals(3, post.getIntExtra("shopid", 0));
        assertEquals("1", post.getStringExtra("position"));

        assertTrue(tap(a, "js://webview?method=userLogin"));
        // The userLogin link leaves the static TiYanMoreActivity.userLogin at 1; because it is
        // static it survives across activity instances.
        assertEquals(1, TiYanMoreActivity.userLogin);
        Host.login("tok-4");
        // The page reloads in response to this broadcast; settle lets the receiver run before the
        // URL is read, which now ends with "&token=tok-4".
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WXLoginUtils.reload_action));
        Host.settle(100);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("shallow.html?id=3&token=tok-4"));
    }
}
