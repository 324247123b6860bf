/*
 * Robolectric tests of Item_fenxiang_ListDialogFragment, the share sheet of a post's detail
 * screen. sheet() finds the sheet among the activity's fragments after a short settle, and saved()
 * lists files in the 浅评 folder of external storage by suffix. Tests save a video post (one .mp4
 * file) and an image post opened with VideoImageActivityTest.open(4, 2) (two .jpg files). A third
 * checks the failure toast when sharing to WeChat.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.SYvideoInfoActivity;
import com.lanterix.qst.qianping.mvp.View.activity.VideoImageActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Item_fenxiang_ListDialogFragmentTest {

    static View sheet(AppCompatActivity a) {
        Host.settle(100);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof Item_fenxiang_ListDialogFragment) return f.getView();
        }
        throw new AssertionError("no share sheet");
    }

    static File[] saved(String suffix) {
        File dir = new File(Environment.getExternalStorageDirectory(), "浅评");
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        // listFiles gives null when the folder does not exist, so that case becomes an empty array
        // and counts read as 0.
        return files == null ? new File[0] : files;
    }

    @Test
    public void savingVideoPostDownloadsTheVideo() {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), SYvideoInfoActivity.class);
        intent.putExtra("qpid", 1);
        SYvideoInfoActivity a = Robolectric.buildActivity(SYvideoInfoActivity.class, intent).setup().get();
        // The test waits until the share button has a click listener, since clicking before one is
        // set would do nothing.
        assertTrue(Host.waitFor(() -> a.findViewById(R.id.tv_qp_share).hasOnClickListeners(), 10000));
        a.findViewById(R.id.tv_qp_share).performClick();
        sheet(a).findViewById(R.id.share_save).performClick();
        assertTrue(Host.waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, saved(".mp4").length);
        // File.length() counts bytes, so the single saved video must be exactly 24 bytes long.
        assertEquals(24, saved(".mp4")[0].length());
    }

    @Test
    public void savingImagePostFromShopPageSavesPictures() {
        AppCompatActivity a = VideoImageActivityTest.open(4, 2);
        a.findViewById(R.id.im_share).performClick();
        sheet(a).findViewById(R.id.share_save).performClick();
        assertTrue(Host.waitFor(() -> saved(".jpg").length == 2, 5000));
        // Saving an image post must write pictures only, with no .mp4 beside them.
        assertEquals(0, saved(".mp4").length);
    }

    @Test
    public void sharingToWeChatWithoutTheAppReportsFailure() {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), SYvideoInfoActivity.class);
        intent.putExtra("qpid", 1);
        SYvideoInfoActivity a = Robolectric.buildActivity(SYvideoInfoActivity.class, intent).setup().get();
        assertTrue(Host.waitFor(() -> a.findViewById(R.id.tv_qp_share).hasOnClickListeners(), 10000));
        a.findViewById(R.id.tv_qp_share).performClick();
        sheet(a).findViewById(R.id.share_weixin).performClick();
        assertTrue(Host.waitFor(() -> "分享失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
