/*
 * Shows another user's profile. onCreate reads the "userid" extra and requests that user's info
 * with the stored token. The asynchronous callback passes the body to the main-thread handler as
 * message 1, or message 1000 on failure. The handler then fills in the counts, nickname, avatar, a
 * blurred background copy of the avatar and the follow toggle. A ViewPager holds two fragments
 * under a two-tab strip; setMenuSelector keeps the two in step whether a tab is tapped or a page
 * is swiped, and textstate records which tab was enlarged last so its scale-up can be reversed.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.MyViewPagerAdapter;
import com.lanterix.qst.qianping.bean.MyInfoBean;
import com.lanterix.qst.qianping.mvp.View.fragment.OtherFenXiangFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.OtherShoucangFragment;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class OtherInfoActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener{
    /**
     * Static, so every instance shares one value, and the last opened profile overwrites it until
     * this screen resumes and sets it back. The value comes from the "userid" extra and is 0 when
     * that extra is absent.
     */
    public static int userid;
    private LinearLayout load_layout;
    /**
     * Error panel with the retry button: hidden as soon as a response arrives, and shown again
     * when parsing yields no result or the request fails.
     */
    private LinearLayout state_lin;
    private Button btn_try;
    public TextView my_guanzhu;
    public TextView my_fensi;
    public TextView my_nickname;
    public TextView my_nickname_zhedie;
    public TextView my_pinglun;
    private SimpleDraweeView my_icon_zhedie;
    public TextView my_shoucang;
    /**
     * Follow toggle. The handler also sets it from the profile's isUserStar flag, and the listener
     * tells those changes apart from user taps through isPressed.
     */
    private ToggleButton guanzhu_togl;
    /**
     * 用来接收网络传来的图片路径集合
     */
    private List<String> url_list = new ArrayList<>();
    TextView rb_tj, rb_fl, rb_fj;
    android.view.View tj_line, fl_line;
    // 顶部切换条集合
    private ArrayList<TextView> tv_menus;
    /**
     * Underline views, index-aligned with tv_menus: index 0 is the first tab and index 1 the
     * second, matching the ViewPager page order built in initData.
     */
    private ArrayList<View> v_menus;
    /**
     * Index of the tab that is currently enlarged (0 or 1). reSetSelected reads it to shrink that
     * tab, so it has to be updated only after setMenuSelector has run.
     */
    private int textstate = 0;
    private ViewPager vp;
    private ImageView other_back;
    private MyViewPagerAdapter myViewPagerAdapter;
    private ArrayList<Fragment> mFragments;
    private SimpleDraweeView my_touxiang;
    private View toolbarClose;
    private SimpleDraweeView my_beijing;
    private ImageView my_setting;
    private AppBarLayout appBarLayout;
    public static final String action = "qp.boradcast.gengxin";
    /**
     * Created without a Looper argument, so it binds to the creating thread's looper, which for an
     * activity field is the main thread; getOtherinfo's callbacks reach the views only through
     * this handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
             // what 1 carries the response body string from getOtherinfo. The error panel is
             // hidden first and shown again if Gson yields null or no result object.
             if(msg.what==1){
                 state_lin.setVisibility(View.GONE);
                String js = (String) msg.obj;
                Log.e("js", js);
                Gson gs = new Gson();
                MyInfoBean mb = gs.fromJson(js, MyInfoBean.class);
                if (mb == null || mb.getResult() == null) {
                    state_lin.setVisibility(View.VISIBLE);
                    return;
                }
                int commentCount = mb.getResult().getCommentCount();
                int starCount = mb.getResult().getStarCount();
                int followCount = mb.getResult().getFollowCount();
                int zanCount = mb.getResult().getZanCount();
                // isUserStar equal to 1 marks the viewer as already following this user; any other
                // value unchecks the toggle. These setChecked calls run the change listener, which
                // returns early because the button is not pressed.
                if (mb.getResult().getUserInfo().getIsUserStar() == 1) {
                    guanzhu_togl.setChecked(true);
                } else {
                    guanzhu_togl.setChecked(false);
                }
                // Each count is shown as number, space, label; for example, a starCount of 12
                // gives "12 粉丝".
                my_fensi.setText(String.valueOf(starCount)+" "+"粉丝");
                my_guanzhu.setText(String.valueOf(followCount)+" "+"关注");
                my_shoucang.setText(String.valueOf(zanCount)+" "+"收藏");
                my_nickname.setText(mb.getResult().getUserInfo().getNickname());
                my_nickname_zhedie.setText(mb.getResult().getUserInfo().getNickname());
                Log.e("userinfosize", "" + mb.getResult().getShareList().size());
                // Takes the first file URL of each shared item and appends it to url_list; for
                // example, three shares add three URLs.
                if (mb.getResult().getShareList().size() != 0) {
                    for (int i = 0; i < mb.getResult().getShareList().size(); i++) {
                        url_list.add(mb.getResult().getShareList().get(i).getFileList().get(0).getUrl());
                    }
                }
                Log.e("url_listsize", "" + url_list.size());
                // The same icon URI fills both the expanded and the collapsed avatar. showUrlBlur
                // reuses it with arguments 2 and 10 for the header background.
                Uri uri = Uri.parse(mb.getResult().getUserInfo().getIcon());
                my_touxiang.setImageURI(uri);
                my_icon_zhedie.setImageURI(uri);
                showUrlBlur(my_beijing, mb.getResult().getUserInfo().getIcon(), 2, 10);
            }
            // what 1000 is sent by getOtherinfo's failed callback with no payload. It shows the
            // error panel together with a timeout toast.
            if(msg.what==1000){
                 state_lin.setVisibility(View.VISIBLE);
                 Toast.makeText(OtherInfoActivity.this, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first launch the extra is read twice,
        // with the same result.
        userid = getIntent().getIntExtra("userid", 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_other_new);
        state_lin = (LinearLayout) findViewById(R.id.state_include);
        load_layout = (LinearLayout) findViewById(R.id.load_layout);
        // userid has to be assigned before initData runs, because the second fragment's arguments
        // copy it. The request can start before any view is looked up: the handler runs on the
        // main thread, so it cannot process the reply until onCreate has returned.
        userid = getIntent().getIntExtra("userid", 0);
        getOtherinfo((String) SPUtils.get(this,"usertoken",""),userid);
        btn_try = (Button) findViewById(R.id.btn_try);
        btn_try.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Retry re-reads both the token and the current static userid, so a login made
                // since the first attempt is picked up.
                getOtherinfo((String) SPUtils.get(OtherInfoActivity.this,"usertoken",""),userid);
            }
        });
        my_guanzhu = (TextView) findViewById(R.id.my_guanzhu);
        my_fensi = (TextView) findViewById(R.id.my_fensi);
        guanzhu_togl = (ToggleButton) findViewById(R.id.togle_guanzhu);
        guanzhu_togl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isPressed separates user taps from the setChecked calls made in code, so follow
                // or unfollow requests are sent only after a physical press.
                if(!compoundButton.isPressed()){return;}
                if (b) {
                    if((Boolean) SPUtils.get(OtherInfoActivity.this, "isLogin", false)){
                        //如果已经登录获取usertoken并关注弯家
                        guanzhu((String) SPUtils.get(OtherInfoActivity.this,"usertoken",""),userid);
                    }else {
                        //未登陆提示弹窗
                        new LoginPopUtils("您还未登录暂时不能关注", OtherInfoActivity.this, OtherInfoActivity.this.getWindow(), OtherInfoActivity.this).ShowPopWindow();
                        // Unchecks the toggle again, since no follow request was sent without a
                        // login.
                        guanzhu_togl.setChecked(false);
                    }
                } else {
                    // Unchecking sends the unfollow request with the stored token, which is an
                    // empty string when none is saved.
                    quxiaoguanzhu((String) SPUtils.get(OtherInfoActivity.this,"usertoken",""),userid);
                }
            }
        });
        //点击关注数以后跳转页面
        my_guanzhu.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent(OtherInfoActivity.this, OtherGuanZhuActivity.class);
                Log.e("userid", "" + userid);
                // Passes the static userid. At click time this holds this screen's value, because
                // onResume restored it when the screen came back to the front.
                intent.putExtra("userid", userid);
                startActivity(intent);
            }
        });
        //点击粉丝数以后跳转页面
        my_fensi.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent(OtherInfoActivity.this, OtherFensiActivity.class);
                intent.putExtra("userid", userid);
                startActivity(intent);
            }
        });
        my_touxiang = (SimpleDraweeView) findViewById(R.id.my_touxiang);
        my_icon_zhedie = (SimpleDraweeView) findViewById(R.id.my_icon_zhedie);
        my_nickname = (TextView) findViewById(R.id.my_nickname);
        my_nickname_zhedie = (TextView) findViewById(R.id.my_nickname_zhedie);
        my_shoucang = (TextView) findViewById(R.id.my_shoucang);
        my_beijing = (SimpleDraweeView) findViewById(R.id.my_beijing);
        other_back = (ImageView) findViewById(R.id.other_back);
        other_back.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });
        //设置.退出
        toolbarClose = findViewById(R.id.my_include);
        //添加滑动监听
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        //ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //将此ToolBar设为标题栏
        setSupportActionBar(toolbar);
        // The activity itself is the offset callback; see onOffsetChanged for how the collapsed
        // toolbar is switched.
        appBarLayout.addOnOffsetChangedListener(this);
        tj_line = findViewById(R.id.tj_line);
        fl_line = findViewById(R.id.fl_line);
        rb_tj = (TextView) findViewById(R.id.rb_tuijian);
        rb_fl = (TextView) findViewById(R.id.rb_fenlei);
        // 切换条绑定数据适配器
        vp = (ViewPager) findViewById(R.id.vp_other);
        // 创建切换条集合数据
        tv_menus = new ArrayList<TextView>();
        v_menus = new ArrayList<View>();
        // tv_menus and v_menus must be filled in the same order before initData. initData calls
        // setMenuSelector(0), which indexes both lists and uses vp.
        tv_menus.add(rb_tj);
        tv_menus.add(rb_fl);
        v_menus.add(tj_line);
        v_menus.add(fl_line);
        // initData creates myViewPagerAdapter, so setAdapter has to come after it.
        initData();
        vp.setAdapter(myViewPagerAdapter);
        rb_tj.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                // textstate is updated after setMenuSelector, because reSetSelected inside it
                // still needs the previous index to shrink that tab.
                setMenuSelector(0);
                textstate = 0;
            }
        });
        rb_fl.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                setMenuSelector(1);
                textstate = 1;
            }
        });
        //给ViewPager设置事件监听
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
            // A swipe to page 0 or 1 runs the same steps as tapping the matching tab, so the
            // underline and the enlarged text follow the swipe.
            public void onPageSelected(int arg0) {
                if (arg0 == 0) {
                    setMenuSelector(0);
                    textstate = 0;
                }
                if (arg0 == 1) {
                    setMenuSelector(1);
                    textstate = 1;
                }
            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset is 0 when the header is fully expanded and falls to minus the total scroll
        // range when it is collapsed. For example, with a range of 300, integer math gives 200:
        // offsets down to -200 keep the collapsed bar hidden, and -201 shows it.
        if (Math.abs(i) <= appBarLayout.getTotalScrollRange() * 2 / 3) {
            toolbarClose.setVisibility(android.view.View.GONE);
        } else {
            toolbarClose.setVisibility(android.view.View.VISIBLE);
        }
    }
    /**
     * The order in mFragments fixes page 0 and page 1 to match the tab indexes. Only the second
     * fragment gets userid through its arguments; the first is created without arguments. The
     * closing setMenuSelector(0) marks the first tab at startup.
     */
    private void initData() {
        mFragments = new ArrayList<>();
        OtherFenXiangFragment otherFenXiangFragment =new OtherFenXiangFragment();
        OtherShoucangFragment otherFenLeiFragment =new OtherShoucangFragment();
        Bundle bundle =new Bundle();
        bundle.putInt("userid",userid);
        otherFenLeiFragment.setArguments(bundle);
        mFragments.add(otherFenXiangFragment);
        mFragments.add(otherFenLeiFragment);
        myViewPagerAdapter=new MyViewPagerAdapter(getSupportFragmentManager(),mFragments);
        setMenuSelector(0);
    }
    /**
     * 顶部切换条点击效果
     *
     * @param index
     */
    private void setMenuSelector(int index) {
        // Hides every underline and shrinks the last enlarged tab, then scales and underlines the
        // chosen tab.
        reSetSelected();
        // 被点击的放大效果
        MaxAnima(tv_menus.get(index));
        // 显示被点击项的下划线
        v_menus.get(index).setVisibility(android.view.View.VISIBLE);
        // 直接设置ViewPager显示哪个界面,第几个界面
        vp.setCurrentItem(index);
    }
    private void reSetSelected() {
        // The loop is bounded by tv_menus but indexes v_menus, so both lists must stay the same
        // length.
        for (int i = 0; i < tv_menus.size(); i++) {
            // 隐藏所有下划线
            v_menus.get(i).setVisibility(android.view.View.GONE);
        }
        // Only the tab recorded in textstate is shrunk, because fillAfter holds the enlarged tab
        // at 1.5x. A textstate of anything other than 0 or 1 would shrink nothing.
        if (textstate == 0) {
            MinAnima(rb_tj);
        }
        if (textstate == 1) {
            MinAnima(rb_fl);
        }
    }
    /**
     * 点击切换条字体放大的效果
     *
     * @param textView
     */
    public void MaxAnima(TextView textView) {
        // 创建一个动画集合，
        AnimationSet set = new AnimationSet(true);
        // 参数1：x轴的初始值，参数2：x轴收缩后的值，参数3：y轴的初始值，参数4：y轴收缩后的值，参数5:缩放的基点类型，Animation.RELATIVE_TO_SELF为自身，参数6：缩放基点X轴坐标，参数7：缩放基点的类型，参数8：缩放基点Y轴坐标
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        // 设置动画时长
        scaleAnimation.setDuration(400);
        // 加入动画集合
        set.addAnimation(scaleAnimation);
        // 控制播放后的状态,true表示保持播放后的状态。false表示回到播放前的状态
        set.setFillAfter(true);
        // With the pivot at relative (0, 1), the left bottom corner, the text grows up and to the
        // right while its baseline corner stays in place.
        textView.startAnimation(set);
    }
    /**
     * 点击切换条字体缩小的效果
     *
     * @param textView
     */
    public void MinAnima(TextView textView) {
        // Exact reverse of MaxAnima: scales from 1.5 back to 1 over 400 ms around the same pivot,
        // so a tab held enlarged returns to its normal size.
        AnimationSet set = new AnimationSet(true);
        // 参数1：x轴的初始值，参数2：x轴收缩后的值，参数3：y轴的初始值，参数4：y轴收缩后的值，参数5:缩放的基点类型，Animation.RELATIVE_TO_SELF为自身，参数6：缩放基点X轴坐标，参数7：缩放基点的类型，参数8：缩放基点Y轴坐标
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1, 1.5f, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        // 设置动画时长
        scaleAnimation.setDuration(400);
        // 加入动画集合
        set.addAnimation(scaleAnimation);
        // 控制播放后的状态,true表示保持播放后的状态。false表示回到播放前的状态
        set.setFillAfter(true);
        textView.startAnimation(set);
    }
    /*模糊处理函数*/
    public static void showUrlBlur(SimpleDraweeView simpleDraweeView, String url, int down_sampling, int gaussian_radius) {
        // The first int becomes the processor's iteration count and the second its blur radius;
        // the handler's call gives 2 iterations at radius 10.
        try {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(down_sampling, gaussian_radius)).build();
            // setOldController hands Fresco the view's current controller so it can be reused when
            // the new image is set.
            PipelineDraweeControllerBuilder controller =
                    (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                            .setOldController(simpleDraweeView.getController())
                            .setImageRequest(request);
            simpleDraweeView.setController(controller.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取他人信息
    public void getOtherinfo(String usertoken, int userid){
        // The request URL is the base with the numeric id appended; for example, id 42 gives
        // getOtherInfo + "42". Success forwards the raw body as what 1 whatever the HTTP status
        // is, and failure sends what 1000.
        NetUtils.getInstance().getDataAsynFromNet(usertoken, ApiUrl.getOtherInfo + userid, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // string() reads the whole body inside the callback, so the handler receives plain
                // text and does the parsing itself.
                String result = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
            }
        });
    }
    //关注
    public void guanzhu(String usertoken, int userid){
        // Sends the profile's id as the userStarId parameter to ApiUrl.follow. A
        // ConcurrentSkipListMap keeps the parameters sorted by key.
        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("userStarId", userid + "");
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.follow, params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = result;
            }
            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }
    //取消关注
    public void quxiaoguanzhu(String usertoken, int userid){
        // Same request shape as guanzhu (one userStarId parameter), sent to ApiUrl.rmfollow
        // instead.
        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("userStarId", userid + "");
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.rmfollow, params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = result;
            }
            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }
}
