/*
 * Robolectric tests drive MainActivity's "My" tab in logged-in and logged-out states. Login state
 * is set up first, with Host.login or with an empty "usertoken" preference. Each test opens the
 * tab with openMyTab, which stores the built activity in a field that text then reads, so text
 * works only after openMyTab has run. Screen updates that arrive asynchronously are checked with
 * Host.waitFor polls bounded in milliseconds. WeChat sign-in gets its profile from weChatProfile,
 * and the @After method clears that profile so no test inherits another's.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.LoginActivityNew;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MessageActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MyShareActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MyShouCangActivity;
import com.lanterix.qst.qianping.mvp.View.activity.RecentViewsActivity;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    private MainActivity activity;

    /**
     * Location is given before the activity is built. The rb_my tab is then clicked, and
     * Host.settle(200) is called before any assertion runs.
     */
    private MainActivity openMyTab() {
        Host.giveLocation();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rb_my).performClick();
        Host.settle(200);
        return activity;
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView in the current activity. It
     * throws NullPointerException if openMyTab has not run yet.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Package-private and static so fragment_myTest can reuse it. It puts openid, uid, name,
     * gender and iconurl into the map passed as WeChat platform info. The caller picks the two
     * ids, and each test here passes its own pair.
     */
    static void weChatProfile(String openid, String uid) {
        Map<String, String> p = new HashMap<>();
        p.put("openid", openid);
        p.put("uid", uid);
        p.put("name", "微信名");
        p.put("gender", "男");
        p.put("iconurl", "http://127.0.0.1/none.png");
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.WEIXIN, p);
    }

    /**
     * Passing null clears the WeChat platform info after every test in this class. fragment_myTest
     * has no such hook and clears the profile itself in a finally block.
     */
    @After
    public void noProfile() {
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.WEIXIN, null);
    }

    @Test
    public void loggedInShowsProfileBalanceAndInvites_andOpensSettings() {
        Host.login("tok-1");
        openMyTab();
        // The name and the ljyq count are awaited together. The later assertions read without
        // waiting, so they rely on those fields being filled by the time these two are.
        assertTrue(Host.waitFor(() -> text(R.id.username).equals("小明") && text(R.id.ljyq).equals("3"), 10000));
        assertEquals("¥120.5", text(R.id.usemoney));
        assertEquals("2", text(R.id.zjyq));
        assertEquals("1", text(R.id.jjyq));
        // entries and screens are parallel arrays: a click on entries[k] must start screens[k].
        int[] entries = {R.id.tv_message, R.id.tv_fabu, R.id.tv_shoucang, R.id.tv_look};
        Class<?>[] screens = {MessageActivity.class, MyShareActivity.class, MyShouCangActivity.class, RecentViewsActivity.class};
        for (int k = 0; k < entries.length; k++) {
            activity.findViewById(entries[k]).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the activity started by its own click.
            assertEquals(screens[k].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void loggedOut_entriesStayShut_andNameTapSignsInWithWeChatWhenItAnswers() {
        // An empty token is how the logged-out state is set up here.
        SPUtils.put(RuntimeEnvironment.getApplication(), "usertoken", "");
        openMyTab();
        assertFalse(activity.findViewById(R.id.setting).isClickable());
        assertFalse(activity.findViewById(R.id.tv_message).isClickable());
        assertEquals("点击登录", text(R.id.username));
        // A positive width shows the name view was laid out before it is tapped as the sign-in
        // entry.
        assertTrue(activity.findViewById(R.id.username).getWidth() > 0);

        // No WeChat profile is set at this point, so this first WeChat tap is expected to fail
        // with the retry toast.
        activity.findViewById(R.id.username).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.helpers_login_wx).performClick();
        Host.settle(200);
        assertEquals("登录失败请重试", ShadowToast.getTextOfLatestToast());

        weChatProfile("wx-openid-2", "wx-uid-2");
        activity.findViewById(R.id.username).performClick();
        // The popup is kept in a variable so it can be checked again after sign-in, when it must
        // be dismissed.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.helpers_login_wx).performClick();
        assertTrue(Host.waitFor(() -> text(R.id.username).equals("小红"), 10000));
        // Sign-in is checked through what it persists: the token and phone number in SPUtils and
        // the alias on JPushInterface.
        assertEquals("tok-2", SPUtils.get(activity, "usertoken", ""));
        assertEquals("13800000002", SPUtils.get(activity, "phoneNum", ""));
        assertEquals("2", JPushInterface.alias);
        assertFalse(pop.isShowing());
    }

    /**
     * A WeChat account with no phone gets a token, but the token is handed to LoginActivityNew as
     * an extra instead of being stored, so the saved token stays empty.
     */
    @Test
    public void weChatUserWithoutPhone_isSentToBindIt_andStaysLoggedOut() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "usertoken", "");
        openMyTab();
        weChatProfile("wx-openid-3", "wx-uid-3");
        activity.findViewById(R.id.username).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.helpers_login_wx).performClick();
        // peekNextStartedActivity leaves the intent queued, so the poll does not consume it and
        // getNextStartedActivity can still return it.
        assertTrue(Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), bind.getComponent().getClassName());
        assertEquals("tok-3", bind.getStringExtra("usertoken"));
        assertEquals("", SPUtils.get(activity, "usertoken", ""));
    }

}
