/*
 * Tests how the app handles a tapped push notification. Each test broadcasts the
 * notification-opened action with a JSON extra and checks which screen, if any, is started. Each
 * numeric "type" in the JSON selects a screen, and ids in the JSON are passed on as extras. One
 * test also checks that opening a type 7 notice while logged in is recorded on the stub server.
 * Another opens the like screen while the server is down and checks its loading dialog and error
 * toast.
 */
package com.lanterix.qst.qianping.receriver;

import android.app.Application;
import android.content.Intent;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.mvp.View.activity.FensiActivity;
import com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoH5;
import com.lanterix.qst.qianping.mvp.View.activity.PinglunActivity;
import com.lanterix.qst.qianping.mvp.View.activity.PushCouponActivity;
import com.lanterix.qst.qianping.mvp.View.activity.XiangQingActivity;
import com.lanterix.qst.qianping.mvp.View.activity.YHQInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    /** The push service tells the app that its notification was tapped. */
    private static Intent tap(String extraJson) {
        // The broadcast is limited to the app's package. Host.settle(50) lets the receiver run
        // before the next started activity is read, which is null when the payload starts nothing.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", extraJson));
        Host.settle(50);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void likeCommentFollowAndCouponNoticesOpenTheirScreens_othersNothing() {
        Intent like = tap("{\"type\":\"1\",\"shallowCommentId\":\"3\"}");
        assertEquals(XiangQingActivity.class.getName(), like.getComponent().getClassName());
        // The shallowCommentId string "3" must reach XiangQingActivity as the int extra "qpid".
        assertEquals(3, like.getIntExtra("qpid", 0));
        // A receiver has no activity context, and Android requires FLAG_ACTIVITY_NEW_TASK for
        // activities started from one.
        assertTrue((like.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(PinglunActivity.class.getName(), tap("{\"type\":\"2\"}").getComponent().getClassName());
        assertEquals(FensiActivity.class.getName(), tap("{\"type\":\"3\"}").getComponent().getClassName());
        Intent expiring = tap("{\"type\":\"4\",\"couponId\":\"2\"}");
        assertEquals(YHQInfoActivity.class.getName(), expiring.getComponent().getClassName());
        // For type 4 the couponId becomes an int extra, while for type 5 it stays the string "2".
        // A reader must use getIntExtra for the first and getStringExtra for the second.
        assertEquals(2, expiring.getIntExtra("couponid", 0));
        Intent price = tap("{\"type\":\"5\",\"couponId\":\"2\",\"shopName\":\"海鲜馆\",\"amount\":\"100\"}");
        assertEquals(PushCouponActivity.class.getName(), price.getComponent().getClassName());
        assertEquals("海鲜馆", price.getStringExtra("name"));
        assertEquals("2", price.getStringExtra("couponid"));
        // Both payloads start nothing: one is not JSON and the other has an unhandled type. A null
        // result also shows the earlier taps' intents were all consumed.
        assertNull(tap("not json"));
        assertNull(tap("{\"type\":\"99\"}"));
    }

    @Test
    public void shopApprovedOpensTheShop_andRecordsTheOpen() {
        Host.login("tok-4");
        Intent shop = tap("{\"type\":\"7\",\"shopId\":\"1\"}");
        assertEquals(NewShopInfoH5.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("shopid", 0));
        // The open is recorded asynchronously, so the test polls the server's pushOpens table for
        // a row whose userId is 4, matching the tok-4 login.
        assertTrue(Host.waitFor(() -> StubServer.state.t("pushOpens").stream().anyMatch(o -> o.get("userId").getAsInt() == 4), 5000));
    }

    @Test
    public void likeNoticeWithTheServerDown_endsTheLoadingAndSaysSo() throws Exception {
        // The intent is captured while the server is up; only XiangQingActivity, built from it,
        // runs with the server down.
        Intent like = tap("{\"type\":\"1\",\"shallowCommentId\":\"3\"}");
        Host.withServerDown(() -> {
            org.robolectric.Robolectric.buildActivity(XiangQingActivity.class, like).setup();
            android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Right after setup the latest dialog must be the LoadingDialog. The test then waits
            // up to 10000 ms for the failed request to close it.
            assertTrue(loading instanceof com.lanterix.qst.qianping.mvp.View.view.LoadingDialog);
            assertTrue(Host.waitFor(() -> !loading.isShowing(), 10000));
            assertEquals("连接失败，请重试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        });
    }
}
