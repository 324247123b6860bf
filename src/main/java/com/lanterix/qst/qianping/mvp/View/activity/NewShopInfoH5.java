package com.lanterix.qst.qianping.mvp.View.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.CouponsBean;
import com.lanterix.qst.qianping.bean.ShopCouponBean;
import com.lanterix.qst.qianping.mvp.View.fragment.Item_shop_fenxiang_ListDialogFragment;
import com.lanterix.qst.qianping.utils.BaraginSharePopWindowUtil;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.SharePopWindowUtil;
import com.lanterix.qst.qianping.utils.WXLoginUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Activity state is split in two: instance fields describe the current shop, and public static
 * fields hold coupon data and a login flag that live on the class past any single instance.
 */
public class NewShopInfoH5 extends AppCompatActivity{
    private WebView shopWebView;
    private PopupWindow popupWindow;
    private Item_shop_fenxiang_ListDialogFragment item_shop_fenxiang_listDialogFragment;
    private FragmentManager fm;
    private SHARE_MEDIA sm;
    /**
     * Comes from the "shopid" intent extra and is 0 when the extra is absent; it goes into every
     * page URL and coupon request.
     */
    private int shopId;
    private ImageView imageView;
    /**
     * Cached token that decides which page URL is loaded; it is reread by ReloadBroadCastREceiver,
     * while several intercepted actions read the preference store directly instead.
     */
    private String token;
    private ReloadBroadCastREceiver reload_broad;
    private UpdateUIBroadcastReceiver broadcastReceiver;
    private String shopUrl;//店铺的图片
    /**
     * Rebuilt by the message 4 branch of handler as vouchers (type 0) followed by package coupons
     * (type 1); the message 1 branch replaces it with a new empty list.
     */
    public static List<CouponsBean> couponsBeanList;

    /**
     * Replaced with a fresh list on each message 4, so other holders of the old list keep the
     * previous data.
     */
    public static List<ShopCouponBean.Result.PackageCoupons> packageCoupons;

    public static List<ShopCouponBean.Result.Vouchers> vouchersList;

    public static int firstBuy;//首次下单立减

    private String shopname;
    private double splat,splng;//店铺的经纬度
    private String distance,address;//店铺到定位的距离
    /**
     * Set to 1 whenever a login popup is shown from the page's userLogin or userMember actions;
     * nothing in this class sets it back to 0.
     */
    public static int userLogin=0;//判断是否登录

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newshopweb_layout);
        shopWebView= (WebView) findViewById(R.id.shopinfo_web);

        // A missing extra leaves shopId at 0, which is still sent to the page and the coupon
        // service.
        shopId=getIntent().getIntExtra("shopid",0);

        shopWebView.setWebChromeClient(new WebChromeClient());
        shopWebView.getSettings().setJavaScriptEnabled(true);

        imageView= (ImageView) findViewById(R.id.imageView);

        // Read before initAction because initAction picks the page URL from whether this value is
        // empty; the default is the empty string.
        token= (String) SPUtils.get(this,"usertoken","");
        initAction();

    }

    /**
     * Receivers are registered first so that broadcasts sent after the page starts loading are not
     * missed; they stay registered until onDestroy, which must unregister exactly these two
     * objects.
     */
    private void initAction() {
        IntentFilter intentFilter_reload=new IntentFilter();
        intentFilter_reload.addAction(WXLoginUtils.reload_action);
        reload_broad=new ReloadBroadCastREceiver();
        // WXLoginUtils.reload_action reloads the page, and WXLoginUtils.action below only
        // refetches coupons.
        registerReceiver(reload_broad,intentFilter_reload);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WXLoginUtils.action);
        broadcastReceiver = new UpdateUIBroadcastReceiver();
        registerReceiver(broadcastReceiver, intentFilter);


        fm=getSupportFragmentManager();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Up to API 24 the String overload of shouldOverrideUrlLoading is overridden, and on later
        // releases the WebResourceRequest overload is. Both clients handle the same eleven method
        // names, so a new method must be added to both branches.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {

            shopWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Uri uri = Uri.parse(url);
                    if (uri.getScheme().equals("js")) {

                        if (uri.getAuthority().equals("webview")) {
                            // The method query parameter picks the native action; an unmatched
                            // value falls through to the default handling at the end.
                            String method = uri.getQueryParameter("method");
                            if (method.equals("shallowPlay")) {
                                String shopid = uri.getQueryParameter("id");
                                String qpid = uri.getQueryParameter("shallowId");
                                Intent intent = new Intent(NewShopInfoH5.this, VideoImageActivity.class);

                                // The position parameter is optional and is passed on as a string
                                // only when present.
                                if (uri.getQueryParameter("position") != null) {
                                    String position = uri.getQueryParameter("position");
                                    intent.putExtra("position", position);
                                }
                                // The id and shallowId parameters must be decimal integers because
                                // Integer.valueOf parses them.
                                intent.putExtra("shopid", Integer.valueOf(shopid));
                                intent.putExtra("qpid", Integer.valueOf(qpid));
                                startActivity(intent);
//启动视频页
                                return true;
                            } else if (method.equals("shopCall")) {
                                String call = uri.getQueryParameter("phone");
                                // ACTION_DIAL only fills in the dialer, so no call permission is
                                // needed; the phone parameter is appended to "tel:" as it is.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call));
                                startActivity(intent);//拨打电话
                                return true;
                            } else if (method.equals("userLogin")) {
                                // Shows the login popup over this window; userLogin is then set so
                                // other code can tell a login was requested.
                                LoginPopUtils loginPopUtils = new LoginPopUtils("您还未登录暂时不能收藏", NewShopInfoH5.this, getWindow(), NewShopInfoH5.this);
                                loginPopUtils.ShowPopWindow();
                                userLogin = 1;
                                return true;
                            } else if (method.equals("back")) {
                                finish();
                                return true;
                            } else if (method.equals("couponBuy")) {
                                // Only the exact string "0" goes to DjqActivity; any other type
                                // value goes to TcqActivity. Both get the shop name and image that
                                // handler stored from the first coupon response.
                                String type = uri.getQueryParameter("type");//type=1是团抢劵跳转到团抢劵购买
                                String couponId = uri.getQueryParameter("couponId");
                                Log.e("couponId", couponId);
                                if (type.equals("0")) {
                                    Intent intent = new Intent(NewShopInfoH5.this, DjqActivity.class);
                                    intent.putExtra("shopid", shopId);
                                    intent.putExtra("shopname", shopname);//传递店铺名字
                                    intent.putExtra("shopurl", shopUrl);//传递店铺的图标
                                    intent.putExtra("couponId", couponId);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(NewShopInfoH5.this, TcqActivity.class);
                                    intent.putExtra("shopid", shopId);
                                    intent.putExtra("shopname", shopname);//传递店铺名字
                                    intent.putExtra("shopurl", shopUrl);//传递店铺的图标
                                    intent.putExtra("couponId", couponId);
                                    startActivity(intent);
                                }
//启动代金券购买页
                                return true;
                            } else if (method.equals("shallowMore")) {
//更多带看启动体验页
                                Intent intent = new Intent(NewShopInfoH5.this, TiYanMoreActivity.class);
                                intent.putExtra("shopid", shopId);
                                startActivity(intent);
                                return true;

                            } else if (method.equals("shopShare")) {
//分享页
                                String couponId = uri.getQueryParameter("id");
                                String couponMoney = uri.getQueryParameter("couponMoney");
                                String cutLowestPrice = uri.getQueryParameter("cutLowestPrice");

                                // The token is read from preferences here rather than from the
                                // token field, so a login that happened after the page loaded is
                                // taken into account.
                                if (SPUtils.get(NewShopInfoH5.this, "usertoken", "").equals("")) {

                                    LoginPopUtils loginPopUtils = new LoginPopUtils("您还未登录暂时不能分享", NewShopInfoH5.this, getWindow(), NewShopInfoH5.this);
                                    loginPopUtils.ShowPopWindow();
                                } else {
                                    SharePopWindowUtil sharePopWindowUtil = new SharePopWindowUtil(NewShopInfoH5.this, NewShopInfoH5.this);

                                    // The coupon id from the id parameter is parsed as an integer
                                    // and -1.0 is passed as the third argument; cutLowestPrice is
                                    // read but not passed on.
                                    sharePopWindowUtil.SharePopWindow(Integer.valueOf(couponId), couponMoney, -1.0);
                                }

                                return true;

                            } else if (method.equals("shopShape")) {
//拼图分享页
                                String couponId = uri.getQueryParameter("couponId");
                                BaraginSharePopWindowUtil sharePopWindowUtil = new BaraginSharePopWindowUtil(NewShopInfoH5.this, NewShopInfoH5.this);

                                // Uses shopId from the intent together with the page's couponId
                                // parameter, parsed as an integer.
                                sharePopWindowUtil.SharePopWindow(shopId, Integer.valueOf(couponId));
                                return true;

                            } else if (method.equals("shopLocation")) {
//店铺地址页
                                Intent intent = new Intent(NewShopInfoH5.this, MapActivity.class);
                                // These values are set only once handler has processed the message
                                // 1 response; before that they are 0.0 and null.
                                intent.putExtra("shoplat", splat);
                                intent.putExtra("shoplng", splng);
                                intent.putExtra("distance", distance);
                                intent.putExtra("headimg", shopUrl);
                                intent.putExtra("shopname", shopname);
                                intent.putExtra("address", address);
                                startActivity(intent);
                                return true;
                            } else if (method.equals("userInfo")) {
//用户个人信息页
                                String userid = uri.getQueryParameter("userId");
                                Intent intent = new Intent(NewShopInfoH5.this, OtherInfoActivity.class);
                                // The userId parameter must be a decimal integer for
                                // Integer.valueOf.
                                intent.putExtra("userid", Integer.valueOf(userid));
                                startActivity(intent);
                                return true;
                            } else if (method.equals("userMember")) {
//会员费页
                                if (SPUtils.get(NewShopInfoH5.this, "usertoken", "").equals("")) {

                                    LoginPopUtils loginPopUtils = new LoginPopUtils("请先登录", NewShopInfoH5.this, getWindow(), NewShopInfoH5.this);
                                    loginPopUtils.ShowPopWindow();
                                    userLogin = 1;
                                } else {
                                    Intent intent = new Intent(NewShopInfoH5.this, AdOneActivity.class);
                                    startActivity(intent);
                                    // With a token present this page is closed after opening
                                    // AdOneActivity, so going back does not return to the shop.
                                    finish();
                                }

                                return true;
                            }
                        }
                    }
                    // Any non-js URL is passed to the default handling, which lets the WebView
                    // load it itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        } else {

            // Same dispatch as the branch above, with the Uri taken straight from the request
            // instead of parsed from a string.
            shopWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                    // The WebResourceRequest already carries a parsed Uri, so no Uri.parse is
                    // needed.
                    Uri uri = request.getUrl();
                        if (uri.getScheme().equals("js")) {

                            if (uri.getAuthority().equals("webview")) {
                                String method = uri.getQueryParameter("method");
                                if (method.equals("shallowPlay")) {
                                    String shopid = uri.getQueryParameter("id");
                                    String qpid = uri.getQueryParameter("shallowId");
                                    Intent intent = new Intent(NewShopInfoH5.this, VideoImageActivity.class);

                                    intent.putExtra("shopid",Integer.valueOf(shopid));
                                    intent.putExtra("qpid",Integer.valueOf(qpid));
                                    //启动视频页
                                    if (uri.getQueryParameter("position") != null) {
                                        String position = uri.getQueryParameter("position");
                                        intent.putExtra("position", position);
                                    }
                                    startActivity(intent);

                                    return true;
                                } else if (method.equals("shopCall")) {
                                    String call = uri.getQueryParameter("phone");
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call));
                                    startActivity(intent);//拨打电话
                                    return true;
                                } else if (method.equals("userLogin")) {
                                    LoginPopUtils loginPopUtils = new LoginPopUtils("您还未登录暂时不能收藏", NewShopInfoH5.this, getWindow(), NewShopInfoH5.this);
                                    loginPopUtils.ShowPopWindow();
                                    userLogin = 1;
                                    return true;
                                } else if (method.equals("couponBuy")) {
                                    String type = uri.getQueryParameter("type");//type=1是团抢劵跳转到团抢劵购买
                                    String couponId = uri.getQueryParameter("couponId");
                                    // Same rule as the older branch: only "0" opens DjqActivity.
                                    if (type.equals("0")) {//0是代金券
                                        Intent intent = new Intent(NewShopInfoH5.this, DjqActivity.class);
                                        intent.putExtra("shopid", shopId);
                                        intent.putExtra("shopname", shopname);//传递店铺名字
                                        intent.putExtra("shopurl", shopUrl);//传递店铺的图标
                                        intent.putExtra("couponId", couponId);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(NewShopInfoH5.this, TcqActivity.class);
                                        intent.putExtra("shopid", shopId);
                                        intent.putExtra("shopname", shopname);//传递店铺名字
                                        intent.putExtra("shopurl", shopUrl);//传递店铺的图标
                                        intent.putExtra("couponId", couponId);
                                        startActivity(intent);
                                    }
                                    return true;
                                } else if (method.equals("shopShape")) {
//拼图分享页
                                    String couponId = uri.getQueryParameter("couponId");
                                    BaraginSharePopWindowUtil sharePopWindowUtil = new BaraginSharePopWindowUtil(NewShopInfoH5.this, NewShopInfoH5.this);

                                    sharePopWindowUtil.SharePopWindow(shopId, Integer.valueOf(couponId));
                                    return true;

                                } else if (method.equals("back")) {
                                    finish();
                                    return true;

                                } else if (method.equals("shallowMore")) {
                                    //更多带看启动体验页
                                    Intent intent = new Intent(NewShopInfoH5.this, TiYanMoreActivity.class);
                                    intent.putExtra("shopid", shopId);
                                    startActivity(intent);
                                    return true;

                                } else if (method.equals("shopShare")) {
                                    //分享页
                                    String couponId = uri.getQueryParameter("id");
                                    String couponMoney = uri.getQueryParameter("couponMoney");
                                    String cutLowestPrice = uri.getQueryParameter("cutLowestPrice");

                                    if (SPUtils.get(NewShopInfoH5.this, "usertoken", "").equals("")) {

                                        LoginPopUtils loginPopUtils = new LoginPopUtils("您还未登录暂时不能分享", NewShopInfoH5.this, getWindow(), NewShopInfoH5.this);
                                        loginPopUtils.ShowPopWindow();
                                    } else {
                                        SharePopWindowUtil sharePopWindowUtil = new SharePopWindowUtil(NewShopInfoH5.this, NewShopInfoH5.this);

                                        sharePopWindowUtil.SharePopWindow(Integer.valueOf(couponId), couponMoney, -1.0);
                                    }

                                    return true;
                                } else if (method.equals("shopLocation")) {
//店铺地址页
                                    Intent intent = new Intent(NewShopInfoH5.this, MapActivity.class);
                                    intent.putExtra("shoplat", splat);
                                    intent.putExtra("shoplng", splng);
                                    intent.putExtra("distance", distance);
                                    intent.putExtra("headimg", shopUrl);
                                    intent.putExtra("shopname", shopname);
                                    intent.putExtra("address", address);
                                    startActivity(intent);
                                    return true;
                                } else if (method.equals("userInfo")) {
//用户个人信息页
                                    String userid = uri.getQueryParameter("userId");
                                    Intent intent = new Intent(NewShopInfoH5.this, OtherInfoActivity.class);
                                    intent.putExtra("userid", Integer.valueOf(userid));
                                    startActivity(intent);
                                    return true;
                                } else if (method.equals("userMember")) {
//会员费页
                                    if (SPUtils.get(NewShopInfoH5.this, "usertoken", "").equals("")) {

                                        LoginPopUtils loginPopUtils = new LoginPopUtils("请先登录", NewShopInfoH5.this, getWindow(), NewShopInfoH5.this);
                                        loginPopUtils.ShowPopWindow();
                                        userLogin = 1;
                                    } else {
                                        Intent intent = new Intent(NewShopInfoH5.this, AdOneActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                    return true;
                                }
                            }
                        }
                    // Unhandled URLs get the default behaviour for the request overload.
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });

        }

        // Without a token the page is loaded with only the shop id; with a token the token and
        // isApp=android are added. The coupon request that follows uses the stored token as well.
        if(token.equals("")){
            shopWebView.loadUrl("http://new.storefront.example/static/app/html/shop.html?id="+shopId);
        }else {
            shopWebView.loadUrl("https://new.storefront.example/static/app/html/shop.html?id="+shopId+"&token="+token+"&isApp=android");
        }
        //初始化代金券和团抢券
        getShopCoupons((String) SPUtils.get(this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, shopId, MainActivity.city);
    }


    /**
     * JavaScript is turned on again on every resume, and the WebView's own onResume restarts the
     * processing paused in onPause.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onResume() {
        super.onResume();
        shopWebView.onResume();
        shopWebView.getSettings().setJavaScriptEnabled(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause pauses the page's timers-free work such as animations while the activity
        // is in the background.
        shopWebView.onPause();
        shopWebView.getSettings().setLightTouchEnabled(false);
    }


    /**
     * Posts shop id, position and city to the shop coupon endpoint; the reply goes to handler as
     * message 1, which reads only the shop details.
     */
    private void getShopCoupons(String token, double lat, double lng, int shopId, String city){
        // ConcurrentSkipListMap keeps keys sorted, so parameters come out in the order city, lat,
        // lng, shopId, and it rejects null values, so MainActivity.city must not be null.
        Map<String,String> map=new ConcurrentSkipListMap<>();
        map.put("shopId",shopId+"");
        // Doubles become text by string concatenation, for example 31.2 becomes "31.2".
        map.put("lat",lat+"");
        map.put("lng",lng+"");
        map.put("city",city);

        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getShopConpon, map,new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {

                // The body is read on whatever thread NetUtils calls back on, and only the
                // resulting string is sent to handler so that fields are written on handler's
                // thread.
                String data=response.body().string();

                Message msg=new Message();
                msg.what=1;
                msg.obj=data;
                handler.sendMessage(msg);

            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Same request as getShopCoupons; only the message code differs (4), which makes handler
     * rebuild the coupon lists instead of the shop details.
     */
    private void updateShopCoupons(String token, double lat, double lng, int shopId, String city){
        Map<String,String> map=new ConcurrentSkipListMap<>();
        map.put("shopId",shopId+"");
        map.put("lat",lat+"");
        map.put("lng",lng+"");
        map.put("city",city);

        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getShopConpon, map,new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {

                String data=response.body().string();

                Message msg=new Message();
                msg.what=4;
                msg.obj=data;
                handler.sendMessage(msg);

            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
    /**
     * Created as a field without a Looper, so it binds to the thread that builds the activity, and
     * all parsing of coupon replies happens there.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage( Message msg) {
            super.handleMessage(msg);
            if(msg.what==1) {
                // Message 1 leaves the coupon list empty; the list is filled only by a later
                // message 4.
                couponsBeanList = new ArrayList<>();
                String data = (String) msg.obj;
                Gson gson = new Gson();
                Log.e("js", data);
                ShopCouponBean shopCouponBean = gson.fromJson(data, ShopCouponBean.class);
                // Concatenating with "" turns a null image into the string "null" instead of null.
                shopUrl = shopCouponBean.getResult().getShop().getHeadImg() + "";
                shopname = shopCouponBean.getResult().getShop().getShopName();
                splat = shopCouponBean.getResult().getShop().getLat();
                splng = shopCouponBean.getResult().getShop().getLng();
                // The distance gets a "km" suffix, for example 1.5 becomes "1.5km", and is passed
                // to MapActivity as it is.
                distance = shopCouponBean.getResult().getShop().getDistance() + "km";
                address = shopCouponBean.getResult().getShop().getAddress();
            }
            if(msg.what==4) {
                // The list may still be null if message 4 arrives before any message 1, so it is
                // created here.
                if (couponsBeanList == null) {
                    couponsBeanList = new ArrayList<>();
                }
                // Clearing keeps the same list object, so holders of couponsBeanList see the
                // rebuilt contents.
                couponsBeanList.clear();
                String data = (String) msg.obj;
                Gson gson = new Gson();
                Log.e("js", data);
                ShopCouponBean shopCouponBean = gson.fromJson(data, ShopCouponBean.class);
                vouchersList=new ArrayList<>();
                packageCoupons=new ArrayList<>();
                // Taken from the same response as the coupons and stored in a static field.
                firstBuy=shopCouponBean.getResult().getFirstBuy();
                // Copies the response's vouchers into a fresh list; an empty array gives an empty
                // list and no voucher entries.
                for(int i = 0; i< shopCouponBean.getResult().getVouchers().size(); i++){
                    vouchersList.add(shopCouponBean.getResult().getVouchers().get(i));

                }
                for(int i=0;i<shopCouponBean.getResult().getPackageCoupons().size();i++){
                    packageCoupons.add(shopCouponBean.getResult().getPackageCoupons().get(i));
                }

                // Vouchers become type 0 entries with the consume value set and no name; all start
                // with state 0.
                for (int i=0;i<vouchersList.size();i++){
                    CouponsBean bean=new CouponsBean();
                    bean.setType(0);
                    bean.setIsOneSale(vouchersList.get(i).getIsOneSale());
                    bean.setAmount(vouchersList.get(i).getAmount());
                    bean.setConsume(vouchersList.get(i).getConsume());
                    bean.setId(vouchersList.get(i).getId());
                    bean.setRemainCount(vouchersList.get(i).getRemainCount());
                    bean.setCutMoney(vouchersList.get(i).getCutMoney());
                    bean.setState(0);
                    // The real price is amount minus cutMoney as BigDecimal, for example amount 50
                    // and cutMoney 10 give 40.
                    bean.setRealMoney(vouchersList.get(i).getAmount().subtract(new BigDecimal(vouchersList.get(i).getCutMoney())));
                    couponsBeanList.add(bean);
                }
                // Package coupons follow the vouchers as type 1 entries; they get a name but no
                // consume value.
                for(int i=0;i<packageCoupons.size();i++){
                    CouponsBean bean=new CouponsBean();
                    bean.setType(1);
                    bean.setAmount(packageCoupons.get(i).getAmount());
                    bean.setIsOneSale(packageCoupons.get(i).getIsOneSale());
                    bean.setName(packageCoupons.get(i).getName());
                    bean.setId(packageCoupons.get(i).getId());
                    bean.setRemainCount(packageCoupons.get(i).getRemainCount());
                    bean.setCutMoney(packageCoupons.get(i).getCutMoney());
                    bean.setState(0);
                    bean.setRealMoney(packageCoupons.get(i).getAmount().subtract(new BigDecimal(packageCoupons.get(i).getCutMoney())));
                    couponsBeanList.add(bean);
                }

                // Only the first entry, a voucher if any exist, gets state 1; an empty list leaves
                // nothing marked.
                if (!couponsBeanList.isEmpty()) {
                    couponsBeanList.get(0).setState(1);
                }
            }
        }
    };

    /**
     * Each receiver registered in initAction is unregistered here, and the WebView is destroyed
     * last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(reload_broad);
        shopWebView.destroy();
    }

    /**
     * Refetches coupons with the current stored token and location, which leads to a message 4 and
     * a rebuilt coupon list.
     */
    private class UpdateUIBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("UpdateUi", "进入UpdateUi");
            updateShopCoupons((String) SPUtils.get(NewShopInfoH5.this,"usertoken",""),MainActivity.latitude, MainActivity.longitude,shopId, MainActivity.city);//微信登录后更新代金券或团抢券

        }
    }
    /**
     * Rereads the token and reloads the shop page, so a login or logout changes which URL the page
     * gets.
     */
    private class ReloadBroadCastREceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("UpdateUi", "进入UpdateUi");
            token= (String) SPUtils.get(NewShopInfoH5.this,"usertoken","");
            if(token.equals("")){
                shopWebView.loadUrl("http://new.storefront.example/static/app/html/shop.html?id="+shopId);
            }else {
                shopWebView.loadUrl("https://new.storefront.example/static/app/html/shop.html?id="+shopId+"&token="+token);
            }
        }
    }
}
