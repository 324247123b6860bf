/*
 * Shows the signed-in user's profile header, a row of counters and a four-page ViewPager of the
 * user's lists, and drives a sign-in flow when no token is stored. Data flows from the "usertoken"
 * preference into get_myInfo or updateMyinfo, whose network callbacks post Messages to handler;
 * handleMessage parses the JSON with Gson and fills the views and several public static fields.
 * Without a token, tapping the nickname asks UMShareAPI for WEIXIN platform info, which leads
 * through login (message 2) and JCPhone (message 3) either to LoginActivityNew or to storing the
 * token and reloading. Three broadcast receivers are registered in onCreate and onCreateView and
 * all three are unregistered in onDestroy. The selected tab is tracked in textstate, and
 * setMenuSelector and reSetSelected must agree on it.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.MyActivityLifecycle;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.MyViewPagerAdapter;
import com.lanterix.qst.qianping.bean.BindPhoneBean;
import com.lanterix.qst.qianping.bean.LoginBean;
import com.lanterix.qst.qianping.bean.MyInfoBean;
import com.lanterix.qst.qianping.mvp.View.activity.FensiActivity;
import com.lanterix.qst.qianping.mvp.View.activity.GuanZhuActivity;
import com.lanterix.qst.qianping.mvp.View.activity.InviteWebActivity;
import com.lanterix.qst.qianping.mvp.View.activity.LoginActivityNew;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MyInviteActivity;
import com.lanterix.qst.qianping.mvp.View.activity.SettingActivity;
import com.lanterix.qst.qianping.mvp.View.activity.VoucherListActivity;
import com.lanterix.qst.qianping.mvp.View.view.GuideView;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.ClipUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements AppBarLayout.OnOffsetChangedListener so onOffsetChanged can show the collapsed
 * toolbar layout once the header has scrolled far enough; the listener is added in onCreateView.
 */
public class fragment_my_new extends Fragment implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Message code for mHandler; setAlias and the 60-second retry in mAliasCallback both send it,
     * so both go through the same handleMessage path.
     */
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Set from getInviteCode when message 1 is handled and copied to the clipboard when my_id is
     * tapped; it stays null until the first full load.
     */
    public static String MyInviteId;
    private Button btn_try;
    /**
     * Static, so it always refers to the view from the most recent onCreateView; onPageSelected
     * shows it on page 0 only when FenXiangFragment.listsize is 0.
     */
    public static LinearLayout remind_layout;
    View tj_line;
    View fj_line;
    View fl_line;
    View yhq_line;
    TextView rb_tj;
    TextView rb_fj;
    TextView rb_fl;
    TextView rb_yhq;
    private ImageView my_setting;
    private ImageView vip_icon;
    public static TextView my_guanzhu;
    public static TextView my_fensi;
    public static TextView my_nickname;
    public static TextView tv_shoucang;
    public static TextView my_shoucang;
    public static TextView my_allow;
    private TextView tv_guanzhu;
    private TextView tv_fensi;
    private TextView tv_allow;
    private TextView my_id;
    private CoordinatorLayout my_coor;
    private AppBarLayout appBarLayout;
    private View toolbarClose;
    private SimpleDraweeView my_touxiang ;
    private SimpleDraweeView my_icon_zhedie;
    public static final String vip_action = "qp.boradcast.vip";
    private SimpleDraweeView my_beijing;
    public static TextView my_nickname_zhedie;
    private LinearLayout state_lin;
    /**
     * The user id from the last full load (message 1); message 4 does not change it.
     */
    public static int id;
    /**
     * Taken from getResult().getIntegralDecimal() in both message 1 and message 4, while my_allow
     * shows the userInfo value, so the two can come from different fields.
     */
    public static BigDecimal myjifen;

    /**
     * Set to 1 after the first successful full load and never reset in this class.
     */
    public static int hasLoad;
    private BroadcastReceiver broadcastReceiver2;
    private BroadcastReceiver broadcastReceiver3;
    public static String userIcon;
    public static TextView shouquan_message;
    /**
     * Broadcast action that makes UpdateUIBroadcastReceiver call updateMyinfo.
     */
    public static final String action = "qp.boradcast.gengxin";
    private ViewPager vp;
    private List<String> url_list = new ArrayList<>();
    /**
     * Index of the tab that is currently enlarged; the code uses values 0 to 3, matching the
     * indexes in tv_menus, tv_counts, v_menus and the pager pages. reSetSelected reads it to
     * shrink the old tab, so it must still hold the old index when setMenuSelector runs.
     */
    private int textstate = 0;  //0:代表我分享  1:代表我收藏
    TextView share_count;
    TextView star_count;
    TextView comment_count;
    TextView coupon_count;
    private LoadingDialog loadingDialog;
    private Context context;
    private String token;
    private RelativeLayout dyj_rela;
    private String name;
    private String gender;
    private String iconurl;
    /**
     * Filled from the login result in message 2 and passed on to LoginActivityNew in message 3.
     */
    private int isFirst;
    private String userid;
    /**
     * The parent invite code from the last full load, set to "" when the server value is null or
     * empty.
     */
    public static String inviteCode="";
    private UMShareAPI umShareAPI;
    private ImageView point_tishi;
    /**
     * Withdrawal count from the last full load; compared with the stored "allowceHitrory" value to
     * decide whether point_tishi is shown.
     */
    private int allowceCount;
    private GuideView guideView2;
    private GuideView guideView1;

    /**
     * Registers broadcastReceiver for "qp.boradcast.myinfo" here; that field is set by its
     * initializer when the fragment is constructed, so it already exists at this point. The
     * matching unregister is in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //实例化dialog
        loadingDialog = new LoadingDialog(getActivity(), "正在登录...", R.mipmap.ic_dialog_loading);
        IntentFilter intentfilter = new IntentFilter("qp.boradcast.myinfo");
        getActivity().registerReceiver(broadcastReceiver, intentfilter);
        // Cached so handleMessage and mHandler can reach SPUtils, Toasts and the application
        // context without calling getActivity again.
        context=getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_new, container, false);
        state_lin = view.findViewById(R.id.state_include);
        my_coor = view.findViewById(R.id.my_coor);
        tj_line = view.findViewById(R.id.tj_line);
        fj_line = view.findViewById(R.id.fj_line);
        fl_line = view.findViewById(R.id.fl_line);
        yhq_line = view.findViewById(R.id.yhq_line);

        rb_tj = view.findViewById(R.id.rb_tuijian);
        rb_fl = view.findViewById(R.id.rb_fenlei);
        rb_fj = view.findViewById(R.id.rb_fujin);
        rb_yhq = view.findViewById(R.id.rb_yhq);
        my_id = view.findViewById(R.id.my_id);
        vip_icon = view.findViewById(R.id.vip_icon);
        share_count = view.findViewById(R.id.share_count);
        star_count = view.findViewById(R.id.star_count);
        comment_count = view.findViewById(R.id.comment_count);
        coupon_count = view.findViewById(R.id.coupon_count);
        dyj_rela = view.findViewById(R.id.dyj_rela);
        point_tishi=view.findViewById(R.id.point_tishi);
        shouquan_message=view.findViewById(R.id.shouquan_message);
        remind_layout=view.findViewById(R.id.remind_layout);
        vp = (ViewPager) view.findViewById(R.id.vp_my);
        // The three lists are parallel by index: 0 is rb_tj, share_count, tj_line; 1 is rb_fl,
        // star_count, fl_line; 2 is rb_fj, comment_count, fj_line; 3 is rb_yhq, coupon_count,
        // yhq_line. The order fl before fj is what setMenuSelector and the pager page order rely
        // on.
        tv_menus = new ArrayList<>();
        v_menus = new ArrayList<>();
        tv_counts = new ArrayList<>();
        tv_menus.add(rb_tj);
        tv_menus.add(rb_fl);
        tv_menus.add(rb_fj);
        tv_menus.add(rb_yhq);
        tv_counts.add(share_count);
        tv_counts.add(star_count);
        tv_counts.add(comment_count);
        tv_counts.add(coupon_count);
        v_menus.add(tj_line);
        v_menus.add(fl_line);
        v_menus.add(fj_line);
        v_menus.add(yhq_line);
        // Receiver for the action constant; each broadcast triggers a lighter refresh through
        // updateMyinfo.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        broadcastReceiver2 = new UpdateUIBroadcastReceiver();
        getActivity().registerReceiver(broadcastReceiver2, intentFilter);

        //注册会员广播接收器
        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction(vip_action);
        broadcastReceiver3 = new VipBroadcastReceiver();
        getActivity().registerReceiver(broadcastReceiver3, intentFilter3);
        // An empty stored token means no one is signed in, so no request is made and the sign-in
        // branch further down takes over.
        if (!SPUtils.get(getActivity(), "usertoken", "").equals("")) {
            get_myInfo((String) SPUtils.get(getActivity(), "usertoken", ""));
        }

        //重试
        btn_try=view.findViewById(R.id.btn_try);
        // Re-sends the full profile request with the stored token; a success hides state_lin again
        // in message 1.
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_myInfo((String) SPUtils.get(getActivity(), "usertoken", ""));
            }
        });
        //设置
        my_setting = view.findViewById(R.id.my_setting);
        my_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),SettingActivity.class);
                // Started on the activity with request code 21, so the result is delivered to the
                // activity, not to this fragment; LoginActivityNew is started with the same code.
                getActivity().startActivityForResult(intent,21);
            }
        });
        // setOnClickListener makes a view clickable, so disabling must come after it; message 1
        // turns it back on.
        my_setting.setClickable(false);
        my_guanzhu = view.findViewById(R.id.my_guanzhu);
        my_fensi = view.findViewById(R.id.my_fensi);
        my_allow = view.findViewById(R.id.my_allow);
        my_shoucang = view.findViewById(R.id.my_shoucang);
        tv_guanzhu = view.findViewById(R.id.tv_guanzhu);
        tv_fensi = view.findViewById(R.id.tv_fensi);
        tv_allow = view.findViewById(R.id.tv_allow);
        tv_shoucang = view.findViewById(R.id.tv_shoucang);

        //复制邀请码
        my_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipUtils.copyText(getActivity(),MyInviteId,"复制成功！");
            }
        });
        //关注、粉丝、积分、收藏点击事件
        my_guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GuanZhuActivity.class);
                startActivity(intent);
            }
        });
        my_fensi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FensiActivity.class);
                startActivity(intent);
            }
        });
        // zanCount comes from getInviteCount; with 0 invites the tap opens InviteWebActivity with
        // "cheap" set to 1, with 3 invites it opens MyInviteActivity.
        my_shoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(zanCount>0){
                    Intent intent = new Intent(getActivity(), MyInviteActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), InviteWebActivity.class);
                    intent.putExtra("cheap",1);
                    startActivity(intent);
                }

            }
        });
        my_allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VoucherListActivity.class);
                startActivity(intent);
                //进行储存操作
                point_tishi.setVisibility(View.GONE);
                // Saves the current withdrawal count as already seen, so message 1 shows the dot
                // again only when the server count grows. Example: stored 3, server 5 shows the
                // dot; this tap stores 5 and hides it.
                SPUtils.put(getActivity(),"allowceHitrory",allowceCount);
            }
        });
        tv_guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GuanZhuActivity.class);
                startActivity(intent);
            }
        });
        tv_fensi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FensiActivity.class);
                startActivity(intent);
            }
        });
        // Same choice as my_shoucang, so the label and the number behave alike.
        tv_shoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(zanCount>0){
                    Intent intent = new Intent(getActivity(), MyInviteActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), InviteWebActivity.class);
                    intent.putExtra("cheap",1);
                    startActivity(intent);
                }
            }
        });
        tv_allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VoucherListActivity.class);
                startActivity(intent);
                //进行储存操作
                point_tishi.setVisibility(View.GONE);
                SPUtils.put(getActivity(),"allowceHitrory",allowceCount);
            }
        });
        my_touxiang = (SimpleDraweeView) view.findViewById(R.id.my_touxiang);
        my_icon_zhedie = (SimpleDraweeView) view.findViewById(R.id.my_icon_zhedie);
        my_nickname = (TextView) view.findViewById(R.id.my_nickname);
        // Signed-out state: select tab 0, disable the counter views whose listeners were set above
        // (which had made them clickable) and let the nickname start sign-in.
        if (SPUtils.get(getActivity(), "usertoken", "").equals("")) {
            setMenuSelector(0);
            my_guanzhu.setClickable(false);
            my_fensi.setClickable(false);
            my_allow.setClickable(false);
            my_shoucang.setClickable(false);
            tv_guanzhu.setClickable(false);
            tv_fensi.setClickable(false);
            tv_allow.setClickable(false);
            tv_shoucang.setClickable(false);
            my_nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed again by onError, onCancel, or by message 2 or 5
                    // after login.
                    loadingDialog.show();
                    umShareAPI = UMShareAPI.get(getActivity());
                    umShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
                }
            });
        }
        my_nickname_zhedie = (TextView) view.findViewById(R.id.my_nickname_zhedie);
        my_beijing = (SimpleDraweeView) view.findViewById(R.id.my_beijing);

        Uri uri = Uri.parse("");
        my_touxiang.setImageURI(uri);
        my_icon_zhedie.setImageURI(uri);
        my_beijing.setImageURI(uri);
        /*
        * 闭合时候的布局方法
        * */
        toolbarClose = view.findViewById(R.id.my_include);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        appBarLayout.addOnOffsetChangedListener(this);
        // setMenuSelector runs before textstate is updated so reSetSelected can still shrink the
        // previously selected tab.
        rb_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuSelector(0);
                textstate = 0;
            }
        });
        rb_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMenuSelector(1);
                textstate = 1;
            }
        });
        rb_fj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMenuSelector(2);
                textstate = 2;
            }
        });
        rb_yhq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMenuSelector(3);
                textstate = 3;
            }
        });
        // Keeps the tab row in step with swipes. setMenuSelector calls vp.setCurrentItem, so a tab
        // tap that changes the page also arrives here; calling setCurrentItem for the page already
        // shown does not fire onPageSelected again, which stops the loop.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    setMenuSelector(0);
                    textstate = 0;
                    // remind_layout shows on page 0 only while FenXiangFragment reports an empty
                    // list; every other page hides it.
                    if(FenXiangFragment.listsize==0){
                        remind_layout.setVisibility(View.VISIBLE);
                    }else{
                        remind_layout.setVisibility(View.GONE);
                    }
                }
                if (i == 1) {
                    setMenuSelector(1);
                    textstate = 1;
                    if(remind_layout.getVisibility()==View.VISIBLE) {
                        remind_layout.setVisibility(View.GONE);
                    }
                }
                if (i == 2) {
                    setMenuSelector(2);
                    textstate = 2;
                    if(remind_layout.getVisibility()==View.VISIBLE) {
                        remind_layout.setVisibility(View.GONE);
                    }
                }
                if (i == 3) {
                    setMenuSelector(3);
                    textstate = 3;
                    if(remind_layout.getVisibility()==View.VISIBLE) {
                        remind_layout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        return view;
    }

    /**
     * Full profile load. The callback does not touch views; it queues a Message on handler: what 1
     * with the body text on success, what 1000 on failure.
     */
    public void get_myInfo(String token){
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getMyInfo, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = json;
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
     * Same request as get_myInfo but posts what 4, which refreshes the texts and images without
     * rebuilding the pager or changing clickability.
     */
    public void updateMyinfo(String token){
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getMyInfo, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message msg = new Message();
                msg.what = 4;
                msg.obj = json;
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
     * Invite count from the last load; the two invite views use it to choose which activity to
     * open.
     */
    private int zanCount;
    /**
     * Handles the results of all requests in this class by code: 1 full load, 2 login reply, 3
     * reply from JCPhone, 4 refresh, 1000 network failure, 5 sign-in failure. The checks are
     * independent ifs, and each message matches one of them.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Hides state_lin, which message 1000 shows on failure.
                state_lin.setVisibility(View.GONE);
                String json = (String) msg.obj;
                Log.e("js", json);
                final MyInfoBean myInfoBean = new Gson().fromJson(json, MyInfoBean.class);
                id = myInfoBean.getResult().getUserInfo().getUserId();
                userIcon = myInfoBean.getResult().getUserInfo().getIcon();
                int fensiCount = myInfoBean.getResult().getStarCount();
                int guanzhuCount = myInfoBean.getResult().getFollowCount();
                zanCount = myInfoBean.getResult().getInviteCount();
                int share = myInfoBean.getResult().getQpCount();
                int star = myInfoBean.getResult().getUserStarCount();
                int comment = myInfoBean.getResult().getCommentCount();
                int coupon = myInfoBean.getResult().getCouponCount();
                allowceCount=myInfoBean.getResult().getWithdrawalCount();
                if(TextUtils.isEmpty(myInfoBean.getResult().getParentInviteCode())){
                    inviteCode="";
                }else{
                    inviteCode=myInfoBean.getResult().getParentInviteCode();
                }
                // The preference defaults to 0, so on first use any positive withdrawal count
                // shows the dot.
                int apHistory=(int) SPUtils.get(context,"allowceHitrory",0);
                if(allowceCount>apHistory){
                    point_tishi.setVisibility(View.VISIBLE);
                }
                share_count.setText("(" + share + ")");
                star_count.setText("(" + star + ")");
                comment_count.setText("(" + comment + ")");
                coupon_count.setText("(" + coupon + ")");
                myjifen = myInfoBean.getResult().getIntegralDecimal();
                my_fensi.setText("" + String.valueOf(fensiCount));
                my_guanzhu.setText("" + String.valueOf(guanzhuCount));
                my_shoucang.setText("" + String.valueOf(zanCount));
                my_nickname.setText(myInfoBean.getResult().getUserInfo().getNickname());
                my_allow.setText("" + myInfoBean.getResult().getUserInfo().getIntegralDecimal());
                my_nickname_zhedie.setText(myInfoBean.getResult().getUserInfo().getNickname());
                my_id.setText("ID:" + myInfoBean.getResult().getInviteCode());
                MyInviteId=myInfoBean.getResult().getInviteCode();

                Log.e("userinfosize", "" + myInfoBean.getResult().getShareList().size());
                // String concatenation turns a null icon into the text "null" rather than passing
                // null to Uri.parse.
                Uri uri = Uri.parse("" + myInfoBean.getResult().getUserInfo().getIcon());
                my_touxiang.setImageURI(uri);
                my_icon_zhedie.setImageURI(uri);
                // Blurred copy of the avatar as background: 2 box-blur passes with radius 10.
                showUrlBlur(my_beijing, myInfoBean.getResult().getUserInfo().getIcon(), 2, 10);
                my_setting.setClickable(true);

                // Order matters: the guide is queued, hasLoad is set, initData builds a fresh set
                // of four child fragments and the adapter, and only then is the adapter given to
                // the pager. Each message 1 repeats all of this.
                isFirstLoad();
                hasLoad = 1;
                initData();
                vp.setAdapter(myViewPagerAdapter);
                my_guanzhu.setClickable(true);
                my_fensi.setClickable(true);
                my_allow.setClickable(true);
                my_shoucang.setClickable(true);
                tv_guanzhu.setClickable(true);
                tv_fensi.setClickable(true);
                tv_allow.setClickable(true);
                tv_shoucang.setClickable(true);
                // Once signed in, the nickname no longer starts the WEIXIN sign-in.
                my_nickname.setClickable(false);
                shouquan_message.setVisibility(View.INVISIBLE);

                //判断是否会员来显示图标
                if(CheapFragmentNew.isMember==1||myInfoBean.getResult().getMember()!=null) {
                    vip_icon.setVisibility(View.VISIBLE);
                }
            }
            if (msg.what == 2) {
                loadingDialog.dismiss();
                String loginjson = (String) msg.obj;
                LoginBean loginBean = new Gson().fromJson(loginjson, LoginBean.class);
                // Only code "100" continues the flow; any other code just ends with the dialog
                // dismissed.
                if (loginBean.getCode().equals("100")) {
                    token = loginBean.getResult().getToken();
                     isFirst = loginBean.getResult().getIsFirst();
                     userid = loginBean.getResult().getUserId();
                    // token, isFirst and userid are kept in fields because message 3 needs them
                    // after the JCPhone reply.
                    JCPhone(token);
                }
            }
            if (msg.what == 3) {
                String jphone = (String) msg.obj;
                Log.e("js", jphone);
                BindPhoneBean bean = new Gson().fromJson(jphone, BindPhoneBean.class);
                if (bean.getCode().equals("100")) {
                    // Status 0 reports the city, sets the push alias and hands all sign-in data to
                    // LoginActivityNew without saving the token here; any other status saves the
                    // token and session values and reloads the profile.
                    if (bean.getResult().getStatus() == 0) {
                        postLocation(token,MainActivity.city);
                        setAlias(userid);
                        // The fragment may be detached by the time the reply arrives, in which
                        // case getActivity is null and the screen is not opened.
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), LoginActivityNew.class);
                            intent.putExtra("isFirst", isFirst);
                            intent.putExtra("usertoken", token);
                            intent.putExtra("name", name);
                            intent.putExtra("gender", gender);
                            intent.putExtra("iconurl", iconurl);
                            intent.putExtra("userid", userid);
                            getActivity().startActivityForResult(intent, 21);
                        }
                    } else {
                        setAlias(userid);
                        Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                        long loginTime = System.currentTimeMillis();
                        // These preferences mark the session as signed in; the token stored here
                        // is read back below for the reload.
                        SPUtils.put(context, "usertoken", token);
                        SPUtils.put(context, "isLogin", true);
                        SPUtils.put(context, "phoneNum", "" + bean.getResult().getPhone());
                        SPUtils.put(context, "first_select", true);
                        SPUtils.put(context, "loginTime", loginTime);
                        // Resets the lifecycle start time to the moment of sign-in.
                        MyActivityLifecycle.starttime = System.currentTimeMillis();
                        get_myInfo((String) SPUtils.get(context, "usertoken", ""));
                    }
                }

            }
            // Lighter refresh: it leaves id, userIcon, inviteCode, MyInviteId, allowceCount, the
            // dot, the pager and clickability unchanged.
            if (msg.what == 4) {
                String json = (String) msg.obj;
                final MyInfoBean myInfoBean = new Gson().fromJson(json, MyInfoBean.class);
                int fensiCount = myInfoBean.getResult().getStarCount();
                int guanzhuCount = myInfoBean.getResult().getFollowCount();
                zanCount = myInfoBean.getResult().getInviteCount();
                int share = myInfoBean.getResult().getQpCount();
                int star = myInfoBean.getResult().getUserStarCount();
                int comment = myInfoBean.getResult().getCommentCount();
                int coupon = myInfoBean.getResult().getCouponCount();
                share_count.setText("(" + share + ")");
                star_count.setText("(" + star + ")");
                comment_count.setText("(" + comment + ")");
                coupon_count.setText("(" + coupon + ")");
                myjifen = myInfoBean.getResult().getIntegralDecimal();
                my_fensi.setText("" + String.valueOf(fensiCount));
                my_guanzhu.setText("" + String.valueOf(guanzhuCount));
                my_shoucang.setText("" + String.valueOf(zanCount));
                my_nickname.setText(myInfoBean.getResult().getUserInfo().getNickname());
                my_allow.setText("" + myInfoBean.getResult().getUserInfo().getIntegralDecimal());
                my_nickname_zhedie.setText(myInfoBean.getResult().getUserInfo().getNickname());
                Log.e("userinfosize", "" + myInfoBean.getResult().getShareList().size());
                Uri uri = Uri.parse("" + myInfoBean.getResult().getUserInfo().getIcon());
                my_touxiang.setImageURI(uri);
                my_icon_zhedie.setImageURI(uri);
                showUrlBlur(my_beijing, myInfoBean.getResult().getUserInfo().getIcon(), 2, 10);
            }
            // Shows state_lin, whose retry button calls get_myInfo again; the Toast uses the
            // application context.
            if(msg.what==1000){
                state_lin.setVisibility(View.VISIBLE);
                Toast.makeText(context.getApplicationContext(), "网络连接超时请重试", Toast.LENGTH_SHORT).show();
            }
            // Sent by login and JCPhone on failure or an unsuccessful response.
            if (msg.what == 5) {
                loadingDialog.dismiss();
                Toast.makeText(context, "登录失败请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Unregisters all three receivers registered in onCreate and onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
        getActivity().unregisterReceiver(broadcastReceiver2);
        getActivity().unregisterReceiver(broadcastReceiver3);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Updates from "qp.boradcast.myinfo": the nickname is replaced only when the extra is not
     * empty, and the icon, when present, updates the avatar, the collapsed avatar and the blurred
     * background together.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getExtras().getString("nickname").equals("")) {
                my_nickname.setText(intent.getExtras().getString("nickname"));
            }
            if (intent.getExtras().getString("icon") != null) {
                Uri uri = Uri.parse(intent.getExtras().getString("icon"));
                my_touxiang.setImageURI(uri);
                my_icon_zhedie.setImageURI(uri);
                showUrlBlur(my_beijing, intent.getExtras().getString("icon"), 2, 10);
            }
        }
    };


    /**
     * Index-matched tab lists filled in onCreateView; see the index layout noted there.
     */
    private ArrayList<TextView> tv_menus;
    private ArrayList<View> v_menus;
    private ArrayList<TextView> tv_counts;
    private MyViewPagerAdapter myViewPagerAdapter;
    /**
     * Pages in tab order; rebuilt by each initData call.
     */
    private ArrayList<Fragment> mFragments;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // Shows the collapsed layout once the scroll passes two thirds of the range. Example:
        // range 300 gives 300 * 2 / 3 = 200 in integer math; offset -150 keeps it hidden, -250
        // shows it.
        if (Math.abs(verticalOffset) <= appBarLayout.getTotalScrollRange() * 2 / 3)
            toolbarClose.setVisibility(View.GONE);
        else
            toolbarClose.setVisibility(View.VISIBLE);
    }

    /**
     * Page order here must match the tab indexes: 0 FenXiangFragment, 1 fragment_shoucang_new, 2
     * XiaoxiFragment, 3 MyCouponFragment. Only fragment_shoucang_new gets the location and city
     * from MainActivity.
     */
    private void initData() {
        mFragments = new ArrayList<>();
        fragment_shoucang_new shoucangFragment = new fragment_shoucang_new();
        FenXiangFragment fenXiangFragment = new FenXiangFragment();
        XiaoxiFragment xiaoxiFragment = new XiaoxiFragment();
        MyCouponFragment cheapGoodsFragment = new MyCouponFragment();
        Bundle bundle=new Bundle();
        bundle.putDouble("latitude",MainActivity.latitude);
        bundle.putDouble("longitude",MainActivity.longitude);
        bundle.putString("area",MainActivity.city);
        shoucangFragment.setArguments(bundle);
        mFragments.add(fenXiangFragment);
        mFragments.add(shoucangFragment);
        mFragments.add(xiaoxiFragment);
        mFragments.add(cheapGoodsFragment);
        myViewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager(), mFragments);
        // An offscreen limit of 3 with four pages keeps every page alive while any one is shown.
        vp.setOffscreenPageLimit(3);
        setMenuSelector(0);
    }

    /**
     * Shrinks the old tab, enlarges label and count for index i, moves the count right (70 px for
     * index 3, 50 px otherwise, since setMargins takes pixels), shows its underline and switches
     * the pager. Callers set textstate to i only after this returns.
     */
    private void setMenuSelector(int i) {
        reSetSelected();
        MaxAnima(tv_menus.get(i));
        MaxAnima(tv_counts.get(i));
        if(i==3) {
            setMargins(tv_counts.get(i), 70, 0, 0, 0);
        }else{
            setMargins(tv_counts.get(i),50,0,0,0);
        }
        v_menus.get(i).setVisibility(View.VISIBLE);
        vp.setCurrentItem(i);
    }

    /**
     * Hides every underline, but shrinks and resets the margin only for the tab in textstate, the
     * one that was enlarged. The loop uses tv_menus.size() to index v_menus, which works because
     * both lists hold four entries.
     */
    private void reSetSelected() {
        for (int i = 0; i < tv_menus.size(); ++i) {
            v_menus.get(i).setVisibility(View.GONE);
        }
        if (textstate == 0) {
            MinAnima(rb_tj);
            MinAnima(share_count);
            setMargins(share_count,0,0,0,0);
        }
        if (textstate == 1) {
            MinAnima(rb_fl);
            MinAnima(star_count);
            setMargins(star_count,0,0,0,0);
        }
        if (textstate == 2) {
            MinAnima(rb_fj);
            MinAnima(comment_count);
            setMargins(comment_count,0,0,0,0);
        }
        if (textstate == 3) {
            MinAnima(rb_yhq);
            MinAnima(coupon_count);
            setMargins(coupon_count,0,0,0,0);
        }
    }

    /**
     * Scales from 1 to 1.5 over 400 ms around the view's left-bottom corner (pivot 0, 1 relative
     * to itself); setFillAfter keeps the enlarged size. The scale changes only drawing, not layout
     * bounds.
     */
    public void MaxAnima(TextView textView) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        scaleAnimation.setDuration(400);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        textView.startAnimation(animationSet);
    }

    /**
     * Reverse of MaxAnima: from 1.5 back to 1 with the same pivot and duration.
     */
    public void MinAnima(TextView textView) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        scaleAnimation.setDuration(400);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        textView.startAnimation(animationSet);
    }

    //加载高斯模糊
    public static void showUrlBlur(SimpleDraweeView draweeView, String url, int iteration, int blurRadius){
        try {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(iteration,blurRadius)).build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(draweeView.getController()).setImageRequest(imageRequest).build();
            draweeView.setController(controller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //微信授权获取信息
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.e("aaa", "开始回调");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The local names are swapped relative to their use: "openid" is passed as the
            // username and "uid" as the password, with flag "2".
            String id = data.get("uid");
            String token = data.get("openid");
            name = data.get("name");
            gender = data.get("gender");
            iconurl = data.get("iconurl");
            // This toast appears as soon as the platform returns data, before the server login has
            // finished.
            Toast.makeText(getActivity(), "绑定成功！", Toast.LENGTH_SHORT).show();
            Log.e("tag", platform.toString());
            loadingDialog.show();
            login(token, id, "2");
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            loadingDialog.dismiss();
            Toast.makeText(getActivity(), "登录失败请重试", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            loadingDialog.dismiss();
            Toast.makeText(getActivity(), "取消登录", Toast.LENGTH_LONG).show();
        }
    };
    //登录
    private void login(String username, String password, String flag) {
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        FormBody requestBody = new FormBody.Builder().add("username", username).add("password", password).add("flag", flag).build();
        Request request = new Request.Builder().url(ApiUrl.LoginUrl).post(requestBody).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", "请求失败");
                Message msg = new Message();
                msg.what = 5;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null && response.isSuccessful()) {
                    Log.e("onSuccess", "连接成功");
                    String json = response.body().string();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = json;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        });
    }
    /**
     * Posts with no parameters, using the token from the login reply; the reply goes to handler as
     * message 3, and failure sends 5.
     */
    private void JCPhone(String usertoken) {
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.isbindphone, null, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();

                Message msg = new Message();
                msg.what = 3;
                msg.obj = json;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
                handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * The parameter is named token, but callers pass userid; routing through mHandler lets the
     * first attempt and the retries share one path.
     */
    private void setAlias(String token){
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, token));
    }
    /**
     * Code 0 only logs success; code 6002 queues the same alias again after 1000 * 60 = 60000 ms;
     * any other code is only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i("LoginActivity_tuisong", "Set tag and alias success");
                    break;
                case 6002:
                    Log.i("LoginActivity_tuisong", "Failed to set alias and tags due to timeout. Try again after 60s.");
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    Log.e("LoginActivity_tuisong", "Failed with errorCode = " + code);
            }
        }
    };
    /**
     * Runs the actual JPush call with the application context and no tags.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("LoginActivity_tuisong", "Set alias in handler.");
                    JPushInterface.setAliasAndTags(context.getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    Log.i("LoginActivity_tuisong", "Unhandled msg - " + msg.what);
            }
        }
    };
    /**
     * The "yhq_first" preference defaults to true; it is set to false only when the guide's button
     * is tapped, so the guide comes back on every full load until then. The guide is queued with
     * dyj_rela.post, so it runs after the current handleMessage call returns rather than inside
     * it.
     */
    private void isFirstLoad() {
        if((boolean) SPUtils.get(getActivity(),"yhq_first",true)){
            dyj_rela.post(new Runnable() {
                @Override
                public void run() {
                    View popview2=View.inflate(getActivity(),R.layout.dyjguide_layout,null);
                    guideView2 = new GuideView.Builder(getActivity())
                            .setTargetView(R.id.dyj_rela)
                            .setHintView(popview2)
                            .setHintViewDirection(GuideView.BOTTOM)
                            .setmForm(GuideView.FORM_RECTANGLE)
                            .create();
                    Button dyj_gbtn=popview2.findViewById(R.id.dyj_gbtn);
                    dyj_gbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            guideView2.hide();
                            SPUtils.put(getActivity(),"yhq_first",false);
                        }
                    });
                    guideView2.show();
                }
            });
        }
    }
    /**
     * Changes nothing unless the view's layout params support margins; requestLayout makes the new
     * margins take effect.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    /**
     * Only ever shows the VIP icon; it never hides it.
     */
    private class VipBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            vip_icon.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Refreshes with whatever token is stored, even an empty one.
     */
    private class UpdateUIBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("UpdateUi", "进入UpdateUi");
            updateMyinfo((String)SPUtils.get(getActivity(), "usertoken", ""));
        }
    }
    //上报定位接口
    private void postLocation(String token,String area) {
        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("city",area);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.postLocation, params, new NetUtils.MyNetCall() {
            @Override
            public void failed(Call call, IOException e) {

            }

            @Override
            public void success(Call call, Response response) throws IOException {

            }
        });
    }
}
