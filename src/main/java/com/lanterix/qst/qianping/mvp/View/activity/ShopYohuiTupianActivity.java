/*
 * Shows one shop's coupon page. onCreate binds the views and posts the shop id with the user's
 * token and location, and the response body comes back through handler as message 1. There it is
 * parsed with Gson into ShopCouponBean, which fills the header views and copies vouchers and
 * package coupons into the static lists. The handler then builds the two coupon fragments, and
 * only after that attaches the pager adapter and reveals the root view. Two tabs switch the pager
 * through the parallel tv_menus and v_menus lists. The like toggle posts a like or unlike request
 * and adjusts the shown count locally, with each reply routed to its own handler.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.MyViewPagerAdapter;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.ShopCouponBean;
import com.lanterix.qst.qianping.mvp.View.fragment.DJQFragemnt;
import com.lanterix.qst.qianping.mvp.View.fragment.TCQFragment;
import com.lanterix.qst.qianping.mvp.View.view.CustomScrollViewPager;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class ShopYohuiTupianActivity extends AppCompatActivity {

    private SimpleDraweeView info_im,shop_icon;

    TextView tx_djq, tx_tcq;
    View line_djq, line_tcq;

    /**
     * Parallel lists: index 0 is the voucher tab text and underline and index 1 the package tab,
     * matching the fragment order built in initData.
     */
    private ArrayList<View> v_menus ;
    private ArrayList<TextView> tv_menus ;


    private TextView qp_renjun;
    private ImageView imvi_back;
    private TextView tv_qp_shopname;
    private TextView tv_shop_address;
    private TextView tv_starcount;

    private TextView yh_address, yh_distance;

    private CustomScrollViewPager customScrollViewPager;
    /**
     * Like count currently shown; the toggle listener changes it by one on each user tap so the
     * text stays in step without a reload.
     */
    private int starCount;
    private ToggleButton dianzan_xin;
    private RelativeLayout new_shop_recy,relativeLayout;

    private ArrayList<Fragment> mFragments;
    private MyViewPagerAdapter myViewPagerAdapter;


    /**
     * Public static values set from each loaded response, so they hold the most recently loaded
     * shop for any class that reads them outside this activity.
     */
    public static String shop_url;
    public static String shopname;
    public static List<ShopCouponBean.Result.Vouchers> vouchersList;
    /**
     * Shop id from the response; it stays 0 until the response arrives, so a tap on the shop
     * header before then opens the detail page with shopid 0.
     */
    private int id;

    public static List<ShopCouponBean.Result.PackageCoupons> packageCoupons;



    /**
     * Created on the thread that builds the activity, so message 1 from getShopCoupons is handled
     * on the main thread where the views may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                String s = (String) msg.obj;
                Gson gson = new Gson();
                final ShopCouponBean bean = gson.fromJson(s, ShopCouponBean.class);

                //头像
                final String url = bean.getResult().getShop().getHeadImg();
                shop_url = bean.getResult().getShop().getHeadImg();
                Uri uri = Uri.parse(url);

                // 背景图取第一张代金券的背景
                if (!bean.getResult().getVouchers().isEmpty()) {
                    Uri uri1 = Uri.parse(bean.getResult().getVouchers().get(0).getBackground());
                    info_im.setImageURI(uri1);
                }
                shop_icon.setImageURI(uri);
                id = bean.getResult().getShop().getId();

                tv_qp_shopname.setText(bean.getResult().getShop().getShopName());
                shopname = bean.getResult().getShop().getShopName();

                qp_renjun.setText("¥" + bean.getResult().getShop().getPerCapita() + "/人");
                // Opening hours are a fixed string, not taken from the response.
                tv_shop_address.setText("营业时间 9:30-22:00");
                starCount = bean.getResult().getShop().getStarCount();
                tv_starcount.setText(bean.getResult().getShop().getStarCount() + "");

                // Area and street address are joined with no separator between them.
                String address = bean.getResult().getShop().getArea() + bean.getResult().getShop().getAddress();
                yh_address.setText(address);


                // Coordinates are captured as finals so the click listener below can pass them to
                // the map page along with the distance, head image, name and address.
                final double splat = bean.getResult().getShop().getLat(),splng = bean.getResult().getShop().getLng();
                yh_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShopYohuiTupianActivity.this, MapActivity.class);
                        intent.putExtra("shoplat",splat);
                        intent.putExtra("shoplng",splng);
                        intent.putExtra("distance",bean.getResult().getShop().getDistance()+"km");
                        intent.putExtra("headimg",url);
                        intent.putExtra("shopname",shopname);
                        intent.putExtra("address",bean.getResult().getShop().getAddress());
                        startActivity(intent);
                    }

                });
                yh_distance.setText("距您 " + bean.getResult().getShop().getDistance() + "km");

                // Both lists are recreated on each response, so a second load replaces the
                // previous shop's coupons rather than appending to them.
                vouchersList = new ArrayList<>();
                packageCoupons = new ArrayList<>();
                for (int i = 0; i < bean.getResult().getVouchers().size(); i++) {
                        vouchersList.add(bean.getResult().getVouchers().get(i));
                }
                for (int j=0;j<bean.getResult().getPackageCoupons().size();j++){
                    packageCoupons.add(bean.getResult().getPackageCoupons().get(j));
                }
                // 0 means not liked and any other value checks the toggle; this setChecked is not
                // a press, so the listener's isPressed guard keeps it from sending a like request.
                if (bean.getResult().getShop().getIsShopStar() == 0) {
                    dianzan_xin.setChecked(false);
                } else {
                    dianzan_xin.setChecked(true);
                }
                // Fragments are built only after the static lists above are filled, and the
                // adapter is attached before the root view is made visible.
                initData();
                customScrollViewPager.setAdapter(myViewPagerAdapter);
                relativeLayout.setVisibility(View.VISIBLE);
            }

        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays awake while this page is shown, and the layout flags with a transparent
        // status bar let the header image reach the top edge behind the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.fragment_yh_tupian);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        relativeLayout = (RelativeLayout) findViewById(R.id.root_view);
        new_shop_recy = (RelativeLayout) findViewById(R.id.new_shop_recy);
        info_im = (SimpleDraweeView) findViewById(R.id.info_im);//背景图片
        shop_icon = (SimpleDraweeView) findViewById(R.id.icon_shop);//头像

        qp_renjun = (TextView) findViewById(R.id.qp_renjun);//人均
        imvi_back = (ImageView) findViewById(R.id.imvi_back);//返回
        tv_qp_shopname = (TextView) findViewById(R.id.tv_qp_shopname);//商家名
        tv_shop_address = (TextView) findViewById(R.id.tv_shop_address);//营业时间
        tv_starcount = (TextView) findViewById(R.id.tv_starcount);//点赞数量
        yh_address = (TextView) findViewById(R.id.yh_address);
        yh_distance = (TextView) findViewById(R.id.yh_distance);


        line_djq = findViewById(R.id.line_djq);
        line_tcq = findViewById(R.id.line_tcq);
        tx_djq = (TextView) findViewById(R.id.tx_djq);
        tx_tcq = (TextView) findViewById(R.id.tx_tcq);
        dianzan_xin = (ToggleButton) findViewById(R.id.dianzan_xin);

        customScrollViewPager = (CustomScrollViewPager) findViewById(R.id.scouponviewpager);


        tv_menus = new ArrayList<>();
        v_menus = new ArrayList<>();

        tv_menus.add(tx_djq);
        tv_menus.add(tx_tcq);
        v_menus.add(line_djq);
        v_menus.add(line_tcq);

        imvi_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        new_shop_recy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopYohuiTupianActivity.this, NewShopInfoActivity.class);
                intent.putExtra("shopid", id);
                startActivity(intent);
            }
        });

        // A missing extra gives shop id 0, which is still sent in the request and used by the like
        // calls.
        final int shopid = getIntent().getIntExtra("shopid", 0);
        // The token defaults to an empty string when none is stored; the coordinates are read from
        // MainActivity's static fields at this moment.
        getShopCoupons((String) SPUtils.get(ShopYohuiTupianActivity.this,"usertoken",""),MainActivity.latitude,MainActivity.longitude,shopid);

        dianzan_xin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores changes not made by a touch, such as setChecked from the response
                // handler or the reset below, so only user taps send requests or change the count.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    // Not logged in: opens login and unchecks the toggle, sending nothing and
                    // leaving the count as it was.
                    if (!(boolean) SPUtils.get(ShopYohuiTupianActivity.this, "isLogin", false)) {
                        Intent intent = new Intent(ShopYohuiTupianActivity.this, LoginActivity.class);
                        startActivity(intent);
                        dianzan_xin.setChecked(false);
                    } else {
                        dianzan((String) SPUtils.get(ShopYohuiTupianActivity.this, "usertoken", ""), shopid);
                        // The count changes before the server replies, e.g. 12 becomes 13 on like
                        // and goes back to 12 on unlike; the reply handlers never adjust it.
                        tv_starcount.setText((starCount + 1) + "");
                        starCount = starCount + 1;
                    }
                } else {
                    quxiaodianzan((String) SPUtils.get(ShopYohuiTupianActivity.this, "usertoken", ""), shopid);
                    tv_starcount.setText((starCount - 1) + "");
                    starCount = starCount - 1;
                }
            }
        });


        tx_djq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuSelector(0);
            }
        });
        tx_tcq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuSelector(1);
            }
        });

    }

    /**
     * Builds the form as shopId, lat and lng strings, e.g. a latitude of 31.2 becomes "31.2";
     * ConcurrentSkipListMap keeps the keys in sorted order.
     */
    private void getShopCoupons(String usertoken, double latitude, double longitude, int shopid) {
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("shopId", shopid + "");
        map.put("lat", latitude + "");
        map.put("lng", longitude + "");
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.getShopConpon, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read here and only the string goes to handler, which does the
                // parsing and all view work.
                String string = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = string;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }


    /**
     * Creates a new DJQFragemnt at position 0 and a TCQFragment at position 1 each time it runs,
     * then selects tab 0; it relies on tv_menus and v_menus being set up in onCreate.
     */
    private void initData() {
        mFragments = new ArrayList<>();
        mFragments.add(new DJQFragemnt());
        mFragments.add(new TCQFragment());
        myViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), mFragments);
        setMenuSelector(0);
    }


    /**
     * Clears every tab first, then highlights the text and shows the underline at position, and
     * moves the pager to the same index; position must be 0 or 1 to fit both lists.
     */
    private void setMenuSelector(int position) {
        reSetSelected();
        tv_menus.get(position).setTextColor(ContextCompat.getColor(this, R.color.yh_text_select));
        v_menus.get(position).setVisibility(View.VISIBLE);
        customScrollViewPager.setCurrentItem(position);
    }

    /**
     * Greys each tab's text and hides each underline, walking both lists by the same index.
     */
    private void reSetSelected() {
        for (int i = 0; i < tv_menus.size(); i++) {
            tv_menus.get(i).setTextColor(ContextCompat.getColor(this, R.color.huihei));
            v_menus.get(i).setVisibility(View.GONE);
        }
    }


    //点赞
    public void dianzan(String usertoken, int shopid) {
        // Posts only shopId with the token; the reply goes to handler4 as message 2, kept apart
        // from the unlike reply in handler5.
        Map<String, String> shopdp = new ConcurrentSkipListMap<>();
        shopdp.put("shopId", shopid + "");
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.scDP, shopdp, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = string;
                handler4.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }


    /**
     * Logs the like reply under tag js and parses it into BaseBean; the displayed count is left as
     * the toggle listener set it.
     */
    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String s = (String) msg.obj;
                Log.e("js", s);

                Gson gson = new Gson();
                BaseBean bean = gson.fromJson(s, BaseBean.class);

                bean.getCode().equals("100");
            }
        }
    };

    //取消点赞
    public void quxiaodianzan(String usertoken, int shopid) {
        // Same form as dianzan but sent to the unlike endpoint, with the reply going through
        // handler5.
        Map<String, String> shopdp = new ConcurrentSkipListMap<>();
        shopdp.put("shopId", shopid + "");
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.dscDP, shopdp, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = string;
                handler5.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }

    /**
     * Logs and parses the unlike reply in the same way handler4 does for likes.
     */
    Handler handler5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String s = (String) msg.obj;
                Log.e("js", s);

                Gson gson = new Gson();
                BaseBean bean = gson.fromJson(s, BaseBean.class);

                bean.getCode().equals("100");
            }
        }
    };

}
