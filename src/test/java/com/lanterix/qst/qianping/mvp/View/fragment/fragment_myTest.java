/*
 * Tests fragment_my by adding it to a bare AppCompatActivity through host. The tests check its
 * profile fields, a click-through to PinglunActivity, its removal before the profile loads, and
 * the logged-out path into LoginActivity with WeChat sign-in. Logged-in tests use Host.login, and
 * the logged-out test empties the "usertoken" preference. The WeChat profile comes from
 * UserFragmentTest.weChatProfile and is cleared here in a finally block, because this class has no
 * @After hook.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.LoginActivity;
import com.lanterix.qst.qianping.mvp.View.activity.PinglunActivity;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The oldest "My" tab, which no screen of the app hosts now: hosted here as a tab is. */
@RunWith(RobolectricTestRunner.class)
public class fragment_myTest {

    /**
     * commitNow attaches the fragment synchronously, so getView already returns its inflated root
     * when host returns. The fragment fills android.R.id.content, the activity's own content
     * frame.
     */
    private static fragment_my host(AppCompatActivity a) {
        fragment_my f = new fragment_my();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    @Test
    public void loadsProfileCounts_andOpensCommentsReceived() {
        Host.login("tok-1");
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View root = host(a).getView();
        // Waits up to 5000 ms for the nickname. The count and the works label are then read
        // without waiting.
        assertTrue(Host.waitFor(() -> "小明".equals(((TextView) root.findViewById(R.id.my_nickname)).getText().toString()), 5000));
        assertEquals("3", ((TextView) root.findViewById(R.id.my_pinglun)).getText().toString());
        assertEquals("作品 2", ((TextView) root.findViewById(R.id.tx_fenxiang)).getText().toString());
        root.findViewById(R.id.my_pinglun).performClick();
        assertEquals(PinglunActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The fragment is removed right after it starts loading, and Host.settle(1000) then runs while
     * it is detached. The test passes only if nothing throws during that time and getActivity is
     * null afterwards.
     */
    @Test
    public void leavingBeforeTheProfileArrivesIsSafe() {
        Host.login("tok-1");
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment_my f = host(a);
        a.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        Host.settle(1000);
        assertNull(f.getActivity());
    }

    @Test
    public void loggedOutPanelOpensLogin_whichSignsInWithWeChatAndCloses() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "usertoken", "");
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View root = host(a).getView();
        root.findViewById(R.id.load_layout).performClick();
        // The login screen is started for a result, so the request comes from
        // getNextStartedActivityForResult. Its intent is reused to build LoginActivity.
        Intent toLogin = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        UserFragmentTest.weChatProfile("wx-openid-4", "wx-uid-4");
        try {
            login.findViewById(R.id.login_wx).performClick();
            // The wait allows 8000 ms for LoginActivity to finish. The profile is cleared in
            // finally so a failed wait cannot leave it set for later tests.
            assertTrue(Host.waitFor(login::isFinishing, 8000));
        } finally {
            UMShareAPI.setPlatformInfo(SHARE_MEDIA.WEIXIN, null);
        }
        // The result code is read from LoginActivity's shadow. The token is read through the host
        // activity, which shows it was saved where other screens read it.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("tok-4", SPUtils.get(a, "usertoken", ""));
    }
}
