/*
 * Shows a vertically paged feed of video and image posts fetched from a location-based endpoint,
 * plays the item in view and cycles its danmu comments over it. The first page of six comes from
 * getQianping, called on lazy load, retry, pull-to-refresh or an outside refresh; later pages come
 * from getQianpingMore when scrolling nears the end. Both post their results to handler2, which
 * parses them on its looper thread and feeds the adapter. The ViewPagerLayoutManager listener
 * drives playback: a selected page starts its video or banner and startDanmu, and a released page
 * stops it. Callbacks registered with ShouYeFragment and MainActivity stop or resume the current
 * item, and the resume happens only while the static Fragment_isShowing is 1.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pools;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.NVideoImageAdapter;
import com.lanterix.qst.qianping.adapter.VideoImageAdapter;
import com.lanterix.qst.qianping.adapter.ViewPagerLayoutManager;
import com.lanterix.qst.qianping.bean.DanmuBean;
import com.lanterix.qst.qianping.bean.QianpingBean;
import com.lanterix.qst.qianping.bean.QianpingListBean;
import com.lanterix.qst.qianping.lisrener.OnViewPagerListener;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;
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

import static android.content.ContentValues.TAG;

public class TuijianFragment extends BaseFragment  {

    private RecyclerView mRecyclerView_tuijian;

    public static int Visible = 1;

    /**
     * Static, so it is shared by every instance. It is 1 while this fragment is shown (set in
     * onVisible and in onHiddenChanged) and 0 otherwise. The startvideo callbacks resume playback
     * only when it is 1.
     */
    public static int Fragment_isShowing = 0;

    private NVideoImageAdapter mAdapter;
    private ViewPagerLayoutManager mLayoutManager;

    /**
     * Items of the latest first page, in adapter order. The pager listener indexes it by page
     * position to get each item's id and file type. Every first-page reply clears and refills it
     * rather than appending to it.
     */
    private List<QianpingListBean> qblist = new ArrayList<>();
    /**
     * A new list is made for each next-page reply and handed to the adapter's LoadMoreQianping.
     */
    private List<QianpingListBean> qblist_more;
    /**
     * Number of the last page loaded. A first-page reply resets it to 1 and each successful
     * next-page reply adds one, so the next scroll asks for pagenumber + 1.
     */
    private int pagenumber;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * It is 0 while a pull-to-refresh is in progress and set back to 1 when the first-page reply
     * is handled.
     */
    private int start = 1;
    /**
     * Copied from the result's getLastPage on each successful first-page reply.
     */
    private int lastnumber;
    /**
     * Set to 1 from onInitComplete until the next page release. onPageSelected does nothing while
     * it is 1, so the first item is started only by onInitComplete.
     */
    private int isFirstPage;
    /**
     * Set from each successful reply's isLastPage. While it is true, scrolling queues no next-page
     * request and onPageSelected never sets isshowing.
     */
    private boolean isLastpage;

    /**
     * Position, in the current comment list, of the next danmu bubble. handler1 advances it and
     * wraps it to 0 after the last comment, and every scroll event resets it to 0.
     */
    private int index = 0;

    /**
     * It is 0 right after onInitComplete starts a danmu and 1 once a danmu reply has been shown.
     * onScrolled clears the bubbles only when it is not 0. A value of 0 also lets the danmu gate
     * pass even while isshowing is true.
     */
    private int isFirstjiazai;

    /**
     * Stops the same next page from being queued twice. onScrolled sets it, and every next-page
     * reply or failure (messages 3 and 1001) clears it.
     */
    private boolean isloading = false;

    /**
     * Gate for the danmu reply. onPageSelected clears it before a new danmu starts. It is set once
     * comments are shown, or when the selected page is the bottom one and more pages exist.
     */
    public boolean isshowing = false;


    /**
     * handler receives the danmu JSON as message 1 and handler1 adds the bubbles. Each startDanmu
     * call replaces both, so a pending message 3 of the old handler1 must be removed through the
     * field before that call, as onScrolled and onInitComplete do.
     */
    private Handler handler, handler1;
    /**
     * Sized to the comment count of the latest danmu reply; obtainTextView takes views from it.
     */
    private Pools.SimplePool<TextView> textViewPool;
    private LayoutTransition transition;

    private int distance = 0;

    /**
     * Retry layout. A first-page failure shows it and any first-page reply hides it.
     */
    private LinearLayout state_lin;
    private Button btn_try;

    /**
     * isPrepared becomes true once onCreateView has built the views, and mHasLoadedOnce once a
     * first-page reply has arrived. initData fetches only while the first is true and the second
     * is false.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;

    /**
     * Static, so all instances share one listener, and setCallBackListener replaces it.
     */
    public static TuijianFragment.ICallBackListener listener;

    /**
     * Builds the views and wires the pager listener, the retry button, pull-to-refresh,
     * scroll-triggered paging and the two outside refresh hooks. The inflated layout is kept in
     * the inherited field v, which onCreateView returns; this method itself returns null.
     */
    @Override
    public View initView() {
        v = View.inflate(getActivity(), R.layout.tuijianfragment_layout, null);
        mRecyclerView_tuijian = v.findViewById(R.id.tuijian_recy);
        state_lin = v.findViewById(R.id.state_include);
        btn_try = v.findViewById(R.id.btn_try);
        // With no item animator, clearData and new pages change the list without item animations.
        mRecyclerView_tuijian.setItemAnimator(null);
        mLayoutManager = new ViewPagerLayoutManager(getActivity(), OrientationHelper.VERTICAL);
        mRecyclerView_tuijian.setLayoutManager(mLayoutManager);

        mAdapter = new NVideoImageAdapter(getActivity(), getActivity().getSupportFragmentManager(), getActivity().getWindow(), getActivity());

        mRecyclerView_tuijian.setAdapter(mAdapter);

        initListener();

        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry asks for page 1 using the latitude, longitude and area from the fragment
                // arguments. Every fetch in this class reads these arguments, so they must be set
                // before the fragment is used.
                getQianping(getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), getArguments().getString("area"), 1, 6);
            }
        });
        swipeRefreshLayout = v.findViewById(R.id.swipefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the refresh; the first-page handler sets it back to 1.
                start = 0;
                // Drops the pending bubble step and clears the bubbles of the first attached item
                // before the adapter is emptied. The check covers the case where no danmu has
                // started yet.
                if (handler1 != null) {
                    handler1.removeMessages(3);
                    closeDanmu();
                }
                mAdapter.clearData();
                getQianping(getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), getArguments().getString("area"), 1, 6);
            }
        });


        mRecyclerView_tuijian.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int itemCount = recyclerView.getAdapter().getItemCount();
                int lastVisualItem = ((LinearLayoutManager) recyclerView
                        .getLayoutManager()).findLastVisibleItemPosition();

                Log.e("dy", dy + "");
                // Any scroll restarts the comment cycle at the first comment. Unless
                // onInitComplete has just started the danmu, it also clears the bubbles of the
                // first attached item.
                index = 0;
                if (isFirstjiazai != 0) {
                    closeDanmu();
                }

                // Removes the pending bubble step, so no more bubbles are added while the list
                // moves.
                handler1.removeMessages(3);

                if (isLastpage) {
                    //不加载更多

                } else {
                    // The next page is queued once the last visible position reaches the
                    // second-to-last item. With 6 items and lastVisualItem 4, the test 6 - 2 <= 4
                    // holds and page pagenumber + 1 is requested with a page size of 6.
                    if (itemCount - 2 <= lastVisualItem) {
                        if (!isloading) {
                            Log.d("TAG", " onScrolled---> "
                                    + " itemCount " + itemCount
                                    + " lastVisualItem " + lastVisualItem);
                            getQianpingMore(getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), getArguments().getString("area"), pagenumber + 1, 6);
                            // Set after the request is queued so that later scroll events do not
                            // queue the same page again. It is cleared when the reply or failure
                            // for that page is handled.
                            isloading = true;
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });


        // Outside refresh from ShouYeFragment. It shows the spinner, empties the adapter and asks
        // for page 1. Unlike the swipe path, it leaves start and the running danmu as they are.
        ShouYeFragment.ReffershListener(new ShouYeFragment.ReffershListenerTJ() {

            @Override
            public void refersh() {
                swipeRefreshLayout.setRefreshing(true);
                mAdapter.clearData();
                getQianping(getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), getArguments().getString("area"), 1, 6);
            }
        });

        // The same refresh hook, registered with MainActivity.
        MainActivity.ReffershListener(new MainActivity.ReffershListenerTJ() {

            @Override
            public void refersh() {
                swipeRefreshLayout.setRefreshing(true);
                mAdapter.clearData();
                getQianping(getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), getArguments().getString("area"), 1, 6);
            }
        });
        return null;
    }

    /**
     * Goes through initData, so it fetches only once the views exist, the fragment is visible and
     * no first page has loaded yet.
     */
    @Override
    protected void lazyLoad() {
        initData();
    }

    /**
     * Stops RecyclerView child 0, choosing video or banner by the adapter's static typeBean, and
     * marks the fragment hidden so the startvideo callbacks skip resuming.
     */
    @Override
    protected void onInvisible() {
        if (NVideoImageAdapter.typeBean.getType() == 0) {//video
            releaseVideo(0);
        } else {//image
            stopImage(0);
        }
        Fragment_isShowing = 0;
    }

    /**
     * May fetch the first page through initData. It then starts child 0 with playVideo1, which
     * returns early if the RecyclerView has not been built.
     */
    @Override
    protected void onVisible() {
        Log.e("fragment_show", Fragment_isShowing + "");
        initData();
        if (NVideoImageAdapter.typeBean.getType() == 0) {//video
            playVideo1(0);
        } else {//image
            playImage(0);
        }
        Fragment_isShowing = 1;
    }

    /**
     * Registers this instance's stop and resume handlers with ShouYeFragment and MainActivity
     * through their static setters, before any view exists. Each handler stops or starts
     * RecyclerView child 0 by the adapter's type. Resume runs only while Fragment_isShowing is 1,
     * and it uses playVideo, which has no null check on the RecyclerView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShouYeFragment.setCallBackListener(new ShouYeFragment.ICallBackListener() {

            @Override
            public void closeVideo() {
                if (NVideoImageAdapter.typeBean.getType() == 0) {//video
                    releaseVideo(0);
                } else {//image
                    stopImage(0);
                }
            }

            @Override
            public void startvideo() {
                Log.e("fragment_shouye", Fragment_isShowing + "");
                if (Fragment_isShowing == 1) {
                    if (NVideoImageAdapter.typeBean.getType() == 0) {//video
                        playVideo(0);
                    } else {//image
                        playImage(0);
                    }
                }
            }
        });

        MainActivity.setCallBackListener(new MainActivity.ICallBackListener() {

            @Override
            public void closeVideo() {
                if (NVideoImageAdapter.typeBean.getType() == 0) {//video
                    releaseVideo(0);
                } else {//image
                    stopImage(0);
                }
            }

            @Override
            public void startvideo() {
                Log.e("fragment_main", Fragment_isShowing + "");
                if (Fragment_isShowing == 1) {
                    if (NVideoImageAdapter.typeBean.getType() == 0) {//video
                        playVideo(0);
                    } else {//image
                        playImage(0);
                    }
                }
            }
        });
    }

    /**
     * Builds the views and marks them ready so initData can fetch. v is detached from any parent
     * before being returned, because a View that already has a parent cannot be added to another
     * one.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();
        isPrepared = true;
        initData();
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }






    /**
     * Asks for one page of posts for the given coordinates and city and reports to handler2.
     * Message 2 carries the JSON of a successful reply; message 1000 stands for a network failure,
     * an unsuccessful status or a missing body. OkHttp runs these callbacks on its own thread, so
     * they only post messages and all view work happens in handler2. A new client is built for
     * each call.
     */
    private void getQianping(double latitude, double longitude, String city, int pageNum, int pageSize) {
        OkHttpClient client = new OkHttpClient();    //创建OkHttpClient对象。
        int start1 = start;
        String urllogintoken = "";

        // The stored token is sent as Authorization only when it is present and not empty;
        // otherwise the header carries an empty value.
        if (SPUtils.get(getActivity(), "usertoken", "") != null && !(SPUtils.get(getActivity(), "usertoken", "").equals(""))) {

            urllogintoken = (String) SPUtils.get(getActivity(), "usertoken", "");
        }
        Request request = new Request.Builder()
                .addHeader("Authorization", urllogintoken)
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("loginType", "QianPing")
                .url(ApiUrl.GetQp
                 + "lat=" + latitude + "&lng=" + longitude + "&city=" + city + "&pageNum=" + pageNum + "&pageSize=" + pageSize)
                .build();
        Log.e("url", request.toString());


        Call call = client.newCall(request);


        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 1000;
                handler2.sendMessage(msg);


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a successful reply with a body is posted as a result. Other replies are
                // handled as a failure.
                if (response.body() != null && response.isSuccessful()) {

                    Log.d("onSuccess", "请求成功");
                    // string() reads the whole body and closes it. A body can be read only once,
                    // so the text is kept in msg for both the message and the log.
                    final String msg = response.body().string();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = msg;
                    handler2.sendMessage(message);

                    Log.e("msg", msg);

                } else {
                    // The body of an unsuccessful reply is closed so its connection is released.
                    if (response.body() != null) {
                        response.body().close();
                    }
                    Message message = new Message();
                    message.what = 1000;
                    handler2.sendMessage(message);
                }
            }
        });
    }

    /**
     * Same request as getQianping but for a later page. It reports message 3 with the JSON on
     * success, or 1001 on any failure. The stored token is sent as read, without the empty check.
     */
    private void getQianpingMore(double latitude, double longitude, String city, int pageNum, int pageSize) {
        OkHttpClient client = new OkHttpClient();    //创建OkHttpClient对象。
        Request request = new Request.Builder()
                .addHeader("Authorization", (String) SPUtils.get(getActivity(), "usertoken", ""))
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("loginType", "QianPing")
                .url(ApiUrl.GetQp

                        + "lat=" + latitude + "&lng=" + longitude + "&city=" + city + "&pageNum=" + pageNum + "&pageSize=" + pageSize)
                .build();
        Log.e("tag", request.toString());

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 1001;
                handler2.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null && response.isSuccessful()) {

                    Log.d("onSuccess", "请求成功");
                    final String msg = response.body().string();
                    Message message = new Message();
                    message.obj = msg;
                    message.what = 3;
                    handler2.sendMessage(message);

                } else {
                    if (response.body() != null) {
                        response.body().close();
                    }
                    Message message = new Message();
                    message.what = 1001;
                    handler2.sendMessage(message);
                }
            }
        });

    }

    /**
     * Fetches page 1 only when the views are built, the inherited isVisible flag is set and no
     * first page has been handled yet. After the first reply, every refresh calls getQianping
     * directly.
     */
    @Override
    public void initData() {
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            getQianping(getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), getArguments().getString("area"), 1, 6);

        }
    }

    /**
     * Created while the fragment is being constructed, so it is bound to that thread's looper. It
     * dispatches on the codes posted by the fetch callbacks: 2 is a first page, 3 a next page,
     * 1000 a first-page failure and 1001 a next-page failure.
     */
    @SuppressLint("HandlerLeak")
    Handler handler2 = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                //不是第一次加载
                if (!mHasLoadedOnce) {
                    // Set on any first-page reply, even one whose code is not 100, so initData
                    // stops fetching from then on.
                    mHasLoadedOnce = true;
                }
                state_lin.setVisibility(View.GONE);
                String json = (String) msg.obj;
                Gson gson = new Gson();

                QianpingBean qpb = gson.fromJson(json, QianpingBean.class);
                // Only code "100" counts as success. Any other code stops the spinner, shows the
                // timeout toast and keeps the current list.
                if (qpb.getCode().equals("100")) {
                    // A first-page answer replaces the list (a refresh can ask for page 1 twice)
                    // and its last-page flag, so the next scroll asks for page 2.
                    pagenumber = 1;
                    isLastpage = qpb.getResult().isLastPage();
                    lastnumber = qpb.getResult().getLastPage();
                    qblist.clear();

                    // The first file of each item is prefetched into Fresco's disk cache. For type
                    // 0 it uses the first file's URL with the fixed suffix below appended; for
                    // other types it uses the URL as it is. Items with no files are still added,
                    // just without a prefetch.
                    for (int i = 0; i < qpb.getResult().getList().size(); i++) {
                        qblist.add(qpb.getResult().getList().get(i));
                        if (qblist.get(i).getFileList().size() != 0) {


                            if (qblist.get(i).getType() == 0) {
                                //视频预取截帧封面
                                String VideoPic = qblist.get(i).getFileList().get(0).getUrl() + "?vframe/png/offset/7/w/360/h/480";
                                Uri uri = Uri.parse(VideoPic);
                                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                                ImageRequest imageRequest = ImageRequest.fromUri(uri);
                                DataSource<Void> dataSource = imagePipeline.prefetchToDiskCache(imageRequest, getActivity());
                            } else {

                                Uri uri = Uri.parse(qblist.get(i).getFileList().get(0).getUrl());
                                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                                ImageRequest imageRequest = ImageRequest.fromUri(uri);
                                DataSource<Void> dataSource = imagePipeline.prefetchToDiskCache(imageRequest, getActivity());
                            }
                        }

                    }

                    mRecyclerView_tuijian.setVisibility(View.VISIBLE);
                    // The adapter gets the same list instance that the pager listener reads by
                    // position.
                    mAdapter.setTuijianList(qblist);


                    if (start == 0) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Ends the refresh marker, whichever path asked for the page.
                    start = 1;

                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            if (msg.what == 3) {
                String json = (String) msg.obj;
                Gson gson = new Gson();
                qblist_more = new ArrayList<>();
                Log.e("js", json);
                QianpingBean qpb = gson.fromJson(json, QianpingBean.class);
                if (qpb.getCode().equals("100")) {
                    isLastpage = qpb.getResult().isLastPage();
                    for (int i = 0; i < qpb.getResult().getList().size(); i++) {
                        qblist_more.add(qpb.getResult().getList().get(i));
                        // Unlike the first page, every item here is prefetched from its first
                        // file's URL as it is, whatever its type.
                        if (qblist_more.get(i).getFileList().size() != 0) {


                            Uri uri = Uri.parse(qblist_more.get(i).getFileList().get(0).getUrl());
                            ImagePipeline imagePipeline = Fresco.getImagePipeline();
                            ImageRequest imageRequest = ImageRequest.fromUri(uri);
                            DataSource<Void> dataSource = imagePipeline.prefetchToDiskCache(imageRequest, getActivity());
                        }
                    }

                    // pagenumber rises only after a successful page. A non-100 reply or a failure
                    // therefore lets the next scroll ask for the same page again.
                    mAdapter.LoadMoreQianping(qblist_more);
                    isloading = false;
                    pagenumber++;
                } else {
                    isloading = false;
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            if (msg.what == 1000) {
                // Only a first-page failure shows the retry layout; a failed next-page load shows
                // a toast and allows loading again.
                state_lin.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                }

            }

            // A next-page failure keeps the list and clears isloading, so a later scroll retries
            // the same page number.
            if (msg.what == 1001) {
                isloading = false;
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    /**
     * Connects the paging layout manager to playback, the danmu and view logging. onInitComplete
     * starts item 0. onPageSelected is ignored until onPageRelease has cleared isFirstPage. Media
     * calls always act on RecyclerView child 0, the first attached item view, while item data
     * comes from qblist at the adapter position.
     */
    private void initListener() {


        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {

            @Override
            public void onInitComplete() {
                Log.e("TAG=====", "onInitComplete" + NVideoImageAdapter.typeBean.getType());
                Log.e(TAG, "onInitComplete");
                isFirstPage = 1;
                //如果是登录状态需要调用接口
                if ((Boolean) SPUtils.get(getActivity(), "isLogin", false)) {
                    // Logs a view of the first item for a logged-in user; qblist must already hold
                    // at least one item here.
                    browseLog((String) SPUtils.get(getActivity(), "usertoken", ""), qblist.get(0).getId());

                }


                // In the adapter's static typeBean, type 0 is handled as video and any other type
                // as images. Pending bubbles of the previous danmu are stopped before a new danmu
                // starts for item 0, and isFirstjiazai 0 lets its reply pass the gate. The voice
                // listener gets 0 for video and 1 for images.
                if (NVideoImageAdapter.typeBean.getType() == 0) {//video
                    if (handler1 != null) {
                        closeDanmu();
                        handler1.removeMessages(3);
                    }
                    playVideo(0);
                    startDanmu(0, qblist.get(0).getId());
                    isFirstjiazai = 0;
                    if (voice_state_listener != null) {
                        voice_state_listener.voice_state(0);
                    }

                } else {//image
                    if (handler1 != null) {
                        handler1.removeMessages(3);
                        closeDanmu();
                    }
                    startDanmu(0, qblist.get(0).getId());
                    isFirstjiazai = 0;
                    if (voice_state_listener != null) {
                        voice_state_listener.voice_state(1);
                    }
                }

            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                Log.e("TAG=====", "onPageRelease" + VideoImageAdapter.typeBean.getType());
                Log.e(TAG, "释放位置:" + position + " 下一页:" + isNext);

                isFirstPage = 0;
                Log.e("qblist.size", qblist.size() + "");
                if (qblist.size() == 0) {
                    getQianping(getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), getArguments().getString("area"), 1, 6);

                } else {


                    if (qblist.size() != 0) {
                        if (isNext) {
                            if (qblist.get(position).getFileType() == 0) {
                                releaseVideo(0);
                            } else if (qblist.get(position).getFileType() == 1) {
                                stopImage(0);
                            }
                            Log.e("distance", "" + distance);
                            distance = 0;

                        } else {
                            if (qblist.get(position).getFileType() == 0) {
                                releaseVideo(0);
                            } else if (qblist.get(position).getFileType() == 1) {
                                stopImage(0);
                            }
                            Log.e("distance", "" + distance);
                            distance = 0;
                        }
                    }
                }


            }

            @Override
            public void onPageSelected(int position, boolean bottom) {
                Log.e("TAG=====", "onPageSelected" + VideoImageAdapter.typeBean.getType());
                Log.e(TAG, "选中位置:" + position + "  是否是滑动到底部:" + bottom);
                if (isFirstPage != 1) {

                    //如果是登录状态需要调用接口
                    if ((Boolean) SPUtils.get(getActivity(), "isLogin", false)) {
                        browseLog((String) SPUtils.get(getActivity(), "usertoken", ""), qblist.get(position).getId());

                    }
                    // Cleared before startDanmu so this item's danmu reply can pass the gate in
                    // its handler.
                    isshowing = false;
                    Log.e("isShowing", isFirstjiazai + "------" + isshowing);
                    if (qblist.get(position).getFileType() == 0) {
                        playVideo(position);
                        startDanmu(0, qblist.get(position).getId());
                        if (voice_state_listener != null) {
                            voice_state_listener.voice_state(0);
                        }
                    } else if (qblist.get(position).getFileType() == 1) {
                        playImage(0);
                        startDanmu(0, qblist.get(position).getId());
                        if (voice_state_listener != null) {
                            if (voice_state_listener != null) {
                                voice_state_listener.voice_state(1);
                            }
                        }
                    }

                    // At the bottom, with more pages to come, isshowing is set again right after
                    // startDanmu is queued. A danmu reply for this item that arrives after that is
                    // then skipped unless isFirstjiazai is 0.
                    if (bottom && !isLastpage) {
                        isshowing = true;
                        Log.i("fragmentmain", "pagenmuber==========" + pagenumber);
                    }
                }
            }
        });
    }

    /**
     * Works on RecyclerView child 0 and leaves items without a video_view alone. It starts
     * playback, then sets crop scaling on prepare, a thumbnail toggle on info events, looping on
     * completion, and tap-to-pause on both the play icon and the video.
     */
    private void playVideo(int i) {
        if (mRecyclerView_tuijian.getChildAt(0) != null) {
            View itemView = mRecyclerView_tuijian.getChildAt(0);
            final VideoView videoView = itemView.findViewById(R.id.video_view);
            final ImageView imgPlay = itemView.findViewById(R.id.img_play);
            final SimpleDraweeView imgthmb = itemView.findViewById(R.id.img_thumb);
            if (videoView != null) {

                // resume reopens the source that releaseVideo's stopPlayback released, and start
                // then plays it.
                videoView.resume();
                videoView.start();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

                    }
                });
                videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        // Any info event whose code is not 701 hides the thumbnail and fades out
                        // the play icon; code 701 shows the thumbnail again.
                        if (what != 701) {
                            imgthmb.setVisibility(View.GONE);
                            imgPlay.animate().alpha(0f).start();
                            Log.e("imgthmb", "false");
                        } else {
                            Log.e("imgthmb", "true");
                            imgthmb.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }

                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Restarts at the end and turns on looping, so from the second run onward
                        // the player loops on its own.
                        mp.start();
                        mp.setLooping(true);
                    }
                });
                imgPlay.setOnClickListener(new View.OnClickListener() {
                    boolean isPlaying = true;

                    @Override
                    public void onClick(View v) {
                        // The toggle is decided by videoView.isPlaying(); the icon fades in on
                        // pause and out on play.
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
                        // Returns false, so the touch is not consumed and still reaches the view's
                        // own handling.
                        return false;
                    }
                });

            }
        }
    }

    /**
     * Same as playVideo, but returns early while mRecyclerView_tuijian is null.
     */
    private void playVideo1(int i) {
        if (mRecyclerView_tuijian == null) {
            return;
        }
        if (mRecyclerView_tuijian.getChildAt(0) != null) {
            View itemView = mRecyclerView_tuijian.getChildAt(0);
            final VideoView videoView = itemView.findViewById(R.id.video_view);
            final ImageView imgPlay = itemView.findViewById(R.id.img_play);
            final SimpleDraweeView imgthmb = itemView.findViewById(R.id.img_thumb);
            if (videoView != null) {

                videoView.resume();
                videoView.start();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

                    }
                });
                videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        if (what != 701) {
                            imgthmb.setVisibility(View.GONE);
                            imgPlay.animate().alpha(0f).start();
                            Log.e("imgthmb", "false");
                        } else {
                            Log.e("imgthmb", "true");
                            imgthmb.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }

                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.start();
                        mp.setLooping(true);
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
     * Stops and releases the video in child index and shows its thumbnail again, so the next
     * playVideo starts from a covered frame. Any item with a video_view is expected to also have
     * img_thumb.
     */
    private void releaseVideo(int index) {
        if (mRecyclerView_tuijian == null) {
            return;
        }
        if (mRecyclerView_tuijian.getChildAt(index) != null) {
            View itemView = mRecyclerView_tuijian.getChildAt(index);
            final VideoView videoView = itemView.findViewById(R.id.video_view);
            final SimpleDraweeView img_thumb = itemView.findViewById(R.id.img_thumb);
            if (videoView != null) {
                videoView.stopPlayback();
                img_thumb.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Starts auto-play of the banner in child i, if that child has one.
     */
    private void playImage(int i) {
        if (mRecyclerView_tuijian == null) {
            return;
        }
        if (mRecyclerView_tuijian.getChildAt(i) != null) {
            View itemView = mRecyclerView_tuijian.getChildAt(i);
            final Banner imagebanner = itemView.findViewById(R.id.lunbo);
            if (imagebanner != null) {
                imagebanner.startAutoPlay();
            }
        }
    }

    /**
     * Releases the banner in child index and stops its auto-play.
     */
    private void stopImage(int index) {
        if (mRecyclerView_tuijian == null) {
            return;
        }
        if (mRecyclerView_tuijian.getChildAt(index) != null) {
            View itemView = mRecyclerView_tuijian.getChildAt(index);
            final Banner imagebanner = itemView.findViewById(R.id.lunbo);
            if (imagebanner != null) {
                imagebanner.releaseBanner();
                imagebanner.stopAutoPlay();
            }
        }
    }

    /**
     * Removes every bubble from child 0's ll_container. The layout transition is taken off first
     * so the removals are not animated; startDanmu installs a new one. The RecyclerView must
     * exist, and child 0 must have an ll_container.
     */
    private void closeDanmu() {
        View itemView = mRecyclerView_tuijian.getChildAt(0);
        if (itemView != null) {
            LinearLayout llContainer = itemView.findViewById(R.id.ll_container);
            llContainer.setLayoutTransition(null);
            llContainer.clearAnimation();
            llContainer.removeAllViews();
        }
    }

    /**
     * 加载当前条目的弹幕，并在条目的 ll_container 中逐条显示
     */
    private void startDanmu(final int position, final int id) {
        // Shared by the two handlers below. Only the reply to this call's getDanmu fills it.
        final List<String> comments = new ArrayList<>();

        transition = new LayoutTransition();
        // A new bubble scales from 0 to 1 over the CHANGING duration. Its pivot is set to the
        // bottom-left on start, so it grows from that corner.
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        ObjectAnimator animIn = ObjectAnimator.ofPropertyValuesHolder((Object) null, pvhX, pvhY)
                .setDuration(transition.getDuration(LayoutTransition.CHANGING));

        animIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // The animator was built with a null target; LayoutTransition sets each appearing
                // view as the target before running it, and that view is read back here.
                View parent = (View) ((ObjectAnimator) animation).getTarget();
                parent.setPivotX(0);
                parent.setPivotY(parent.getMeasuredHeight());
            }
        });
        transition.setAnimator(LayoutTransition.APPEARING, animIn);

        // A removed bubble uses a 2 ms alpha animator, so it goes away almost at once.
        ObjectAnimator animChange = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f)
                .setDuration(2);
        transition.setAnimator(LayoutTransition.DISAPPEARING, animChange);
        // Uses the container of child position. Every caller passes 0, so the bubbles go to the
        // first attached item view.
        final LinearLayout llContainer = mRecyclerView_tuijian.getChildAt(position).findViewById(R.id.ll_container);
        llContainer.setLayoutTransition(transition);
        // On a non-empty reply that passes the gate, collects the contents in order, sizes the
        // pool to their count, and sends message 0 to handler1 to show the first bubble. An empty
        // result ends the danmu for this call.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    DanmuBean danmuBean = gson.fromJson(json, DanmuBean.class);
                    if (danmuBean.getResult().size() == 0) {
                        return;
                    } else {
                        // Passes when no bubbles are shown for the current selection, or when
                        // isFirstjiazai is 0. Both flags are then set, so a later reply for the
                        // same selection is ignored.
                        if (!isshowing || isFirstjiazai == 0) {
                            for (int i = 0; i < danmuBean.getResult().size(); i++) {
                                comments.add(danmuBean.getResult().get(i).getContent());
                            }

                            textViewPool = new Pools.SimplePool<>(comments.size());

                            handler1.sendEmptyMessage(0);
                            isFirstjiazai = 1;
                            isshowing = true;
                        }
                    }


                }


            }
        };
        // Adds one bubble per message and keeps itself running: each added bubble schedules
        // message 3 after 800 ms, which first removes the oldest bubble when three are shown. With
        // A, B, C, D: A at 0 ms, B at 800, C at 1600; at 2400 A is removed and D added; at 3200 B
        // is removed and A added again.
        handler1 = new Handler() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 3) {
                    if (llContainer.getChildCount()==3){
                        llContainer.removeViewAt(0);
                    }

                }
                if (index < comments.size()) {
                    TextView textView = obtainTextView();
                     // Without an activity no bubble is added and no follow-up is scheduled, which
                     // ends the cycle.
                     if (getActivity() != null) {
                        textView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.rect_black));
                        textView.getBackground().setAlpha(100);
                        textView.setText(comments.get(index));
                        llContainer.addView(textView);
                        handler1.sendEmptyMessageDelayed(3, 800);
                    }
                }


                // With one comment, index stays 0 and the same text is added every 800 ms.
                if (index == comments.size() - 1) {
                    index = 0;
                } else {
                    index++;
                }
            }
        };
        // The request is sent last, after both handlers exist, because its reply is posted to
        // handler.
        getDanmu(id);
    }

    /**
     * Calls the adapter's unRegisterBro and drops every pending bubble message and callback; a
     * null token matches all of them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter.unRegisterBro();
        if (handler1 != null) {
            handler1.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Fetches the comments for item id without headers and posts the JSON as message 1. The
     * handler field is read when the reply arrives, so the reply goes to the handler from the
     * latest startDanmu call. Failures are only logged and unsuccessful bodies closed, so no
     * bubbles appear in those cases.
     */
    private void getDanmu(final int id) {
        OkHttpClient client = new OkHttpClient();    //创建OkHttpClient对象。
        Request request = new Request.Builder()
                .url(ApiUrl.danmu + id)
                .build();
        Log.e("URL", request.toString());
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure", "请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null && response.isSuccessful()) {

                    Log.d("onSuccess", "请求成功");
                    final String msg = response.body().string();
                    Log.d("onSuccess", msg);


                    Message message = new Message();
                    message.what = 1;
                    message.obj = msg;
                    handler.sendMessage(message);

                } else if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Takes a view from textViewPool if it has one. Otherwise it builds a wrap-content, white, 12
     * sp TextView with 10 dp by 5 dp padding. It returns null when the pool is empty and the
     * fragment has no activity.
     */
    private TextView obtainTextView() {
        TextView tv = textViewPool.acquire();
        if (tv == null && getActivity() != null) {
            tv = new TextView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(layoutParams);
            tv.setPadding(dp2px(10), dp2px(5), dp2px(10), dp2px(5));
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(12);
        }
        return tv;
    }

    /**
     * Converts dp to whole pixels using the display density, truncated by the int cast. At density
     * 2.0, 10 dp gives 20 px; at density 1.5, 5 dp gives 7.5, cut to 7. Needs an attached
     * activity.
     */
    private int dp2px(float value) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, dm);
        return px;
    }



    /**
     * Stores the listener in a static field shared by all instances; a later call replaces an
     * earlier one.
     */
    public static void setCallBackListener(TuijianFragment.ICallBackListener callBackListener) {
        listener = callBackListener;
    }



    public interface ICallBackListener {


        void closeHandler();

    }




    /**
     * Static and shared across instances. It receives 0 when a video item starts and 1 when an
     * image item starts, and callers check it for null first.
     */
    public static TuijianFragment.voice_state voice_state_listener;

    public static void setVoice_state_listener(TuijianFragment.voice_state voice_stateinter) {
        voice_state_listener = voice_stateinter;
    }

    public interface voice_state {
        void voice_state(int state);
    }

    /**
     * Posts the item id under the key shallowCommentId, along with the token, to ApiUrl.browseLog
     * through NetUtils. Callers invoke it only when isLogin is stored as true. The success
     * callback reads the reply body, and a failure is ignored.
     */
    public void browseLog(String usertoken, int id) {
        Map COMap = new ConcurrentSkipListMap<>();
        COMap.put("shallowCommentId", "" + id);
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.browseLog, COMap, new NetUtils.MyNetCall() {

            @Override
            public void success(Call call, Response response) throws IOException {


                String json = response.body().string();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = json;
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }


    /**
     * Keeps Fragment_isShowing in step with show and hide, so the startvideo callbacks resume
     * playback only while this fragment is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            Fragment_isShowing = 0;
        } else {
            Fragment_isShowing = 1;
        }
    }
}
