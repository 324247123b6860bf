/*
 * Shows a city's coupon list under a banner, an icon grid and a sort bar, and keeps it in step
 * with the chosen city, filters, login and membership. Each request goes out through NetUtils; its
 * callback posts the reply body, or a failure, to the single handler, whose msg.what picks the
 * parse and view update (1 coupons, 2 ticker, 3 city list, 4 icons, 5 banner, 6 shop ad, 7
 * membership, 8 VIP vouchers, 1000 failure). Start-up runs onCreateView, then initView to bind
 * views and listeners, then initData, which asks for the city list; its reply starts the coupon,
 * icon, banner, ticker and membership requests. The browsed and live city and province are static
 * fields, so every instance shares one value. filter, jftype, cbdid and pagenum carry the current
 * query into every page request, and initView must run before any reply arrives because the
 * handler writes into the views it binds.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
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
import com.github.jdsjlzx.recyclerview.AppBarStateChangeListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.CBDAdapter;
import com.lanterix.qst.qianping.adapter.CheapAdapter;
import com.lanterix.qst.qianping.adapter.MainAdapter;
import com.lanterix.qst.qianping.adapter.VoucherRepAdapter;
import com.lanterix.qst.qianping.adapter.YouhuiAreaAdapter;
import com.lanterix.qst.qianping.bean.AdvanceBean;
import com.lanterix.qst.qianping.bean.BannerBean;
import com.lanterix.qst.qianping.bean.CheapBean;
import com.lanterix.qst.qianping.bean.CityChangeBean;
import com.lanterix.qst.qianping.bean.JifenBean;
import com.lanterix.qst.qianping.bean.MainBean;
import com.lanterix.qst.qianping.bean.VipBean;
import com.lanterix.qst.qianping.bean.VoucherSelectBean;
import com.lanterix.qst.qianping.mvp.View.activity.AdOneActivity;
import com.lanterix.qst.qianping.mvp.View.activity.CityChangeActivity;
import com.lanterix.qst.qianping.mvp.View.activity.CouponFriendSelectActivity;
import com.lanterix.qst.qianping.mvp.View.activity.CouponFujinSelectActivity;
import com.lanterix.qst.qianping.mvp.View.activity.CouponGMSelectActivity;
import com.lanterix.qst.qianping.mvp.View.activity.CouponSelectActivity;
import com.lanterix.qst.qianping.mvp.View.activity.InviteWebActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MostCheapActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MyVipWebActivity;
import com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoH5;
import com.lanterix.qst.qianping.mvp.View.activity.QrCodeActivity;
import com.lanterix.qst.qianping.mvp.View.activity.SearchActivityNew;
import com.lanterix.qst.qianping.mvp.View.view.ArcView;
import com.lanterix.qst.qianping.mvp.View.view.ArcView1;
import com.lanterix.qst.qianping.mvp.View.view.ArcView2;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.FrescoImageLoaderBanner;
import com.lanterix.qst.qianping.utils.LayoutMargins;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.RadioButtonRestoreUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.WXLoginUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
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

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * The PermissionsDispatcher processor reads this annotation and generates
 * CheapFragmentNewPermissionsDispatcher. The scan button reaches needCamera only through that
 * generated class, which asks for the camera permission first.
 */
@RuntimePermissions
public class CheapFragmentNew extends BaseFragment implements IWXAPIEventHandler {
    /**
     * Coupons from every page received so far, in arrival order. Page 1 clears the list and later
     * pages append to it, so the adapter is always given the whole accumulated list.
     */
    private List<CheapBean.Result.CouponListBean> couponList = new ArrayList<>();
    private LRecyclerView cheap_recy;
    private RadioGroup rg_youhui;
    private StaggeredGridLayoutManager mLayoutManager;
    /**
     * CBD id sent as cbdId. 0 means no business district is picked; a CBD pick sets it, and a city
     * change resets it to 0.
     */
    private int cbdid = 0;
    /**
     * Sent as the request's type field and passed to the adapter. Every tab check change sets it
     * to 0, and it goes back to 1 when a sort tab is turned off.
     */
    private int jftype = 1;
    /**
     * Sort sent with each page request: 1 by default, 4 for the rb_jf tab, 2 for rb_yh and 3 for
     * rb_xl while that tab is on.
     */
    private int filter = 1;
    private CheapAdapter cheapAdapter;
    private LinearLayoutManager cheapLinearlaoutManager;
    private Context mContext;
    private LRecyclerViewAdapter cheap_adapter;
    /**
     * One toggle flag per sort tab, 1 while its sort is active. Turning one sort on clears the
     * other two flags, so at most one sort is on at a time.
     */
    private int disatance_sel = 0;
    private int youhui_sel = 0;
    private int xiaoliang_sel = 0;
    private boolean mHasLoadedOnce; // 是否已被加载过一次
    /**
     * Set in onCreateView once initView has bound the views. initData refuses to load before this
     * is true.
     */
    private boolean isPrepared;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayoutManager linearLayoutManager1;
    private RadioButton ra_fujin;
    private RadioButton rb_yh;
    private RadioButton rb_jf;
    private RadioButton rb_xl;
    /**
     * The three sort tabs. Their text colour is reset to black on every check change before the
     * chosen one is highlighted. The area tab is left out because it opens a popup instead of
     * sorting.
     */
    private RadioButton[] rabs = new RadioButton[3];
    private View view;
    private RelativeLayout scoll_rela;
    /**
     * Ticker entries from the msg.what 2 reply. This list is replaced only when the reply code is
     * "100".
     */
    private List<JifenBean.Result> scollList = new ArrayList<>();
    /**
     * Position of the ticker entry that show displays. hidden advances it and wraps it back to 0
     * after the last entry.
     */
    private int i;
    private int isrefersh = 0;
    private SimpleDraweeView user_icon;
    private TextView user_comment;
    /**
     * show and hidden pass the ticker back and forth. show fills and reveals scoll_rela and queues
     * hidden after 3000 ms; hidden hides it, moves to the next entry and queues show after another
     * 3000 ms.
     */
    private Handler show;
    private Handler hidden;
    public static String liveProvince;
    private int yyg_hasshow = 0;
    public static CBDRefersh cbdRefersh;
    /**
     * Page number taken from the last non-empty coupon reply, not from the request. Load-more asks
     * for pagenum + 1.
     */
    private int pagenum;
    /**
     * 0 until the city list reply sets it to 1. That happens when the located city is on the list,
     * or when the change-city popup is shown. The icon features that need an open city check it,
     * and so does the retry button, which re-asks for the city list while it is still 0.
     */
    private int citylist = 0;
    private List<MainBean.Result> iconList = new ArrayList<>();
    private RecyclerView main_recy;
    private int cityHasShow = 0;
    /**
     * Broadcast action that VipBroadCastREceiver is registered for in onCreateView.
     */
    public static String action = "com.lmt.vip";
    private Toolbar toolbar;
    private ImageView saomiao;
    /**
     * msg field of the last page-1 coupon reply. The value "0" triggers isFirstLoad.
     */
    private String yyg_type = "";
    private int isShaiXuan = 0;
    /**
     * Set to 1 by YYgMessage. While it is 1, page-1 replies do not request the shop ad.
     */
    private int yygMessage = 0;
    /**
     * City saved in preferences under oldCity. An empty value means nothing was saved, and the
     * located city is used instead.
     */
    private String oldc;
    private ArcView arcView;
    private ArcView1 arcView1;
    private ArcView2 arcView2;
    private int bannerUpdate = 0;
    /**
     * Set to 1 once a shop ad is shown, so later page-1 replies stop asking for it.
     */
    private int adHasShow = 0;


    /**
     * Builds the area/CBD filter popup in the shared popupWindow, anchored below top_liner. The
     * grey mask zhezhao is shown with it and hidden on dismiss. Returns the inflated view so the
     * caller can find the two lists and the back button.
     */
    private View showFilterPopup(int layoutId) {

        View view = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        view.bringToFront();
        popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // Neither focusable nor dismissed by outside taps, so the popup closes only through the
        // mask's click handler, the back button, a CBD pick or a tab change.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.pop_shape));
        popupWindow.showAsDropDown(top_liner);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        zhezhao.setVisibility(View.VISIBLE);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                zhezhao.setVisibility(View.GONE);
                // Unchecking the area tab on dismiss means a later tap on it is a real check
                // change again, so the RadioGroup listener fires and reopens the popup.
                ra_fujin.setChecked(false);

            }
        });
        return view;
    }

    /**
     * Shows a centred popup in the static yygpopupWindow and dims the activity window to alpha 0.6
     * until it closes. Returns the inflated view so YYgPopshow and YYgMessage can wire its button.
     */
    private View showYYGComment(int layoutId) {

        View view = LayoutInflater.from(getActivity()).inflate(layoutId, null);

        yygpopupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        yygpopupWindow.setTouchable(true);
        yygpopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        yygpopupWindow.setFocusable(true);


        yygpopupWindow.setOutsideTouchable(true);
        yygpopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        yygpopupWindow.setBackgroundDrawable(dw);

        // Window alpha is set here and reset to 1 in the dismiss listener. Any path that closes
        // the popup restores full brightness.
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        //当弹出Popupwindow时，背景变半透明
        params.alpha = 0.6f;
        getActivity().getWindow().setAttributes(params);

        yygpopupWindow.update();
        yygpopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        return view;
    }

    /**
     * Static popup references. popupWindow is reused by the filter, shop ad, city-notice and VIP
     * voucher popups, and each new popup replaces the reference, so a later dismiss() reaches
     * whichever of them was created last.
     */
    public static PopupWindow yygpopupWindow;
    public static PopupWindow popupWindow;

    /**
     * Inflates the layout into v and binds every view. It also works out the browsed and live city
     * and attaches all click, refresh, filter and scroll listeners. The value returned is null;
     * onCreateView returns the field v instead.
     */
    @Override
    public View initView() {
        v = View.inflate(getActivity(), R.layout.youhui_frgament_layout_new, null);
        top_liner = (LinearLayout) v.findViewById(R.id.fenlei_top);
        zhezhao = (LinearLayout) v.findViewById(R.id.zhezhao);
        rg_youhui = (RadioGroup) v.findViewById(R.id.rg_youhui);
        cheap_recy = (LRecyclerView) v.findViewById(R.id.youhui_recycler);
        state_lin = (LinearLayout) v.findViewById(R.id.state_include);
        btn_try = (Button) v.findViewById(R.id.btn_try);
        banner = (Banner) v.findViewById(R.id.cheapbanner);
        tv_search = (TextView) v.findViewById(R.id.tv_search);
        ra_fujin = (RadioButton) v.findViewById(R.id.rb_fj);
        rb_yh = (RadioButton) v.findViewById(R.id.rb_yh);
        rb_jf = (RadioButton) v.findViewById(R.id.rb_jf);
        rb_xl = (RadioButton) v.findViewById(R.id.rb_xl);
        scoll_rela = (RelativeLayout) v.findViewById(R.id.scoll_rela);
        user_icon = (SimpleDraweeView) v.findViewById(R.id.user_icon);
        user_comment = (TextView) v.findViewById(R.id.user_comment);
        city_zhezhao = (LinearLayout) v.findViewById(R.id.city_zhezhao);
        main_recy = (RecyclerView) v.findViewById(R.id.main_recy);
        saomiao = (ImageView) v.findViewById(R.id.saomiao);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar_a);
        arcView = (ArcView) v.findViewById(R.id.a1);
        arcView1 = (ArcView1) v.findViewById(R.id.a2);
        arcView2 = (ArcView2) v.findViewById(R.id.a3);
        // Five columns for the home icon grid. GAP_HANDLING_NONE stops the staggered layout from
        // moving items to close gaps after they are placed.
        this.mLayoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mainAdapter = new MainAdapter(getActivity());
        main_recy.setLayoutManager(mLayoutManager);
        main_recy.setAdapter(mainAdapter);
        coor = (AppBarLayout) v.findViewById(R.id.cheap_banner);
        im_ad = (ImageView) v.findViewById(R.id.im_ad);
        rabs[0] = rb_jf;
        rabs[1] = rb_yh;
        rabs[2] = rb_xl;
        // Previous choice saved in preferences; empty when none was stored.
        final String oldProvince = (String) SPUtils.get(getActivity(), "oldProvince", "");
        oldc = (String) SPUtils.get(getActivity(), "oldCity", "");
        // city and province are the city being browsed; liveCity and liveProvince are where the
        // user is. The browsed pair starts as the saved choice, if any, else as the located values.
        liveCity = MainActivity.city;
        liveProvince = MainActivity.province;
        city = oldc.equals("") ? MainActivity.city : oldc;
        province = oldc.equals("") ? MainActivity.province : oldProvince;


        saomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty usertoken means the user is not logged in. In that case a login popup
                // opens instead of the scanner, and userLogin is set to 1.
                if (SPUtils.get(getActivity(), "usertoken", "").equals("")) {
                    LoginPopUtils loginPopUtils = new LoginPopUtils("您还未登录暂时不能扫描二维码", getActivity(), getActivity().getWindow(), getActivity());
                    loginPopUtils.ShowPopWindow();
                    userLogin = 1;
                } else {
                    // Goes through the generated dispatcher, which calls needCamera only after the
                    // camera permission is granted.
                    CheapFragmentNewPermissionsDispatcher.needCameraWithPermissionCheck(CheapFragmentNew.this);
                }
            }
        });


        // 首页图标点击
        MainAdapter.MainRefershListerner(new MainAdapter.MainRefersh() {
            @Override
            public void refersh(int id, int type, String name) {
                // The icon id picks the target screen. Ids 1, 10 and 3 open only when citylist is
                // 1, id 2 needs a login, and any other id is refused when its type is 0. Example:
                // id 5 with type 0 shows the not-open toast; id 5 with type 2 opens
                // CouponSelectActivity with id and name.
                if (id == 1) {
                    if (citylist != 1) {
                        Toast.makeText(mContext, "该城市暂未开通此功能~", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(mContext, MostCheapActivity.class);
                        intent.putExtra("name", name);
                        startActivity(intent);
                    }

                } else if (id == 10) {
                    if (citylist != 1) {
                        Toast.makeText(mContext, "该城市暂未开通此功能~", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(mContext, CouponGMSelectActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("name", name);
                        startActivity(intent);
                    }

                } else if (id == 3) {
                    if (citylist != 1) {
                        Toast.makeText(mContext, "该城市暂未开通此功能~", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(mContext, CouponFujinSelectActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("name", name);
                        startActivity(intent);
                    }
                } else if (id == 2) {
                    if (SPUtils.get(mContext, "usertoken", "").equals("")) {
                        LoginPopUtils loginPopUtils = new LoginPopUtils("您还未登录暂时不能分享", mContext, getActivity().getWindow(), getActivity());
                        loginPopUtils.ShowPopWindow();
                        userLogin = 1;
                    } else {
                        Intent intent = new Intent(mContext, CouponFriendSelectActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("name", name);
                        startActivity(intent);
                    }

                } else {
                    if (type == 0) {
                        Toast.makeText(mContext, "该城市暂未开通此功能~", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(mContext, CouponSelectActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("name", name);
                        startActivity(intent);
                    }

                }

            }


        });


        // The position indexes results, which msg.what 5 fills from the same reply as the image
        // URLs, so the click and the image line up. Type 1 opens the invite page; any other type
        // opens the shop page for that entry's shopId.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (results.get(position).getType() == 1) {
                    Intent intent = new Intent(getActivity(), InviteWebActivity.class);
                    intent.putExtra("cheap", 1);
                    startActivity(intent);
                } else {
                    int shopid = results.get(position).getShopId();
                    Intent intent = new Intent(getActivity(), NewShopInfoH5.class);
                    intent.putExtra("shopid", shopid);
                    startActivity(intent);
                }

            }
        });


        show = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each entry supplies an icon URI, a nickname and an amount.
                Uri uri = Uri.parse(scollList.get(i).getIcon());
                user_icon.setImageURI(uri);
                String nickname = scollList.get(i).getNickname();
                // Nicknames longer than six characters are cut to six and followed by "...".
                // Example: an eight-character name shows as its first six characters plus the
                // dots.
                if (nickname.length() > 6) {
                    nickname = nickname.substring(0, 6) + "...";
                }

                // Types 1, 2 and 3 pick the sentence. Any other type leaves the previous text in
                // place while the row is shown again.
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

        hidden = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                scoll_rela.setVisibility(View.GONE);
                // Example with three entries: i goes 0, 1, 2, then back to 0. Each entry is
                // visible for 3 s, followed by a 3 s gap.
                if (i < scollList.size() - 1) {
                    i = i + 1;
                    show.sendEmptyMessageDelayed(1, 3000);
                } else {
                    i = 0;
                    show.sendEmptyMessageDelayed(1, 3000);
                }


            }
        };

        state_img = (ImageView) v.findViewById(R.id.state_image);
        // The adapter is handed the activity, its window and the root view v. LRecyclerViewAdapter
        // wraps it to add the refresh header and load-more footer that LRecyclerView drives.
        cheapAdapter = new CheapAdapter(getActivity(), getActivity().getWindow(), getActivity(), v);
        cheap_adapter = new LRecyclerViewAdapter(cheapAdapter);
        cheapLinearlaoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // With no item animator, swapping in a new coupon list with setCouponList runs no change
        // animations.
        cheap_recy.setItemAnimator(null);
        cheap_recy.setLayoutManager(cheapLinearlaoutManager);
        cheap_recy.setAdapter(cheap_adapter);

        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry asks for the city list again while it has not been handled, and otherwise
                // reloads page 1 with the current filters.
                if (citylist == 0) {
                    getCityList();
                } else {
                    getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince);
                }
            }
        });

        cheap_recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // isLastPage comes from the last non-empty reply. On the last page the footer
                // switches to no-more, and nothing is requested.
                Log.e("isLastPage", "" + isLastPage);
                if (isLastPage) {
                    cheap_recy.setNoMore(true);
                } else {
                    // pageSize stays 6 on every path. Example: after page 2 has arrived, this asks
                    // for page 3 with the same city, CBD, filter and type.
                    getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, pagenum + 1, 6, jftype, province, liveCity,liveProvince);
                }

            }
        });

        cheap_recy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The adapter is cleared first so stale rows do not show while page 1 is loading;
                // the handler clears couponList when page 1 arrives.
                cheapAdapter.clearData();
                // Pull-to-refresh stays off until page 1, an empty reply or a failure arrives, which
                // prevents a second refresh from overlapping. refreshComplete runs at once and does
                // not wait for the reply.
                cheap_recy.setPullRefreshEnabled(false);
                getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity,liveProvince);
                cheap_recy.refreshComplete(6);
                cheap_adapter.notifyDataSetChanged();
                isrefersh = 1;
            }
        });


        // The area list comes from MainActivity.areaList. Both adapters are rebuilt in the
        // MainActivity refresh callback below, and the next filter popup picks up the new ones.
        areaAdapter = new YouhuiAreaAdapter(getActivity(), MainActivity.areaList);
        cbdAdapter = new CBDAdapter(getActivity());


        cbdAdapter.select(new CBDAdapter.select() {
            @Override
            public void cbd(String cbd_name, int id) {

                // A CBD pick narrows the list. Page 1 is reloaded with the new cbdid, the popup
                // closes, and the area tab shows the CBD name until a city change resets it.
                cbdid = id;
                Log.e("cbdid", cbdid + "");
                cheapAdapter.clearData();
                getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince);
                popupWindow.dismiss();
                ra_fujin.setText(cbd_name);
                isrefersh = 1;
            }
        });

        im_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isMember is the static value written by the msg.what 7 reply. 0 opens the
                // membership promotion screen; anything else opens the member web page.
                if (isMember == 0) {
                    Intent intent = new Intent(getActivity(), AdOneActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MyVipWebActivity.class);
                    startActivity(intent);
                }

            }
        });

        zhezhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mask stands in for the filter popup's outside-touch dismissal, which is
                // turned off.
                popupWindow.dismiss();
            }
        });

        city_zhezhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts only once the change-city popup has been created. It switches the browsed
                // city and province to the fixed default pair but keeps the live location, reloads
                // coupons, icons and banner, and tells cityRefersh. Dismissing afterwards runs the
                // popup's own dismiss listener, which repeats the same switch and requests.
                if (citypopowindow != null) {

                    cheapAdapter.clearData();
                    city = "青岛市";
                    province = "山东省";
                    liveCity = MainActivity.city;
                    liveProvince = MainActivity.province;
                    getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, MainActivity.city, MainActivity.province);
                    getMainIcon(city);
                    bannerUpdate = 1;
                    getMainBanner(city);
                    if (cityRefersh != null) {
                        cityRefersh.refersh(city,province);
                    }
                    citypopowindow.dismiss();
                }


            }
        });

        // Called from MainActivity when its area list changes. New adapters are built so the next
        // opening of the filter popup shows the fresh MainActivity.areaList.
        MainActivity.ReffershListener(new MainActivity.CBDRefershSuccess() {
            @Override
            public void refersh() {
                Log.e("refersh", "cbdRefersh");
                areaAdapter = new YouhuiAreaAdapter(getActivity(), MainActivity.areaList);
                cbdAdapter = new CBDAdapter(getActivity());
            }
        });
        // A city picked from the home label is loaded as a city picked here.
        ShouYeFragment.CityRefershListerner(new ShouYeFragment.CityRefersh() {
            @Override
            public void refersh(String city1, String province1) {
                // Request code 801 and result code 291 feed the same path as a return from
                // CityChangeActivity. onActivityResult acts on the result code alone.
                onActivityResult(801, 291, new Intent().putExtra("city", city1).putExtra("province", province1));
            }
        });

        rg_youhui.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any tab change first closes an open filter popup and clears the no-more footer,
                // so loading can resume under the new sort.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                cheap_recy.setNoMore(false);
                // Every sort change resets jftype to 0; only the turn-off branches below set it
                // back to 1.
                jftype = 0;
                for (int i = 0; i < rabs.length; i++) {
                    rabs[i].setTextColor(getActivity().getResources().getColor(R.color.black));
                }
                switch (checkedId) {
                    case R.id.rb_fj:
                        // Collapses the app bar at once, with no animation, before the popup is
                        // anchored below top_liner.
                        coor.setExpanded(false, false);
                        isShaiXuan = 1;
                        view = showFilterPopup(R.layout.pop_recycler_cbd_layout);
                        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        linearLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.province_recy);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setItemAnimator(null);

                        recyclerView.setAdapter(areaAdapter);
                        areaAdapter.notifyDataSetChanged();
                        RecyclerView cityrecyclerView = (RecyclerView) view.findViewById(R.id.city_recy);
                        cityrecyclerView.setLayoutManager(linearLayoutManager1);
                        cityrecyclerView.setAdapter(cbdAdapter);
                        cbdAdapter.notifyDataSetChanged();
                        Button btn_pop_back = (Button) view.findViewById(R.id.btn_pop_back);
                        btn_pop_back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                        break;
                    case R.id.rb_jf:
                        // The loading dialog is closed by the handler when page 1 arrives, when
                        // the list comes back empty, or on failure (msg.what 1000).
                        loadingDialog = new LoadingDialog(getActivity(), "加载中", R.mipmap.ic_dialog_loading);
                        loadingDialog.show();
                        // First selection: filter 4, the tab is highlighted, and the other two
                        // sort flags are cleared. Selecting it again while the flag is 1 restores
                        // filter 1 and jftype 1 and turns the highlight off.
                        if (disatance_sel == 0) {
                            filter = 4;
                            cheapAdapter.clearData();
                            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity,liveProvince);
                            isrefersh = 1;
                            rb_jf.setTextColor(getActivity().getResources().getColor(R.color.fujin_sel));
                            disatance_sel = 1;
                            youhui_sel = 0;
                            xiaoliang_sel = 0;
                        } else {
                            filter = 1;
                            jftype = 1;
                            cheapAdapter.clearData();
                            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity,liveProvince);
                            isrefersh = 1;
                            disatance_sel = 0;
                            rb_jf.setTextColor(getActivity().getResources().getColor(R.color.black));

                        }


                        break;
                    case R.id.rb_yh:

                        loadingDialog = new LoadingDialog(getActivity(), "加载中", R.mipmap.ic_dialog_loading);
                        loadingDialog.show();
                        // Same toggle with filter 2. Example: rb_yh on sends filter=2 and type=0;
                        // the next toggle sends filter=1 and type=1.
                        if (youhui_sel == 0) {
                            cheapAdapter.clearData();
                            filter = 2;
                            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince);
                            isrefersh = 1;
                            youhui_sel = 1;
                            disatance_sel = 0;
                            xiaoliang_sel = 0;
                            rb_yh.setTextColor(getActivity().getResources().getColor(R.color.fujin_sel));
                        } else {
                            cheapAdapter.clearData();
                            filter = 1;
                            jftype = 1;
                            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity,liveProvince);
                            isrefersh = 1;
                            youhui_sel = 0;
                            rb_yh.setTextColor(getActivity().getResources().getColor(R.color.black));
                        }


                        break;
                    case R.id.rb_xl:
                        loadingDialog = new LoadingDialog(getActivity(), "加载中", R.mipmap.ic_dialog_loading);
                        loadingDialog.show();
                        // Same toggle with filter 3 for this tab.
                        if (xiaoliang_sel == 0) {
                            cheapAdapter.clearData();

                            filter = 3;
                            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity,liveProvince);
                            isrefersh = 1;
                            xiaoliang_sel = 1;
                            disatance_sel = 0;
                            youhui_sel = 0;
                            rb_xl.setTextColor(getActivity().getResources().getColor(R.color.fujin_sel));

                        } else {
                            cheapAdapter.clearData();
                            filter = 1;
                            jftype = 1;
                            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity,liveProvince);
                            isrefersh = 1;
                            xiaoliang_sel = 0;
                            rb_xl.setTextColor(getActivity().getResources().getColor(R.color.black));
                        }

                        break;
                }
                RadioButtonRestoreUtils.restoredRadioButton(checkedId, group, this, getActivity());
            }
        });

        coor.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Expanded: white search box, light scan icon, content drawn under a transparent
                // status bar. Collapsed: the light-status-bar flag is added so the status bar
                // icons turn dark against the toolbar.
                if (state == State.EXPANDED) {
                    tv_search.setBackgroundColor(getResources().getColor(R.color.white));
                    saomiao.setImageResource(R.mipmap.saomao);
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
                } else if (state == State.COLLAPSED) {
                    tv_search.setBackgroundColor(getResources().getColor(R.color.tv_search));
                    saomiao.setImageResource(R.mipmap.saomiao_hei);
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);

                }
            }
        });


        coor.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fraction of the app bar scrolled away, from 0 (expanded) to 1 (collapsed).
                // Example: offset -150 with a range of 300 gives 0.5, so the toolbar gets white at
                // alpha (int)(255 × 0.5) = 127.
                float AppBarLayout = Math.abs(verticalOffset * 1.0f) / appBarLayout.getTotalScrollRange();
                Log.e("i", AppBarLayout + "");
                int changeColor = changeAlpha(getResources().getColor(R.color.white), AppBarLayout);

                toolbar.setBackgroundColor(changeColor);

            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivityNew.class);
                startActivity(intent);
            }
        });

        return null;
    }

    /**
     * Loads only when the views are prepared, the fragment is visible and no coupon reply has
     * arrived yet. The first coupon reply sets mHasLoadedOnce, so until then every call asks for
     * the city list again.
     */
    @Override
    public void initData() {
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            getCityList();
        }
    }

    @Override
    protected void lazyLoad() {
        initData();

    }

    /**
     * Public; the CBD refresh callback replaces it with a new instance.
     */
    public YouhuiAreaAdapter areaAdapter;
    public static CBDAdapter cbdAdapter;
    private ImageView state_img;
    private Button btn_try;
    private LinearLayout state_lin;
    private LinearLayout top_liner;
    private Banner banner;
    private List<String> bannerList;
    private LinearLayout zhezhao;
    private MainAdapter mainAdapter;
    private TextView tv_search;
    private LinearLayout city_zhezhao;
    /**
     * Change-city popup. It stays non-null after the first showing, which is what the city_zhezhao
     * click checks.
     */
    public static PopupWindow citypopowindow;
    /**
     * Taken from the last non-empty coupon reply. Load-more consults it before asking for another
     * page.
     */
    private boolean isLastPage;
    /**
     * Set from the membership reply only when the user is a member; otherwise the earlier values
     * stay.
     */
    public static int isShow;
    public static int expireTime;
    public static int isMember;
    private ImageView im_ad;
    private LoadingDialog loadingDialog;
    /**
     * Banner entries in display order, used to map a clicked or selected position to its type,
     * shop and colours.
     */
    private List<BannerBean.Result> results;
    /**
     * Browsed city and province (static), sent as city and province in coupon requests and as city
     * in icon, banner and ad requests.
     */
    public static String city;
    public static String province;
    /**
     * Located city and province, sent as liveCity and liveProvince. City changes leave them
     * unchanged, except the switch to the default city, which re-reads MainActivity's located
     * values.
     */
    public static String liveCity;
    public static int isNeedPop;
    private AppBarLayout coor;


    /**
     * Single static listener told about every city switch made here; registering a new one
     * replaces the old.
     */
    public static CityRefersh cityRefersh;

    /**
     * Keeps the colour's RGB and scales only its alpha. Example: white with fraction 0 gives
     * transparent white; fraction 1 leaves it opaque.
     */
    private int changeAlpha(int color, Float fraction) {


        // 获取Color对应的红绿蓝颜色值（范围0-255）
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // 获取原始颜色的透明度并乘以传入的系数
        int alpha = (int) (Color.alpha(color) * fraction);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Static setters keep only the last listener registered.
     */
    public static void CityRefershListerner(CityRefersh cityRefersh2) {
        cityRefersh = cityRefersh2;
    }

    public static void CBDRefershListerner(CBDRefersh cbdRefersh2) {
        cbdRefersh = cbdRefersh2;
    }


    /**
     * Callback for a new browsed city and province.
     */
    public interface CityRefersh {
        void refersh(String city,String province);
    }

    public interface CBDRefersh {
        void refersh(String cbd_name);
    }

    /**
     * The activity is kept in mContext for the toasts and intents started from listener callbacks.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: initView binds the views, isPrepared is then set, and only then can
        // initData pass its check and start the city list request.
        initView();
        isPrepared = true;
        initData();

        // If v already has a parent it is detached first, so it can be returned as this fragment's
        // root view.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }


        // One receiver of each kind is registered each time onCreateView runs; the previous one
        // is unregistered first, and the last one in onDestroy. The login reload action refreshes
        // membership and the list; the VIP action also fetches the reward popup.
        IntentFilter userfilter = new IntentFilter();
        userfilter.addAction(WXLoginUtils.reload_action);
        if (reload_broad != null) {
            getActivity().unregisterReceiver(reload_broad);
        }
        reload_broad = new ReloadBroadCastREceiver();
        getActivity().registerReceiver(reload_broad, userfilter);

        IntentFilter vipfilter = new IntentFilter();
        vipfilter.addAction(action);
        if (vip_broad != null) {
            getActivity().unregisterReceiver(vip_broad);
        }
        vip_broad = new VipBroadCastREceiver();
        getActivity().registerReceiver(vip_broad, vipfilter);

        return v;
    }

    /**
     * 广播接收器
     *
     */
    private class ReloadBroadCastREceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("UpdateUi", "进入UpdateUi");
            getIsMember((String) SPUtils.get(getActivity(), "usertoken", ""));
            cheapAdapter.clearData();
            cheap_recy.setPullRefreshEnabled(false);
            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince);
            cheap_recy.refreshComplete(6);
            cheap_adapter.notifyDataSetChanged();
            isrefersh = 1;


        }
    }

    /**
     * Full-screen shop ad in the shared popupWindow, dimming the window to alpha 0.5 until it
     * closes. Tapping the image opens that shop's page and closes the ad; the close icon only
     * closes it.
     */
    private void ShowAd(String url, final int shopid) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.shop_ad_layout, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);


        ad_image = (SimpleDraweeView) view.findViewById(R.id.ad_image);
        ImageView ad_close = (ImageView) view.findViewById(R.id.ad_close);
        ad_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewShopInfoH5.class);
                intent.putExtra("shopid", shopid);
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
        Uri uri = Uri.parse(url);
        ad_image.setImageURI(uri);


        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setFocusable(true);


        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        //背景设置
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        //当弹出Popupwindow时，背景变半透明
        params.alpha = 0.5f;
        getActivity().getWindow().setAttributes(params);

        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {//设置背景恢复不透明
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);

            }
        });


    }

    private SimpleDraweeView ad_image;


    private BroadcastReceiver reload_broad;
    private BroadcastReceiver vip_broad;



    /**
     * Posts one coupon page query. The reply body goes to handler as msg.what 1, and any failure
     * as 1000.
     */
    private void getCheap(String token, int cbdid, String city, int filter, double latitude, double longitude, int pageNum, int pageSize, int type, String province, String liveCity,String liveProvince) {

        // ConcurrentSkipListMap keeps the keys sorted and rejects null values. Every value is made
        // a string with + "", so a null city is sent as the text "null" instead of reaching the
        // map as null.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("cbdId", cbdid + "");
        map.put("lat", latitude + "");
        map.put("lng", longitude + "");
        map.put("city", city + "");
        map.put("province", province + "");
        map.put("liveCity", liveCity + "");
        map.put("liveProvince", liveProvince + "");
        map.put("filter", filter + "");
        map.put("pageNum", pageNum + "");
        map.put("pageSize", pageSize + "");
        map.put("type", type + "");
        // classify is always sent as "0".
        map.put("classify", "0");
        Log.e("map", map.toString());
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getConponIndex, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read here on the callback thread and
                // handed to handler as a string for parsing on handler's thread.
                String error = response.body().string();

                Message msg = new Message();
                msg.what = 1;
                msg.obj = error;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {

                Message msg = new Message();
                msg.what = 1000;
                handler.sendMessage(msg);
            }

        });
    }

    /**
     * Ticker feed, posted with an empty token. The reply arrives as msg.what 2, a failure as 1000.
     */
    private void getJifenList() {
        NetUtils.getInstance().postDataAsynToNet("", ApiUrl.getJiFen, null, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String error = response.body().string();

                Message msg = new Message();
                msg.what = 2;
                msg.obj = error;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {

                Message msg = new Message();
                msg.what = 1000;
                handler.sendMessage(msg);

            }
        });
    }

    /**
     * Membership query. The reply arrives as msg.what 7, a failure as 1000.
     */
    private void getIsMember(String token) {
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.isMember, null, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String error = response.body().string();

                Message msg = new Message();
                msg.what = 7;
                msg.obj = error;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {

                Message msg = new Message();
                msg.what = 1000;
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * List of cities where the service is open, fetched with an empty token and handled as
     * msg.what 3.
     */
    private void getCityList() {
        NetUtils.getInstance().postDataAsynToNet("", ApiUrl.getShopCity, null, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String city = response.body().string();
                Message msg = new Message();
                msg.what = 3;
                msg.obj = city;
                handler.sendMessage(msg);

            }

            @Override
            public void failed(Call call, IOException e) {
                Message msg = new Message();
                // A failed city list goes to the shared failure path (state layout, retry button
                // and toast). 10000 has no branch in handler, so a failed icon, banner or ad request
                // leaves the views unchanged and shows no toast.
                msg.what = 1000;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Home icons for the given city. The reply arrives as msg.what 4; a failure is sent as 10000.
     */
    private void getMainIcon(String city) {

        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("city", city + "");
        NetUtils.getInstance().postDataAsynToNet("", ApiUrl.getMainIcon, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String error = response.body().string();

                Message msg = new Message();
                msg.what = 4;
                msg.obj = error;
                handler.sendMessage(msg);

            }

            @Override
            public void failed(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10000;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Banner entries for the given city, handled as msg.what 5.
     */
    private void getMainBanner(String city) {

        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("city", city + "");
        NetUtils.getInstance().postDataAsynToNet("", ApiUrl.getMainBanner, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String error = response.body().string();

                Message msg = new Message();
                msg.what = 5;
                msg.obj = error;
                handler.sendMessage(msg);

            }

            @Override
            public void failed(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10000;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Shop ad for the given city, handled as msg.what 6. Its failures also use 10000.
     */
    private void getShopAD(String token, String city) {

        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("city", city + "");
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.shopAd, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String error = response.body().string();

                Message msg = new Message();
                msg.what = 6;
                msg.obj = error;
                handler.sendMessage(msg);

            }

            @Override
            public void failed(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10000;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Handler() with no arguments binds to the looper of the thread that builds this fragment.
     * Every reply is therefore parsed and applied to the views on that thread, never on the
     * network callback thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Coupon page. Items are appended to couponList (emptied when page 1 arrives), and the
            // adapter is then given the whole list.
            if (msg.what == 1) {
                // The first coupon reply, even an empty one, stops initData from asking for the
                // city list again.
                if (!mHasLoadedOnce) {
                    mHasLoadedOnce = true;
                }

                String json = (String) msg.obj;
                Gson gson = new Gson();
                Log.e("js", json);
                CheapBean cheapBean = gson.fromJson(json, CheapBean.class);
                // A reply without a result only re-enables pull-to-refresh. The list, state layout
                // and loading dialog are left as they were.
                if (cheapBean.getResult() == null) {
                    cheap_recy.setPullRefreshEnabled(true);
                    return;
                }
                // Example: page 1 with 6 items clears the list and leaves 6; page 2 with 6 more
                // leaves 12, all passed to the adapter.
                if (cheapBean.getResult().getPageNum() == 1) {
                    couponList.clear();
                }
                for (int i = 0; i < cheapBean.getResult().getList().size(); i++) {
                    couponList.add(cheapBean.getResult().getList().get(i));
                }
                // couponList being empty after the append means nothing at all is listed. The
                // early return leaves pagenum and isLastPage at their earlier values, and
                // re-enables pull-to-refresh.
                if (couponList.size() == 0) {
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    state_lin.setVisibility(View.VISIBLE);
                    state_lin.setBackgroundColor(state_lin.getResources().getColor(R.color.state_back));
                    cheap_recy.setPullRefreshEnabled(true);
                    btn_try.setVisibility(View.GONE);
                    state_img.setImageResource(R.mipmap.no_cheap);
                    LayoutMargins.setMargins(state_img, 0, 150, 0, 0);
                    state_lin.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    return;
                } else {
                    state_lin.setVisibility(View.GONE);
                }


                // The page number and last-page flag come from the reply, so load-more continues
                // from what the server reports.
                pagenum = cheapBean.getResult().getPageNum();
                isLastPage = cheapBean.getResult().isLastPage();

                if (pagenum == 1) {
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    state_lin.setVisibility(View.GONE);
                    cheapAdapter.setCouponList(couponList, jftype, cheapBean.getMsg());
                    yyg_type = cheapBean.getMsg();
                    // A page-1 msg of "0" may show the first-visit popup, but only for a
                    // logged-out user who has not seen it yet.
                    if (yyg_type.equals("0")) {
                        isFirstLoad();
                    }
                    // The shop ad is requested only when YYgMessage has not run, the city is open,
                    // and no ad has been shown yet.
                    if (yygMessage != 1) {
                        if (citylist == 1) {
                            if (adHasShow == 0) {
                                getShopAD((String) SPUtils.get(getActivity(), "usertoken", ""), city);
                            }

                        }
                    }

                    // These pair with setPullRefreshEnabled(false) in the refresh paths:
                    // pull-to-refresh stays off until page 1 of the new request, an empty reply or a
                    // failure arrives.
                    cheap_recy.setPullRefreshEnabled(true);
                    cheap_recy.setLoadMoreEnabled(true);
                } else {
                    cheapAdapter.setCouponList(couponList, jftype, cheapBean.getMsg());
                    // Later pages end the load-more footer here. Page 1 only re-enables refresh
                    // and load-more.
                    cheap_recy.refreshComplete(6);
                    cheap_adapter.notifyDataSetChanged();
                }


            }

            if (msg.what == 2) {
                String js = (String) msg.obj;
                Gson gson = new Gson();
                Log.e("js", js);
                final JifenBean jifenBean = gson.fromJson(js, JifenBean.class);
                if (jifenBean.getCode().equals("100")) {
                    scollList = jifenBean.getResult();
                }

            }
            // Compares the located MainActivity.city, not the browsed city, with the open cities.
            // On the first match it requests coupons, icons and banner for the browsed city and
            // sets citylist to 1.
            if (msg.what == 3) {
                String js = (String) msg.obj;
                Log.e("js", js);
                Gson gson = new Gson();
                CityChangeBean bean = gson.fromJson(js, CityChangeBean.class);
                if (bean.getCode().equals("100")) {
                    for (int i = 0; i < bean.getResult().size(); i++) {
                        Log.e("city", MainActivity.city + "");
                        if (MainActivity.city != null) {
                            if (MainActivity.city.equals(bean.getResult().get(i).getCity())) {
                                getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince);
                                getMainIcon(city);
                                citylist = 1;
                                getMainBanner(city);
                                break;
                            }
                        }
                    }
                    // No match with a known position, meaning latitude and longitude both
                    // non-zero, shows the change-city popup for the default city. If the position
                    // is 0,0, citylist stays 0 and retry asks for the list again.
                    if (citylist != 1) {
                        if (MainActivity.latitude != 0 && MainActivity.longitude != 0) {
                            showChangeCityPop("青岛市");
                        }
                    }

                    // The ticker and membership are requested for any reply with code "100",
                    // whether or not the city matched.
                    getJifenList();
                    getIsMember((String) SPUtils.get(getActivity(), "usertoken", ""));
                }


            }

            // Icons are replaced only on code "100"; any other code leaves the grid as it was.
            if (msg.what == 4) {
                String js = (String) msg.obj;
                Log.e("js", js);
                Gson gson = new Gson();
                final MainBean mainBean = gson.fromJson(js, MainBean.class);
                if (mainBean.getCode().equals("100")) {
                    mainAdapter.setDatas(mainBean.getResult());
                }

            }

            if (msg.what == 5) {
                String js = (String) msg.obj;
                Log.e("js", js);
                Gson gson = new Gson();
                BannerBean bannerBean = gson.fromJson(js, BannerBean.class);
                if (bannerBean.getCode().equals("100")) {
                    // results and bannerList are filled in the same order, so banner position n
                    // has its URL in bannerList and its type, shop and colours in results.
                    results = new ArrayList<>();
                    results = bannerBean.getResult();

                    bannerList = new ArrayList<>();
                    for (int i = 0; i < bannerBean.getResult().size(); i++) {
                        bannerList.add(bannerBean.getResult().get(i).getUrl());
                    }
                    if (bannerUpdate == 0) {
                        //设置banner样式
                        banner.setImages(bannerList)
                                //设置图片加载器
                                .setImageLoader(new FrescoImageLoaderBanner())
                                .start();
                    } else {
                        banner.setImages(bannerList)
                                //设置图片加载器
                                .setImageLoader(new FrescoImageLoaderBanner())
                                .start();

                    }

                    // Each banner reply attaches a new page listener. It tints the three arc views
                    // with the selected entry's colours, in reverse order: colour three, two, one.
                    banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {

                            arcView.refersh(results.get(position).getColorThree());
                            arcView1.refersh(results.get(position).getColorTwo());
                            arcView2.refersh(results.get(position).getColorOne());
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                }

            }
            if (msg.what == 6) {
                String js = (String) msg.obj;
                Log.e("js", js);
                Gson gson = new Gson();
                AdvanceBean advanceBean = gson.fromJson(js, AdvanceBean.class);
                // A non-null result shows the ad once and sets adHasShow, so later page-1 replies
                // stop requesting it.
                if (advanceBean.getResult() != null) {
                    String adUrl = advanceBean.getResult().getUrl();
                    int shopid = advanceBean.getResult().getShopId();
                    ShowAd(adUrl,shopid);
                    adHasShow = 1;
                }
            }
            if (msg.what == 7) {
                String js = (String) msg.obj;
                Log.e("js", js);
                Gson gson = new Gson();
                VipBean vipBean = gson.fromJson(js, VipBean.class);
                // Only code "100" with isMember 1 marks a member and updates isShow and
                // expireTime. Any other reply sets isMember to 0 and keeps the old isShow and
                // expireTime.
                if (vipBean.getCode().equals("100")) {
                    if (vipBean.getResult().getIsMember() == 1) {
                        isMember = 1;
                        isShow = vipBean.getResult().getIsShow();
                        expireTime = vipBean.getResult().getExpireTime();
                    } else {
                        isMember = 0;
                    }
                } else {
                    isMember = 0;
                }
            }
            if (msg.what == 8) {
                String js = (String) msg.obj;
                Log.e("js", js);
                Gson gson = new Gson();
                VoucherSelectBean voucherSelectBean = gson.fromJson(js, VoucherSelectBean.class);
                VoucherSelectBean resultBean = new VoucherSelectBean();
                List<VoucherSelectBean.ResultBean> xxBeanList = new ArrayList<VoucherSelectBean.ResultBean>();
                // Each voucher entry is repeated getNum() times, one row per copy. Example:
                // entries with num 3 and num 1 give four rows; an entry with num 0 gives none.
                for (int i = 0; i < voucherSelectBean.getResult().size(); i++) {
                    for (int k = 0; k < voucherSelectBean.getResult().get(i).getNum(); k++) {
                        xxBeanList.add(voucherSelectBean.getResult().get(i));
                    }
                }
                resultBean.setResult(xxBeanList);
                showVipPop(resultBean);


            }
            // Shared failure path for the coupon, ticker, membership and city list requests. It
            // closes any loading dialog and shows the state layout with its retry button.
            if (msg.what == 1000) {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                state_lin.setVisibility(View.VISIBLE);
                cheap_recy.setPullRefreshEnabled(true);
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Set to 1 when a login popup is opened from this fragment; yyg_login is set when the
     * first-visit popup hands off to login.
     */
    public static int userLogin;
    public static int yyg_login;

    @Override
    public void onResp(BaseResp resp) {

        // Only WeChat payment responses are handled. errCode 0 is success, -1 a signature or app
        // id error, -2 a cancel; any other code shows nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();


            }
            if (resp.errCode == -1) {
                Toast.makeText(mContext, "签名错误、未注册APPID、项目设置APPID不正确", Toast.LENGTH_SHORT).show();
            }
            if (resp.errCode == -2) {
                Toast.makeText(mContext, "取消支付", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * City notice popup in the shared popupWindow, with city_zhezhao shown until it closes. The
     * button opens the city picker (request 801) while the firstChange preference is still "1",
     * its default. Otherwise it just closes and requests the shop ad for the browsed city.
     */
    private void showCityKnowPop(final String city) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_city, null);

        TextView city_know = (TextView) view.findViewById(R.id.city_know);
        TextView city_name = (TextView) view.findViewById(R.id.city_name);

        city_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstChange = (String) SPUtils.get(getActivity(), "firstChange", "1");
                Log.e("isFirstChange", firstChange);
                if (firstChange.equals("1")) {
                    Intent intent = new Intent(getActivity(), CityChangeActivity.class);
                    startActivityForResult(intent, 801);
                    popupWindow.dismiss();
                } else {
                    popupWindow.dismiss();
                    getShopAD((String) SPUtils.get(getActivity(), "usertoken", ""), CheapFragmentNew.city);

                }


            }
        });
        cityHasShow = 1;
        popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        city_name.setText(city);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        //背景设置
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        city_zhezhao.setVisibility(View.VISIBLE);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //隐藏遮罩
                city_zhezhao.setVisibility(View.GONE);

            }
        });

    }


    /**
     * Tells the user the located city is not open and offers the default city. citylist is set to
     * 1 at once, which unlocks the icon features. Both buttons simply dismiss; the dismiss
     * listener does the actual switch.
     */
    private void showChangeCityPop(String city) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_city_nochange, null);

        TextView city_no = (TextView) view.findViewById(R.id.city_no);
        TextView city_name = (TextView) view.findViewById(R.id.city_name);
        ImageView city_close = (ImageView) view.findViewById(R.id.city_close);
        citylist = 1;
        city_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                citypopowindow.dismiss();
            }
        });
        city_name.setText(city);
        city_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                citypopowindow.dismiss();
            }
        });

        citypopowindow = new PopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        citypopowindow.setOutsideTouchable(false);

        citypopowindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        city_zhezhao.setVisibility(View.VISIBLE);
        // update() is skipped on API 24 and 25 (N and N_MR1) and called on every other version.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N && Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            citypopowindow.update();
        }

        citypopowindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the popup in any way switches the browsed city to the default pair,
                // keeps the live location, and reloads coupons, icons and banner before telling
                // cityRefersh.
                cheapAdapter.clearData();
                CheapFragmentNew.city = "青岛市";
                province = "山东省";
                liveCity = MainActivity.city;
                liveProvince = MainActivity.province;
                getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, CheapFragmentNew.city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, MainActivity.city, MainActivity.province);
                getMainIcon("青岛市");
                bannerUpdate = 1;
                getMainBanner("青岛市");
                if (cityRefersh != null) {
                    cityRefersh.refersh("青岛市","山东省");
                }
                city_zhezhao.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the first-visit popup only to a logged-out user whose yygHasShow preference is "2",
     * the value returned when none is stored. Trace: nothing stored, so "2" is read; YYgPopshow
     * writes "2"; then "3" is written here, so the popup is not shown again.
     */
    private void isFirstLoad() {
        String token = (String) SPUtils.get(getActivity(), "usertoken", "");
        String isFirst = (String) SPUtils.get(getActivity(), "yygHasShow", "2");
        if (token.equals("")) {
            if (isFirst.equals("2")) {
                YYgPopshow();
                SPUtils.put(getActivity(), "yygHasShow", "3");
            }
        }
    }

    /**
     * Reached only through the generated dispatcher once the camera permission is held.
     */
    @NeedsPermission({Manifest.permission.CAMERA})
    void needCamera() {
        Intent intent = new Intent(getActivity(), QrCodeActivity.class);
        startActivity(intent);
    }

    /**
     * Forwards the permission answer to the dispatcher, which calls needCamera if it was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CheapFragmentNewPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Shows the first-visit popup in yygpopupWindow. Its button closes the popup, setting
     * yyg_login only if the popup was showing, and opens the login popup.
     */
    private void YYgPopshow() {
        View view = showYYGComment(R.layout.yiyuan_layout);
        SPUtils.put(getActivity(), "yygHasShow", "2");
        ImageView yyg_btn = (ImageView) view.findViewById(R.id.yyg_btn);

        yyg_hasshow = 1;
        yyg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yygpopupWindow != null) {
                    if (yygpopupWindow.isShowing()) {
                        yygpopupWindow.dismiss();
                        yyg_login = 1;
                    }
                }
                LoginPopUtils loginPopUtils = new LoginPopUtils("现在去绑定微信登陆", getActivity(), getActivity().getWindow(), getActivity());
                loginPopUtils.ShowPopWindow();

            }
        });

    }

    /**
     * Shows the message popup through showYYGComment and sets yygMessage, which stops page-1
     * replies from requesting the shop ad.
     */
    private void YYgMessage() {
        View view = showYYGComment(R.layout.yyg_pop_lyout);
        Button yyg_btn = (Button) view.findViewById(R.id.yyg_btn);
        yygMessage = 1;
        yyg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with code 291 is handled, whatever the request. data must carry city and
        // province. The live city is kept, so browsing another city keeps the located position.
        // A CBD picked in the old city is dropped, and the area tab shows its label again.
        if (resultCode == 291) {
            city = data.getStringExtra("city");
            province = data.getStringExtra("province");
            cbdid = 0;
            ra_fujin.setText("附近");
            cheapAdapter.clearData();
            // The no-more footer is cleared so load-more works again for the new city.
            cheap_recy.setNoMore(false);
            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province,liveCity,liveProvince);
            getMainIcon(city);
            getMainBanner(city);
            Log.e("city|province", city+province);
            if (cityRefersh != null) {
                cityRefersh.refersh(city,province);
            }
        }
    }

    /**
     * Member reward vouchers, handled as msg.what 8. A failed request sends no message, so nothing
     * on screen changes.
     */
    private void VipRewardRed() {
        NetUtils.getInstance().postDataAsynToNet("", ApiUrl.membersRewardRed, null, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String error = response.body().string();

                Message msg = new Message();
                msg.what = 8;
                msg.obj = error;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {


            }
        });
    }

    /**
     * Lists the expanded vouchers in the shared popupWindow over the city_zhezhao mask. The
     * acknowledge button closes it, and the dismiss listener hides the mask.
     */
    private void showVipPop(VoucherSelectBean voucherSelectBeanList) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.vipvoucher_pop, null);
        RecyclerView vip_recy = (RecyclerView) view.findViewById(R.id.recy_memberrecy);
        ImageView vip_know = (ImageView) view.findViewById(R.id.vip_know);
        vip_recy.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        VoucherRepAdapter voucherRepAdapter = new VoucherRepAdapter(R.layout.vip_voucher_item, voucherSelectBeanList.getResult());
        vip_recy.setAdapter(voucherRepAdapter);
        vip_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        //背景设置
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        city_zhezhao.setVisibility(View.VISIBLE);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //隐藏遮罩
                city_zhezhao.setVisibility(View.GONE);

            }
        });
    }

    /**
     * On the VIP broadcast, fetches the reward vouchers, then reloads page 1 the way
     * pull-to-refresh does.
     */
    private class VipBroadCastREceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            VipRewardRed();
            cheapAdapter.clearData();
            cheap_recy.setPullRefreshEnabled(false);
            getCheap((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince);
            cheap_recy.refreshComplete(6);
            cheap_adapter.notifyDataSetChanged();
            isrefersh = 1;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the two receivers that onCreateView registered last.
        getActivity().unregisterReceiver(reload_broad);
        getActivity().unregisterReceiver(vip_broad);
    }
}
