/*
 * Tests the invite web page for a logged-in and a logged-out user. open builds InviteWebActivity
 * the way the home and coupon screens do, and page reads the WebView's last loaded URL. The invite
 * code appended to PAGE tells which user the page was loaded for. The @After step clears the
 * WeChat profile that the logged-out test installs.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteWebActivityTest {
    /**
     * The invite code is appended after id=. The logged-out page loads with nothing after it.
     */
    private static final String PAGE = "http://share.app.example/static/app/html/share.html?id=";

    /** As the home and coupon screens open it. */
    private static InviteWebActivity open() {
        // The city is set directly instead of starting MainActivity.
        MainActivity.city = "青岛市";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteWebActivity.class).putExtra("cheap", 1);
        return Robolectric.buildActivity(InviteWebActivity.class, intent).setup().get();
    }

    private static String page(InviteWebActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.invite_web)).getLastLoadedUrl();
    }

    @After
    public void noProfile() {
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.WEIXIN, null);
    }

    @Test
    public void loggedInShowsMyInvitePage_andSharesWithMyNumber() {
        Host.login("tok-2");
        InviteWebActivity a = open();
        assertTrue(Host.waitFor(() -> (PAGE + "QP1002").equals(page(a)), 5000));
        // Let 200 ms of pending work run before tapping share.
        Host.settle(200);
        a.findViewById(R.id.tv_myinvite).performClick();
        Bundle b = shadowOf(a).getNextStartedActivity().getBundleExtra("message");
        assertEquals("30002", b.getString("peopleNum"));
        assertTrue(b.getString("shareUrl").endsWith("share/invite?code=QP1002"));
        assertEquals(1, b.getInt("isSaleCity"));
    }

    @Test
    public void loggedOutShareAsksToLogIn_thenPageReloadsWithTheUsersCode() {
        // An empty stored token makes the screen start logged out.
        SPUtils.put(RuntimeEnvironment.getApplication(), "usertoken", "");
        InviteWebActivity a = open();
        assertEquals(PAGE, page(a));
        a.findViewById(R.id.tv_myinvite).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        Map<String, String> p = new HashMap<>();
        p.put("openid", "wx-openid-5");
        p.put("uid", "wx-uid-5");
        // The profile is installed before the WeChat login button is tapped, so that the login
        // gets this openid and uid.
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.WEIXIN, p);
        pop.getContentView().findViewById(R.id.helpers_login_wx).performClick();
        // The same activity instance reloads its page with the code of the account that the WeChat
        // profile logged into.
        assertTrue(Host.waitFor(() -> (PAGE + "QP1005").equals(page(a)), 8000));
        assertEquals(0, InviteWebActivity.userLogin);
    }
}
