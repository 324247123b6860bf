/*
 * Shows a bottom sheet that either shares a shop web page to one of five social platforms or saves
 * the item's media to a "浅评" folder on external storage. The arguments supply the shop id, title
 * text, thumbnail URL, a type flag and a file list. Type 0 means a single video; any other value
 * means images. Sharing goes through shareWeb, whose result arrives in shareListener. Saving a
 * video downloads it on a worker thread and reports back through handler, while saving images
 * loads each one with Glide, writes it in saveBitmap and tallies the finished loads in
 * onImageSaveDone through the shared pendingSaves and saveFailed fields.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.ScreenUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Item_fenxiang_ListDialogFragment extends BottomSheetDialogFragment {
    private Context context;
    private List<String> filelist = new ArrayList<>();
    private LoadingDialog loadingDialog;
    /**
     * Created fresh by each shareWeb call, so it is null until the first share button is pressed.
     */
    private LoadingDialog loadingDialog1;
    /**
     * Count of image loads still outstanding for the current save; set to the list size before any
     * load starts and decremented once per load, whether it succeeds or fails.
     */
    private int pendingSaves;
    /**
     * Set by any load or write failure in the current batch; reset on each save click and read
     * only when pendingSaves reaches zero.
     */
    private boolean saveFailed;

    private int filetype;
    TextView share_weixin;
    TextView share_pyq;
    TextView share_wb;
    TextView share_qq;
    TextView share_qqzone;
    TextView share_save;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because the listeners, the handler and the Glide callbacks all use it after
        // the view is built.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Shared by both save paths: the image path dismisses it in onImageSaveDone, the video
        // path in handler.
        loadingDialog = new LoadingDialog(context, "保存中..", R.mipmap.ic_dialog_loading);
        View view = inflater.inflate(R.layout.fragment_fenxiang_item_list_dialog, container, false);
        // The sheet takes the full width and one fifth of the screen height, using integer
        // division; a 1920-pixel screen gives 384.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (ScreenUtils.getScreenHeight(getActivity()) / 5) * 1));
        // This local list, not the field of the same name, is what the save listener reads; for a
        // video only its first entry is used.
        final ArrayList<String> filelist = getArguments().getStringArrayList("FileList");
        share_weixin = (TextView) view.findViewById(R.id.share_weixin);
        share_pyq = (TextView) view.findViewById(R.id.share_pyq);
        share_wb = (TextView) view.findViewById(R.id.share_wb);
        share_qq = (TextView) view.findViewById(R.id.share_qq);
        share_qqzone = (TextView) view.findViewById(R.id.share_qqzone);
        share_save = (TextView) view.findViewById(R.id.share_save);
        // Read once here for the save button; the share buttons read "type" from the arguments
        // again on each click.
        filetype = getArguments().getInt("type");

        share_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share button passes the same argument values and differs only in the
                // platform. shareWeb must run before the loadingDialog1 dismiss below because it
                // is what creates that dialog, and disabling the button keeps a second tap from
                // starting another share.
                shareWeb(getArguments().getInt("shopId"), getArguments().getString("content"), getArguments().getString("url"), getArguments().getInt("type"), SHARE_MEDIA.WEIXIN);
                share_weixin.setClickable(false);
                Item_fenxiang_ListDialogFragment.this.dismiss();
                loadingDialog1.dismiss();
            }
        });
        share_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeb(getArguments().getInt("shopId"), getArguments().getString("content"), getArguments().getString("url"), getArguments().getInt("type"), SHARE_MEDIA.WEIXIN_CIRCLE);
                share_pyq.setClickable(false);
                Item_fenxiang_ListDialogFragment.this.dismiss();
                loadingDialog1.dismiss();
            }
        });
        share_wb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeb(getArguments().getInt("shopId"), getArguments().getString("content"), getArguments().getString("url"), getArguments().getInt("type"), SHARE_MEDIA.SINA);
                share_wb.setClickable(false);
                Item_fenxiang_ListDialogFragment.this.dismiss();
                loadingDialog1.dismiss();
            }
        });
        share_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeb(getArguments().getInt("shopId"), getArguments().getString("content"), getArguments().getString("url"), getArguments().getInt("type"), SHARE_MEDIA.QQ);
                share_qq.setClickable(false);
                Item_fenxiang_ListDialogFragment.this.dismiss();
                loadingDialog1.dismiss();
            }
        });
        share_qqzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeb(getArguments().getInt("shopId"), getArguments().getString("content"), getArguments().getString("url"), getArguments().getInt("type"), SHARE_MEDIA.QZONE);
                share_qqzone.setClickable(false);
                Item_fenxiang_ListDialogFragment.this.dismiss();
                loadingDialog1.dismiss();
            }
        });
        share_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 takes the video path, a single download of the first entry; any other
                // value saves every entry as an image.
                if (filetype == 0) {
                    loadingDialog.show();
                    SaveVideo(filelist.get(0));
                    dismiss();
                } else {
                    loadingDialog.show();
                    Log.e("fillist", "" + filelist.get(0));
                    // The counter and flag are reset before the first load is requested, so a
                    // callback that fires early still sees the full count; with three URLs, the
                    // third completed callback is the one that brings the count to zero.
                    pendingSaves = filelist.size();
                    saveFailed = false;
                    for (int i = 0; i < filelist.size(); i++) {
                        Glide.with(context).load(filelist.get(i)).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                Log.e("123", "onResourceReady: " + resource);
                                // The cast requires Glide to hand back a bitmap-backed drawable
                                // for each URL.
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                saveBitmap(bitmap);
                                // Called after saveBitmap, so a write failure is already recorded
                                // in saveFailed when the last callback reads it.
                                onImageSaveDone();
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                saveFailed = true;
                                onImageSaveDone();
                            }
                        });
                    }
                    // The sheet is dismissed right away while the loads continue and finish in the
                    // callbacks above.
                    Item_fenxiang_ListDialogFragment.this.dismiss();
                }
            }
        });

        return view;
    }

    // The dialog and toast run once every image load has been written or has failed.
    private void onImageSaveDone() {
        // Pre-decrement: with pendingSaves at 3, the first two calls leave 2 and 1 and return; the
        // third leaves 0 and goes on to the dialog and toast.
        if (--pendingSaves > 0) {
            return;
        }
        loadingDialog.dismiss();
        Toast.makeText(context.getApplicationContext(), saveFailed ? "保存失败！" : "保存成功！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Every outcome shows a toast and dismisses the sheet; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, "分享成功！", Toast.LENGTH_LONG).show();
            dismiss();
            //分享结果的监听
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e("Throwable", String.valueOf(t.getMessage()));
            Toast.makeText(context, "分享失败，请重试", Toast.LENGTH_LONG).show();
            dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, "取消分享", Toast.LENGTH_LONG).show();
            dismiss();
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
    };

    /**
     * Builds a video share whose thumbnail URL is derived from the video URL; no callback is set,
     * so shareListener hears nothing from it.
     */
    private void shareVideo(String shareVideo, SHARE_MEDIA share_media) {
        UMVideo video = new UMVideo(shareVideo);
        Log.e("url", shareVideo);
        video.setTitle("分享浅评");//视频的标题
        video.setThumb(new UMImage(getContext(), shareVideo + "?vframe/jpg/offset/0"));//视频的缩略图
        video.setDescription("美食视频");//视频的描述
        //分享
        new ShareAction(getActivity())
                .withText("hello")
                .setPlatform(share_media)
                .withMedia(video)
                .share();
    }


    /**
     * Only the first list entry is shared, with shareListener as the callback.
     */
    private void shareImage(ArrayList<String> fllist, SHARE_MEDIA share_media) {
        new ShareAction(getActivity())
                .withText("hello")
                .setPlatform(share_media)
                .withMedia(new UMImage(getContext(), fllist.get(0)))
                .setCallback(shareListener)
                .share();
    }

    /**
     * Shows a new loading dialog, then shares a web page whose address ends with the shop id as
     * the id query parameter. For type 0 the thumbnail URL gets a fixed suffix appended; otherwise
     * it is passed as is. The result arrives asynchronously in shareListener.
     */
    private void shareWeb(int shopid, String content, String thumb, int type, SHARE_MEDIA share_media) {
        loadingDialog1 = new LoadingDialog(context, "正在分享..", R.mipmap.ic_dialog_loading);
        loadingDialog1.show();
        UMWeb web = new UMWeb("http://share.example/static/app/html/shop.html?id=" + shopid);
        web.setTitle(content);//标题
        if (type == 0) {
            web.setThumb(new UMImage(getContext(), thumb + "?vframe/jpg/offset/7"));  //缩略图
        } else {
            web.setThumb(new UMImage(getContext(), thumb));
        }

        web.setDescription("查找优惠店面，打卡网红店，就在浅评APP");//描述
        //分享
        new ShareAction(getActivity())
                .withMedia(web)
                .setPlatform(share_media)
                .setCallback(shareListener).share();
    }


    public void saveBitmap(Bitmap bitmap) {


        // mkdir creates only the last directory level, directly under the external storage root.
        File filePicture = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "浅评");
        if (!filePicture.exists()) {
            filePicture.mkdir();
        }

        Date date = new Date();
        // The random UUID keeps names unique, so several images saved on the same day never
        // overwrite one another.
        String fileName = new SimpleDateFormat("yyyy-MM-dd").format(date) + "_" + UUID.randomUUID() + ".jpg";
        File file = new File(filePicture, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 100, the highest setting. A false result counts as a failed save.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                saveFailed = true;
            }
            Log.e("abc", "aaa");
            out.flush();
            // The finally block closes the stream again, which has no effect on an already closed
            // FileOutputStream; that second close covers the path where compress or flush throws.
            out.close();

        } catch (Exception e) {
            Log.e("e", e.toString());
            e.printStackTrace();
            saveFailed = true;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        Uri uri = Uri.fromFile(file);
        // Sent whether or not the write succeeded, asking the media scanner to index the file so
        // it appears in the gallery.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * Names the target file the same way as saveBitmap but with an .mp4 extension, then downloads
     * on a new thread because Android rejects network I/O on the main thread.
     */
    public void SaveVideo(final String path) {
        loadingDialog.show();
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "浅评");
        if (!file.exists()) {
            file.mkdir();
        }
        Date date = new Date();
        String fileName = new SimpleDateFormat("yyyy-MM-dd").format(date) + "_" + UUID.randomUUID() + ".mp4";
        final File file1 = new File(file, fileName);
        // The download starts only when the chosen path is not already taken; with a UUID in the
        // name that is the normal case.
        if (!file1.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DOWNLOAD(path, file1);
                }
            }).start();

        }


    }

    /**
     * Carries results from the worker thread back to the looper this handler was created on: what
     * 1 is a finished download, what 2 a failure with the exception text in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                loadingDialog.dismiss();
                Toast.makeText(context.getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == 2) {
                loadingDialog.dismiss();
                Log.e("e", (String) msg.obj);
                Toast.makeText(context.getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Streams the URL into the file in 1024-byte chunks, writing only the len bytes each read
     * filled, until read returns -1. The scan broadcast and success message follow the loop, while
     * an exception sends message 2 instead.
     */
    private void DOWNLOAD(String url, File file) {

        InputStream ips = null;
        FileOutputStream fos = null;
        try {

            URL urll = new URL(url);

            ips = urll.openConnection().getInputStream();

            byte[] bt = new byte[1024];

            fos = new FileOutputStream(file);

            int len;

            while ((len = ips.read(bt)) != -1) {
                fos.write(bt, 0, len);
            }
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
            // Closed here and again in finally; the repeated close is harmless, and finally also
            // covers the failure path.
            fos.close();
            ips.close();
        } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();
            message.obj = e.toString();
            message.what = 2;
            handler.sendMessage(message);
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (Exception ignored) {
            }
            try {
                if (ips != null) ips.close();
            } catch (Exception ignored) {
            }
        }

    }


}
