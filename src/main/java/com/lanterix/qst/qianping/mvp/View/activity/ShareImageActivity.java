/*
 * Shows a horizontal gallery of template images, chosen by the "isSaleCity" value of the "message"
 * intent bundle, over a blurred copy of the settled image, and lets the user share the settled
 * item to WeChat chat or WeChat Moments or save it to storage. onCreate runs initView before
 * initAction. initView reads the bundle and finds the views, and initAction builds the adapter
 * from that bundle and wires the buttons. All three share and save paths render the first
 * completely visible item to a bitmap with createBitmap, then pass it to the share SDK or to
 * saveBitmap. setBlurImage crossfades the background when scrolling stops on a new position,
 * keeping the last drawn drawable in a one-entry map.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ryan.rv_gallery.GalleryRecyclerView;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.adapter.RecyclerAdapter;
import com.lanterix.qst.qianping.utils.BlurBitmapUtil;
import com.lanterix.qst.qianping.utils.ConvertUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ShareImageActivity extends AppCompatActivity implements GalleryRecyclerView.OnItemClickListener, RecyclerAdapter.OnItemPhotoChangedListener {
    private ImageView wechatImageView;
    private ImageView friendImageView;
    private ImageView downloadImageView;
    private TextView wechatTextView;
    private TextView friendTextView;
    private TextView downloadTextView;
    private TextView cancelTextView;


    private GalleryRecyclerView recyclerView;

    /**
     * Only key ever used in mTSDraCacheMap; it holds the background drawable drawn last, which
     * becomes the starting layer of the next crossfade.
     */
    private static final String KEY_PRE_DRAW = "key_pre_draw";

    /**
     * Holds at most one entry, under KEY_PRE_DRAW, and that entry is replaced on each redraw.
     */
    private Map<String, Drawable> mTSDraCacheMap = new HashMap<String, Drawable>();

    /**
     * Starts at -1 so the first setBlurImage call is not skipped for any non-negative scroll
     * position; afterwards it records the position whose blur is on screen.
     */
    private int mLastDraPosition = -1;
    /**
     * Bundle from the "message" intent extra; getDatas calls getInt on it directly, so the
     * activity must be started with that extra.
     */
    Bundle bundle;
    /**
     * Assigned in initAction and read by the click handlers, which only run after onCreate has
     * finished.
     */
    LinearLayoutManager linearLayoutManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, hence this
        // order.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share_image);

        initView();
        initAction();
    }
    /**
     * Shared by both share buttons; the SDK reports result, error or cancel, each ending in a
     * short toast, while onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ShareImageActivity.this,"分享成功",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ShareImageActivity.this,"分享错误",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShareImageActivity.this,"分享失败",Toast.LENGTH_SHORT).show();
        }
    };
    private void initView() {
        // Must run before initAction, since getDatas and the adapter both read this bundle.
        bundle = getIntent().getBundleExtra("message");
        wechatImageView = (ImageView) findViewById(R.id.bottom_wechat_img);
        wechatTextView = (TextView) findViewById(R.id.bottom_share_to_wechat);
        friendImageView = (ImageView) findViewById(R.id.bottom_friend_img);
        friendTextView = (TextView) findViewById(R.id.bottom_share_to_friend);
        downloadImageView = (ImageView) findViewById(R.id.bottom_download_img);
        downloadTextView = (TextView) findViewById(R.id.bottom_share_to_download);
        cancelTextView = (TextView) findViewById(R.id.bottom_cancel);
        recyclerView = (GalleryRecyclerView) findViewById(R.id.top_recyclerview);


    }
    private void initAction() {
        wechatImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the first completely visible item. findViewByPosition only returns a
                // view when one item is fully on screen, so nothing is shared until the gallery
                // has settled.
                View itemView = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstCompletelyVisibleItemPosition());
                if (itemView == null) return;
                // Only the inner gallery layout is rendered, at the height that createBitmap
                // forces.
                Bitmap listBitmap = createBitmap(itemView.findViewById(R.id.item_gallery_linearLayout));
                UMImage umImage = new UMImage(ShareImageActivity.this,listBitmap);
                // The image is set as its own thumbnail for the chat share; the Moments path sets
                // no thumbnail.
                umImage.setThumb(umImage);
                // Rebinding every item makes the list lay its children out again after
                // createBitmap has measured and laid out this child by hand.
                recyclerView.getAdapter().notifyDataSetChanged();
                new ShareAction(ShareImageActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(umImage)
                        .setCallback(umShareListener).share();

            }
        });
        wechatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label delegates to the icon, so both use the same capture-and-share path.
                wechatImageView.performClick();
            }
        });
        friendImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("position",""+linearLayoutManager.findFirstVisibleItemPosition());
                Log.e("position",""+linearLayoutManager.findLastVisibleItemPosition());
                Log.e("position",""+linearLayoutManager.findFirstCompletelyVisibleItemPosition());
                Log.e("position",""+linearLayoutManager.findLastCompletelyVisibleItemPosition());
                Log.e("position",""+recyclerView.getScrolledPosition());
                View itemView = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstCompletelyVisibleItemPosition());
                if (itemView == null) return;
                Bitmap listBitmap = createBitmap(itemView.findViewById(R.id.item_gallery_linearLayout));
                UMImage umImage = new UMImage(ShareImageActivity.this,listBitmap);
                recyclerView.getAdapter().notifyDataSetChanged();
                new ShareAction(ShareImageActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(umImage)
                        .setCallback(umShareListener).share();

            }
        });
        friendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friendImageView.performClick();

            }
        });
        downloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存图片到SD卡
                View itemView = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstCompletelyVisibleItemPosition());
                if (itemView == null) return;
                // saveBitmap shows its own success or failure toast; the path it returns is not
                // used here.
                saveBitmap(ShareImageActivity.this,createBitmap(itemView.findViewById(R.id.item_gallery_linearLayout)));

                recyclerView.getAdapter().notifyDataSetChanged();

            }
        });
        downloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadImageView.performClick();

            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getDatas depends on bundle, so initView must already have run.
        RecyclerAdapter recyclerAdapter = new RecyclerAdapter(getApplicationContext(),getDatas(),bundle);
        recyclerAdapter.setOnItemPhotoChangedListener(this);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);
        // The gallery configuration calls are chained and closed by setUp, after the layout
        // manager and adapter are attached.
        recyclerView.initPageParams(0, 50).initPosition(1).setUp();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reblurring only on idle avoids decoding and blurring a bitmap for every scroll
                // frame, and setBlurImage also skips the work when the settled position has not
                // changed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setBlurImage(false);
                }
            }
        });

        //模糊背景
        setBlurImage(false);
    }


    /**
     * Returns the gallery's drawable resource ids in array order.
     */
    public List<Integer> getDatas(){



        TypedArray arrays = null;
        // A missing or zero "isSaleCity" selects item_nosale; any other value selects item_sale.
        if (0==bundle.getInt("isSaleCity", 0)){
            arrays =getResources().obtainTypedArray(R.array.item_nosale);

        }else {
            arrays =getResources().obtainTypedArray(R.array.item_sale);
        }
        int[] resourceIds = new int[arrays.length()];
        for (int i = 0 ;i <arrays.length(); i ++){
            // An entry that is not a resource reference yields 0.
            resourceIds[i] = arrays.getResourceId(i,0);
        }
        // Recycled only after every id has been copied out, because a recycled TypedArray can't be
        // read.
        arrays.recycle();
        List<Integer> datas = new ArrayList<>() ;

        for (int resId : resourceIds) {
            datas.add(resId) ;
        }

        return datas;
    }
    /**
     * 给整个界面进行模糊
     *
     * @param isAnim 是否强制重绘
     */
    public void setBlurImage(boolean isAnim) {
        final RecyclerAdapter adapter = (RecyclerAdapter) recyclerView.getAdapter();
        // The settled position is captured now and used later inside the posted task.
        final int mCurViewPosition = recyclerView.getScrolledPosition();
        /**
         * 加入判断
         */
        boolean isSkipDraw = (mCurViewPosition == mLastDraPosition) && !isAnim;

        // Returns early when this position's blur is already drawn, unless isAnim forces a redraw;
        // for example, last 2, current 2 and isAnim false does no work.
        if (adapter == null || recyclerView == null || isSkipDraw)
            return;
        // Posting defers the decode and blur to the view's message queue, after any pending
        // layout.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Decodes the full resource for the current item and blurs it with radius 15
                // through BlurBitmapUtil.
                final int resId = adapter.getResId(mCurViewPosition);
                Bitmap scale = BitmapFactory.decodeResource(getResources(),resId);
                Bitmap blurBitmap = BlurBitmapUtil.blurBitmap(recyclerView.getContext(), scale, 15);

                BitmapDrawable drawable = new BitmapDrawable(blurBitmap);


                // On the first draw the cache is empty, so both transition layers are the same
                // drawable and the fade shows no visible change.
                Drawable preDrawable ;
                if (mTSDraCacheMap.get(KEY_PRE_DRAW) != null) {
                    preDrawable = mTSDraCacheMap.get(KEY_PRE_DRAW);
                } else {
                    preDrawable = drawable;
                }
                Drawable[] drawables = new Drawable[]{preDrawable, drawable};
                TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
                recyclerView.setBackground(transitionDrawable);
                // Crossfades from the previous background to the new blur over 500 ms.
                transitionDrawable.startTransition(500);

                // The new drawable and position are stored only after the drawable is shown, so it
                // becomes the start layer of the next fade and repeat calls for this position
                // skip.
                mTSDraCacheMap.put(KEY_PRE_DRAW, drawable);
                mLastDraPosition = mCurViewPosition;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release is only called once initView has found the gallery.
        if (recyclerView != null) {
            recyclerView.release();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onItemPhotoChanged() {

    }

    /**
     * Used when external storage is mounted; otherwise IN_PATH is appended to the app's internal
     * files directory.
     */
    private static final String SD_PATH = "/sdcard/qianping/pic/";
    private static final String IN_PATH = "/qianping/pic/";
    /**
     * 保存方法
     */
    public static String saveBitmap(Context context,Bitmap bitmap) {
        //判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        String dirPath="";

        if (sdCardExist) {
            dirPath=SD_PATH;
        } else {
            dirPath=context.getApplicationContext().getFilesDir().getAbsolutePath()+IN_PATH;
        }

        File file = null;
        try {
            // Example: with storage mounted, the file is /sdcard/qianping/pic/ followed by a
            // random UUID and .jpg.
            file = new File(dirPath + generateFileName() + ".jpg");
            if (!file.exists()) {
                // Missing directories are created before the empty file; mkdirs' result is not
                // checked, so a failure shows up as an IOException from createNewFile or the
                // stream.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG setting; a false return from compress becomes an
                // IOException, which leads to the failure toast and the null return.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) throw new IOException("compress failed");
                fileOutputStream.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                fileOutputStream.close();
            }
            // Also inserts a copy into the system image store, with dirPath as the title and a
            // fixed description.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), dirPath, "浅评图片集");
            Uri uri = Uri.fromFile(file);
            // The scan broadcast asks the media scanner to index the written file so gallery apps
            // list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            context.sendBroadcast(intent);

            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();


        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            // null signals failure; the success path returns the file's absolute path.
            return null;
        }
        return file.getAbsolutePath(); //返回已保存成功后的文件的绝对路径
    }

    /**
     * 生成保存图片的名字 完全随机
     */
    private static String generateFileName() {
        // A random UUID gives each save a new name, so repeated saves don't overwrite one another.
        return UUID.randomUUID().toString();
    }
    /**
     * Renders a view to an ARGB_8888 bitmap by measuring it, laying it out and drawing it onto a
     * canvas.
     */
    private Bitmap createBitmap(View v) {
        int w = v.getLayoutParams().width;
        int h = v.getLayoutParams().height;
        v.measure(w, h);
        // The height is forced to 385 dp in pixels whatever the view measured; the width is the
        // measured width.
        v.layout(0, 0, v.getMeasuredWidth(), ConvertUtils.dp2px(385));

        // Sized from the layout just applied; for example, 300 px measured width at density 3
        // gives a 300 by 1155 px bitmap.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        v.draw(c);
        return bmp;
    }
}
