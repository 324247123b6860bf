package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsVersion_andANewerOneOpensItsDownloadInTheBrowser() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(StubServer.root() + "m/qianping-2.0.0.apk")), browser);
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) a.findViewById(R.id.about_version)).getText().toString());
        a.findViewById(R.id.about_update).performClick();
        assertTrue(Host.waitFor(() -> "发现新版本V2.0.0".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(StubServer.root() + "m/qianping-2.0.0.apk", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
