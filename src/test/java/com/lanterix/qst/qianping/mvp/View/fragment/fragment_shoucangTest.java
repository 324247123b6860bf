/*
 * Checks fragment_shoucang for a guest. With the "isLogin" preference false, the placeholder is
 * visible and the content container is gone, and tapping the placeholder starts LoginActivity for
 * a result.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.LoginActivity;
import com.lanterix.qst.qianping.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older favourites tab, which no screen of the app hosts now: hosted here as a tab is. */
@RunWith(RobolectricTestRunner.class)
public class fragment_shoucangTest {

    @Test
    public void aGuestGetsTheLoginPlaceholder_whichOpensLogin() {
        // This test sets up the guest state through the boolean "isLogin" key rather than an empty
        // "usertoken".
        SPUtils.put(RuntimeEnvironment.getApplication(), "isLogin", false);
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment_shoucang f = new fragment_shoucang();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        View placeholder = f.getView().findViewById(R.id.shoucang_thmb);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(View.GONE, f.getView().findViewById(R.id.shoucang_all).getVisibility());
        placeholder.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
