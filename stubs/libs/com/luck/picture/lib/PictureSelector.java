// Stand-in for PictureSelector (not served here): opens the system's media picker for a result, reads the picked items back into LocalMedia and previews one in a dialog.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.VideoView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private static final String[] MIME_TYPES = {"*/*", "image/*", "video/*", "audio/*"};
    private static Context appContext;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public Selection openGallery(int mimeType) {
        return new Selection(mimeType);
    }

    /** The preview dialog has its own full-screen black theme. */
    public PictureSelector themeStyle(int themeId) {
        return this;
    }

    public void openExternalPreview(int position, List<LocalMedia> medias) {
        ImageView view = new ImageView(activity);
        view.setImageBitmap(BitmapFactory.decodeFile(medias.get(position).getPath()));
        showPreview(view);
    }

    public void externalPictureVideo(String path) {
        VideoView view = new VideoView(activity);
        view.setVideoPath(path);
        view.start();
        showPreview(view);
    }

    private void showPreview(android.view.View view) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.show();
    }

    /** The items picked in the system's picker; none when it was left without a pick. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            LocalMedia media = new LocalMedia();
            media.setPath(filePath(uri));
            media.setPictureType(appContext.getContentResolver().getType(uri));
            result.add(media);
        }
        return result;
    }

    /** The file behind a picked uri: the media store's own path, else a copy in the cache folder. */
    private static String filePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = appContext.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).isFile()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // The provider has no file path column: copy the content below.
        }
        File copy = new File(appContext.getCacheDir(), "picked_" + Integer.toHexString(uri.toString().hashCode()));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            return uri.toString();
        }
        return copy.getPath();
    }

    public final class Selection {
        private final int mimeType;
        private int selectionMode = PictureConfig.MULTIPLE;
        private int maxSelectNum = 9;

        Selection(int mimeType) {
            this.mimeType = mimeType;
        }

        public Selection maxSelectNum(int maxSelectNum) {
            this.maxSelectNum = maxSelectNum;
            return this;
        }

        public Selection selectionMode(int selectionMode) {
            this.selectionMode = selectionMode;
            return this;
        }

        // The system picker has its own look, camera, compression and previews: these settings
        // have nothing to change in it.
        public Selection theme(int themeId) { return this; }
        public Selection minSelectNum(int minSelectNum) { return this; }
        public Selection imageSpanCount(int imageSpanCount) { return this; }
        public Selection previewImage(boolean enable) { return this; }
        public Selection previewVideo(boolean enable) { return this; }
        public Selection enablePreviewAudio(boolean enable) { return this; }
        public Selection isCamera(boolean enable) { return this; }
        public Selection isZoomAnim(boolean enable) { return this; }
        public Selection compress(boolean enable) { return this; }
        public Selection enableCrop(boolean enable) { return this; }
        public Selection synOrAsy(boolean sync) { return this; }
        public Selection videoMaxSecond(int seconds) { return this; }
        public Selection glideOverride(int width, int height) { return this; }
        public Selection selectionMedia(List<LocalMedia> selected) { return this; }

        public void forResult(int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(MIME_TYPES[mimeType]).addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
