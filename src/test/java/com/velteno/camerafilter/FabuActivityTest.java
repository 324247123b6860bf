/*
 * End-to-end Robolectric tests of publishing a post. The helpers chain MainActivity's publish
 * button to FilterCameraActivity, a faked camera result to the publish form, and a geocoder search
 * in MoreAddressActivity back to the form. The publish tap must then add a row to the stub
 * server's posts table. Each screen is built separately from the intent the previous one started,
 * so results between screens are forwarded by hand with receiveResult. The failure helpers repeat
 * the tap with the server down or with the upload token withdrawn, and check that the form stays
 * open for a retry.
 */
package com.velteno.camerafilter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.HostGeocoder;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MyShareActivity;
import com.lanterix.qst.qianping.mvp.View.activity.Screens;
import com.lanterix.qst.qianping.mvp.View.fragment.FujinFragmentTest;
import com.lanterix.qst.qianping.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Random;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The publish entry: MainActivity's button, the camera screen, the publish form or the kept draft, the upload and the post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FabuActivityTest {

    /** The forms' media lists are static; a finished form (not destroyed here) would leave its media to the next. */
    @Before
    public void noMediaYet() {
        // Both lists are cleared because the draft test goes through FabuActivity and then
        // CaogaoFabuActivity.
        FabuActivity.selectList.clear();
        CaogaoFabuActivity.selectList.clear();
    }

    private static MainActivity main() {
        Host.giveLocation();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The camera app answers with a photo, or with a video of the given bytes. */
    private static Intent shoot(FilterCameraActivity camera, byte[] video) {
        // The capture action depends on whether video bytes were passed. A ResolveInfo is
        // registered for that action so the package manager reports an app that can handle the
        // capture intent.
        String action = video == null ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE;
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), cameraApp);
        camera.findViewById(video == null ? R.id.camera_photo : R.id.camera_video).performClick();
        // The captured request intent is reused in receiveResult so the result matches that
        // request.
        Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        if (video == null) {
            Bundle picture = new Bundle();
            // A photo result carries an 8x8 bitmap in the "data" extra, as a camera thumbnail
            // does. The tests later read the file named by the form intent's "firstphoto" extra.
            picture.putParcelable("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            result.putExtras(picture);
        } else {
            Uri clip = Uri.parse("content://camera/clip.mp4");
            // A video result carries a content Uri whose stream is registered with the shadow
            // resolver, so reading the Uri yields exactly the given bytes.
            shadowOf(camera.getContentResolver()).registerInputStream(clip, new ByteArrayInputStream(video));
            result.setData(clip);
        }
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, result);
        // Returns what the camera screen starts after handling the result, which is the publish
        // form in these tests.
        return shadowOf(camera).getNextStartedActivity();
    }

    /** The main screen's publish button opens the camera screen. */
    private static FilterCameraActivity camera(MainActivity m) {
        m.findViewById(R.id.main_fabu).performClick();
        return Robolectric.buildActivity(FilterCameraActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
    }

    /** The restaurant is looked up by name in MoreAddressActivity (the device's geocoder knows it) and picked. */
    private static void pickRestaurant(Activity form) {
        Address place = new Address(Locale.CHINA);
        place.setFeatureName("海鲜馆");
        place.setAdminArea("山东省");
        place.setLocality("青岛市");
        place.setSubLocality("市南区");
        place.setAddressLine(0, "香港中路1号");
        // The latitude is 0.001 degrees north of the host location, about 111 m. The photo test
        // later expects this restaurant in the nearby list.
        place.setLatitude(Host.LAT + 0.001);
        place.setLongitude(Host.LNG);
        // HostGeocoder.places is static, and each call adds to it. The search below waits for
        // exactly one result.
        HostGeocoder.places.add(place);
        form.findViewById(R.id.tv_location).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        MoreAddressActivity search = Robolectric.buildActivity(MoreAddressActivity.class, pick).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("海鲜");
        search.findViewById(R.id.tv_search).performClick();
        ListView found = search.findViewById(R.id.address_list);
        assertTrue(Host.waitFor(() -> found.getAdapter().getCount() == 1, 5000));
        shadowOf(found).performItemClick(0);
        // The search screen's own result code and intent are passed back to the form by hand, as
        // the system would do when the screen finishes.
        shadowOf(form).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("海鲜馆", ((TextView) form.findViewById(R.id.tv_location)).getText().toString());
    }

    /** Taps 发布 and waits for "发布成功" and the new post on the server; returns the post. */
    private static JsonObject publish(Activity form) {
        // The post count before the tap gives the index of the new post: with 5 posts before, the
        // new one is at index 5.
        int before = StubServer.state.t("posts").size();
        form.findViewById(R.id.tv_fabu).performClick();
        // Both conditions are required: the form is finishing and the server holds one more post.
        // The wait allows 20000 ms for the upload.
        assertTrue(Host.waitFor(() -> form.isFinishing() && StubServer.state.t("posts").size() > before, 20000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        return StubServer.state.t("posts").get(before);
    }

    /** With the server down no upload token comes: the form says so, closes its dialog and stays. */
    private static void publishWithTheServerDown(Activity form) throws Exception {
        // The tap runs inside Host.withServerDown. The form must stay open so the same form can be
        // published again afterwards.
        Host.withServerDown(() -> {
            form.findViewById(R.id.tv_fabu).performClick();
            assertTrue(Host.waitFor(() -> "发布失败请重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(form.isFinishing());
        });
    }

    /** The upload cloud refuses the files (the token is withdrawn once issued): the form says so, closes its dialog and stays. */
    private static void publishWithTheUploadRefused(Activity form) throws Exception {
        // Reads the stub state's private upTokens set by reflection so tokens can be withdrawn
        // after they are issued.
        java.lang.reflect.Field issued = stubserver.State.class.getDeclaredField("upTokens");
        issued.setAccessible(true);
        java.util.Set<?> tokens = (java.util.Set<?>) issued.get(StubServer.state);
        // Toasts are reset because the same failure toast may still be the latest one from an
        // earlier attempt, which would satisfy the wait at once.
        ShadowToast.reset();
        form.findViewById(R.id.tv_fabu).performClick();
        // Polls every 20 ms, for up to 5000 ms, until a token appears. If none appears, the loop
        // ends and the clear below removes nothing.
        for (long end = System.currentTimeMillis() + 5000; tokens.isEmpty() && System.currentTimeMillis() < end; ) Thread.sleep(20);
        // Clearing the issued tokens makes the upload refuse the files sent with them.
        tokens.clear();
        assertTrue(Host.waitFor(() -> "发布失败请重试".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
    }

    /** The post's file as the app fetches its media. */
    private static byte[] media(JsonObject post) throws Exception {
        // The first entry of the post's files array is a path appended to the stub server root.
        // try-with-resources closes the stream.
        try (InputStream in = new URL(StubServer.root() + post.getAsJsonArray("files").get(0).getAsString()).openStream()) {
            return StubServer.readAll(in);
        }
    }

    private static void keepDraft(Activity form) {
        // Pressing back on a form asks whether to keep the draft. The positive button keeps it,
        // and the form then has 1000 ms to finish.
        form.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(form::isFinishing, 1000));
    }

    @Test
    public void photoPost_checksEachField_publishes_andShowsNearbyAndInMyPosts() throws Exception {
        Host.login("tok-1");
        MainActivity m = main();
        FilterCameraActivity camera = camera(m);
        Intent toForm = shoot(camera, null);
        assertEquals(FabuActivity.class.getName(), toForm.getComponent().getClassName());
        assertEquals("tok-1", toForm.getStringExtra("usertoken"));
        assertTrue(camera.isFinishing());

        FabuActivity form = Robolectric.buildActivity(FabuActivity.class, toForm).setup().get();
        // Validation is checked field by field: content, then price, then location, with each tap
        // stopping at the first missing field.
        form.findViewById(R.id.tv_fabu).performClick();
        assertEquals("请输入此刻心情", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.fabu_content)).setText("海鲜很新鲜");
        // "海鲜很新鲜" is 5 characters, so the counter reads 5 out of a 70-character limit.
        assertEquals("5/70", ((TextView) form.findViewById(R.id.tv_listener)).getText().toString());
        form.findViewById(R.id.tv_fabu).performClick();
        assertEquals("请输入人均价格", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_renjun)).setText(".");
        // A lone "." is rejected as a price, just like an empty field.
        form.findViewById(R.id.tv_fabu).performClick();
        assertEquals("请输入人均价格", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_renjun)).setText("88");
        form.findViewById(R.id.tv_fabu).performClick();
        assertEquals("请选择你的餐厅位置", ShadowToast.getTextOfLatestToast());
        pickRestaurant(form);
        // A failed attempt comes first, so the later publish shows the same form can still succeed
        // afterwards.
        publishWithTheServerDown(form);

        JsonObject post = publish(form);
        assertEquals("海鲜很新鲜", post.get("comment").getAsString());
        assertEquals(1, post.get("userId").getAsInt());
        // fileType 1 marks a photo post; the video test expects 0.
        assertEquals(1, post.get("fileType").getAsInt());
        // The uploaded bytes must equal the local photo file named by the form intent's
        // "firstphoto" extra.
        assertArrayEquals(Files.readAllBytes(new File(toForm.getStringExtra("firstphoto")).toPath()), media(post));

        RecyclerView nearby = FujinFragmentTest.openNearby(m).findViewById(R.id.fujinfragment_recy);
        assertTrue(Host.waitFor(() -> FujinFragmentTest.shops(nearby).contains("海鲜馆"), 5000));
        MyShareActivity mine = Robolectric.buildActivity(MyShareActivity.class).setup().get();
        // MyShareActivity is built without extras, and the test waits for three homepage_image
        // views in its list.
        assertTrue(Host.waitFor(() -> Screens.all(mine.findViewById(R.id.fenxiang_recy), R.id.homepage_image).size() == 3, 5000));
    }

    @Test
    public void videoAboveTheChunkThresholdGoesUpInChunks_andPublishes() throws Exception {
        Host.login("tok-2");
        // 1536 * 1024 is 1,572,864 bytes (1.5 MiB). The bytes come from Random(7), so the content
        // repeats across runs.
        byte[] clip = new byte[1536 * 1024];
        new Random(7).nextBytes(clip);
        Intent toForm = shoot(camera(main()), clip);
        assertFalse(toForm.getBooleanExtra("isphoto", true));
        // The shadow media player is told that the video at the "firstphoto" path lasts 8000 ms
        // with no preparation delay, so the form can open it as a media source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(toForm.getStringExtra("firstphoto")), new ShadowMediaPlayer.MediaInfo(8000, 0));
        FabuActivity form = Robolectric.buildActivity(FabuActivity.class, toForm).setup().get();
        ((EditText) form.findViewById(R.id.fabu_content)).setText("现场视频");
        ((EditText) form.findViewById(R.id.et_renjun)).setText("60");
        pickRestaurant(form);
        JsonObject post = publish(form);
        assertEquals(0, post.get("fileType").getAsInt());
        assertEquals(2, post.get("userId").getAsInt());
        // The server's file must match the clip byte for byte, so the chunks must be joined in
        // order with nothing lost.
        assertArrayEquals(clip, media(post));
    }

    @Test
    public void keptDraftReopensWithItsEdits_andPublishesThem() throws Exception {
        Host.login("tok-1");
        MainActivity m = main();
        FabuActivity form = Robolectric.buildActivity(FabuActivity.class, shoot(camera(m), null)).setup().get();
        ((EditText) form.findViewById(R.id.fabu_content)).setText("初稿");
        ((EditText) form.findViewById(R.id.et_renjun)).setText("50");
        pickRestaurant(form);
        // Keeping the draft finishes the form. The camera screen's camera_caogao button then opens
        // CaogaoFabuActivity with the kept draft.
        keepDraft(form);

        FilterCameraActivity camera = camera(m);
        camera.findViewById(R.id.camera_caogao).performClick();
        CaogaoFabuActivity draft = Robolectric.buildActivity(CaogaoFabuActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        assertEquals("初稿", ((EditText) draft.findViewById(R.id.fabu_content)).getText().toString());
        ((EditText) draft.findViewById(R.id.fabu_content)).setText("改过的稿");
        ((EditText) draft.findViewById(R.id.et_renjun)).setText("66");
        // The edited draft is kept again and reopened, which shows that the second keep replaced
        // the first edits.
        keepDraft(draft);

        camera = camera(m);
        camera.findViewById(R.id.camera_caogao).performClick();
        draft = Robolectric.buildActivity(CaogaoFabuActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        assertEquals("改过的稿", ((EditText) draft.findViewById(R.id.fabu_content)).getText().toString());
        assertEquals("66", ((EditText) draft.findViewById(R.id.et_renjun)).getText().toString());
        // The restaurant picked in the first form survives both keeps.
        assertEquals("海鲜馆", ((TextView) draft.findViewById(R.id.tv_location)).getText().toString());
        ((EditText) draft.findViewById(R.id.et_renjun)).setText(".");
        // The draft form applies the same price check as FabuActivity.
        draft.findViewById(R.id.tv_fabu).performClick();
        assertEquals("请输入人均价格", ShadowToast.getTextOfLatestToast());
        ((EditText) draft.findViewById(R.id.et_renjun)).setText("66");
        // The photo's bytes are captured before publishing, so the end of the test can show that
        // publishing left the local file unchanged.
        File photo = new File(CaogaoFabuActivity.selectList.get(0).getPath());
        byte[] shot = Files.readAllBytes(photo.toPath());
        // The same draft form goes through a server-down failure, then an upload refusal, and then
        // success.
        publishWithTheServerDown(draft);
        publishWithTheUploadRefused(draft);
        JsonObject post = publish(draft);
        assertEquals("改过的稿", post.get("comment").getAsString());
        // perCapita carries the edited price 66 as a number.
        assertEquals(66, post.get("perCapita").getAsInt());
        assertTrue(media(post).length > 0);
        assertArrayEquals(shot, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void loggedOutPublishAsksToLogIn() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "usertoken", "");
        MainActivity m = main();
        m.findViewById(R.id.main_fabu).performClick();
        // A logged-out publish tap starts no activity and shows a login popup instead.
        assertNull(shadowOf(m).getNextStartedActivity());
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("您还未登录暂时不能发布", ((TextView) pop.getContentView().findViewById(R.id.helpers_login_msg)).getText().toString());
    }
}
