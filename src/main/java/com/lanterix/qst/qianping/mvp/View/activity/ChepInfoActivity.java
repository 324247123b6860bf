/*
 * Shows one shop's coupons and a scrolling media header of videos and image sets, from two network
 * responses that are both handed to the handler as strings. onCreate binds the views and starts
 * the coupon request (message 1) and the first header page (message 2). Message 1 fills the static
 * coupon lists, builds the coupon tabs and reveals the root layout. Message 2 appends header items
 * to four parallel lists. headposition then moves through those lists when a video finishes, when
 * the last banner image is reached or when a thumbnail is tapped. A login broadcast refetches
 * coupons as message 4, which rebuilds the coupon lists but leaves the views alone.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.MApplication;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.HeadImgAdapter;
import com.lanterix.qst.qianping.adapter.MyViewPagerAdapter;
import com.lanterix.qst.qianping.bean.CouponsBean;
import com.lanterix.qst.qianping.bean.ShopBean;
import com.lanterix.qst.qianping.bean.ShopCouponBean;
import com.lanterix.qst.qianping.bean.ShopfileListBean;
import com.lanterix.qst.qianping.mvp.View.fragment.DJQFragemnt;
import com.lanterix.qst.qianping.mvp.View.fragment.TCQFragment;
import com.lanterix.qst.qianping.mvp.View.view.CustomScrollViewPager;
import com.lanterix.qst.qianping.utils.FrescoImageLoader;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.WXLoginUtils;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Depends on MainActivity.latitude and longitude already being set before this screen opens, and
 * on the launching intent carrying a "shopid" extra.
 */
public class ChepInfoActivity extends AppCompatActivity {

    /**
     * Flat list of both coupon kinds, vouchers first, then package coupons. After each coupon
     * response the first entry has state 1 and every other entry has state 0.
     */
    public static List<CouponsBean> couponsBeanList;
    private RelativeLayout relativeLayout;
    private CustomScrollViewPager customScrollViewPager;
    private TextView tv_qp_shopname, yh_address, yh_distance, allow_buy;
    private RelativeLayout tao_rela, dai_rela;
    private SimpleDraweeView shop_icon;
    private ImageView xiangqing_back;
    private int id;//商店号
    /**
     * Replaced with a new list on every coupon response, so a reference held elsewhere keeps the
     * old contents.
     */
    public static List<ShopCouponBean.Result.Vouchers> vouchersList;//代金卷的集合
    public static List<ShopCouponBean.Result.PackageCoupons> packageCoupons;//套餐卷的集合
    private ArrayList<TextView> tv_menus;
    private ArrayList<View> v_menus;
    private ArrayList<Fragment> mFragments;
    private MyViewPagerAdapter myViewPagerAdapter;
    /**
     * 0 means the voucher tab is selected and 1 the package tab. It picks the activity the buy
     * button opens and the label reSetSelected shrinks.
     */
    private int textstate = 0;
    /**
     * Read from the "shopid" intent extra, defaulting to 0, and sent with every coupon and header
     * request.
     */
    private int shopid;
    View line_djq, line_tcq;
    TextView tx_djq, tx_tcq;
    private String url;
    private TextView message;
    private WebView rule_web;
    private LinearLayout web_zhezhao;
    private Banner banner;
    private ImageView qp_sizelogo;
    private String shopname;
    /**
     * Set when a scroll-triggered page request starts. Cleared when message 2 is handled, on
     * request failure, or on an unsuccessful response, so the scroll listener starts at most one
     * load at a time.
     */
    private boolean isloading;//是否正在加载更多数据

    private VideoView videoView;
    private SimpleDraweeView imgsmb;
    private RecyclerView headImgRecycler;
    private HeadImgAdapter headImgAdapter;
    private List<String> iconUrls = new ArrayList<>();
    private List<List<ShopfileListBean>> fileList = new ArrayList<>();
    private List<Integer> fileTypes = new ArrayList<>();
    /**
     * Page number reported by the last header response; the next page is requested as pageNum + 1.
     */
    private int pageNum;
    /**
     * When true, the scroll listener and the advance-to-next-item code stop requesting pages.
     */
    private boolean isLastPage;
    private List<String> imgsurl = new ArrayList<>();
    /**
     * Index of the header item now on screen. It is valid for iconUrls, fileList, fileTypes and
     * changeType alike.
     */
    private int headposition = 0;
    private BroadcastReceiver broadcastReceiver2;
    /**
     * Static, so it outlives this activity. onCreate clears it before the first page arrives so
     * its indices match the new per-instance lists.
     */
    public static List<Integer> changeType = new ArrayList<>();
    /**
     * Taken from the coupon response and forwarded to NewShopInfoActivity when the shop icon is
     * tapped.
     */
    private double distance;

    /**
     * The no-argument Handler binds to the main looper, because fields are initialised on the main
     * thread. Network callbacks therefore post here to touch views. Each message carries a raw
     * JSON string in obj.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // A fresh list is made here, while message 4 clears and reuses the existing one.
                couponsBeanList = new ArrayList<>();
                String data = (String) msg.obj;
                Gson gson = new Gson();
                Log.e("js", data);
                final ShopCouponBean shopBean = gson.fromJson(data, ShopCouponBean.class);
                url = "" + shopBean.getResult().getShop().getHeadImg();
                Uri uri = Uri.parse(url);
                shop_icon.setImageURI(uri);
                id = shopBean.getResult().getShop().getId();
                tv_qp_shopname.setText(shopBean.getResult().getShop().getShopName());
                shopname = shopBean.getResult().getShop().getShopName();
                String address = shopBean.getResult().getShop().getArea() + shopBean.getResult().getShop().getAddress();
                yh_address.setText(address);
                //传值到地图页面的地址
                final double splat = shopBean.getResult().getShop().getLat();
                final double splng = shopBean.getResult().getShop().getLng();
                // The listener holds on to shopBean, so the map screen gets this response's
                // coordinates, distance, address and name even if a later response arrives.
                yh_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChepInfoActivity.this, MapActivity.class);
                        intent.putExtra("shoplat", splat);
                        intent.putExtra("shoplng", splng);
                        // Sent as text, not a number. For example, a distance of 1.5 becomes
                        // "1.5km".
                        intent.putExtra("distance", shopBean.getResult().getShop().getDistance() + "km");
                        intent.putExtra("headimg", url);
                        intent.putExtra("shopname", shopname);
                        intent.putExtra("address", shopBean.getResult().getShop().getAddress());
                        startActivity(intent);
                    }
                });

                distance = shopBean.getResult().getShop().getDistance();

                yh_distance.setText("距您 " + shopBean.getResult().getShop().getDistance() + "km");
                // Both lists are rebuilt from the response before the visibility checks and
                // initData below, which decide everything by their sizes.
                vouchersList = new ArrayList<>();
                packageCoupons = new ArrayList<>();
                for (int j = 0; j < shopBean.getResult().getVouchers().size(); j++) {
                    vouchersList.add(shopBean.getResult().getVouchers().get(j));
                }
                for (int j = 0; j < shopBean.getResult().getPackageCoupons().size(); j++) {
                    packageCoupons.add(shopBean.getResult().getPackageCoupons().get(j));
                }
                //判断是否存在代金卷，存在就显示，不存在就显示不可见
                if (vouchersList.size() == 0) {
                    dai_rela.setVisibility(View.GONE);
                }
                //判断是否存在套餐卷，存在就显示，不存在就显示不可见
                if (packageCoupons.size() == 0) {
                    tao_rela.setVisibility(View.GONE);
                }
                // initData must run after both lists are filled and before the adapter is
                // attached, because it creates the adapter from the fragments it chooses.
                initData();
                customScrollViewPager.setAdapter(myViewPagerAdapter);
                relativeLayout.setVisibility(View.VISIBLE);

                // Each voucher becomes a type 0 CouponsBean. Package coupons follow as type 1, so
                // vouchers occupy the front of couponsBeanList.
                for (int j = 0; j < vouchersList.size(); j++) {
                    CouponsBean couponsBean = new CouponsBean();
                    //0代表是代金券
                    couponsBean.setType(0);
                    couponsBean.setAmount(vouchersList.get(j).getAmount());
                    couponsBean.setConsume(vouchersList.get(j).getConsume());
                    couponsBean.setId(vouchersList.get(j).getId());
                    couponsBean.setRemainCount(vouchersList.get(j).getRemainCount());
                    couponsBean.setCutMoney(vouchersList.get(j).getCutMoney());
                    //0代表未选中
                    couponsBean.setState(0);
                    // Real price is amount minus cut money. For example, amount 100 with cutMoney
                    // 20 gives realMoney 80.
                    couponsBean.setRealMoney(vouchersList.get(j).getAmount().subtract(new BigDecimal(vouchersList.get(j).getCutMoney())));
                    couponsBeanList.add(couponsBean);
                }
                for (int j = 0; j < packageCoupons.size(); j++) {
                    CouponsBean couponsBean = new CouponsBean();
                    //1代表是套餐券
                    couponsBean.setType(1);
                    couponsBean.setAmount(packageCoupons.get(j).getAmount());
                    // Package coupons carry a name but no consume value, unlike vouchers.
                    couponsBean.setName(packageCoupons.get(j).getName());
                    couponsBean.setId(packageCoupons.get(j).getId());
                    couponsBean.setRemainCount(packageCoupons.get(j).getRemainCount());
                    couponsBean.setCutMoney(packageCoupons.get(j).getCutMoney());
                    //0代表未选中
                    couponsBean.setState(0);
                    couponsBean.setRealMoney(packageCoupons.get(j).getAmount().subtract(new BigDecimal(packageCoupons.get(j).getCutMoney())));
                    couponsBeanList.add(couponsBean);
                }

                // Preselects the first entry. When any vouchers exist this is the first voucher;
                // otherwise it is the first package coupon.
                if (!couponsBeanList.isEmpty()) {
                    couponsBeanList.get(0).setState(1);
                }
                Log.e("couponBean", couponsBeanList.toString());
            }
            // One page of header items. It appends to the shared lists and refreshes the thumbnail
            // strip.
            if (msg.what == 2) {
                String data = (String) msg.obj;
                ShopBean shopBean = new Gson().fromJson(data, ShopBean.class);
                pageNum = shopBean.getResult().getPageNum();
                isLastPage = shopBean.getResult().isLastPage();
                isloading = false;
                // An empty page shows qp_sizelogo and returns before the lists or the adapter
                // change. This applies to any page, not only the first.
                if (shopBean.getResult().getList().size() == 0) {
                    qp_sizelogo.setVisibility(View.VISIBLE);
                    return;
                }
                // iconUrls, fileList, fileTypes and changeType grow together, so one index refers to the
                // same item in each list. changeType is 1 only for the highlighted thumbnail.
                for (int i = 0; i < shopBean.getResult().getList().size(); i++) {
                    iconUrls.add(shopBean.getResult().getList().get(i).getIcon());
                    fileList.add(shopBean.getResult().getList().get(i).getFileList());
                    fileTypes.add(shopBean.getResult().getList().get(i).getFileType());
                    changeType.add(0);
                    // Warms Fresco's disk cache with each item's first file. For video items
                    // (fileType 0) the suffixed URL is fetched, the same one later shown in
                    // imgsmb.
                    if (shopBean.getResult().getList().get(i).getFileList().size() != 0) {
                        String iconurl = shopBean.getResult().getList().get(i).getFileList().get(0).getUrl();
                        if (shopBean.getResult().getList().get(i).getFileType() == 0) {
                            iconurl = shopBean.getResult().getList().get(i).getFileList().get(0).getUrl() + "?vframe/png/offset/7/w/360/h/480";
                        }
                        Uri uri = Uri.parse(iconurl);
                        ImageRequest imageRequest = ImageRequest.fromUri(uri);
                        Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, this);
                    }
                }
                // Playback is only started automatically for the first page that has items. Later pages only
                // extend the lists. Assumes the first item has at least one file.
                if (headposition == 0 && iconUrls.size() == shopBean.getResult().getList().size()) {
                    // fileType 0 is a video: the banner is hidden and the first file is played
                    // through the proxy URL from MApplication. Any other type is shown as an image
                    // banner of all the item's files.
                    if (fileTypes.get(0) == 0) {
                        banner.setVisibility(View.GONE);
                        // The suffixed URL is loaded as a still image into imgsmb, which stays on
                        // top of the video until playback reports info.
                        Uri imgUri = Uri.parse(fileList.get(0).get(0).getUrl() + "?vframe/png/offset/7/w/360/h/480");
                        imgsmb.setImageURI(imgUri);
                        String proxyUrl = MApplication.getProxy(ChepInfoActivity.this).getProxyUrl(fileList.get(0).get(0).getUrl());
                        videoView.setVideoURI(Uri.parse(proxyUrl));

                        videoView.start();
                        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                                // Any info event other than buffering start hides the still image,
                                // and buffering start shows it again. Returning false leaves the
                                // event unhandled, so default handling still runs.
                                if (i != MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                    imgsmb.setVisibility(View.GONE);
                                    Log.e("imgthmb", "false");
                                } else {
                                    Log.e("imgthmb", "true");
                                    imgsmb.setVisibility(View.VISIBLE);
                                }
                                return false;
                            }
                        });
                        videoView.setVisibility(View.VISIBLE);
                        imgsmb.setVisibility(View.VISIBLE);
                    } else {
                        imgsurl = new ArrayList<>();
                        for (int i = 0; i < fileList.get(0).size(); i++) {
                            imgsurl.add(fileList.get(0).get(i).getUrl());
                        }
                        banner.setImages(imgsurl).setImageLoader(new FrescoImageLoader()).start();
                        banner.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        imgsmb.setVisibility(View.GONE);
                    }
                    // Replaces the 0 appended for index 0 with 1, so the first thumbnail is
                    // highlighted.
                    changeType.remove(0);
                    changeType.add(0, 1);
                }
                // Hands over the same growing list each time, so the adapter sees every page
                // loaded so far.
                headImgAdapter.setImgsList(iconUrls);
            }
            //更新优惠券事件
            if (msg.what == 4) {
                // Guards the case where the login broadcast's response arrives before any message
                // 1 has created the list.
                if (couponsBeanList == null) {
                    couponsBeanList = new ArrayList<>();
                }
                couponsBeanList.clear();
                String data = (String) msg.obj;
                Gson gson = new Gson();
                Log.e("js", data);
                final ShopCouponBean shopBean = gson.fromJson(data, ShopCouponBean.class);

                vouchersList = new ArrayList<>();
                packageCoupons = new ArrayList<>();
                for (int j = 0; j < shopBean.getResult().getVouchers().size(); j++) {
                    vouchersList.add(shopBean.getResult().getVouchers().get(j));
                }
                for (int j = 0; j < shopBean.getResult().getPackageCoupons().size(); j++) {
                    packageCoupons.add(shopBean.getResult().getPackageCoupons().get(j));
                }
                for (int j = 0; j < vouchersList.size(); j++) {
                    CouponsBean couponsBean = new CouponsBean();
                    //0代表是代金券
                    couponsBean.setType(0);
                    couponsBean.setAmount(vouchersList.get(j).getAmount());
                    couponsBean.setConsume(vouchersList.get(j).getConsume());
                    couponsBean.setId(vouchersList.get(j).getId());
                    couponsBean.setRemainCount(vouchersList.get(j).getRemainCount());
                    couponsBean.setCutMoney(vouchersList.get(j).getCutMoney());
                    //0代表未选中
                    couponsBean.setState(0);
                    couponsBean.setRealMoney(vouchersList.get(j).getAmount().subtract(new BigDecimal(vouchersList.get(j).getCutMoney())));
                    couponsBeanList.add(couponsBean);
                }
                for (int j = 0; j < packageCoupons.size(); j++) {
                    CouponsBean couponsBean = new CouponsBean();
                    //1代表是套餐券
                    couponsBean.setType(1);
                    couponsBean.setAmount(packageCoupons.get(j).getAmount());
                    couponsBean.setName(packageCoupons.get(j).getName());
                    couponsBean.setId(packageCoupons.get(j).getId());
                    couponsBean.setRemainCount(packageCoupons.get(j).getRemainCount());
                    couponsBean.setCutMoney(packageCoupons.get(j).getCutMoney());
                    //0代表未选中
                    couponsBean.setState(0);
                    couponsBean.setRealMoney(packageCoupons.get(j).getAmount().subtract(new BigDecimal(packageCoupons.get(j).getCutMoney())));
                    couponsBeanList.add(couponsBean);
                }
                if (!couponsBeanList.isEmpty()) {
                    couponsBeanList.get(0).setState(1);
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen stays on while the header plays. The layout draws under a transparent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //背景拓展到状态栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.new_cheapinfo);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //微信登陆广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(WXLoginUtils.action);
        broadcastReceiver2 = new UpdateUIBroadcastReceiver();
        // Registered before the views are bound and unregistered in onDestroy. It listens for the
        // action WXLoginUtils broadcasts after login.
        registerReceiver(broadcastReceiver2, filter);

        shop_icon = findViewById(R.id.shop_icon);
        tv_qp_shopname = findViewById(R.id.shop_name);
        yh_address = findViewById(R.id.shop_address);
        yh_distance = findViewById(R.id.shop_distance);
        relativeLayout = findViewById(R.id.root_view);
        customScrollViewPager = findViewById(R.id.scouponviewpager);
        line_djq = findViewById(R.id.line_djq);
        line_tcq = findViewById(R.id.line_tcq);
        tx_djq = findViewById(R.id.cheap_dai);
        tx_tcq = findViewById(R.id.cheap_tao);
        allow_buy = findViewById(R.id.allow_buy);
        banner = findViewById(R.id.lunbo);
        message = findViewById(R.id.mssage);
        qp_sizelogo = findViewById(R.id.size_img);
        rule_web = findViewById(R.id.rule_web);
        web_zhezhao = findViewById(R.id.web_zhezhao);
        xiangqing_back = findViewById(R.id.xiangqing_back);
        tao_rela = findViewById(R.id.tao_rela);
        dai_rela = findViewById(R.id.dai_rela);
        xiangqing_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Banner pages are only observed here. Moving to the next header item happens in
        // onPageSelected, never in the scroll callbacks.
        banner.setBannerAnimation(Transformer.DepthPage);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Log.e("position", "onpagesco" + i);
            }

            @Override
            public void onPageSelected(final int i) {
                // On the last loaded item the banner just keeps cycling its own images and
                // headposition never moves.
                if (headposition >= fileList.size() - 1) {
                    return;
                } else {
                    // After a 2000 ms delay, if the selected page i was the last image of the
                    // current item, moves to the next item. For example, an item with 3 images
                    // advances 2 s after page 2 is selected.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (i == fileList.get(headposition).size() - 1) {
                                headposition = headposition + 1;
                                // Undoes the increment when no next item is loaded, leaving
                                // headposition on the last valid index.
                                if (headposition > fileList.size() - 1) {
                                    headposition = headposition - 1;
                                    return;
                                }
                                // Prefetches the next page when moving onto the second-to-last
                                // item. For example, with 8 items loaded (0 to 7), reaching index
                                // 6 requests page pageNum + 1.
                                if (headposition == fileList.size() - 2 && !isLastPage) {
                                    getMoreShopInfo(pageNum + 1, 8);
                                }
                                // Called after the increment, so headposition - 1 is the item
                                // being left and headposition the one being entered.
                                change(headposition - 1, headposition);
                                if (fileTypes.get(headposition) == 0) {
                                    banner.setVisibility(View.GONE);
                                    // Stops the banner before switching the header area to video.
                                    banner.releaseBanner();
                                    Uri imgUri = Uri.parse(fileList.get(headposition).get(0).getUrl() + "?vframe/png/offset/7/w/360/h/480");
                                    imgsmb.setImageURI(imgUri);
                                    String proxyUrl = MApplication.getProxy(ChepInfoActivity.this).getProxyUrl(fileList.get(headposition).get(0).getUrl());
                                    videoView.setVideoURI(Uri.parse(proxyUrl));
                                    videoView.start();
                                    videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                        @Override
                                        public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                                            if (i != MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                                imgsmb.setVisibility(View.GONE);
                                                Log.e("imgthmb", "false");
                                            } else {
                                                Log.e("imgthmb", "true");
                                                imgsmb.setVisibility(View.VISIBLE);
                                            }
                                            return false;
                                        }
                                    });
                                    videoView.setVisibility(View.VISIBLE);
                                    imgsmb.setVisibility(View.VISIBLE);
                                } else {
                                    imgsurl = new ArrayList<>();
                                    for (int j = 0; j < fileList.get(headposition).size(); j++) {
                                        imgsurl.add(fileList.get(headposition).get(j).getUrl());
                                    }
                                    Log.e("imgsul", imgsurl.toString());
                                    banner.setImages(imgsurl).setImageLoader(new FrescoImageLoader()).start();
                                    banner.setVisibility(View.VISIBLE);
                                    videoView.setVisibility(View.GONE);
                                    imgsmb.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, 2000);

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                Log.e("position", "state" + i);
            }
        });
        videoView = findViewById(R.id.video);
        // When a video ends, the header moves to the next item with the same bounds check and
        // prefetch as the banner path. The last loaded video simply stops.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                headposition = headposition + 1;
                if (headposition > fileList.size() - 1) {
                    headposition = headposition - 1;
                    return;
                }
                if (headposition == fileList.size() - 2 && !isLastPage) {
                    getMoreShopInfo(pageNum + 1, 8);
                }
                change(headposition - 1, headposition);

                if (fileTypes.get(headposition) == 0) {
                    banner.setVisibility(View.GONE);
                    banner.releaseBanner();
                    Uri imgUri = Uri.parse(fileList.get(headposition).get(0).getUrl() + "?vframe/png/offset/7/w/360/h/480");
                    imgsmb.setImageURI(imgUri);
                    String proxyUrl = MApplication.getProxy(ChepInfoActivity.this).getProxyUrl(fileList.get(headposition).get(0).getUrl());
                    videoView.setVideoURI(Uri.parse(proxyUrl));
                    // resume() is called before start() on the reused VideoView after the new URI
                    // is set.
                    videoView.resume();
                    videoView.start();
                    videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                            if (i != MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                imgsmb.setVisibility(View.GONE);
                                Log.e("imgthmb", "false");
                            } else {
                                Log.e("imgthmb", "true");
                                imgsmb.setVisibility(View.VISIBLE);
                            }
                            return false;
                        }
                    });
                    videoView.setVisibility(View.VISIBLE);
                    imgsmb.setVisibility(View.VISIBLE);
                } else {
                    imgsurl = new ArrayList<>();
                    for (int j = 0; j < fileList.get(headposition).size(); j++) {
                        imgsurl.add(fileList.get(headposition).get(j).getUrl());
                    }
                    Log.e("imgsul", imgsurl.toString());
                    // update() swaps the image list of the already configured banner instead of
                    // calling setImages and start again.
                    banner.update(imgsurl);
                    banner.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    imgsmb.setVisibility(View.GONE);
                }
            }
        });
        imgsmb = findViewById(R.id.imgsmb);
        headImgRecycler = findViewById(R.id.headimg_recy);
        headImgRecycler.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        headImgRecycler.setLayoutManager(linearLayoutManager1);
        headImgAdapter = new HeadImgAdapter(this);
        headImgRecycler.setAdapter(headImgAdapter);
        // Tapping thumbnail i jumps straight to that item. change runs before headposition is
        // overwritten, because it needs the old index to clear its highlight.
        headImgAdapter.setSelectPosition(new HeadImgAdapter.HeadSelect() {
            @Override
            public void select(final int i) {
                change(headposition, i);
                headposition = i;
                if (fileTypes.get(i) == 0) {
                    banner.setVisibility(View.GONE);
                    banner.releaseBanner();
                    Uri imgUri = Uri.parse(fileList.get(i).get(0).getUrl() + "?vframe/png/offset/7/w/360/h/480");
                    imgsmb.setImageURI(imgUri);
                    String proxyUrl = MApplication.getProxy(ChepInfoActivity.this).getProxyUrl(fileList.get(i).get(0).getUrl());
                    videoView.setVideoURI(Uri.parse(proxyUrl));
                    videoView.resume();
                    videoView.start();
                    videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                            if (i != MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                imgsmb.setVisibility(View.GONE);
                                Log.e("imgthmb", "false");
                            } else {
                                Log.e("imgthmb", "true");
                                imgsmb.setVisibility(View.VISIBLE);
                            }
                            return false;
                        }
                    });
                    videoView.setVisibility(View.VISIBLE);
                    imgsmb.setVisibility(View.VISIBLE);
                } else {
                    imgsurl = new ArrayList<>();
                    for (int j = 0; j < fileList.get(i).size(); j++) {
                        imgsurl.add(fileList.get(i).get(j).getUrl());
                    }
                    Log.e("imgsul", imgsurl.toString());
                    banner.update(imgsurl);
                    banner.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    imgsmb.setVisibility(View.GONE);
                }
            }
        });
        // Infinite scroll for the thumbnail strip. It loads when the last item is visible, no load
        // is in progress and more pages exist.
        headImgRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int itemCount = recyclerView.getAdapter().getItemCount();
                int lastVisualItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if (isLastPage) {
                    return;
                }
                // 判断是否滚到最后一个item，并且不在加载状态。
                if ((itemCount - 1) <= lastVisualItem && !isloading) {
                    Log.d("TAG", " onScrolled--->  itemCount " + itemCount + " lastVisualItem " + lastVisualItem);
                    getMoreShopInfo(pageNum + 1, 8);
                    // Set after the request is queued. The response is handled on the main thread,
                    // so the flag is set before message 2 can clear it.
                    isloading = true;
                }
            }
        });

        //代金券和套餐券切换
        tv_menus = new ArrayList<TextView>();
        v_menus = new ArrayList<View>();
        tv_menus.add(tx_djq);
        tv_menus.add(tx_tcq);
        v_menus.add(line_djq);
        v_menus.add(line_tcq);
        // Must be read before either request below, because both send shopid.
        shopid = getIntent().getIntExtra("shopid", 0);
        //根据shopid查询所拥有的优惠券
        getShopCoupons((String) SPUtils.get(ChepInfoActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, shopid);
        // Clears the static highlight list before page 1 is requested, so its indices line up with
        // this activity's fresh iconUrls and fileList.
        changeType.clear();
        getMoreShopInfo(1, 8);
        tx_djq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setMenuSelector runs before textstate changes, because reSetSelected shrinks the
                // label named by the previous textstate.
                setMenuSelector(0);
                textstate = 0;
            }
        });
        tx_tcq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuSelector(1);
                textstate = 1;
            }
        });
        //购买按钮
        allow_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //代金券
                if (textstate == 0) {
                    Intent intent = new Intent(ChepInfoActivity.this, DjqActivity.class);
                    intent.putExtra("shopid", shopid);
                    intent.putExtra("shopname", shopname);
                    intent.putExtra("shopurl", url);
                    startActivity(intent);
                }
                //套餐券
                if (textstate == 1) {
                    Intent intent = new Intent(ChepInfoActivity.this, TcqActivity.class);
                    intent.putExtra("shopid", shopid);
                    intent.putExtra("shopname", shopname);
                    intent.putExtra("shopurl", url);
                    startActivity(intent);
                }
            }
        });

        rule_web.setWebChromeClient(new WebChromeClient());

        // JavaScript is enabled so the rule page can trigger the js-scheme navigation handled
        // below.
        rule_web.getSettings().setJavaScriptEnabled(true);

        // Two branches register the same interception for the two shouldOverrideUrlLoading
        // overloads: the String form up to API N, and the WebResourceRequest form above it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            rule_web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                    Uri uri = Uri.parse(s);
                    // A navigation to scheme js, authority webview, with method=couponRule closes
                    // the rule overlay. Returning true cancels the load; any other URL gets
                    // default handling.
                    if (uri.getScheme().equals("js")) {
                        if (uri.getAuthority().equals("webview")) {
                            if (uri.getQueryParameter("method").equals("couponRule")) {
                                rule_web.setVisibility(View.GONE);
                                web_zhezhao.setVisibility(View.GONE);
                                return true;
                            }
                        }
                    }
                    return super.shouldOverrideUrlLoading(webView, s);
                }
            });
        } else {
            rule_web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    //拦截跳转事件
                    Uri url = request.getUrl();
                    if (url.getScheme().equals("js")) {
                        if (url.getAuthority().equals("webview")) {
                            if (url.getQueryParameter("method").equals("couponRule")) {
                                rule_web.setVisibility(View.GONE);
                                web_zhezhao.setVisibility(View.GONE);
                                return true;
                            }
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
        }
        //跳转到提示webveiw
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rule_web.loadUrl("http://coupon-app.example/static/app/html/rule.html");
                rule_web.setVisibility(View.VISIBLE);
                web_zhezhao.setVisibility(View.VISIBLE);
            }
        });

        // Opens the shop detail screen with the shop id and the distance stored from the coupon
        // response.
        shop_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChepInfoActivity.this, NewShopInfoActivity.class);
                intent.putExtra("shopid", shopid);
                intent.putExtra("distance", distance);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts shopId, lat and lng through NetUtils and forwards the body string to the handler as
     * message 1. Failure is ignored, so the coupon views stay unset.
     */
    private void getShopCoupons(String usertoken, double lat, double lng, int shopid) {
        // A ConcurrentSkipListMap keeps the parameters ordered by key: lat, lng, shopId.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("shopId", shopid + "");
        map.put("lat", lat + "");
        map.put("lng", lng + "");
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.getShopConpon, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = data;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });

    }

    /**
     * Picks which coupon fragments the pager shows from the two list sizes and wraps them in a new
     * adapter. When both lists are empty no fragment is added and no tab is selected.
     */
    private void initData() {
        mFragments = new ArrayList<>();
        //有代金券，没有套餐券
        if (vouchersList.size() > 0 && packageCoupons.size() == 0) {
            mFragments.add(new DJQFragemnt());
            setMenuSelector(0);
        }
        //没有代金券，有套餐券
        if (vouchersList.size() == 0 && packageCoupons.size() > 0) {
            // With only package coupons, TCQFragment is the sole page, while the menu index and
            // textstate are both set to 1, so the buy button opens TcqActivity.
            mFragments.add(new TCQFragment());
            setMenuSelector(1);
            textstate = 1;
        }
        //既有代金券，也有套餐券
        if (vouchersList.size() > 0 && packageCoupons.size() > 0) {
            mFragments.add(new DJQFragemnt());
            mFragments.add(new TCQFragment());
            setMenuSelector(0);
        }

        myViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), mFragments);
    }

    /**
     * i indexes both tv_menus and v_menus, where 0 is vouchers and 1 is package coupons. It
     * enlarges that label, shows its underline, sets the button text and moves the pager.
     */
    private void setMenuSelector(int i) {
        reSetSelected();
        MaxAnima(tv_menus.get(i));
        if (i == 0) {
            allow_buy.setText("抢购");
        } else {
            allow_buy.setText("查看详情");
        }
        v_menus.get(i).setVisibility(View.VISIBLE);
        customScrollViewPager.setCurrentItem(i);
    }

    /**
     * Hides every underline, then shrinks only the label textstate marks as selected, undoing that
     * label's earlier MaxAnima.
     */
    private void reSetSelected() {
        for (int i = 0; i < tv_menus.size(); i++) {
            v_menus.get(i).setVisibility(View.GONE);
        }
        if (textstate == 0)
            MinAnima(tx_djq);
        if (textstate == 1)
            MinAnima(tx_tcq);
    }

    /**
     * Scales the label from 1.0 to 1.2 over 400 ms, pivoting on its left-bottom corner. Fill-after
     * keeps the enlarged size once the animation ends.
     */
    public void MaxAnima(TextView view) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setDuration(400);
        animationSet.addAnimation(scaleAnimation);
        // 设置控件移动后的位置
        animationSet.setFillAfter(true);
        view.startAnimation(animationSet);
    }

    /**
     * Reverses MaxAnima, scaling from 1.2 back to 1.0 around the same left-bottom pivot.
     */
    public void MinAnima(TextView view) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setDuration(400);
        animationSet.addAnimation(scaleAnimation);
        // 设置控件移动后的位置
        animationSet.setFillAfter(true);
        view.startAnimation(animationSet);
    }


    /**
     * Requests one header page by GET with the stored token in the Authorization header. For
     * example, pageNum 2 and pageSize 8 append "shopId=<shopid>&pageNum=2&pageSize=8" to
     * ApiUrl.getMoreShopInfo.
     */
    private void getMoreShopInfo(int pageNum, int pageSize) {
        // A new OkHttpClient is built for each call.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Authorization", (String) SPUtils.get(ChepInfoActivity.this, "usertoken", ""))
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("loginType", "QianPing")
                .url(ApiUrl.getMoreShopInfo + "shopId=" + shopid + "&pageNum=" + pageNum + "&pageSize=" + pageSize)
                .build();
        Log.e("url", "" + request.toString());
        // The callback runs on an OkHttp background thread. Only successful responses with a body
        // are forwarded, as message 2. A failure is logged and clears isloading.
        client.newCall(request).enqueue(new okhttp3.Callback() { //回调任务
            @Override//请求失败执行的方法
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure", "请求失败");
                isloading = false;
            }

            @Override//请求成功执行的方法
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    if (response.isSuccessful()) { //回调的方法执行在子线程。
                        Log.d("onSuccess", "请求成功");
                        String data = response.body().string();
                        Message message = new Message();
                        message.what = 2;
                        message.obj = data;
                        handler.sendMessage(message);
                    } else {
                        isloading = false;
                        response.body().close();
                    }
                }
            }

        });
    }

    /**
     * Moves the thumbnail highlight from i1 to i2 by overwriting those entries of changeType, then
     * redraws both rows. Both indices must already exist. When i1 equals i2, the entry ends at 1.
     */
    private void change(int i1, int i2) {
        changeType.remove(i1);
        changeType.add(i1, 0);
        changeType.remove(i2);
        changeType.add(i2, 1);
        headImgAdapter.notifyItemChanged(i1);
        headImgAdapter.notifyItemChanged(i2);
    }

    /**
     * Pauses whichever of banner or video is visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (banner != null && banner.getVisibility() == View.VISIBLE) {
            banner.stopAutoPlay();
        }
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.pause();
        }
    }

    /**
     * Playback resumes in onRestart, so it restarts only after the activity was stopped, not after
     * a pause that never reached onStop.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (banner != null && banner.getVisibility() == View.VISIBLE) {
            banner.startAutoPlay();
        }
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.start();
        }
    }

    /**
     * Same request as getShopCoupons, but the result goes to handler message 4, so coupon data
     * refreshes without rebuilding the tabs.
     */
    private void updateShopCoupons(String usertoken, double lat, double lng, int shopid) {
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("shopId", shopid + "");
        map.put("lat", lat + "");
        map.put("lng", lng + "");
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.getShopConpon, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = response.body().string();
                Message message = new Message();
                message.what = 4;
                message.obj = data;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Destroying the web view releases the rule page.
        unregisterReceiver(broadcastReceiver2);
        rule_web.destroy();
    }

    //微信登陆
    private class UpdateUIBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("UpdateUi", "进入UpdateUi");
            updateShopCoupons((String) SPUtils.get(ChepInfoActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, shopid);
        }
    }
}
