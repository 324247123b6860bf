/*
 * Shows shop posts as full-screen horizontal pages, opening at the intent's "position" and
 * continuing the list, page number and last-page flag kept in ShopShareFragment's static fields.
 * The layout manager's page callbacks start or stop video and banner playback in the on-screen
 * child and start a danmu run for the selected item. The scroll listener asks for the next page
 * when the last item shows. Network callbacks run on OkHttp threads and pass their bodies by
 * message code to main-thread Handlers, which parse them with Gson and update the adapter or the
 * bubble container. Comment bubbles share index, handler1, textViewPool and the isshowing and
 * isFirstjiazai flags.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pools;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.ShopScollAdapter;
import com.lanterix.qst.qianping.adapter.VideoImageAdapter;
import com.lanterix.qst.qianping.adapter.ViewPagerLayoutManager;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.DanmuBean;
import com.lanterix.qst.qianping.bean.ShopBean;
import com.lanterix.qst.qianping.bean.ShopListBean;
import com.lanterix.qst.qianping.lisrener.OnViewPagerListener;
import com.lanterix.qst.qianping.mvp.View.fragment.ShopShareFragment;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.youth.banner.Banner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Must be started after ShopShareFragment.slb has been filled, because initEvents takes that list
 * directly and onInitComplete indexes it by the intent position.
 */
public class ScollShareActivity extends AppCompatActivity {

    public static int Visible = 1;

    private RecyclerView scoll_recy;
    private ImageView im_back;
    /**
     * The empty list is replaced in initEvents by ShopShareFragment.slb. The page callbacks index
     * this field by adapter position to read each item's file type and id.
     */
    private List<ShopListBean> qblist = new ArrayList<>();
    private int start = 1;
    private ViewPagerLayoutManager mLayoutManager;
    private ShopScollAdapter mAdapter;
    private List<ShopListBean> qblist_more;
    /**
     * Position in the current comment list of the next bubble handler1 shows. Every scroll event
     * resets it to 0, so a swipe restarts the cycle from the first comment.
     */
    private int index = 0;
    private boolean isloading = false;
    private int pagenum;
    private boolean isLastpage;
    private int lastnumber;
    private int distance = 0;
    /**
     * Last page number loaded. It starts from ShopShareFragment.pageNum and advances only after a
     * successful reply in handler2.
     */
    private int pagenumber;
    /**
     * Set true when a danmu reply starts bubbles and false on each page selection. Together with
     * isFirstjiazai it decides whether a later reply may start another bubble chain.
     */
    private boolean isshowing = false;
    /**
     * 0 until a danmu reply starts bubbles, then 1, and onInitComplete sets it back to 0. While it
     * is nonzero, every scroll event empties the bubble container.
     */
    private int isFirstjiazai;
    /**
     * Each danmu reply rebuilds this with a capacity equal to the comment count. Nothing in this
     * class puts views back, so obtainTextView builds a new TextView for each bubble.
     */
    private Pools.SimplePool<TextView> textViewPool;
    private LayoutTransition transition;
    /**
     * handler receives the danmu reply (what 1) and handler1 steps the bubble display. Each
     * startDanmu call builds both again, and onDestroy clears whatever they have queued.
     */
    private Handler handler, handler1;
    /**
     * Start index from the intent extra, 0 when absent. onInitComplete uses it to choose the id of
     * the first item.
     */
    private int position;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and lets the content draw under a transparent status bar, laid out
        // as if the system bars were showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.scollshare_layout);

        scoll_recy = findViewById(R.id.scoll_recy);
        im_back = findViewById(R.id.xiangqing_back);

        position = getIntent().getIntExtra("position", 0);
        Log.e("position",position+"");

        // initEvents must run first because it creates mLayoutManager, and initListener registers
        // the page callbacks on it.
        initEvents();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Drops pending bubble steps and danmu replies, so that no queued message touches views
        // after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (handler1 != null) {
            handler1.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void initEvents() {
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Without an item animator, items appended by a later page load are added without change
        // animations.
        scoll_recy.setItemAnimator(null);
        // Shares the fragment's list object instead of copying it, so the positions here match
        // those in the fragment.
        qblist = ShopShareFragment.slb;
        mAdapter = new ShopScollAdapter(ScollShareActivity.this, getSupportFragmentManager(), getWindow(), ScollShareActivity.this);
        mAdapter.setTuijianList(qblist);
        scoll_recy.setAdapter(mAdapter);
        // Paging carries on from where the fragment stopped, so the first request here asks for
        // the page after the fragment's last one.
        pagenumber = ShopShareFragment.pageNum;
        isLastpage = ShopShareFragment.isLastPage;

        // HORIZONTAL turns each item into a page swiped sideways. The scroll listener casts this
        // manager to LinearLayoutManager, so it must extend that class.
        mLayoutManager = new ViewPagerLayoutManager(ScollShareActivity.this, OrientationHelper.HORIZONTAL);
        scoll_recy.setLayoutManager(mLayoutManager);
        scoll_recy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int itemCount = recyclerView.getAdapter().getItemCount();
                int lastVisualItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Any scroll restarts the comment cycle. Once bubbles have started, the scroll
                // also empties the container of child 0.
                index = 0;
                if (isFirstjiazai != 0) {
                    closeDanmu();
                }
                // Each bubble schedules the next one only through a what 3 message, so removing it
                // stops the chain. This happens even on the last page, before the early return
                // below.
                handler1.removeMessages(3);
                if (isLastpage) {
                    return;
                }
                // Loads when the last adapter item is visible. isloading blocks repeat requests
                // while scrolling, and a reply in handler2 or a failed request clears it. For example,
                // with pagenumber 2 this asks for page 3 with 6 items, and pagenumber becomes 3
                // only after that page arrives.
                if (itemCount - 1 <= lastVisualItem) {
                    if (!isloading) {
                        Log.d("TAG", " onScrolled--->  itemCount " + itemCount + " lastVisualItem " + lastVisualItem);
                        getMoreShopInfo(pagenumber + 1, 6);
                        isloading = true;
                    }
                }

            }
        });
        // Jumps to the item chosen in the fragment before the page callbacks run.
        scoll_recy.scrollToPosition(position);
    }

    private void initListener() {
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                Log.e("TAG=====", "onInitComplete" + ShopScollAdapter.typeBean.getType());
                Log.e("ContentValues", "onInitComplete");
                // The first page is child 0, the item at the position scrolled to.
                if (ShopScollAdapter.typeBean.getType() == 0) {
                    // handler1 is null until the first startDanmu, so this check avoids touching
                    // it when the first page starts. closeDanmu clears any bubbles left in child
                    // 0.
                    if (handler1 != null) {
                        closeDanmu();
                        handler1.removeMessages(3);
                    }
                    playVideo(0);
                    startDanmu(0, qblist.get(position).getId());
                    // Resetting to 0 lets the coming danmu reply start bubbles even if isshowing
                    // is still true from an earlier run.
                    isFirstjiazai = 0;
                } else {
                    if (handler1 != null) {
                        handler1.removeMessages(3);
                        closeDanmu();
                    }
                    playImage(0);

                    startDanmu(0, qblist.get(position).getId());
                    isFirstjiazai = 0;
                }
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                Log.e("TAG=====", "onPageRelease" + VideoImageAdapter.typeBean.getType());
                Log.e("ContentValues", "释放位置:" + position + " 下一页:" + isNext);
                Log.e("qblist.size", "" + qblist.size());
                // Only a forward release stops media, and the stop always acts on child 0. The
                // released position only picks the file type: 0 releases the video, 1 stops the
                // banner.
                if (isNext) {
                    if (qblist.get(position).getFileType() == 0) {
                        releaseVideo(0);
                    } else if (qblist.get(position).getFileType() == 1) {
                        stopImage(0);
                    }
                    Log.e("distance", "" + distance);
                    distance = 0;
                }
            }

            @Override
            public void onPageSelected(int position, boolean bottom) {
                Log.e("TAG=====", "onPageSelected" + VideoImageAdapter.typeBean.getType());
                Log.e("ContentValues", "选中位置:" + position + "  是否是滑动到底部:" + bottom);

                // When the layout manager reports bottom, the selection is ignored and neither
                // media nor danmu starts.
                if (bottom) {
                    return;
                }
                // Clearing isshowing lets the danmu reply for this page start a new bubble run.
                isshowing = false;
                // Video pages pass the adapter position to playVideo, which still works on child
                // 0, and image pages start the banner in child 0. Any other file type starts
                // neither media nor danmu.
                if (qblist.get(position).getFileType() == 0) {
                    playVideo(position);
                    startDanmu(0, qblist.get(position).getId());

                } else if (qblist.get(position).getFileType() == 1) {
                    playImage(0);
                    startDanmu(0, qblist.get(position).getId());
                }

            }
        });
    }

    /**
     * Requests one page of the current shop's posts, using NewShopInfoActivity.shop_id and the
     * saved user token. A good body goes to handler2 as what 3. A network failure or a non-2xx
     * reply only clears isloading, so the next scroll retries.
     */
    private void getMoreShopInfo(int pageNum, int pageSize) {
        OkHttpClient build = new OkHttpClient();
        Request request = new Request.Builder().addHeader("Authorization", (String) SPUtils.get(ScollShareActivity.this, "usertoken", ""))
                .addHeader("X-Requested-With", "XMLHttpRequest").addHeader("loginType", "QianPing")
                .url(ApiUrl.getMoreShopInfo + "shopId=" + NewShopInfoActivity.shop_id + "&pageNum=" + pageNum + "&pageSize=" + pageSize).build();
        Log.e("url", request.toString() + "");
        build.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure", "请求失败");
                isloading = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null && response.isSuccessful()) {
                    Log.d("onSuccess", "请求成功");
                    // string() reads the whole body and closes it, so the text is taken here on
                    // the callback thread and only the String is sent on.
                    String data = response.body().string();
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = data;
                    handler2.sendMessage(msg);
                } else {
                    isloading = false;
                    // Closes the unread body of an unsuccessful reply so its connection is
                    // released.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * Created during construction on the main thread, so replies are parsed and given to the
     * adapter on the UI thread.
     */
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                String js = (String) msg.obj;
                Gson gson = new Gson();
                // A fresh list for each reply, so the adapter receives only this page's items.
                qblist_more = new ArrayList<>();
                Log.e("js", js);
                ShopBean bean = gson.fromJson(js, ShopBean.class);
                // Only code "100" counts as success. Any other code shows a toast and ends the
                // load, and the page counter does not advance.
                if (bean.getCode().equals("100")) {
                    // A true lastPage flag stops onScrolled from making further requests.
                    isLastpage = bean.getResult().isLastPage();
                    for (int i = 0; i < bean.getResult().getList().size(); i++) {
                        qblist_more.add(bean.getResult().getList().get(i));
                        // For posts with at least one file, the first file's URL is fetched into
                        // Fresco's disk cache before it is shown. Posts without files are still
                        // added.
                        if (qblist_more.get(i).getFileList().size() != 0) {
                            Uri uri = Uri.parse(qblist_more.get(i).getFileList().get(0).getUrl());
                            Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(uri), this);
                        }

                    }
                    mAdapter.LoadMoreQianping(qblist_more);
                    isloading = false;
                    pagenumber = pagenumber + 1;
                } else {
                    Toast.makeText(ScollShareActivity.this, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                    isloading = false;
                }
            }
            // Codes 1000 and 1001 show the same timeout toast and change no state.
            if (msg.what == 1000) {
                Toast.makeText(ScollShareActivity.this, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == 1001) {
                Toast.makeText(ScollShareActivity.this, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Prepares the bubble container of RecyclerView child position, then fetches the shop's
     * comments. The reply goes to handler, which fills comments and may post what 0 to handler1.
     * handler1 then adds one bubble per step and schedules the next step 800 ms later as what 3.
     * Each call replaces both handler fields, so they always point at the newest run.
     */
    private void startDanmu(int position, int shop_id) {

        // Both handlers capture this list. It is filled only when the reply arrives, and handler1
        // reads it by index.
        final List<String> comments = new ArrayList<>();



        // The transition scales new bubbles in from 0 to 1 and lets removed bubbles go almost at
        // once.
        transition = new LayoutTransition();

        PropertyValuesHolder pvhV = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
        PropertyValuesHolder pvhH = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
        // The target stays null because LayoutTransition applies the animator to each appearing
        // child. Its duration matches the transition's CHANGING duration.
        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder((Object) null, pvhH, pvhV).setDuration(transition.getDuration(LayoutTransition.CHANGING));
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The pivot sits at the bottom-left corner, so each bubble grows out of its lower
                // left.
                View target = (View) ((ObjectAnimator) animation).getTarget();
                target.setPivotX(0);
                target.setPivotY(target.getMeasuredHeight());
            }
        });
        transition.setAnimator(LayoutTransition.APPEARING, animator1);

        // A 2 ms alpha animation for removed bubbles, so a removal finishes almost at once.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f).setDuration(2);
        transition.setAnimator(LayoutTransition.DISAPPEARING, animator2);


        // The index is a RecyclerView child index, not an adapter position. Every caller in this
        // class passes 0, the child currently on screen.
        final LinearLayout llContainer = (LinearLayout) scoll_recy.getChildAt(position).findViewById(R.id.ll_container);
        llContainer.setLayoutTransition(transition);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    String result = (String) msg.obj;
                    DanmuBean danmubean = new Gson().fromJson(result, DanmuBean.class);
                    // An empty result leaves comments empty, builds no pool and posts no step.
                    if(danmubean.getResult().size()==0){
                        return;
                    }
                    for (int i = 0; i < danmubean.getResult().size(); i++) {
                        comments.add(danmubean.getResult().get(i).getContent());
                    }
                    // The pool is sized to the comment count, which is never 0 here because of the
                    // return above.
                    textViewPool = new Pools.SimplePool<>(comments.size());

                    // Example: after onInitComplete sets isFirstjiazai to 0, a reply starts
                    // bubbles even if isshowing is true. After that isFirstjiazai is 1, so a later
                    // reply starts bubbles only once onPageSelected has set isshowing to false.
                    if (isshowing && isFirstjiazai != 0) {
                        return;
                    } else {
                        handler1.sendEmptyMessage(0);
                        isFirstjiazai = 1;
                        isshowing = true;
                    }

                }
            }
        };
        handler1 = new Handler() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The first step (what 0) adds a bubble without removing one. Each later what 3
                // step removes the oldest bubble when three are shown, so the counts go 1, 2, 3,
                // then remove to 2 and add back to 3, never more than three.
                if (msg.what == 3 && llContainer.getChildCount() == 3) {
                    llContainer.removeViewAt(0);
                }

                // Order of the wrap matters. At the last comment, index is set to -1 and then
                // incremented to 0. With four comments the bubbles show 0,1,2,3,0,1,2,3,… and
                // every comment appears on each pass. With one comment, index passes the end
                // after one bubble, and no further step is scheduled.
                if (index < comments.size()) {
                    TextView textView = obtainTextView();
                    textView.setBackgroundDrawable(ContextCompat.getDrawable(ScollShareActivity.this, R.drawable.rect_black));
                    textView.getBackground().setAlpha(100);
                    textView.setText(comments.get(index));
                    llContainer.addView(textView);

                    // Each bubble shown schedules the next step in 800 ms. When index is past the
                    // end, nothing is scheduled and the chain ends.
                    handler1.sendEmptyMessageDelayed(3, 800);
                }
                if (index == comments.size() - 1 && comments.size() > 1) {
                    index = -1;
                }
                index++;


            }
        };


        // The reply is delivered to the handler field, which now holds the instance built just
        // above.
        getDanmu(shop_id);
    }

    /**
     * Fetches the shop's danmu list without auth headers. A good body goes to handler as what 1, a
     * failure is only logged, and an unsuccessful body is closed.
     */
    private void getDanmu(int shop_id) {

        OkHttpClient client = new OkHttpClient();
        Request build = new Request.Builder().url(ApiUrl.danmu + shop_id).build();
        Log.e("URL", build.toString());
        client.newCall(build).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure", "请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null && response.isSuccessful()) {
                    Log.d("onSuccess", "请求成功");
                    String data = response.body().string();
                    Log.d("onSuccess", data);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = data;
                    handler.sendMessage(msg);

                } else if (response.body() != null) {
                    response.body().close();
                }
            }
        });


    }

    /**
     * Reuses a pooled TextView if one is available, otherwise builds a wrap-content white bubble
     * with 12sp text and padding of 10dp sideways and 5dp vertically. textViewPool must already
     * exist, and handler builds it before posting the first step.
     */
    private TextView obtainTextView() {
        TextView textView = textViewPool.acquire();
        if (textView == null) {
            textView = new TextView(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(param);
            textView.setPadding(dp2px(10), dp2px(5), dp2px(10), dp2px(5));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(12);
        }
        return textView;
    }

    /**
     * Converts dp to pixels with the current display metrics. For example, 10dp at density 3.0
     * gives 30 px, and the int cast truncates any fraction.
     */
    private int dp2px(float dp) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
    }

    /**
     * Works on RecyclerView child 0 whatever position is passed, and returns when there is no
     * child. Each call sets the listeners again, replacing those from the previous call.
     */
    private void playVideo(int position) {
        if (scoll_recy.getChildAt(0) == null) {
            return;
        } else {
            View itemView = scoll_recy.getChildAt(0);
            final VideoView videoView = itemView.findViewById(R.id.video);
            final ImageView imgPlay = itemView.findViewById(R.id.img_play);
            final SimpleDraweeView imgThumb = itemView.findViewById(R.id.img_thumb);

            if (videoView != null) {
                // resume reopens a VideoView that releaseVideo stopped with stopPlayback, before
                // start plays it.
                videoView.resume();
                videoView.start();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        // Scales the video to fill the view and crops the overflow instead of
                        // letterboxing.
                        mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    }

                });
                videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                        // Any info code other than the start of buffering hides the thumbnail and
                        // fades out the play icon. Returning false leaves the event unhandled.
                        if (i != MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            //隐藏第一帧图片，显示video
                            imgThumb.setVisibility(View.GONE);
                            imgPlay.animate().alpha(0f).start();
                            Log.e("imgthmb", "false");
                        } else {
                            //视频卡顿开始，显示第一帧的图片
                            Log.e("imgthmb", "true");
                            imgThumb.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Restarts on completion and turns looping on, so after the first pass the
                        // player repeats by itself.
                        mediaPlayer.start();
                        mediaPlayer.setLooping(true);
                    }
                });
                imgPlay.setOnClickListener(new View.OnClickListener() {
                    boolean isPlaying = true;

                    @Override
                    public void onClick(View v) {
                        if (videoView.isPlaying()) {
                            imgPlay.animate().alpha(1f).start();
                            videoView.pause();

                            isPlaying = false;
                        } else {
                            imgPlay.animate().alpha(0f).start();
                            videoView.start();

                            isPlaying = true;
                        }
                    }
                });
                // A touch toggles pause and play like the play button. Returning false lets the
                // touch event carry on to other listeners.
                videoView.setOnTouchListener(new View.OnTouchListener() {
                    boolean isPlaying = true;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (videoView.isPlaying()) {
                            imgPlay.animate().alpha(1f).start();
                            videoView.pause();

                            isPlaying = false;
                        } else {
                            imgPlay.animate().alpha(0f).start();
                            videoView.start();

                            isPlaying = true;
                        }
                        return false;
                    }
                });
            }


        }

    }

    /**
     * Stops playback in the child at position and shows the thumbnail and play icon again, so a
     * later playVideo call can resume from the stopped state.
     */
    private void releaseVideo(int position) {
        if (scoll_recy == null) {
            return;
        }
        if (scoll_recy.getChildAt(position) == null) {
            return;
        } else {
            View itemView = scoll_recy.getChildAt(position);
            final VideoView videoView = itemView.findViewById(R.id.video);
            final SimpleDraweeView imgThumb = itemView.findViewById(R.id.img_thumb);
            final ImageView imgPlay = itemView.findViewById(R.id.img_play);

            if (videoView != null) {
                videoView.stopPlayback();
                imgThumb.setVisibility(View.VISIBLE);
                imgPlay.animate().alpha(1f).start();
            }
        }

    }

    /**
     * Starts autoplay of the Banner carousel in the child at position, if that child has one.
     */
    private void playImage(int position) {
        if (scoll_recy == null) {
            return;
        }
        if (scoll_recy.getChildAt(position) == null) {
            return;
        } else {
            View itemView = scoll_recy.getChildAt(position);
            Banner banner = itemView.findViewById(R.id.lunbo);
            if (banner != null) {
                banner.startAutoPlay();
            }
        }


    }

    /**
     * Releases the Banner in the child at position and stops its autoplay. The image-page branch
     * of onPageRelease calls it.
     */
    private void stopImage(int position) {
        if (scoll_recy == null) {
            return;
        }
        if (scoll_recy.getChildAt(position) == null) {
            return;
        } else {
            View itemView = scoll_recy.getChildAt(position);
            Banner banner = itemView.findViewById(R.id.lunbo);
            if (banner != null) {
                banner.releaseBanner();
                banner.stopAutoPlay();
            }
        }


    }

    /**
     * Empties the bubble container of child 0. The transition is removed first so the removals are
     * not animated. The RecyclerView must have at least one child.
     */
    private void closeDanmu() {
        LinearLayout ll_container = (LinearLayout) (scoll_recy.getChildAt(0)).findViewById(R.id.ll_container);
        ll_container.setLayoutTransition(null);
        ll_container.clearAnimation();
        ll_container.removeAllViews();

    }

    //点赞
    public void dianzan(String toScrollId, int parnetId, int toUserId) {
        // Posts a like of the comment parnetId for toUserId through NetUtils, passing toScrollId
        // as its first argument. The ConcurrentSkipListMap keeps the form keys sorted. The reply
        // goes to handler4 as what 2, and failed does nothing.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("shallowCommentId", parnetId + "");
        map.put("toUserId", toUserId + "");
        NetUtils.getInstance().postDataAsynToNet(toScrollId, ApiUrl.isStar, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = response.body().string();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = data;
                handler4.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    //取消点赞
    public void quxiaodianzan(String toScrollId, int parnetId) {
        // Posts the removal of a like from the comment parnetId through NetUtils. The reply goes
        // to handler5 as what 2, and failed does nothing.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("shallowCommentId", parnetId + "");
        NetUtils.getInstance().postDataAsynToNet(toScrollId, ApiUrl.isNotStar, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = response.body().string();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = data;
                handler5.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Main-thread receiver for the like reply from dianzan. It logs the JSON and parses it into
     * BaseBean.
     */
    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String json = (String) msg.obj;
                Log.e("js", json);
                BaseBean bean = new Gson().fromJson(json, BaseBean.class);
                bean.getCode().equals("100");
            }
        }
    };
    /**
     * Main-thread receiver for the unlike reply from quxiaodianzan. It logs the JSON and parses it
     * into BaseBean.
     */
    Handler handler5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String json = (String) msg.obj;
                Log.e("js", json);
                BaseBean bean = new Gson().fromJson(json, BaseBean.class);
                bean.getCode().equals("100");
            }
        }
    };
}
