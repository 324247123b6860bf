package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewShopInfoH5Test {

    /**
     * The location is set before each test because it is static state shared across tests. The map
     * intent's expected "0.77km" relies on this fixed position.
     */
    @Before
    public void located() {
        MainActivity.latitude = Host.LAT;
        MainActivity.longitude = Host.LNG;
        MainActivity.city = "青岛市";
    }

    /** Opened as a coupon row opens it (shopid). */
    static NewShopInfoH5 open(int shopId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewShopInfoH5.class);
        intent.putExtra("shopid", shopId);
        return Robolectric.buildActivity(NewShopInfoH5.class, intent).setup().get();
    }

    /** The page taps a js://webview link. */
    static Intent tap(NewShopInfoH5 a, String link) {
        // The assert requires that the web view handled the link. The returned intent may be null
        // for links that start no activity, such as userLogin or back.
        assertTrue(Host.tapLink(a.findViewById(R.id.shopinfo_web), link));
        return shadowOf(a).getNextStartedActivity();
    }

    static boolean viewed(int user, int shop) {
        JsonElement views = StubServer.state.byId("users", user).get("views");
        // Reads the user's views element as JSON text and looks for the shop id inside it. A user
        // with no views element counts as not having viewed the shop.
        return views != null && views.toString().contains(String.valueOf(shop));
    }

    @Test
    public void loadsTheShopPageForTheUserAndRoutesItsLinks() {
        Host.login("tok-2");
        NewShopInfoH5 a = open(2);
        WebView web = a.findViewById(R.id.shopinfo_web);
        // When logged in, the URL carries the shop id, the token and isApp=android, and is served
        // over https.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("shop.html?id=2&token=tok-2&isApp=android"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
        // Opening the page must record a view of shop 2 for user 2.
        assertTrue(Host.waitFor(() -> viewed(2, 2), 5000));
        Host.settle(300);

        Intent map = tap(a, "js://webview?method=shopLocation");
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("老街咖啡", map.getStringExtra("shopname"));
        assertEquals("0.77km", map.getStringExtra("distance"));

        // couponBuy routes on type: type=0 opens DjqActivity and type=1 opens TcqActivity. The
        // couponId from the link is passed on as a string, and the shopid comes from the
        // activity's own extra.
        Intent buy = tap(a, "js://webview?method=couponBuy&type=0&couponId=3");
        assertEquals(DjqActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(2, buy.getIntExtra("shopid", 0));
        assertEquals("3", buy.getStringExtra("couponId"));
        assertEquals(TcqActivity.class.getName(), tap(a, "js://webview?method=couponBuy&type=1&couponId=9").getComponent().getClassName());

        Intent more = tap(a, "js://webview?method=shallowMore");
        assertEquals(TiYanMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(2, more.getIntExtra("shopid", 0));

        // The shallowId value 3 is the one passed on as the int extra qpid. The id=2 parameter is
        // not what the assertion checks.
        Intent post = tap(a, "js://webview?method=shallowPlay&id=2&shallowId=3");
        assertEquals(VideoImageActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(3, post.getIntExtra("qpid", 0));

        // shopCall starts an intent whose data is a tel: URI built from the phone parameter.
        assertEquals("tel:0532-80000002", tap(a, "js://webview?method=shopCall&phone=0532-80000002").getData().toString());
    }

    @Test
    public void anAuthorLinkOpensThatUsersProfile() {
        NewShopInfoH5 a = open(2);
        Intent profile = tap(a, "js://webview?method=userInfo&userId=4");
        assertEquals(OtherInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(4, profile.getIntExtra("userid", 0));
    }

    @Test
    public void guestIsAskedToLogInAndBackCloses() {
        NewShopInfoH5 a = open(1);
        // As a guest, the URL ends right after the shop id, with no token or isApp parameters.
        assertTrue(shadowOf((WebView) a.findViewById(R.id.shopinfo_web)).getLastLoadedUrl().endsWith("shop.html?id=1"));
        tap(a, "js://webview?method=userLogin");
        // The userLogin link sets the static NewShopInfoH5.userLogin to 1 and shows a popup. The
        // back link finishes the activity.
        assertEquals(1, NewShopInfoH5.userLogin);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        tap(a, "js://webview?method=back");
        assertTrue(a.isFinishing());
    }
}
