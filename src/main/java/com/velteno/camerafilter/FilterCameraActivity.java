/*
 * Stands in for the filter camera with a screen of buttons. The close button finishes, and the
 * photo and video buttons start the device's capture apps for a result. The album button and the
 * draft button open their publish screens directly. A returned photo thumbnail or video is copied
 * into the cache directory, and its path goes to FabuActivity as a camera capture. Every way
 * onward passes the launch intent's "usertoken" extra and then finishes this screen.
 */
package com.velteno.camerafilter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.velteno.camerafilter.util.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The publish camera. The filter camera is a device and is not rebuilt: a plain view stands for
 * its preview, and a shot or a clip is taken by the device's camera app. A capture, the album
 * or a saved draft goes on to the publish screen with the "usertoken" extra.
 */
public class FilterCameraActivity extends AppCompatActivity {
    /**
     * Set to 1 by FabuActivity when a video is picked from the album.
     */
    public static int careraState = 0;
    /**
     * 1 while CaogaoFabuActivity edits the draft.
     */
    public static int isCaogaoEdit = 0;
    /**
     * Request codes that tell onActivityResult whether a photo or a video came back.
     */
    private static final int PHOTO = 1;
    private static final int VIDEO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_camera);
        findViewById(R.id.camera_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.camera_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(MediaStore.ACTION_IMAGE_CAPTURE, PHOTO);
            }
        });
        findViewById(R.id.camera_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(MediaStore.ACTION_VIDEO_CAPTURE, VIDEO);
            }
        });
        findViewById(R.id.camera_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(FabuActivity.class, null, true);
            }
        });
        View draft = findViewById(R.id.camera_caogao);
        // The draft button appears only when this module's preferences hold "hava_cg" = true.
        draft.setVisibility((boolean) SPUtils.get(this, "hava_cg", false) ? View.VISIBLE : View.GONE);
        draft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(CaogaoFabuActivity.class, null, true);
            }
        });
    }

    private void capture(String action, int requestCode) {
        Intent intent = new Intent(action);
        // Asking for a matching activity first avoids starting an intent that nothing can handle.
        // On a device with no camera app, only a toast is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(this, "未找到相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the publish screen; with a path, as a camera capture (photo or video).
     */
    private void open(Class<?> screen, String path, boolean isphoto) {
        Intent intent = new Intent(this, screen);
        // The token is copied from whatever launched this screen. It is null there too if the
        // launcher gave none.
        intent.putExtra("usertoken", getIntent().getStringExtra("usertoken"));
        if (path != null) {
            intent.putExtra("iscamera", true);
            intent.putExtra("isphoto", isphoto);
            intent.putExtra("firstphoto", path);
            // filetype is 1 for a photo and 0 for a video, matching isphoto.
            intent.putExtra("filetype", isphoto ? 1 : 0);
        }
        startActivity(intent);
        // Finishing removes this screen, so going back from the publish screen does not return
        // here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one with no result intent, does nothing and leaves the screen
        // open.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            // With no output location given, the capture app returns only a small Bitmap in the
            // "data" extra. It is written as a JPEG at quality 90 to a cache file named by the
            // current time.
            if (requestCode == PHOTO && data.getExtras() != null) {
                File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    // A failed compress is turned into an IOException, so it reaches the same
                    // "save failed" toast as a write error.
                    if (!((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("compress failed");
                }
                open(FabuActivity.class, file.getPath(), true);
            }
            // A video comes back as a content URI and is copied byte by byte into a cache .mp4.
            // The publish screen gets a plain file path in both cases.
            if (requestCode == VIDEO && data.getData() != null) {
                File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".mp4");
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the stream, so the loop stops there.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                open(FabuActivity.class, file.getPath(), false);
            }
        } catch (IOException e) {
            Toast.makeText(this, "保存失败请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
