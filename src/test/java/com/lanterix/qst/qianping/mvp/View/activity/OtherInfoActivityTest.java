/*
 * Tests another user's profile screen. open builds OtherInfoActivity for a user id and waits for
 * the nickname to load. The tests check the fan and follow counts and the shares, and that follow
 * and unfollow reach the stub server. One test checks that the follow button still acts on its own
 * profile after a second profile was opened and closed on top of it. Others cover a logged-out
 * follow, which only asks to log in, and a pull-to-refresh on a profile without shares that keeps
 * the empty state.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherInfoActivityTest {

    /** As the fan and follow rows open it: the avatar's user id. */
    static OtherInfoActivity open(int userid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherInfoActivity.class).putExtra("userid", userid);
        OtherInfoActivity a = Robolectric.buildActivity(OtherInfoActivity.class, intent).setup().get();
        // A non-empty nickname shows the profile has loaded.
        assertTrue(Host.waitFor(() -> ((TextView) a.findViewById(R.id.my_nickname)).getText().length() > 0, 5000));
        return a;
    }

    @Test
    public void showsProfileCountsAndShares_andUnfollowThenFollowAreRecorded() {
        Host.login("tok-2");
        OtherInfoActivity a = open(1);
        assertEquals("小明", ((TextView) a.findViewById(R.id.my_nickname)).getText().toString());
        // The counts are the number followed by a space and the label, for example "3 粉丝" for user
        // 1's three fans.
        assertEquals("3 粉丝", ((TextView) a.findViewById(R.id.my_fensi)).getText().toString());
        assertEquals("2 关注", ((TextView) a.findViewById(R.id.my_guanzhu)).getText().toString());
        // User 1 has two shares, counted as the homepage_image views inside vp_other.
        assertTrue(Host.waitFor(() -> Screens.all(a.findViewById(R.id.vp_other), R.id.homepage_image).size() == 2, 5000));
        ToggleButton follow = a.findViewById(R.id.togle_guanzhu);
        assertTrue(follow.isChecked());
        Screens.tap(follow);
        // The first tap must remove follows (2, 1) and the second must add it back.
        assertTrue(Host.waitFor(() -> !StubServer.state.has("follows", 2, 1), 5000));
        Screens.tap(follow);
        assertTrue(Host.waitFor(() -> StubServer.state.has("follows", 2, 1), 5000));
    }

    @Test
    public void backFromAProfileOpenedOnTop_followActsOnThisProfile() {
        Host.login("tok-2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherInfoActivity.class).putExtra("userid", 1);
        ActivityController<OtherInfoActivity> first = Robolectric.buildActivity(OtherInfoActivity.class, intent).setup();
        OtherInfoActivity a = first.get();
        ToggleButton follow = a.findViewById(R.id.togle_guanzhu);
        assertTrue(Host.waitFor(follow::isChecked, 5000));
        // Stops the first profile, opens user 3's profile on top and finishes it, then restarts
        // the first. This is the order the activities follow when the user goes back.
        first.pause().stop();
        open(3).finish();
        first.restart().start().resume();
        Screens.tap(follow);
        // The follow tap on the restored screen must still act on user 1 and remove the (2, 1)
        // record, not on user 3.
        assertTrue(Host.waitFor(() -> !StubServer.state.has("follows", 2, 1), 5000));
    }

    @Test
    public void loggedOutFollowAsksToLogIn_andSendsNothing() {
        // Clears the stored token and isLogin, so the profile opens logged out.
        SPUtils.put(RuntimeEnvironment.getApplication(), "usertoken", "");
        SPUtils.put(RuntimeEnvironment.getApplication(), "isLogin", false);
        OtherInfoActivity a = open(1);
        ToggleButton follow = a.findViewById(R.id.togle_guanzhu);
        Screens.tap(follow);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertFalse(follow.isChecked());
        Host.settle(300);
        // After a settle, exactly three of users 1 to 5 still follow user 1. The logged-out tap
        // must not have added a record.
        assertEquals(3, java.util.stream.IntStream.rangeClosed(1, 5).filter(u -> StubServer.state.has("follows", u, 1)).count());
    }

    @Test
    public void pullingToRefreshAProfileWithoutShares_keepsItsEmptyState() {
        // Gives post 4 to user 1, so that user 3's share list comes back empty.
        StubServer.state.byId("posts", 4).addProperty("userId", 1);
        OtherInfoActivity a = open(3);
        View shares = Screens.all(a.findViewById(R.id.vp_other), R.id.fenxiang_recy).get(0);
        View empty = ((View) shares.getParent()).findViewById(R.id.state_include);
        assertTrue(Host.waitFor(() -> empty.getVisibility() == View.VISIBLE, 5000));
        long t = SystemClock.uptimeMillis();
        // Simulates a pull-down by touching at y 5 and lifting at y 600, 200 ms later, on the
        // share list.
        shares.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        shares.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 600, 0));
        Host.settle(300);
        // After the refresh, the empty-state view must still be shown.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
