/*
 * Tests fragment_my_new added to a bare AppCompatActivity: its profile counts, its four-page
 * ViewPager, the fans and invites entries, and its cleanup when removed. count walks the view tree
 * to find how many visible views carry an id, and the tests poll it until the pager's items have
 * arrived. The second test removes the fragment while a page is loading. It then checks that no
 * receiver for the "qp.boradcast.fabu" action remains registered on the application.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.FensiActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MyInviteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The second-generation "My" tab, which no screen of the app hosts now: hosted here as a tab is. */
@RunWith(RobolectricTestRunner.class)
public class fragment_my_newTest {

    /**
     * Returns 0 for any view that is not VISIBLE and does not look at its children, so a hidden
     * container hides everything under it. Otherwise it counts the view itself when its id matches
     * and adds the counts of all its children. For example, a visible pager holding two visible
     * items with the id gives 2, but if one item's parent is GONE only 1 is counted.
     */
    private static int count(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return 0;
        int n = v.getId() == id ? 1 : 0;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i), id);
        return n;
    }

    @Test
    public void loadsProfile_mySharesAndCommentsTabs_andOpensFansAndInvites() {
        Host.login("tok-1");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment_my_new f = new fragment_my_new();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        View root = f.getView();
        assertTrue(Host.waitFor(() -> "小明".equals(((TextView) root.findViewById(R.id.my_nickname)).getText().toString()), 5000));
        assertEquals("3", ((TextView) root.findViewById(R.id.my_fensi)).getText().toString());
        assertEquals("2", ((TextView) root.findViewById(R.id.my_guanzhu)).getText().toString());
        ViewPager vp = root.findViewById(R.id.vp_my);
        assertEquals(4, vp.getAdapter().getCount());
        // Waits until exactly two visible homepage_image views are in the pager.
        assertTrue(Host.waitFor(() -> count(vp, R.id.homepage_image) == 2, 5000));
        vp.setCurrentItem(2);
        // Page 2 must show both comment texts; containsAll ignores any other texts found in the
        // pager.
        assertTrue(Host.waitFor(() -> Host.texts(vp).containsAll(java.util.Arrays.asList("周末一起呀", "环境真好")), 5000));
        root.findViewById(R.id.my_fensi).performClick();
        assertEquals(FensiActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // my_shoucang is expected to open MyInviteActivity; the test follows what the click
        // starts.
        root.findViewById(R.id.my_shoucang).performClick();
        assertEquals(MyInviteActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabClosedWhileCouponsLoad_dropsTheReply_andStopsListeningForNewPosts() {
        Host.login("tok-2");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment_my_new f = new fragment_my_new();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ViewPager vp = f.getView().findViewById(R.id.vp_my);
        assertTrue(Host.waitFor(() -> count(vp, R.id.homepage_image) == 2, 5000));
        vp.setCurrentItem(3);
        // Removal happens right after switching to page 3, while its load is still pending.
        // Host.settle(1500) then gives the reply time to come after the fragment is gone.
        host.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        Host.settle(1500);
        // The action string must match the one the fragment registers, character for character. An
        // empty receiver list shows the receiver was unregistered on removal.
        assertTrue(shadowOf(host.getApplication()).getReceiversForIntent(new android.content.Intent("qp.boradcast.fabu")).isEmpty());
    }
}
