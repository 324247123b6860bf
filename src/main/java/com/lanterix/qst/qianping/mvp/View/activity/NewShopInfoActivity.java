/*
 * Shows one shop's detail screen: onCreate binds the views and tab labels, then GetShopInfo
 * requests the shop record over OkHttp with the saved token and the intent's shop id and
 * coordinates. The network callback posts what 1 with the JSON or what 1000 to handler, which
 * fills the header on the main thread, sets the favourite toggle, blurs the head image into the
 * background and calls initData to build the tab pages before attaching the adapter. Tab switching
 * goes through setMenuSelector, which needs textstate to still hold the previous tab so its label
 * can shrink. The favourite toggle posts add or remove requests whose replies reach handler4 or
 * handler5. Several fields are public static, so they hold values from the most recently loaded
 * shop across instances.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.MyViewPagerAdapter;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.ShopBean;
import com.lanterix.qst.qianping.mvp.View.fragment.Item_shop_fenxiang_ListDialogFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.ShopCheapFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.ShopIntroduceFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.ShopShareFragment;
import com.lanterix.qst.qianping.utils.BroadCastReceiverActionUtils;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 功能:店铺详情
 */

public class NewShopInfoActivity extends AppCompatActivity {
    /**
     * Parallel to tv_menus: index 0 is the introduction tab, 1 the share tab, 2 the coupon tab,
     * and both lists are indexed by the same number.
     */
    private ArrayList<View> v_menus ;
    private ArrayList<TextView> tv_menus;
    /**
     * Zero means the shop is not favourited; any other value checks the toggle when the shop
     * loads.
     */
    public static int isShopstar;

    private View jianjie_liner,share_liner,youhui_liner;
    private TextView tv_jianjie,tv_share,tv_youhui;

    private TextView tv_shopname, tv_renjun, tv_distance;
    private TextView tv_address,tv_sharecount,tv_followcount;

    private ToggleButton sc_togole;

    private LinearLayout state_lin;
    private Button btn_try;

    /**
     * Only the value 1 adds the coupon page and shows its tab; any other value hides both.
     */
    private int haveCoupon;
    private  String introduction,sp_address,distance;
    private FragmentManager fm;

    /**
     * Tab index whose label is currently enlarged; reSetSelected reads it to shrink that label, so
     * the click handlers store the new index only after setMenuSelector returns.
     */
    private  int textstate;
    /**
     * lat and lng come from the intent and are sent with the request; splat and splng are the
     * shop's own coordinates from the response and are passed on to MapActivity.
     */
    private double lat,lng,splat,splng;
    public static String head_image,shopname;

    //主界面Fragment布局
    private ArrayList<Fragment> mFragments;
    private MyViewPagerAdapter myViewPagerAdapter;

    //ViewPager控件
    private ViewPager vp;
    private  ImageView shop_back,shop_share;
    /**
     * Read from the "shopid" extra with a default of 1, and reused by the favourite, share and
     * coupon calls.
     */
    public static int shop_id;

    private SimpleDraweeView shop_icon_beijing,shop_icon;

    private RelativeLayout top_rela;


    private Item_shop_fenxiang_ListDialogFragment item_shop_fenxiang_listDialogFragment;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity is shown, and the layout draws under a
        // transparent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.shop_layout_new);

        fm= getSupportFragmentManager();

        vp = (ViewPager) findViewById(R.id.vp_shop);
        jianjie_liner=findViewById(R.id.jianjie_line);
        share_liner=findViewById(R.id.share_line);
        youhui_liner=findViewById(R.id.youhui_line);
        tv_jianjie=(TextView) findViewById(R.id.rb_jianjie);
        tv_share=(TextView) findViewById(R.id.rb_tuijian);
        tv_youhui=(TextView) findViewById(R.id.rb_fenlei);
        shop_back= (ImageView) findViewById(R.id.shop_back);
        shop_share=(ImageView) findViewById(R.id.shop_share);
        top_rela=(RelativeLayout) findViewById(R.id.top_rela);

        // Built before the toggle listener is attached, since every user toggle sends it.
        bor_intent=new Intent(action);
        tv_menus =new ArrayList<>();
        v_menus=new ArrayList<>();
        tv_menus.add(tv_jianjie);
        tv_menus.add(tv_share);
        tv_menus.add(tv_youhui);
       v_menus.add(jianjie_liner);
        v_menus.add(share_liner);
        v_menus.add(youhui_liner);

        state_lin=(LinearLayout) findViewById(R.id.state_include);
        btn_try=(Button) findViewById(R.id.btn_try);
        // Retry repeats the whole request; a later success hides state_lin and rebuilds the pages
        // and adapter.
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetShopInfo();
            }
        });
        tv_jianjie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Called before textstate changes so reSetSelected can still shrink the label that
                // was selected.
                setMenuSelector(0);
                textstate=0;
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setMenuSelector(1);
                textstate=1;
            }
        });
        tv_youhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setMenuSelector(2);
                textstate=2;
            }
        });

        // Without extras the shop id falls back to 1 and both coordinates to 0.0.
        shop_id=getIntent().getIntExtra("shopid",1);
        lat=getIntent().getDoubleExtra("shop_lat",0);
        lng=getIntent().getDoubleExtra("shop_lng",0);



        tv_shopname = (TextView) findViewById(R.id.shop_name);
        tv_renjun = (TextView) findViewById(R.id.shop_renjun);
        tv_address=(TextView) findViewById(R.id.shop_address);
        // Until a request succeeds, splat and splng are 0.0 and distance and sp_address are null,
        // and those are what MapActivity receives.
        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(NewShopInfoActivity.this,MapActivity.class );
                intent.putExtra("shoplat",splat);
                intent.putExtra("shoplng",splng);
                intent.putExtra("distance",distance);
                intent.putExtra("headimg",head_image);
                intent.putExtra("shopname",shopname);
                intent.putExtra("address",sp_address);
                startActivity(intent);

            }
        });
        tv_distance=(TextView) findViewById(R.id.shop_distance);

        tv_sharecount=(TextView) findViewById(R.id.shop_share_fenxiang);
        tv_followcount=(TextView) findViewById(R.id.shop_share_dianzan);

        shop_icon=(SimpleDraweeView) findViewById(R.id.shop_icon);
        shop_icon_beijing=(SimpleDraweeView) findViewById(R.id.shop_icon_beijing);

        sc_togole=(ToggleButton) findViewById(R.id.sc_togole);

      // The reply is handled by handler later on the main thread, so the listeners attached below
      // are in place before any response updates the views.
      GetShopInfo();
        shop_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sc_togole.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // setChecked calls made by the code, such as when the shop loads, also fire this
                // listener; only a change made while the button is pressed sends a request.
                if (!compoundButton.isPressed()) return;
                if (b){
                    // A missing "isLogin" counts as logged out, and a missing token is sent as an
                    // empty string.
                    if((Boolean) SPUtils.get(NewShopInfoActivity.this,"isLogin",false)){
                        dianzan((String) SPUtils.get(NewShopInfoActivity.this,"usertoken",""),shop_id);
                        // Sent right after the request is issued, without waiting for the server;
                        // the server's own success is announced separately by handler4 or
                        // handler5.
                        sendBroadcast(bor_intent);
                    }else
                    {

                        // The login prompt opens and the toggle is set back to unchecked.
                        new LoginPopUtils("您还未登录暂时不能收藏",NewShopInfoActivity.this,getWindow(),NewShopInfoActivity.this).ShowPopWindow();
                        sc_togole.setChecked(false);
                    }

                }else
                {

                    // Removing a favourite does not check the login state first.
                    quxiaodianzan((String) SPUtils.get(NewShopInfoActivity.this,"usertoken",""),shop_id);
                    sendBroadcast(bor_intent);
                }
            }
        });
        shop_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share dialog gets type 1 plus the static head image, name and id, which are
                // null or from an earlier shop if this shop has not loaded yet.
                item_shop_fenxiang_listDialogFragment=new Item_shop_fenxiang_ListDialogFragment();
                Bundle bundle=new Bundle();
                bundle.putInt("type",1);
                bundle.putString("url",head_image);
                bundle.putString("content",shopname);
                bundle.putInt("shopId",shop_id);
                item_shop_fenxiang_listDialogFragment.setArguments(bundle);
                item_shop_fenxiang_listDialogFragment.show(fm,"item_shop_fenxiang_listDialogFragment");
            }
        });

    }

    /**
     * Builds the page list in display order: the introduction page only when the introduction text
     * is non-empty, then the share page, then the coupon page only when haveCoupon is 1. Example:
     * no introduction and a coupon gives pages [share, coupon], which tabs 1 and 2 reach through
     * the index - 1 in setMenuSelector; an introduction and no coupon gives [introduce, share].
     * Must run after handler has set introduction and haveCoupon, and creates the adapter that
     * handler attaches next.
     */
    private void initData() {
        mFragments = new ArrayList<>();
        ShopShareFragment shopShareFragment=new ShopShareFragment();
        ShopIntroduceFragment shopIntroduceFragment=new ShopIntroduceFragment();
        ShopCheapFragment shopCheapFragment=new ShopCheapFragment();

        if (TextUtils.isEmpty(introduction)){
            tv_jianjie.setVisibility(View.GONE);
            jianjie_liner.setVisibility(View.GONE);

            mFragments.add(shopShareFragment);

            textstate=1;
            setMenuSelector(1);

        }else
        {

            // The introduction page receives the text under the key "introduction".
            Bundle bundle = new Bundle();
            bundle.putString("introduction", introduction);
            shopIntroduceFragment.setArguments(bundle);

            mFragments.add(shopIntroduceFragment);

            mFragments.add(shopShareFragment);

            textstate=0;
            setMenuSelector(0);
        }
        if (haveCoupon==1)
        {

            // The coupon page receives the shop id, head image URL and name.
            Bundle bundle2 = new Bundle();
            bundle2.putInt("shopid", shop_id);
            bundle2.putString("shopurl", head_image);
            bundle2.putString("shopname",shopname);
            shopCheapFragment.setArguments(bundle2);

            mFragments.add(shopCheapFragment);
            tv_youhui.setVisibility(View.VISIBLE);
        }else
        {

            tv_youhui.setVisibility(View.GONE);
            youhui_liner.setVisibility(View.GONE);
        }


        // The tab bar stays hidden until shop data has arrived.
        top_rela.setVisibility(View.VISIBLE);
        myViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), mFragments);
    }

    /**
     * index picks the label and underline from tv_menus and v_menus, so it must be 0, 1 or 2. All
     * underlines are hidden, the previous label shrinks, then the chosen label grows and its
     * underline shows. Without an introduction the pages start at the share tab, one before index.
     */
    private void setMenuSelector(int index) {

        reSetSelected();
        MaxAnima(tv_menus.get(index));
        v_menus.get(index).setVisibility(View.VISIBLE);

        // Example: with no introduction, tab 1 gives page 0 and tab 2 gives page 1; with an
        // introduction, the tab index equals the page index.
        vp.setCurrentItem(TextUtils.isEmpty(introduction) ? index - 1 : index);
    }


    private void reSetSelected() {
        // The loop bound uses tv_menus.size(), which relies on both lists having the same three
        // entries.
        for (int i = 0; i < tv_menus.size(); i++) {
           v_menus.get(i).setVisibility(View.GONE);
        }
        // Only the label at textstate is shrunk, since only that one was left enlarged by
        // MaxAnima.
        if (textstate==0){
            MinAnima(tv_jianjie);
        }

        if (textstate==1){
            MinAnima(tv_share);
        }
        if (textstate==2){
            MinAnima(tv_youhui);
        }
    }


    /**
     * Grows the label from 1.0 to 1.2 times over 400 ms, pivoting on its horizontal centre and
     * bottom edge (0.5 and 1.0 relative to itself); fill-after keeps it enlarged, and MinAnima
     * later scales it from 1.2 back.
     */
    public void MaxAnima(TextView textView) {
        // ScaleAnimation(float fromX, float toX, float fromY, float toY,int pivotXType, float pivotXValue, int pivotYType, float pivotYValue)
        // 第1个参数：初始的时候X轴放缩的大小 ;
        // 第2个参数：结束的时候X轴放缩的大小；
        // 第3个参数：初始的时候Y轴放缩的大小
        // 第4个参数：结束的时候Y轴放缩的大小
        // 第5个参数：X轴的伸缩模式
        // 第6个参数：X轴的伸缩模式为`RELATIVE_TO_SELF`时，属性值为0.5代表以自身宽度的一半伸缩
        // 第7个参数：Y轴的伸缩模式
        // 第8个参数：Y轴的伸缩模式为`RELATIVE_TO_SELF`时，属性值为0.5代表以自身宽度的一半伸缩
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,1.2f,1.0f,1.2f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF ,1.0f);
        // 如果动画内容需要动画结束时候保存，就设置为true
        scaleAnimation.setDuration(400);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        textView.startAnimation(animationSet);
    }

    /**
     * Mirror of MaxAnima: 1.2 back to 1.0 over 400 ms with the same pivot, so a label returns to
     * normal size without a jump.
     */
    public void MinAnima(TextView textView) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f,1.0f,1.2f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF ,1.0f);
        // 如果动画内容需要动画结束时候保存，就设置为true
        scaleAnimation.setDuration(400);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        textView.startAnimation(animationSet);
    }

    private void GetShopInfo() {
        // A new client is created for each call, including every retry.
        final OkHttpClient client = new OkHttpClient();

        // The query is appended to ApiUrl.getShopInfo as "shopId=..&lat=..&lng=..", so that base
        // string must already end ready for parameters; an empty token is sent when the user is
        // not logged in.
        Request request = new Request.Builder()
                .addHeader("Authorization", (String) SPUtils.get(this, "usertoken", ""))
                .addHeader("X-Requested-With","XMLHttpRequest")
                .addHeader("loginType","QianPing")
                .url(ApiUrl.getShopInfo+"shopId="+shop_id+"&lat="+lat+"&lng="+lng)
                .build();
        Log.e("url", "" + request.toString());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure", "请求失败");
                //失败 发送信息到主线程
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An unsuccessful response or a null body is a failure too (what 1000).
                if (response.body() != null&&response.isSuccessful()) {
                    Log.d("onSuccess", "请求成功");
                    // The body is read on the background thread and only the string is passed to
                    // the main thread.
                    String json=response.body().string();

                    Message message=new Message();
                    message.what=1;
                    message.obj=json;
                    handler.sendMessage(message);

                } else {
                    if (response.body() != null) {
                        response.body().close();
                    }
                    handler.sendEmptyMessage(1000);
                }
            }
        });
    }

    /**获取店铺详情信息*/
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                state_lin.setVisibility(View.GONE);
                String json = (String) msg.obj;
                ShopBean shopBaseInfo = new Gson().fromJson(json, ShopBean.class);

                tv_shopname.setText(shopBaseInfo.getResult().getShop().getShopName());
                NewShopInfoActivity.shopname=shopBaseInfo.getResult().getShop().getShopName();
                introduction= shopBaseInfo.getResult().getShop().getIntroduction();
                String address=shopBaseInfo.getResult().getShop().getAddress();
                sp_address=shopBaseInfo.getResult().getShop().getAddress();
                tv_address.setText(address);
                splat=shopBaseInfo.getResult().getShop().getLat();
                splng=shopBaseInfo.getResult().getShop().getLng();


                double perCapita = shopBaseInfo.getResult().getShop().getPerCapita();
                // The average spend is shown with one decimal, e.g. 35 becomes "¥35.0".
                tv_renjun.setText("¥" + String.format("%.1f", perCapita));
                tv_sharecount.setText(shopBaseInfo.getResult().getShop().getQpCount() + "");

                tv_followcount.setText(shopBaseInfo.getResult().getShop().getStarCount()+"");
                // Distance comes from the intent extra, not the response; 1.5 shows "1.5km" and a
                // missing extra shows "0.0km".
                tv_distance.setText(getIntent().getDoubleExtra("distance",0)+"km");
                distance=getIntent().getDoubleExtra("distance",0)+"km";
                isShopstar=shopBaseInfo.getResult().getIsShopStar();
                // setChecked here fires the toggle listener, but the isPressed check there keeps
                // it from sending a request.
                if (isShopstar==0){
                    sc_togole.setChecked(false);
                }else
                {
                    sc_togole.setChecked(true);
                }

                // The empty-string prefix turns a null head image into the text "null" rather than
                // a null URI.
                Uri uri=Uri.parse(""+shopBaseInfo.getResult().getShop().getHeadImg());
                head_image=""+shopBaseInfo.getResult().getShop().getHeadImg();
                shop_icon.setImageURI(uri);

                haveCoupon=shopBaseInfo.getResult().getShop().getHaveCoupon();

                // The same head image is drawn blurred behind the header, with 2 blur passes of
                // radius 10.
                showUrlBlur(shop_icon_beijing,shopBaseInfo.getResult().getShop().getHeadImg(), 2, 10);

                initData();

                // Attached only after initData has built a fresh adapter, so a retry replaces the
                // old pages.
                vp.setAdapter(myViewPagerAdapter);

            }

            if (msg.what==1000){
                // The state layout with the retry button is shown along with a toast.
                state_lin.setVisibility(View.VISIBLE);
                Toast.makeText(NewShopInfoActivity.this, "连接失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * postprocessor
     */
    public static void showUrlBlur(SimpleDraweeView mSimpleDraweeView, String url, int iterations, int blurRadius) {
        try {

            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius)) //迭代次数和模糊半径
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(mSimpleDraweeView.getController())
                    .setImageRequest(request)
                    .build();
            mSimpleDraweeView.setController(controller);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles replies to the add-favourite request: only code "100" sends UpdateAction through the
     * application context, and any other code does nothing.
     */
    Handler handler4 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String json = (String) msg.obj;
                Log.e("js",json);
                Gson gson = new Gson();
                BaseBean dian = gson.fromJson(json, BaseBean.class);
                if (dian.getCode().equals("100")){

                    Intent intent=new Intent(BroadCastReceiverActionUtils.UpdateAction);
                    getApplicationContext().sendBroadcast(intent);

                }

            }

        }
    };
    /**
     * Same handling as handler4 for replies to the remove-favourite request.
     */
    Handler handler5 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String json = (String) msg.obj;
                Log.e("js",json);

                Gson gson = new Gson();
                BaseBean dian = gson.fromJson(json, BaseBean.class);

                if (dian.getCode().equals("100")){
                     Intent intent=new Intent(BroadCastReceiverActionUtils.UpdateAction);
                    getApplicationContext().sendBroadcast(intent);

                }
            }

        }
    };
    /**
     * Posts the shop id to ApiUrl.scDP through NetUtils with the given token; a successful reply's
     * body goes to handler4 as what 2, and a failed call changes nothing, so the toggle stays as
     * the user set it.
     */
    public void dianzan(String token,int shopid) {
        // The sorted map holds the single "shopId" parameter as a string.
        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("shopId", shopid + "");
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.scDP, params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read in the callback and only the string crosses to handler4, which
                // parses it on the main thread.
                String json = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = json;
                handler4.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
    /**
     * Mirror of dianzan for removing the favourite: posts to ApiUrl.dscDP and routes the reply to
     * handler5, ignoring failures the same way.
     */
    public void quxiaodianzan(String token,int shopid) {

        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("shopId", shopid + "");
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.dscDP, params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = json;
                handler5.sendMessage(message);
            }
            @Override
            public void failed(Call call, IOException e) {

            }
        });

    }
    /**
     * Carries the action below; it is sent on every user toggle of the favourite button.
     */
    private Intent bor_intent;
    /**
     * Public so that receivers elsewhere can register for the same action string.
     */
    public  final static String action="qp.boradcast.gengxin";
}
