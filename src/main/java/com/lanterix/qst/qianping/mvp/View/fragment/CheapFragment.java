/*
 * Shows a coupon list for the user's city, with a category icon grid, an image banner, a rotating
 * ticker of users' credit earnings, sort tabs and an area filter popup. onCreateView runs initView
 * and then initData. getCityList starts a chain: the city-list response either loads coupon page
 * 1, icons and banner for the located city, or shows the city-not-open popup. It then fetches the
 * ticker list. Every request callback posts a coded Message to the shared handler, which parses
 * the JSON with Gson on the handler's thread and updates the views. The query state in city,
 * province, cbdid, filter, jftype, pagenum and isLastPage is shared by all reload paths.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.CBDAdapter;
import com.lanterix.qst.qianping.adapter.CheapAdapter;
import com.lanterix.qst.qianping.adapter.MainAdapter;
import com.lanterix.qst.qianping.adapter.YouhuiAreaAdapter;
import com.lanterix.qst.qianping.bean.AdvanceBean;
import com.lanterix.qst.qianping.bean.BannerBean;
import com.lanterix.qst.qianping.bean.CheapBean;
import com.lanterix.qst.qianping.bean.CityChangeBean;
import com.lanterix.qst.qianping.bean.JifenBean;
import com.lanterix.qst.qianping.bean.MainBean;
import com.lanterix.qst.qianping.mvp.View.activity.CityChangeActivity;
import com.lanterix.qst.qianping.mvp.View.activity.CouponFujinSelectActivity;
import com.lanterix.qst.qianping.mvp.View.activity.CouponGMSelectActivity;
import com.lanterix.qst.qianping.mvp.View.activity.CouponSelectActivity;
import com.lanterix.qst.qianping.mvp.View.activity.InviteWebActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;
import com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoH5;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.FrescoImageLoaderBanner;
import com.lanterix.qst.qianping.utils.LayoutMargins;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.RadioButtonRestoreUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.WXLoginUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements the WeChat open SDK's event handler so that onResp can report payment results as
 * toasts; onReq does nothing.
 */
public class CheapFragment extends BaseFragment implements IWXAPIEventHandler {

    /**
     * Content view of the area popup, set when the area tab is checked and used to find the
     * popup's two lists.
     */
    private View view;
    private Context mContext;
    /**
     * Set to true once onCreateView has built the views and started initData.
     */
    private boolean isPrepared;
    /**
     * Becomes true on the first coupon response (code 1) and stays true.
     */
    private boolean mHasLoadedOnce;
    private LinearLayout top_liner;
    private LinearLayout zhezhao;
    private RadioGroup rg_youhui;
    private LRecyclerView cheap_recy;
    private LinearLayout state_lin;
    private Button btn_try;
    private SimpleDraweeView user_icon;
    private TextView user_comment;
    private RelativeLayout scoll_rela;
    private RelativeLayout shop_ad;

    private Banner banner;
    private List<String> bannerList;
    private List<BannerBean.Result> results;
    private LinearLayout city_zhezhao;

    /**
     * popupWindow is one shared slot. showFilterPopup, ShowAd and showCityKnowPop each replace
     * it, so every popupWindow.dismiss() acts on whichever of them was created last.
     */
    public static PopupWindow popupWindow;
    /**
     * Slot for the centred dimming popups built by showYYGComment; yyg_btn in YYgPopshow dismisses
     * it through this field.
     */
    public static PopupWindow yygpopupWindow;
    /**
     * Slot for the city-not-open popup; the city mask's click handler acts only while this is
     * non-null.
     */
    public static PopupWindow citypopowindow;
    /**
     * City sent as "city" in coupon queries. It changes when the user picks an area city, a
     * city-change result arrives or the fallback city is chosen.
     */
    public static String city;
    public static String province;
    /**
     * Located city sent as "liveCity". It starts from MainActivity.city and is reassigned only to
     * MainActivity's values.
     */
    public static String liveCity;
    public static String liveProvince;
    /**
     * City last stored under the "oldCity" preference, read once in initView.
     */
    private String oldc;

    /**
     * Coupons of every page received since the last page 1; the handler clears it on page 1 and
     * appends each later page.
     */
    private List<CheapBean.Result.CouponListBean> couponList = new ArrayList<>();
    private CheapAdapter cheapAdapter;
    private LRecyclerViewAdapter cheap_adapter;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayoutManager linearLayoutManager1;
    private LinearLayoutManager cheapLinearlaoutManager;
    private MainAdapter mainAdapter;

    private RadioButton ra_fujin;
    private RadioButton rb_yh;
    private RadioButton rb_jf;
    private RadioButton rb_xl;
    /**
     * msg field of the latest page-1 coupon response; "0" triggers the first-use check in
     * isFirstLoad.
     */
    private String yyg_type = "";

    /**
     * Set to 1 after any reload started by refresh, a sort tab or a CBD pick.
     */
    private int isrefersh = 0;
    /**
     * CBD (business district) id sent as "cbdId"; 0 until a district is picked in the area popup,
     * and reset to 0 when ShouYeFragment reports a city change.
     */
    private int cbdid = 0;
    private int yyg_hasshow = 0;
    /**
     * Set to 1 when the experience popup is closed through its button, before the login popup
     * opens.
     */
    public static int yyg_login;
    /**
     * 0 until the city list has been handled: either the located city matched an open city, or
     * showChangeCityPop ran. btn_try uses it to choose between a full restart and a coupon reload.
     * The page-1 handler needs it to be 1 before it fetches the shop ad.
     */
    private int citylist = 0;
    /**
     * Set to 1 once showCityKnowPop has built its popup.
     */
    private int cityHasShow = 0;
    /**
     * Sent as "type". It starts at 1, is set to 0 on every sort or area tab change, and returns to
     * 1 when a sort tab is tapped a second time.
     */
    private int jftype = 1;
    /**
     * Sort code sent as "filter": 1 default, 2 for rb_yh, 3 for rb_xl, 4 for rb_jf. Tapping an
     * active sort tab a second time restores 1.
     */
    private int filter = 1;

    /**
     * Page number of the last non-empty coupon response; load-more asks for pagenum + 1.
     */
    private int pagenum;
    /**
     * Copied from each non-empty coupon response; while true, load-more only shows the no-more
     * footer and sends no request.
     */
    private boolean isLastPage;
    /**
     * Set to 1 when the area tab opens its popup.
     */
    private int isShaiXuan = 0;
    private LoadingDialog loadingDialog;

    /**
     * Left-hand list of the area popup, built on MainActivity.areaList and rebuilt when
     * MainActivity signals a CBD refresh.
     */
    public YouhuiAreaAdapter areaAdapter;
    /**
     * Right-hand district list of the area popup; its selection callback sets cbdid.
     */
    public static CBDAdapter cbdAdapter;

    /**
     * Single listener slots filled by the static registration methods below; a later registration
     * replaces the earlier one.
     */
    public static CBDRefersh cbdRefersh;
    public static CityRefersh cityRefersh;
    private RecyclerView main_recy;
    /**
     * Five-column vertical grid for the category icons.
     */
    private StaggeredGridLayoutManager recyclerViewLayoutManager;
    private ImageView state_img;
    /**
     * Set to 1 by YYgMessage; while it is 1, page-1 coupon responses do not fetch the shop ad.
     */
    private int yygMessage = 0;
    /**
     * Set to 1 whenever the city changes and the banner is refetched.
     */
    private int bannerUpdate = 0;

    /**
     * Each sort flag is 1 while its tab is active. Turning one tab on zeroes the other two flags,
     * and tapping an active tab again resets its own flag and restores filter 1 and jftype 1.
     */
    private int disatance_sel = 0;//距离排序
    private int youhui_sel = 0;//优惠排序
    private int xiaoliang_sel = 0;//销量排序

    /**
     * The three sort buttons, in the order rb_jf, rb_yh, rb_xl. All three are recoloured black on
     * every check change before the chosen one is highlighted; the area button is not among them.
     */
    private RadioButton[] rabs = new RadioButton[3];
    /**
     * Ticker entries shown one at a time by the show and hidden handlers; replaced by each
     * successful code-2 response.
     */
    private List<JifenBean.Result> scollList = new ArrayList<>();
    /**
     * show and hidden pass control back and forth with delayed messages to run the ticker loop;
     * onDestroy clears both queues.
     */
    private Handler show;
    private Handler hidden;
    /**
     * Index of the ticker entry currently shown, advanced by hidden and read by show.
     */
    private int i;
    /**
     * Set to 1 after the shop ad has been shown, so later page-1 responses do not fetch it again.
     */
    private int adHasShow = 0;


    @Override
    public View initView() {
        v = View.inflate(getActivity(), R.layout.youhui_frgament_layout, null);
        top_liner = (LinearLayout) v.findViewById(R.id.fenlei_top);
        zhezhao = (LinearLayout) v.findViewById(R.id.zhezhao);
        rg_youhui = (RadioGroup) v.findViewById(R.id.rg_youhui);
        cheap_recy = (LRecyclerView) v.findViewById(R.id.youhui_recycler);
        state_lin = (LinearLayout) v.findViewById(R.id.state_include);
        btn_try = (Button) v.findViewById(R.id.btn_try);
        banner = (Banner) v.findViewById(R.id.cheapbanner);

        ra_fujin = (RadioButton) v.findViewById(R.id.rb_fj);
        rb_yh = (RadioButton) v.findViewById(R.id.rb_yh);
        rb_jf = (RadioButton) v.findViewById(R.id.rb_jf);
        rb_xl = (RadioButton) v.findViewById(R.id.rb_xl);
        scoll_rela = (RelativeLayout) v.findViewById(R.id.scoll_rela);
        user_icon = (SimpleDraweeView) v.findViewById(R.id.user_icon);
        user_comment = (TextView) v.findViewById(R.id.user_comment);
        city_zhezhao = (LinearLayout) v.findViewById(R.id.city_zhezhao);
        main_recy = (RecyclerView) v.findViewById(R.id.main_recy);

        // GAP_HANDLING_NONE stops the grid from moving items between spans to close gaps.
        recyclerViewLayoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mainAdapter = new MainAdapter(getActivity());
        main_recy.setLayoutManager(recyclerViewLayoutManager);
        main_recy.setAdapter(mainAdapter);//设置适配器
        coor = (AppBarLayout) v.findViewById(R.id.cheap_banner);

        rabs[0] = rb_jf;
        rabs[1] = rb_yh;
        rabs[2] = rb_xl;
        // Reads the previously stored province and city from preferences, with "" as the default.
        String oldProvince = (String) SPUtils.get(getActivity(), "oldProvince", "");
        oldc = (String) SPUtils.get(getActivity(), "oldCity", "");
        // The located city and the query city both start from MainActivity's location. city and
        // province then follow the user's choices, while liveCity and liveProvince keep the
        // located values.
        liveCity = MainActivity.city;
        liveProvince = MainActivity.province;
        city = MainActivity.city;
        province = MainActivity.province;

        // Category icon taps. typeid 3 opens CouponFujinSelectActivity and typeid 10 opens
        // CouponGMSelectActivity whatever isOpen is. Any other id opens CouponSelectActivity only
        // when isOpen is not 0; with isOpen 0, a toast says the feature is not yet open in this
        // city. For example, typeid 5 with isOpen 0 opens nothing.
        MainAdapter.MainRefershListerner(new MainAdapter.MainRefersh() {
            @Override
            public void refersh(int typeid, int isOpen, String name) {
                if (typeid == 3) {
                    Intent i = new Intent(mContext, CouponFujinSelectActivity.class);
                    i.putExtra("id", typeid);
                    i.putExtra("name", name);
                    startActivity(i);
                } else if (typeid == 10) {
                    Intent i = new Intent(mContext, CouponGMSelectActivity.class);
                    i.putExtra("id", typeid);
                    i.putExtra("name", name);
                    startActivity(i);
                } else {
                    if (isOpen == 0) {
                        Toast.makeText(mContext, "该城市暂未开通此功能~", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(mContext, CouponSelectActivity.class);
                        i.putExtra("id", typeid);
                        i.putExtra("name", name);
                        startActivity(i);
                    }
                }
            }
        });
        //广告点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // results and the banner image list are both built from the same code-5 response
                // in the same order, so position indexes the matching entry. Type 1 opens the
                // invite page with extra cheap=1; any other type opens that entry's shop page.
                int type = results.get(position).getType();
                if (type == 1) {
                    Intent intent = new Intent(getActivity(), InviteWebActivity.class);
                    intent.putExtra("cheap", 1);
                    startActivity(intent);
                } else {
                    int shopId = results.get(position).getShopId();
                    Intent intent = new Intent(getActivity(), NewShopInfoH5.class);
                    intent.putExtra("shopid", shopId);
                    startActivity(intent);
                }
            }
        });
        // Shows ticker entry i. A nickname longer than 6 characters is cut to its first 6 plus
        // "...", so a 9-character name shows 6 characters and the dots. Types 1, 2 and 3 choose
        // the sentence (share, invite, withdraw); any other type keeps the previous text. hidden
        // runs 3 s later.
        show = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Uri uri = Uri.parse(scollList.get(i).getIcon());
                user_icon.setImageURI(uri);
                String nickname = scollList.get(i).getNickname();
                if (nickname.length() > 6) {
                    nickname = nickname.substring(0, 6) + "...";
                }
                int type = scollList.get(i).getType();
                if (type == 1) {
                    user_comment.setText(nickname + "分享优惠券赚取了" + scollList.get(i).getIntegral() + "元抵用金");
                } else if (type == 2) {
                    user_comment.setText(nickname + "邀请好友赚取了" + scollList.get(i).getIntegral() + "元抵用金");
                } else if (type == 3) {
                    user_comment.setText(nickname + "提取" + scollList.get(i).getIntegral() + "元抵用金到微信");
                }
                scoll_rela.setVisibility(View.VISIBLE);
                hidden.sendEmptyMessageDelayed(1, 3000);
            }
        };
        // Hides the ticker and moves i to the next entry, wrapping to 0 after the last one, then
        // shows again 3 s later. With 3 entries the order is 0, 1, 2, 0, and so on, each visible
        // for 3 s with a 3 s gap.
        hidden = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                scoll_rela.setVisibility(View.GONE);
                if (i < scollList.size() - 1) {
                    i++;
                    show.sendEmptyMessageDelayed(1, 3000);
                } else {
                    i = 0;
                    show.sendEmptyMessageDelayed(1, 3000);
                }
            }
        };

        state_img = (ImageView) v.findViewById(R.id.state_image);
        // The CheapAdapter is wrapped in LRecyclerViewAdapter, which gives the list its
        // pull-to-refresh header and load-more footer.
        cheapAdapter = new CheapAdapter(getActivity(), getActivity().getWindow(), getActivity(), v);
        cheap_adapter = new LRecyclerViewAdapter(cheapAdapter);
        cheapLinearlaoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Without an item animator, appended or replaced rows are not animated.
        cheap_recy.setItemAnimator(null);
        cheap_recy.setLayoutManager(cheapLinearlaoutManager);//设置管理器
        cheap_recy.setAdapter(cheap_adapter);//设置适配器

        //刷新
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (citylist == 0) {
                    getCityList();
                } else {
                    getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter,
                            MainActivity.latitude, MainActivity.longitude, 1, 6, jftype,
                            province, liveCity, liveProvince);
                }
            }
        });
        //加载更多
        cheap_recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Logs the last-page flag before choosing between the no-more footer and a request
                // for the next page.
                Log.e("isLastPage", isLastPage + "");
                if (isLastPage) {
                    cheap_recy.setNoMore(true);
                } else {
                    // Requests the page after the last one received, with a page size of 6 and the
                    // current city, district, sort and type.
                    getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter,
                            MainActivity.latitude, MainActivity.longitude, pagenum + 1, 6, jftype,
                            province, liveCity, liveProvince);
                }
            }
        });
        //下拉刷新
        cheap_recy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the rows and turns pull-to-refresh off until a response arrives. The
                // handler turns it back on for page 1, an empty list, a null result or a failure.
                // refreshComplete is called at once, without waiting for the response.
                cheapAdapter.clearData();
                cheap_recy.setPullRefreshEnabled(false);
                getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter,
                        MainActivity.latitude, MainActivity.longitude, 1, 6, jftype,
                        province, liveCity, liveProvince);
                cheap_recy.refreshComplete(6);
                cheap_adapter.notifyDataSetChanged();
                isrefersh = 1;
            }
        });
        // Built from MainActivity.areaList as it stands when the view is created.
        areaAdapter = new YouhuiAreaAdapter(getActivity(), MainActivity.areaList);
        cbdAdapter = new CBDAdapter(getActivity());
        //CBD选择回调
        CBDAdapter.select(new CBDAdapter.select() {
            @Override
            public void cbd(String name, int id) {
                cbdid = id;
                Log.e("cbdid", cbdid + "");
                cheapAdapter.clearData();
                getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter,
                        MainActivity.latitude, MainActivity.longitude, 1, 6, jftype,
                        province, liveCity, liveProvince);
                // popupWindow holds the area popup here, because that popup is the one showing
                // when the district list is tapped.
                popupWindow.dismiss();
                ra_fujin.setText(name);
                isrefersh = 1;
            }
        });
        //点击遮罩关闭区域弹框
        zhezhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // City mask shown with the city popups. A tap acts only when the city-not-open popup has
        // been created. It switches to the fixed fallback city, sends MainActivity's location as
        // the live city, reloads coupons, icons and banner, and reports the city through
        // cityRefersh, which must already be registered.
        city_zhezhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (citypopowindow != null) {
                    cheapAdapter.clearData();
                    city = "青岛市";
                    province = "山东省";
                    liveCity = MainActivity.city;
                    liveProvince = MainActivity.province;
                    getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid,
                            city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype,
                            province, MainActivity.city, MainActivity.province);
                    getMainIcon(city);
                    bannerUpdate = 1;
                    getMainBanner(city);
                    cityRefersh.refersh("青岛市", "山东省");
                    citypopowindow.dismiss();
                }
            }
        });
        //定位或者切换城市成功刷新数据
        ShouYeFragment.CityRefershListerner(new ShouYeFragment.CityRefersh() {
            @Override
            public void refersh(String city1, String province1) {
                city = city1;
                province = province1;
                cbdid = 0;
                filter = 1;
                cheapAdapter.clearData();
                cheap_recy.setNoMore(false);
                getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter,
                        MainActivity.latitude, MainActivity.longitude, 1, 6, jftype,
                        province, liveCity, liveProvince);
                getMainIcon(city);
                getMainBanner(city);
                ra_fujin.setText("区域");
                bannerUpdate = 1;
            }
        });
        // Rebuilds both area adapters from the new MainActivity.areaList; the area popup picks
        // them up the next time it opens, because its lists are bound then.
        MainActivity.ReffershListener(new MainActivity.CBDRefershSuccess() {
            @Override
            public void refersh() {
                Log.e("refersh", "cbdRefersh");
                areaAdapter = new YouhuiAreaAdapter(getActivity(), MainActivity.areaList);
                cbdAdapter = new CBDAdapter(getActivity());
            }
        });
        // Any tab change first closes whichever popup the shared slot holds, re-enables load-more,
        // sets jftype to 0 and resets all sort colours. The chosen tab then either opens the area
        // popup or toggles its sort.
        rg_youhui.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                cheap_recy.setNoMore(false);
                jftype = 0;
                for (int j = 0; j < rabs.length; j++) {
                    rabs[j].setTextColor(getActivity().getResources().getColor(R.color.black));
                }
                switch (checkedId) {
                    case R.id.rb_fj:
                        // Collapses the app bar without animation before the popup is shown below
                        // top_liner.
                        coor.setExpanded(false, false);
                        isShaiXuan = 1;
                        // The popup view is new on every open, so both lists get new layout
                        // managers and the current adapters each time.
                        view = showFilterPopup(R.layout.pop_recycler_cbd_layout);
                        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        linearLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        RecyclerView province_recy = (RecyclerView) view.findViewById(R.id.province_recy);
                        province_recy.setLayoutManager(linearLayoutManager);
                        province_recy.setItemAnimator(null);
                        province_recy.setAdapter(areaAdapter);//设置适配器
                        areaAdapter.notifyDataSetChanged();
                        RecyclerView city_recy = (RecyclerView) view.findViewById(R.id.city_recy);
                        city_recy.setLayoutManager(linearLayoutManager1);
                        city_recy.setAdapter(cbdAdapter);
                        cbdAdapter.notifyDataSetChanged();
                        Button btn = (Button) view.findViewById(R.id.btn_pop_back);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                        break;
                    case R.id.rb_yh:
                        // First tap sorts by filter 2 with jftype 0 and highlights the tab. A
                        // second tap, while youhui_sel is 1, restores filter 1 and jftype 1 and
                        // blackens the tab.
                        if (youhui_sel == 0) {
                            cheapAdapter.clearData();
                            filter = 2;
                            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city,
                                    filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype,
                                    province, liveCity, liveProvince);
                            isrefersh = 1;
                            youhui_sel = 1;
                            disatance_sel = 0;
                            xiaoliang_sel = 0;
                            rb_yh.setTextColor(getActivity().getResources().getColor(R.color.fujin_sel));
                        } else {
                            cheapAdapter.clearData();
                            filter = 1;
                            jftype = 1;
                            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city,
                                    filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype,
                                    province, liveCity, liveProvince);
                            isrefersh = 1;
                            youhui_sel = 0;
                            rb_yh.setTextColor(getActivity().getResources().getColor(R.color.black));
                        }
                        break;
                    case R.id.rb_jf:
                        // Same toggle for rb_jf, using filter 4 and the disatance_sel flag.
                        if (disatance_sel == 0) {
                            filter = 4;
                            cheapAdapter.clearData();
                            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city,
                                    filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype,
                                    province, liveCity, liveProvince);
                            isrefersh = 1;
                            rb_jf.setTextColor(getActivity().getResources().getColor(R.color.fujin_sel));
                            disatance_sel = 1;
                            youhui_sel = 0;
                            xiaoliang_sel = 0;
                        } else {
                            filter = 1;
                            jftype = 1;
                            cheapAdapter.clearData();
                            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city,
                                    filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype,
                                    province, liveCity, liveProvince);
                            isrefersh = 1;
                            disatance_sel = 0;
                            rb_jf.setTextColor(getActivity().getResources().getColor(R.color.black));
                        }
                        break;
                    case R.id.rb_xl:
                        // Same toggle for rb_xl, using filter 3 and the xiaoliang_sel flag.
                        if (xiaoliang_sel == 0) {
                            cheapAdapter.clearData();
                            filter = 3;
                            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city,
                                    filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype,
                                    province, liveCity, liveProvince);
                            isrefersh = 1;
                            xiaoliang_sel = 1;
                            disatance_sel = 0;
                            youhui_sel = 0;
                            rb_xl.setTextColor(getActivity().getResources().getColor(R.color.fujin_sel));
                        } else {
                            cheapAdapter.clearData();
                            filter = 1;
                            jftype = 1;
                            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city,
                                    filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype,
                                    province, liveCity, liveProvince);
                            isrefersh = 1;
                            xiaoliang_sel = 0;
                            rb_xl.setTextColor(getActivity().getResources().getColor(R.color.black));
                        }
                        break;
                }
                RadioButtonRestoreUtils.restoredRadioButton(checkedId, group, this, getActivity());
            }
        });
        return null;
    }

    @Override
    public void initData() {
        getCityList();
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context captured once and used later by the category callbacks and payment toasts.
        mContext = getActivity();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView inflates a new v on each call, and initData sends a new city-list request each
        // time the view is created.
        initView();
        isPrepared = true;
        initData();
        // A view can have only one parent, so v is detached from any existing parent before it is
        // returned.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }

        // The reload receiver is registered on every onCreateView; the previous one is
        // unregistered first, and the last one in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        // Listens for WXLoginUtils.reload_action, which triggers a coupon reload through
        // ReloadBroadCastREceiver.
        intentFilter.addAction(WXLoginUtils.reload_action);
        if (reload_broad != null) {
            getActivity().unregisterReceiver(reload_broad);
        }
        reload_broad = new ReloadBroadCastREceiver();
        getActivity().registerReceiver(reload_broad, intentFilter);
        return v;
    }

    private BroadcastReceiver reload_broad;


    //    区域popwindow
    private View showFilterPopup(int layout) {
        View view = LayoutInflater.from(getActivity()).inflate(layout, null);
        view.bringToFront();
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.pop_shape));
        popupWindow.showAsDropDown(top_liner);
        ColorDrawable drawable = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(drawable);
        zhezhao.setVisibility(View.VISIBLE);

        popupWindow.update();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                zhezhao.setVisibility(View.GONE);
                ra_fujin.setChecked(false);
            }
        });
        return view;
    }

    //    优惠购弹框
    private View showYYGComment(int layout) {
        View v = LayoutInflater.from(getActivity()).inflate(layout, null);
        yygpopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        yygpopupWindow.setTouchable(true);
        yygpopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //设置可触摸弹出框以外区域  ,这里要注意：win的背景颜色不能为空，不然点不到外面，也就是点击无效
        yygpopupWindow.setFocusable(true);
        yygpopupWindow.setOutsideTouchable(true);
        yygpopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        ColorDrawable drawable = new ColorDrawable(0);
        yygpopupWindow.setBackgroundDrawable(drawable);
        WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
        lp1.alpha = 0.6f;
        getActivity().getWindow().setAttributes(lp1);
        yygpopupWindow.update();
        yygpopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
                lp1.alpha = 1f;
                getActivity().getWindow().setAttributes(lp1);
            }
        });
        return v;
    }

    private SimpleDraweeView ad_image;
    private AppBarLayout coor;

    /**
     * Full-screen shop ad in the shared popupWindow slot, with the activity window dimmed to 0.5
     * alpha until dismissal. Tapping the image opens that shop's page and closes the ad; the close
     * icon only closes it.
     */
    private void ShowAd(String img, final int shopId) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.shop_ad_layout, null);
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        ad_image = (SimpleDraweeView) v.findViewById(R.id.ad_image);
        ImageView ad_close = (ImageView) v.findViewById(R.id.ad_close);
        ad_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewShopInfoH5.class);
                intent.putExtra("shopid", shopId);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        Uri uri = Uri.parse(img);
        ad_image.setImageURI(uri);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //设置可触摸弹出框以外区域  ,这里要注意：win的背景颜色不能为空，不然点不到外面，也就是点击无效
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        ColorDrawable drawable = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(drawable);
        WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
        lp1.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp1);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
                lp1.alpha = 1f;
                getActivity().getWindow().setAttributes(lp1);
            }
        });
    }

    /**
     * Registers the single listener told about fallback and result city changes.
     */
    public static void CityRefershListerner(CityRefersh cityRefershListerner) {
        cityRefersh = cityRefershListerner;
    }

    /**
     * Registers the single district listener; a later call replaces the earlier one.
     */
    public static void CBDRefershListerner(CBDRefersh cbdRefershListerner) {
        cbdRefersh = cbdRefershListerner;
    }

    /**
     * Posts the coupon query with the user token. The sorted map sends keys in the order cbdId,
     * city, classify, filter, lat, liveCity, liveProvince, lng, pageNum, pageSize, province, type.
     * Each value goes through string concatenation first, so a null city becomes "null" instead of
     * a null map value. classify is always "0".
     */
    private void getCheap(String token, int cbdid, String cityName, int filter, double lat,
                          double lng, final int pagenum, int pageSize, int jftype, String province,
                          String liveName, String liveProvince) {
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("cbdId", cbdid + "");
        map.put("lat", lat + "");
        map.put("lng", lng + "");
        map.put("city", cityName + "");
        map.put("province", province + "");
        map.put("liveCity", liveName + "");
        map.put("liveProvince", liveProvince + "");
        map.put("filter", filter + "");
        map.put("pageNum", pagenum + "");
        map.put("pageSize", pageSize + "");
        map.put("type", jftype + "");
        map.put("classify", "0");
        Log.e("map", map.toString());

        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getConponIndex, map, new NetUtils.MyNetCall() {


            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read on the callback's thread and handed over as a string; parsing
                // and every view change happen in handler.
                String json = response.body().string();
                Message m = new Message();
                m.what = 1;
                m.obj = json;
                handler.sendMessage(m);
            }

            @Override
            public void failed(Call call, IOException e) {
//                获得卡券时网络请求超时
                Message m = new Message();
                // Coupon failures share code 1000 with the ticker and city-list failures, so all
                // three show the same error state.
                m.what = 1000;
                handler.sendMessage(m);
            }
        });
    }

    private void getJifenList() {
        // Ticker request, sent with an empty token and no parameters; its result is code 2.
        NetUtils.getInstance().postDataAsynToNet("", ApiUrl.getJiFen, null, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message m = new Message();
                m.what = 2;
                m.obj = json;
                handler.sendMessage(m);
            }

            @Override
            public void failed(Call call, IOException e) {
//                getJifenList 网络请求超时
                Message m = new Message();
                m.what = 1000;
                handler.sendMessage(m);
            }
        });
    }

    /**
     * Category icons for the given city, posted as code 4; failures post 10000.
     */
    private void getMainIcon(String cityName) {
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("city", cityName + "");
        NetUtils.getInstance().postDataAsynToNet("", ApiUrl.getMainIcon, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message m = new Message();
                m.what = 4;
                m.obj = json;
                handler.sendMessage(m);
            }

            @Override
            public void failed(Call call, IOException e) {
//                getMainIcon 网络请求超时
                Message m = new Message();
                m.what = 10000;
                handler.sendMessage(m);
            }
        });
    }

    /**
     * Banner images for the given city, posted as code 5; failures post 10000.
     */
    private void getMainBanner(String cityName) {
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("city", cityName + "");
        NetUtils.getInstance().postDataAsynToNet("", ApiUrl.getMainBanner, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message m = new Message();
                m.what = 5;
                m.obj = json;
                handler.sendMessage(m);
            }

            @Override
            public void failed(Call call, IOException e) {
//                getMainBanner 网络请求超时
                Message m = new Message();
                m.what = 10000;
                handler.sendMessage(m);
            }
        });
    }

    //    获取城市列表
    private void getCityList() {
        // List of open cities, posted as code 3. It is the first request of the chain, and failure
        // posts 1000.
        NetUtils.getInstance().postDataAsynToNet("", ApiUrl.getShopCity, null, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message m = new Message();
                m.what = 3;
                m.obj = json;
                handler.sendMessage(m);
            }

            @Override
            public void failed(Call call, IOException e) {
//                getCityList 网络请求超时
                Message m = new Message();
                m.what = 1000;
                handler.sendMessage(m);
            }
        });
    }

    //    获取商家广告
    private void getShopAD(String token, String city) {
        // Shop ad for the given city with the user token, posted as code 6; failures post 10000.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("city", city + "");
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.shopAd, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message m = new Message();
                m.what = 6;
                m.obj = json;
                handler.sendMessage(m);
            }

            @Override
            public void failed(Call call, IOException e) {
//                getShopAD 网络请求超时
                Message m = new Message();
                m.what = 10000;
                handler.sendMessage(m);
            }
        });
    }

    /**
     * Single dispatcher for all network results, run on the looper of the thread that builds the
     * fragment. Codes: 1 coupon page, 2 credit ticker list, 3 open-city list, 4 category icons, 5
     * banner, 6 shop ad, 1000 coupon, ticker or city list failure. Code 10000 has no branch, so
     * failures of the icon, banner and ad requests are dropped without any feedback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (!mHasLoadedOnce) {
                    mHasLoadedOnce = true;
                }
                String json = (String) msg.obj;
                Gson gson = new Gson();
                Log.e("js", json);
                CheapBean cheapBean = gson.fromJson(json, CheapBean.class);
                // A response without a result changes no rows; it only turns pull-to-refresh back
                // on.
                if (cheapBean.getResult() == null) {
                    cheap_recy.setPullRefreshEnabled(true);
                    return;
                }

                // couponList is emptied when page 1 arrives. Each page's items are added
                // to it, and the whole list is passed to the adapter along with the response msg.
                if (cheapBean.getResult().getPageNum() == 1) {
                    couponList.clear();
                }
                for (int i = 0; i < cheapBean.getResult().getList().size(); i++) {
                    couponList.add(cheapBean.getResult().getList().get(i));
                }
                // Nothing to show after merging: the empty state uses the no-coupon image 150 px
                // from the top, and the retry button is hidden. A later page that brings no rows
                // while earlier rows exist takes the other branch.
                if (couponList.size() == 0) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    state_lin.setVisibility(View.VISIBLE);
                    state_lin.setBackgroundColor(state_lin.getResources().getColor(R.color.state_back));
                    cheap_recy.setPullRefreshEnabled(true);
                    btn_try.setVisibility(View.GONE);
                    state_img.setImageResource(R.mipmap.no_cheap);
                    LayoutMargins.setMargins(state_img, 0, 150, 0, 0);
                    state_lin.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                } else {
                    state_lin.setVisibility(View.GONE);
                    // Paging state comes from the server's pageNum and lastPage fields, not from
                    // the number that was requested.
                    pagenum = cheapBean.getResult().getPageNum();
                    isLastPage = cheapBean.getResult().isLastPage();
                    // Page 1 re-enables pull-to-refresh after onRefresh turns it off, as do empty
                    // and failed responses. It can also raise the first-use popup (msg "0") and
                    // the shop ad.
                    if (pagenum == 1) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        state_lin.setVisibility(View.GONE);
                        // The adapter receives the whole accumulated list with the current jftype
                        // and the response msg.
                        cheapAdapter.setCouponList(couponList, jftype, cheapBean.getMsg());
                        yyg_type = cheapBean.getMsg();
                        if (yyg_type.equals("0")) {
                            isFirstLoad();
                        }

                        // The shop ad is fetched only when no message popup has been shown, the
                        // city list is resolved and the ad has not been shown yet.
                        if (yygMessage != 1) {
                            if (citylist == 1 && adHasShow == 0) {//弹完切换城市再弹广告
                                getShopAD((String) SPUtils.get(getActivity(), "usertoken", ""), city);
                            }
                        }
                        cheap_recy.setPullRefreshEnabled(true);
                        cheap_recy.setLoadMoreEnabled(true);
                    } else {
                        // Pages after the first: hands over the grown list, ends the footer's
                        // loading state and refreshes the wrapper.
                        cheapAdapter.setCouponList(couponList, jftype, cheapBean.getMsg());
                        cheap_recy.refreshComplete(6);
                        cheap_adapter.notifyDataSetChanged();
                    }
                }
            }
            if (msg.what == 2) {
                String json = (String) msg.obj;
                Gson gson = new Gson();
                Log.e("js", json);
                JifenBean jifenBean = gson.fromJson(json, JifenBean.class);
                // Only code "100" replaces the ticker list. An empty list replaces the old one but
                // does not start the loop.
                if (jifenBean.getCode().equals("100")) {
                    scollList = jifenBean.getResult();
                    // The ticker loop starts 5 s after the list arrives, and only on code "100"
                    // with a non-empty list.
                    if (!scollList.isEmpty()) {
                        show.sendEmptyMessageDelayed(1, 5000);
                    }
                }
            }
            // Looks for the located MainActivity.city among the open cities. On the first match it
            // loads coupon page 1, icons and banner for the current city and marks the list
            // resolved. With no match, or a null located city, the not-open popup offers the
            // fallback city. For example, a located city absent from a 3-city list leads to the
            // popup.
            if (msg.what == 3) {
                String json = (String) msg.obj;
                Log.e("js", json);
                Gson gson = new Gson();
                CityChangeBean cityChangeBean = gson.fromJson(json, CityChangeBean.class);
                if (cityChangeBean.getCode().equals("100")) {
                    for (int i = 0; i < cityChangeBean.getResult().size(); i++) {
                        Log.e("city", MainActivity.city + "");
                        if (MainActivity.city != null && MainActivity.city.equals(cityChangeBean.getResult().get(i).getCity())) {
                            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter,
                                    MainActivity.latitude, MainActivity.longitude, 1, 6, jftype,
                                    province, liveCity, liveProvince);
                            getMainIcon(city);
                            citylist = 1;
                            getMainBanner(city);
                            break;
                        }
                    }
                    if (citylist != 1) {
                        showChangeCityPop("青岛市");
                    }
                    // The ticker request is sent after a successful city list, whether or not the
                    // located city was found.
                    getJifenList();
                }
            }
            if (msg.what == 4) {
                String json = (String) msg.obj;
                Log.e("js", json);
                Gson gson = new Gson();
                MainBean mainBean = gson.fromJson(json, MainBean.class);
                // Code "100" replaces the icon grid's data; any other code leaves the grid as it
                // was.
                if (mainBean.getCode().equals("100")) {
                    mainAdapter.setDatas(mainBean.getResult());
                }
            }
            if (msg.what == 5) {
                String json = (String) msg.obj;
                Log.e("js", json);
                Gson gson = new Gson();
                BannerBean bannerBean = gson.fromJson(json, BannerBean.class);
                if (bannerBean.getCode().equals("100")) {
                    // bannerList takes each result's url in order, so banner position n matches
                    // results entry n for clicks.
                    results = new ArrayList<>();
                    results = bannerBean.getResult();
                    bannerList = new ArrayList<>();
                    for (int i = 0; i < bannerBean.getResult().size(); i++) {
                        bannerList.add(bannerBean.getResult().get(i).getUrl());
                    }
                    if (bannerUpdate == 0) {
                        banner.setImages(bannerList).setImageLoader(new FrescoImageLoaderBanner()).start();
                    } else {
                        banner.setImages(bannerList).setImageLoader(new FrescoImageLoaderBanner()).start();
                    }
                }
            }
            if (msg.what == 6) {
                String json = (String) msg.obj;
                Log.e("js", json);
                Gson gson = new Gson();
                AdvanceBean advanceBean = gson.fromJson(json, AdvanceBean.class);
                // A non-null result shows the ad once and sets adHasShow, which blocks later
                // fetches.
                if (advanceBean.getResult() != null) {
                    String img = advanceBean.getResult().getUrl();
                    int shopId = advanceBean.getResult().getShopId();
                    ShowAd(img, shopId);
                    adHasShow = 1;
                }
            }
            if (msg.what == 1000) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Failure shows the state layout and re-enables pull-to-refresh. The toast appears
                // only while the fragment is attached, because it needs getActivity().
                state_lin.setVisibility(View.VISIBLE);
                cheap_recy.setPullRefreshEnabled(true);
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * City prompt in the shared popupWindow slot, shown with the city mask. The "firstChange"
     * preference (default "1") decides the tap: "1" opens CityChangeActivity with request 801,
     * whose result onActivityResult handles, and any other value just closes the prompt and
     * fetches the shop ad.
     */
    private void showCityKnowPop(String s) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.pop_city, null);
        TextView city_know = (TextView) v.findViewById(R.id.city_know);
        TextView city_name = (TextView) v.findViewById(R.id.city_name);
        city_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstChange = (String) SPUtils.get(getActivity(), "firstChange", "1");
                Log.e("isFirstChange", firstChange);
                if (firstChange.equals("1")) {
                    Intent i = new Intent(getActivity(), CityChangeActivity.class);
                    startActivityForResult(i, 801);
                    popupWindow.dismiss();
                } else {

                    popupWindow.dismiss();
                    getShopAD((String) SPUtils.get(getActivity(), "usertoken", ""), city);
                }
            }
        });
        cityHasShow = 1;
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        city_name.setText(s);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        ColorDrawable drawable = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(drawable);
        city_zhezhao.setVisibility(View.VISIBLE);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                city_zhezhao.setVisibility(View.GONE);
            }
        });
    }

    //    当前城市未开通时的切换弹框
    private void showChangeCityPop(String city1) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.pop_city_nochange, null);
        TextView city_no = (TextView) v.findViewById(R.id.city_no);
        TextView city_name = (TextView) v.findViewById(R.id.city_name);
        ImageView city_close = (ImageView) v.findViewById(R.id.city_close);
        citylist = 1;
        city_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cheapAdapter.clearData();
                city = "青岛市";
                province = "山东省";
                liveCity = MainActivity.city;
                liveProvince = MainActivity.province;
                getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter,
                        MainActivity.latitude, MainActivity.longitude, 1, 6, jftype,
                        province, MainActivity.city, MainActivity.province);
                getMainIcon("青岛市");
                bannerUpdate = 1;
                getMainBanner("青岛市");
                // cityRefersh must already be registered when this click runs.
                cityRefersh.refersh("青岛市", "山东省");
                citypopowindow.dismiss();
            }
        });
        city_name.setText(city1);
        city_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cheapAdapter.clearData();
                city = "青岛市";
                province = "山东省";
                liveCity = MainActivity.city;
                liveProvince = MainActivity.province;
                getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter,
                        MainActivity.latitude, MainActivity.longitude, 1, 6, jftype,
                        province, MainActivity.city, MainActivity.province);
                getMainIcon("青岛市");
                bannerUpdate = 1;
                getMainBanner("青岛市");
                cityRefersh.refersh("青岛市", "山东省");
                citypopowindow.dismiss();
            }
        });
        citypopowindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        citypopowindow.setOutsideTouchable(true);
        citypopowindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        city_zhezhao.setVisibility(View.VISIBLE);
        citypopowindow.update();
        citypopowindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                city_zhezhao.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Callback that receives the new city and province when this fragment switches city.
     */
    public interface CityRefersh {
        public void refersh(String city, String province);
    }

    public interface CBDRefersh {
        public void refersh(String city);
    }

//    第一次登陆弹框

    private void isFirstLoad() {
        String token = (String) SPUtils.get(getActivity(), "usertoken", "");
        String isFirstLoad = (String) SPUtils.get(getActivity(), "yygHasShow", "2");
        if (token.equals("") && isFirstLoad.equals("2")) {
            YYgPopshow();
            SPUtils.put(getActivity(), "yygHasShow", "3");
        }
    }

    //    优惠购体验弹框
    private void YYgPopshow() {
        final View view = showYYGComment(R.layout.yiyuan_layout);
        SPUtils.put(getActivity(), "yygHasShow", "2");
        ImageView yyg_btn = (ImageView) view.findViewById(R.id.yyg_btn);
        yyg_hasshow = 1;
        yyg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yygpopupWindow != null && yygpopupWindow.isShowing()) {
                    yygpopupWindow.dismiss();
                    yyg_login = 1;
                }
                LoginPopUtils loginPopUtils = new LoginPopUtils("现在去绑定微信登陆", getActivity(), getActivity().getWindow(), getActivity());
                loginPopUtils.ShowPopWindow();
            }
        });

    }

    //优惠购消息弹框
    private void YYgMessage() {
        // yygMessage set to 1 here stops page-1 responses from fetching the shop ad.
        View o = showYYGComment(R.layout.yyg_pop_lyout);
        Button affirm = (Button) o.findViewById(R.id.yyg_btn);
        yygMessage = 1;
        affirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 5 为微信支付结果
        if (baseResp.getType() == 5) {
            // errCode 0 is success, -1 is a configuration or signature error and -2 is user
            // cancel; other codes and other response types show nothing.
            if (baseResp.errCode == 0) {
                Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
            }
            if (baseResp.errCode == -1) {
                Toast.makeText(mContext, "签名错误、未注册APPID、项目设置APPID不正确", Toast.LENGTH_SHORT).show();
            }
            if (baseResp.errCode == -2) {
                Toast.makeText(mContext, "取消支付", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 291 is acted on, and the requestCode is not checked. The extras "city"
        // and "province" replace the current city. setNoMore(false) is set before the page-1
        // reload.
        if (resultCode == 291) {
            city = data.getStringExtra("city");
            province = data.getStringExtra("province");
            // Coupons, icons and banner are reloaded for the returned city; cbdid, filter and the
            // live city are kept.
            cheapAdapter.clearData();

            cheap_recy.setNoMore(false);
            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter,
                    MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity,
                    liveProvince);
            getMainIcon(city);
            getMainBanner(city);
            Log.e("city|province", city + province);
            if (cityRefersh != null) {
                cityRefersh.refersh(city, province);

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all pending ticker messages stops the show/hidden loop from touching the
        // destroyed views.
        show.removeCallbacksAndMessages(null);
        hidden.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(reload_broad);
    }

    /**
     * On the reload broadcast, reloads coupon page 1 with the token read again from preferences.
     * The adapter is not cleared first; the page-1 response resets couponList.
     */
    private class ReloadBroadCastREceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("UpdateUi", "进入UpdateUi");
            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter,
                    MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity,
                    liveProvince);
        }
    }
}
