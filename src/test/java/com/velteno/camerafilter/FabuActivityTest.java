package com.velteno.camerafilter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;
import com.lanterix.qst.qianping.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The publish entry: MainActivity's button, the camera screen, then the publish form (its upload is the Qiniu cloud's, not run here). */
@RunWith(RobolectricTestRunner.class)
public class FabuActivityTest {

    private static MainActivity main() {
        Host.giveLocation();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void photoFromTheCameraReachesThePublishForm_whichChecksEachField() {
        Host.login("tok-1");
        MainActivity m = main();
        m.findViewById(R.id.main_fabu).performClick();
        Intent toCamera = shadowOf(m).getNextStartedActivity();
        assertEquals("tok-1", toCamera.getStringExtra("usertoken"));
        FilterCameraActivity camera = Robolectric.buildActivity(FilterCameraActivity.class, toCamera).setup().get();

        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        camera.findViewById(R.id.camera_photo).performClick();
        Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
        Bundle picture = new Bundle();
        picture.putParcelable("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtras(picture));
        Intent toForm = shadowOf(camera).getNextStartedActivity();
        assertEquals(FabuActivity.class.getName(), toForm.getComponent().getClassName());
        assertTrue(new File(toForm.getStringExtra("firstphoto")).length() > 0);
        assertEquals("tok-1", toForm.getStringExtra("usertoken"));
        assertTrue(camera.isFinishing());

        FabuActivity form = Robolectric.buildActivity(FabuActivity.class, toForm).setup().get();
        form.findViewById(R.id.tv_fabu).performClick();
        assertEquals("请输入此刻心情", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.fabu_content)).setText("海鲜很新鲜");
        assertEquals("5/70", ((TextView) form.findViewById(R.id.tv_listener)).getText().toString());
        form.findViewById(R.id.tv_fabu).performClick();
        assertEquals("请输入人均价格", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_renjun)).setText("88");
        form.findViewById(R.id.tv_fabu).performClick();
        assertEquals("请选择你的餐厅位置", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.tv_location).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MoreAddressActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("location_text", "海鲜馆").putExtra("uid", "u1"));
        assertEquals("海鲜馆", ((TextView) form.findViewById(R.id.tv_location)).getText().toString());
    }

    @Test
    public void loggedOutPublishAsksToLogIn() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "usertoken", "");
        MainActivity m = main();
        m.findViewById(R.id.main_fabu).performClick();
        assertNull(shadowOf(m).getNextStartedActivity());
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("您还未登录暂时不能发布", ((TextView) pop.getContentView().findViewById(R.id.helpers_login_msg)).getText().toString());
    }
}
