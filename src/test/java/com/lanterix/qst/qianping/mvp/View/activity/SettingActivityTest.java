/*
 * Covers SettingActivity as reached from MainActivity's My tab. Logout clears the saved token, the
 * login flag and the push alias, posts the session's online minutes, and returns main to the home
 * tab. Editing the nickname through MyInfoActivity saves it on the server and updates the tab.
 * Each settings entry opens its own screen, clearing the cache shows a toast, and an inviter can
 * be bound only once.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.MyActivityLifecycle;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.fragment.UserFragment;
import com.lanterix.qst.qianping.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Returns the next started activity's class name, or null if nothing was started. Each call
     * takes one entry from the shadow's queue, so repeated calls never see the same intent twice.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void logoutFromTheMyTab_clearsSessionAndPushAlias_postsOnlineMinutes_andReturnsHome() {
        Host.login("tok-1");
        Host.giveLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_my).performClick();
        // setting becomes clickable only while a user is logged in, as the end of this test
        // checks, so the test waits for it.
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.setting).isClickable(), 10000));
        // The push alias is set to "1" first, so the test can see logout clear it to an empty
        // string.
        JPushInterface.alias = "1";
        main.findViewById(R.id.setting).performClick();
        // Settings is started for result, so its intent comes from the for-result queue, and its
        // result is handed back to main further down.
        Intent toSettings = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        // The session start is moved back 5 minutes and 1 second. The 301 seconds are expected to
        // post as 5 minutes, so part minutes are not rounded up.
        MyActivityLifecycle.starttime = System.currentTimeMillis() - 5 * 60 * 1000 - 1000;
        a.findViewById(R.id.tv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(50);
        // The defaults "x" and true differ from the expected values, so these checks pass only if
        // logout actually wrote an empty token and isLogin false.
        assertEquals("", SPUtils.get(a, "usertoken", "x"));
        assertEquals(false, SPUtils.get(a, "isLogin", true));
        assertTrue(a.isFinishing());
        assertTrue(Host.waitFor(() -> "".equals(JPushInterface.alias), 2000));
        assertTrue(Host.waitFor(() -> StubServer.state.byId("users", 1).has("onlineMinutes"), 5000));
        assertEquals(5, StubServer.state.byId("users", 1).get("onlineMinutes").getAsInt());
        // Delivers settings' own result code to main, which then selects the home tab.
        shadowOf(main).receiveResult(toSettings, shadowOf(a).getResultCode(), null);
        Host.settle(100);
        assertTrue(MainActivity.rb_shouye.isChecked());
        main.findViewById(R.id.rb_my).performClick();
        Host.settle(300);
        // After logout, reopening the My tab leaves setting unclickable.
        assertFalse(main.findViewById(R.id.setting).isClickable());
    }

    @Test
    public void profileEditFromTheMyTab_savesTheNickname_andTheTabShowsIt() {
        Host.login("tok-2");
        Host.giveLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_my).performClick();
        Host.settle(200);
        TextView shownName = main.findViewById(R.id.username);
        // Waits for the tab to show the nickname loaded from the server before editing starts.
        assertTrue(Host.waitFor(() -> shownName.getText().toString().equals("小红"), 10000));
        main.findViewById(R.id.setting).performClick();
        // Opens settings and then the profile screen from the intents each screen started, the
        // same way a user reaches them.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        settings.findViewById(R.id.xiugai_gerenziliao).performClick();
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        EditText name = a.findViewById(R.id.et_nickname);
        assertTrue(Host.waitFor(() -> name.getText().toString().equals("小红"), 5000));
        name.setText("红红");
        a.findViewById(R.id.info_save).performClick();
        assertTrue(Host.waitFor(a::isFinishing, 5000));
        assertEquals("红红", StubServer.state.byId("users", 2).get("nickname").getAsString());
        // shownName was taken before settings opened, so this shows that the existing My tab
        // refreshes without main being rebuilt.
        assertTrue(Host.waitFor(() -> shownName.getText().toString().equals("红红"), 5000));
    }

    @Test
    public void entriesOpenTheirScreens_andCacheClears() {
        Host.login("tok-1");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // ids and screens are parallel arrays: a click on ids[k] must start screens[k], so the two
        // must stay the same length and in the same order.
        int[] ids = {R.id.xiugai_gerenziliao, R.id.zhanghao_set, R.id.yinsi_set, R.id.tongzhi_set, R.id.tongyong_set,
                R.id.fankui_set, R.id.about_us};
        Class<?>[] screens = {MyInfoActivity.class, ZhanghaoActivity.class, YinsiActivity.class, TongzhiActivity.class,
                TongYongActivity.class, SuggestionActivity.class, AboutUsActivity.class};
        for (int k = 0; k < ids.length; k++) {
            a.findViewById(ids[k]).performClick();
            // next takes each started intent off the queue, so every loop step checks only the
            // intent its own click started.
            assertEquals(screens[k].getName(), next(a));
        }
        a.findViewById(R.id.xieyi_set).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(TxWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The agreement entry opens TxWebViewActivity on a bundled asset page passed in web_url.
        assertEquals("file:///android_asset/xieyi.html", web.getStringExtra("web_url"));
        a.findViewById(R.id.huancun_set).performClick();
        // Clearing the cache is confirmed by a toast only; no screen is started.
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviterCanBeAddedOnce_andShowsAfterBinding() {
        // The static invite code is cleared so the field starts as not filled in.
        UserFragment.inviteCode = "";
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView shown = a.findViewById(R.id.setting_id);
        assertEquals("未填写", shown.getText().toString());
        a.findViewById(R.id.xiugai_yaoqingren).performClick();
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AddInviteActivity.class.getName(), add.getComponent().getClassName());
        // The screen takes code 10086 with an id extra as a completed binding and shows that id.
        shadowOf(a).receiveResult(add, 10086, new Intent().putExtra("id", "QP1005"));
        assertEquals("QP1005", shown.getText().toString());
        a.findViewById(R.id.xiugai_yaoqingren).performClick();
        // With an inviter already set, a second tap starts nothing and shows a toast instead.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals("邀请关系已确立，不可更改", ShadowToast.getTextOfLatestToast());
    }
}
