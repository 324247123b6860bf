/*
 * Checks the follows list. The screen lists the logged-in user's two follows, and a follow toggle
 * removes and then restores the stub follow record. Tapping a row's avatar opens that user's
 * profile. names is shared with FensiActivityTest.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuanZhuActivityTest {

    /**
     * Returns the texts of every guanzhu_nickname view in the window, in view-tree order. The list
     * is empty when no rows are shown.
     */
    static List<String> names(Activity a) {
        return Screens.<TextView>all(a.getWindow().getDecorView(), R.id.guanzhu_nickname).stream()
                .map(t -> t.getText().toString()).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void listsMyFollows_tapUnfollows_andAvatarOpensTheirProfile() {
        Host.login("tok-1");
        GuanZhuActivity a = Robolectric.buildActivity(GuanZhuActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> names(a).size() == 2, 5000));
        // Rows are located by nickname, not by position, so the test holds whatever order the list
        // uses.
        int row = names(a).indexOf("美食家老王");
        ToggleButton toggle = Screens.<ToggleButton>all(a.getWindow().getDecorView(), R.id.guanzhu_togglebtn).get(row);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertTrue(Host.waitFor(() -> !StubServer.state.has("follows", 1, 4), 5000));
        // A second tap on the same toggle must restore the record 1 → 4.
        toggle.performClick();
        assertTrue(Host.waitFor(() -> StubServer.state.has("follows", 1, 4), 5000));
        Screens.all(a.getWindow().getDecorView(), R.id.guanzhu_im).get(row).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(4, profile.getIntExtra("userid", 0));
    }
}
