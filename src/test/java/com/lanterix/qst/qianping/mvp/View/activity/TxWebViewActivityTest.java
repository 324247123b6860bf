/*
 * Opens TxWebViewActivity on a bundled asset page via the "web_url" extra and checks that its
 * x5webview loaded that exact URL. It then sends two back key presses: the first shows
 * TxWebViewActivity.EXIT_PROMPT as a toast and keeps the activity running, and the second finishes
 * it.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TxWebViewActivityTest {

    @Test
    public void showsTheAgreementFromSettings_andBackTwiceLeaves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TxWebViewActivity.class)
                .putExtra("web_url", "file:///android_asset/xieyi.html");
        TxWebViewActivity a = Robolectric.buildActivity(TxWebViewActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/xieyi.html", shadowOf((WebView) a.findViewById(R.id.x5webview)).getLastLoadedUrl());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown is called directly with the same ACTION_DOWN event for both presses; what
        // counts is that this is the first of the two.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(a.isFinishing());
        assertEquals(TxWebViewActivity.EXIT_PROMPT, ShadowToast.getTextOfLatestToast());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }
}
