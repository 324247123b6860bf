/*
 * Runs PinglunActivity after a login, waits for its list to show three comment rows, and taps the
 * row holding one given text. It then checks that the tap starts NewXiangQingActivity with qpid 3.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinglunActivityTest {

    @Test
    public void listsCommentsOnMyPosts_andRowOpensThePost() {
        Host.login("tok-1");
        PinglunActivity a = Robolectric.buildActivity(PinglunActivity.class).setup().get();
        // Rows arrive asynchronously, so this polls for up to 5000 ms until exactly three visible
        // pinglun_item_comment views exist. Screens.all skips any view, and its subtree, that is
        // not VISIBLE.
        assertTrue(Host.waitFor(() -> Screens.all(a.findViewById(R.id.pinglun_recy), R.id.pinglun_item_comment).size() == 3, 5000));
        List<String> texts = Screens.<TextView>all(a.findViewById(R.id.pinglun_recy), R.id.pinglun_item_comment).stream()
                .map(t -> t.getText().toString()).collect(Collectors.toList());
        assertTrue(texts.containsAll(java.util.Arrays.asList("周末一起呀", "求店名！", "环境真好")));
        // The row is found by its text, not by a fixed position, because the test does not assert
        // the list order. The same index is then used on the pinglun_line views, which assumes
        // both lists are collected in the same tree order with one of each per row.
        int row = texts.indexOf("求店名！");
        Screens.all(a.findViewById(R.id.pinglun_recy), R.id.pinglun_line).get(row).performClick();
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(NewXiangQingActivity.class.getName(), post.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing qpid fails here instead of passing by chance.
        assertEquals(3, post.getIntExtra("qpid", 0));
    }
}
