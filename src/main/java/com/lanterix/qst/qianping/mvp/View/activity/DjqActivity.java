package com.lanterix.qst.qianping.mvp.View.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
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
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.CouponsAdapter;
import com.lanterix.qst.qianping.bean.CouponsBean;
import com.lanterix.qst.qianping.bean.OrderBean;
import com.lanterix.qst.qianping.bean.PayResult;
import com.lanterix.qst.qianping.bean.ShopCouponBean;
import com.lanterix.qst.qianping.bean.UserIntegralBean;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.mvp.View.view.MyWebView;
import com.lanterix.qst.qianping.utils.BaraginSharePopWindowUtil;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.SharePopWindowUtil;
import com.lanterix.qst.qianping.utils.WXLoginUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class DjqActivity extends AppCompatActivity {


    private MyWebView myWebView;
    private ImageView allow_back;
    /**
     * Broadcast action sent after a balance payment succeeds; the Alipay success path sends
     * WXLoginUtils.action instead.
     */
    public static final String action="qp.boradcast.gengxin";
    public static int coupon_login;

    /**
     * Built from scratch on every coupon reply, with vouchers first and packages after them, so
     * list indices match the popup's grid positions.
     */
    private List<CouponsBean> couponsBeanList;//优惠券数据
    private CouponsAdapter couponsAdapter;
    /**
     * Index into couponsBeanList of the item selected in the popup; each price, cashback and order
     * lookup reads it, and dismissing the popup resets it to 0.
     */
    private int oldposition = 0;
    private TextView cashback;
    /**
     * Real money of the selected item, kept so onActivityResult can recompute prices without going
     * back through the list and oldposition.
     */
    private BigDecimal relaMoney;//未使用优惠券时实际价格
    /**
     * Static, so it always holds the button of the most recent popup; order and payment failures
     * call setClickable(true) on it to allow another try.
     */
    public static Button paybuy;
    private TextView pay_renjun;
    private TextView allow_mount;
    /**
     * Filled only by the what == 3 reply of getUserIntegral; it stays 0.0 until that reply arrives
     * or when no user is logged in, so a balance payment of any positive price is refused.
     */
    private double allow_less;//余额
    /**
     * Also sent to the server as payWay, and read by handler when the order reply comes back to
     * decide how to pay.
     */
    private int paytype = -1;//-1：没有选择支付方式,0：微信；1：支付宝,2,允许金额
    private RadioButton wx_check, zfb_check, allow_check;
    /**
     * Index order matches paytype (0 WeChat, 1 Alipay, 2 balance), so discheck can be called with
     * the payment code directly.
     */
    private RadioButton[] checkboxs = new RadioButton[3];
    private LoadingDialog loadingDialog;


    /**
     * From the coupon reply; zero makes the voucher row unclickable and shows that no voucher can
     * be used.
     */
    private int userRedEnvelopeNum;//用户可用红包数量

    private List<ShopCouponBean.Result.Vouchers> vouchersList;//抵用券类型
    private List<ShopCouponBean.Result.PackageCoupons> packageCoupons;//包
    private TextView voucher_num;//兑用券数值

    /**
     * Value of the voucher picked in VoucherSelectActivity, or null when none is picked; isCut is
     * 1 exactly while this discount is applied to the displayed prices.
     */
    private BigDecimal amount;
    private int isCut;

    /**
     * Guard against repeated buy taps: set to 1 when a coupon request starts and back to 0 by
     * CouponsHandler or resetCouponLoading.
     */
    private int couponBuy = 0;//  1:优惠券购买中    0:优惠券  购买完成


    /**
     * Voucher id returned by VoucherSelectActivity; sent as userRedEnvelopeId by getOrder when
     * isCut is 1, and cleared to -1 when a package item is selected.
     */
    private int id = -1;  //选择抵用券页面传回的抵用券id
    /**
     * Member price of the selected item, used by onActivityResult to restore member texts after a
     * voucher is removed.
     */
    private BigDecimal vipMoney;//会员购买金额
    private RelativeLayout rela_vip;
    private String iskan;  //是否为砍价券，"0"为否
    private SHARE_MEDIA sm;


    private int shopid;
    private String shopname;
    private String shopurl;
    private String couponId;//页面传入的优惠券id

    /**
     * Reads the shop and coupon from the launching Intent, fetches the user balance if a token is
     * stored, hooks the page's js: links and loads the offer page; the token is read once here and
     * later code reads it again from SPUtils.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_detail_layout);
        shopid = getIntent().getIntExtra("shopid", 0);
        shopname = getIntent().getStringExtra("shopname");
        shopurl = getIntent().getStringExtra("shopurl");
        couponId = getIntent().getStringExtra("couponId");
        Log.e("id",shopid+"|"+couponId);
        final String token= (String) SPUtils.get(DjqActivity.this,"usertoken","");
        if (!token.equals("")) {
            //获取用户余额
            getUserIntegral(token);
        }

        //沉浸式状态栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        // Lets the layout extend under a transparent status bar while keeping a stable layout when
        // system bars change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        //findviewbyID。。。
        myWebView=findViewById(R.id.mywebview);
        // The back arrow simply closes the activity; no result is set.
        allow_back=findViewById(R.id.allow_back);
        allow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // JavaScript is enabled so the page's scripts can run and trigger the js: navigations
        // caught below.
        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.getSettings().setJavaScriptEnabled(true);

        //兼容7.0以上版本
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.N){ //7.0及以下
            // Up to API 24 the older String-based shouldOverrideUrlLoading is overridden; newer
            // levels use the WebResourceRequest overload below, and both bodies dispatch the same
            // three methods.
            myWebView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only URLs with scheme js and authority webview are handled natively;
                    // anything else falls through to super so the WebView loads it normally.
                    Uri uri=Uri.parse(url);
                    if (uri.getScheme().equals("js")){
                        if (uri.getAuthority().equals("webview")){
                            String method = uri.getQueryParameter("method");
                            if (method.equals("couponBuy")){
                                /**
                                 * 1、判断是否登陆
                                 *    1.1  --未登录：提示请登录后购买
                                 *    1.2  --已登陆：继续下一步操作
                                 * 2、未在加载中时获取优惠券并弹出购买窗口
                                 */
                                String uesrtoken=(String) SPUtils.get(DjqActivity.this,"usertoken","");
                                // An empty stored token means no login, so a login popup is shown
                                // instead of fetching coupons.
                                if (uesrtoken.equals("")){
                                    // 未登陆
                                    new LoginPopUtils("您还未登录暂时不能购买", DjqActivity.this, getWindow(), DjqActivity.this).ShowPopWindow();
                                }else {
                                    // 点击了购买
                                    if (couponBuy==0){
                                        // Set before the request so further taps are ignored until
                                        // the reply is shown or the request fails.
                                        couponBuy=1;
                                        loadingDialog = new LoadingDialog(DjqActivity.this, "正在加载...", R.mipmap.ic_dialog_loading);
                                        loadingDialog.show();

                                        iskan = uri.getQueryParameter("iskan");
                                        if (iskan.equals("0")) {
                                            // iskan "0" selects the normal shop coupon endpoint
                                            // and any other value the bargain endpoint; the value
                                            // is also kept for showPayPopup and the pay button.
                                            getShopCoupons((String) SPUtils.get(DjqActivity.this,"usertoken",""), MainActivity.latitude, MainActivity.longitude, shopid, MainActivity.city);
                                        } else {
                                            getBargainShopCoupons((String) SPUtils.get(DjqActivity.this,"usertoken",""),  MainActivity.latitude, MainActivity.longitude, shopid, MainActivity.city);
                                        }

                                    }
                                }

                                // Returning true stops the WebView from trying to load the js: URL
                                // itself.
                                return true;
                            }else if (method.equals("couponShare")){
                                /**
                                 * 1、分享
                                 */
                                if (SPUtils.get(DjqActivity.this,"usertoken","").equals("")){
                                    // Sharing also needs a login; only the money parameter is
                                    // passed to the share popup.
                                    new LoginPopUtils("您还未登录暂时不能分享", DjqActivity.this, getWindow(), DjqActivity.this).ShowPopWindow();
                                }else {
                                    String money = uri.getQueryParameter("money");
                                    String cutLowestPrice = uri.getQueryParameter("cutLowestPrice");
                                 /**
                                  * 唤起分享弹窗
                                  */
                                    SharePopWindowUtil sharePopWindowUtil = new SharePopWindowUtil(DjqActivity.this,DjqActivity.this);
                                    sharePopWindowUtil.SharePopWindow(shopid,money,-1.0);
                                }
                                return true;
                            }else if (method.equals("shopShape")){
                                /**
                                 * 裸价购买中间商家分享
                                 */
                                String idcoupon=uri.getQueryParameter("couponId");
                                // couponId from the link is parsed with Integer.valueOf, so a
                                // value that is not an integer throws NumberFormatException.
                                BaraginSharePopWindowUtil baraginSharePopWindowUtil = new BaraginSharePopWindowUtil(DjqActivity.this, DjqActivity.this);
                                baraginSharePopWindowUtil.SharePopWindow(shopid,Integer.valueOf(idcoupon));

                                return true;
                            }
                        }
                    }
                    // Links that matched none of the three methods are left to the default
                    // WebViewClient behaviour.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        }else {
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri url = request.getUrl();
                    if (url.getScheme().equals("js")) {
                        if (url.getAuthority().equals("webview")) {
                            String method = url.getQueryParameter("method");
                            if (method.equals("couponBuy")) {
                                /**
                                 * 1、判断是否登陆
                                 *    1.1  --未登录：提示请登录后购买
                                 *    1.2  --已登陆：继续下一步操作
                                 * 2、未在加载中时获取优惠券并弹出购买窗口
                                 */
                                String uesrtoken = (String) SPUtils.get(DjqActivity.this, "usertoken", "");
                                // Same login check, loading guard and endpoint choice as the API
                                // 24 branch above.
                                if (uesrtoken.equals("")) {
                                    // 未登陆
                                    new LoginPopUtils("您还未登录暂时不能购买", DjqActivity.this, getWindow(), DjqActivity.this).ShowPopWindow();
                                } else {
                                    // 点击了购买
                                    if (couponBuy==0){
                                        couponBuy=1;
                                        loadingDialog = new LoadingDialog(DjqActivity.this, "正在加载...", R.mipmap.ic_dialog_loading);
                                        loadingDialog.show();

                                        iskan = url.getQueryParameter("iskan");
                                        if (iskan.equals("0")) {
                                            getShopCoupons((String) SPUtils.get(DjqActivity.this,"usertoken",""), MainActivity.latitude, MainActivity.longitude, shopid, MainActivity.city);
                                        } else {
                                            getBargainShopCoupons((String) SPUtils.get(DjqActivity.this,"usertoken",""),  MainActivity.latitude, MainActivity.longitude, shopid, MainActivity.city);
                                        }


                                    }

                                }

                                return true;
                            } else if (method.equals("couponShare")) {
                                /**
                                 * 1、分享
                                 */
                                if (SPUtils.get(DjqActivity.this, "usertoken", "").equals("")) {
                                    new LoginPopUtils("您还未登录暂时不能分享", DjqActivity.this, getWindow(), DjqActivity.this).ShowPopWindow();
                                } else {
                                    String money = url.getQueryParameter("money");
                                    String cutLowestPrice = url.getQueryParameter("cutLowestPrice");

                                    /**
                                     * 唤起分享弹窗
                                     */
                                    SharePopWindowUtil sharePopWindowUtil = new SharePopWindowUtil(DjqActivity.this,DjqActivity.this);
                                    sharePopWindowUtil.SharePopWindow(shopid,money,-1.0);
                                }
                                return true;
                            }else if (method.equals("shopShape")){
                                /**
                                 * 裸价购买中间商家分享
                                 */
                                String idcoupon=url.getQueryParameter("couponId");
                                /**
                                 * 唤起分享弹窗
                                 */
                                BaraginSharePopWindowUtil baraginSharePopWindowUtil = new BaraginSharePopWindowUtil(DjqActivity.this, DjqActivity.this);
                                // Parses the link's couponId and opens the bargain share popup for
                                // this shop.
                                baraginSharePopWindowUtil.SharePopWindow(shopid,Integer.valueOf(idcoupon));

                                return true;
                            }
                        }

                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
        }


        // Without a token the page is requested without a token parameter; with one the token is
        // appended to the query.
        if (token.equals("")){
            myWebView.loadUrl("http://new.coupon-app.example/static/app/html/free.html?id="+shopid+"&couponId="+couponId);
        }else {
            myWebView.loadUrl("https://new.coupon-app.example/static/app/html/free.html?id="+shopid+"&couponId="+couponId+"&token="+token);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView's timers and rendering paused in onPause.
        myWebView.onResume();
        myWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView along with the activity.
        myWebView.onPause();
        myWebView.getSettings().setLightTouchEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the activity is destroyed.
        myWebView.destroy();
    }

    /**
     * Static and replaced by every showPayPopup call; success handlers dismiss it, which runs its
     * dismiss listener and resets the selection.
     */
    public static PopupWindow popupWindow;

    /**
     * 套餐购买弹窗
     */
    private void showPayPopup(String name, String imgUrl) {
        // Builds the purchase popup from couponsBeanList, which CouponsHandler guarantees to be
        // non-empty before calling; item 0 is the selected one at first, so all initial texts use
        // index 0.
        View view = LayoutInflater.from(this).inflate(R.layout.pay_layout, null);
        RelativeLayout rela_allow = view.findViewById(R.id.allow_rela);
        TextView no_allow = view.findViewById(R.id.no_allow);
        ImageView close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // A null image URL is replaced by an empty string so Uri.parse gets a value.
        if (imgUrl==null){
            imgUrl="";
        }
        Uri uri=Uri.parse(imgUrl);
        SimpleDraweeView simpleDraweeView=view.findViewById(R.id.pay_im);
        simpleDraweeView.setImageURI(uri);

        TextView pay_shopname = view.findViewById(R.id.pay_shopname);
        pay_shopname.setText(name);

        //还剩优惠券数量
        TextView tv_remaincount=view.findViewById(R.id.tv_shengyu);
        paybuy = view.findViewById(R.id.pay_buy);
        pay_renjun = view.findViewById(R.id.pay_renjun);
        allow_mount = view.findViewById(R.id.allow_amount);
        // Per-person price starts at item 0's real money, which is the amount minus the bargain
        // cut.
        pay_renjun.setText(couponsBeanList.get(0).getRealMoney() + "元");

        //这里判断是会员还是非会员
        if (CheapFragmentNew.isMember==0){
            // isMember 0 shows the real price and 1 the member price; other values leave the
            // layout's own texts.
            paybuy.setText(couponsBeanList.get(0).getRealMoney() + "元");
            allow_mount.setText(couponsBeanList.get(0).getRealMoney() + "元抵用金");
        }else if (CheapFragmentNew.isMember==1){
            paybuy.setText(couponsBeanList.get(0).getVipPrice() + "元");
            allow_mount.setText(couponsBeanList.get(0).getVipPrice() + "元抵用金");
        }

        //砍价优惠提示隐藏
        TextView tv_cutmoney=view.findViewById(R.id.tv_cutmoney);
        // Remaining count comes from the server reply, e.g. 12 shows "剩余 12张".
        tv_remaincount.setText("剩余 "+couponsBeanList.get(0).getRemainCount()+"张");
        // The bargain text is filled only when a cut exists but stays invisible.
        if (couponsBeanList.get(0).getCutMoney()>0){
            tv_cutmoney.setText("已通过砍价优惠"+couponsBeanList.get(0).getCutMoney()+"元");
            tv_cutmoney.setVisibility(View.INVISIBLE);
        }



        //会员价相关
        rela_vip = view.findViewById(R.id.rela_vip);
        TextView tv_vipprice=view.findViewById(R.id.tv_vipprice);
        if (CheapFragmentNew.isMember==1){
            // Member price row appears only for members, and vipMoney is seeded from item 0 for
            // later restores.
            rela_vip.setVisibility(View.VISIBLE);
            tv_vipprice.setText(couponsBeanList.get(0).getVipPrice()+"");
            vipMoney=couponsBeanList.get(0).getVipPrice();
        }



        cashback = view.findViewById(R.id.cashback);

        // 返现金额：会员按会员价，非会员按实际价格
        if (CheapFragmentNew.isMember==1){
            // Cashback is 10% of the member price, falling back to real money when the member
            // price is null; e.g. 29.90 gives 2.99 and shows "立返2.99元".
            BigDecimal vipPrice = couponsBeanList.get(0).getVipPrice() != null ? couponsBeanList.get(0).getVipPrice() : couponsBeanList.get(0).getRealMoney();
            Double aDouble = vipPrice.doubleValue() * 0.1;
            cashback.setText("立返" + String.format("%.2f", aDouble) + "元");
        }else{
            // Non-members get 10% of real money; e.g. 42.00 gives "立返4.20元".
            Double aDouble = couponsBeanList.get(0).getRealMoney().doubleValue() * 0.1;
            cashback.setText("立返" + String.format("%.2f", aDouble) + "元");
        }


        RecyclerView recyclerView = view.findViewById(R.id.yhq_recy);
        wx_check = view.findViewById(R.id.weix_check);
        zfb_check = view.findViewById(R.id.zfb_check);
        allow_check = view.findViewById(R.id.allow_check);

        // Filled in paytype order so discheck(paytype) can address the right button.
        checkboxs[0] = wx_check;
        checkboxs[1] = zfb_check;
        checkboxs[2] = allow_check;
        // One-yuan sale items hide the balance payment row and show the no-balance notice instead.
        if (couponsBeanList.get(0).getIsOneSale() == 1) {
            rela_allow.setVisibility(View.INVISIBLE);
            no_allow.setVisibility(View.VISIBLE);
            paybuy.setText("实付1元，提交订单");
        }

        RelativeLayout voucher = view.findViewById(R.id.voucher);
        voucher_num = view.findViewById(R.id.voucher_num);
        // Opens voucher selection with request code 1, which onActivityResult checks.
        voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DjqActivity.this, VoucherSelectActivity.class);
                // The current voucher id is passed only while a voucher amount is applied, so the
                // chooser can mark it; otherwise -1.
                if (id != -1 && amount != null) {
                    intent.putExtra("id", id);
                } else {
                    intent.putExtra("id", -1);
                }
                startActivityForResult(intent, 1);
            }
        });

        // Vouchers are offered only for non-bargain buys, when item 0 is not a package (type 1)
        // and the user owns at least one voucher.
        if (!iskan.equals("1") && couponsBeanList.get(0).getType() != 1 && userRedEnvelopeNum != 0) {
            voucher_num.setText(userRedEnvelopeNum + "张抵用券可用");
        } else {
            voucher.setClickable(false);
            voucher_num.setText("无法使用抵用券");
        }


        //微信选中
        wx_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Choosing WeChat clears the other two buttons, records paytype 0 and shows the member
            // or real price of the selected item.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    discheck(0);
                    paytype = 0;
                    if (CheapFragmentNew.isMember==0){
                        pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                        paybuy.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                    }else {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getVipPrice() + "元");
                        paybuy.setText(couponsBeanList.get(oldposition).getVipPrice() + "元");

                    }

                    //抵用券
                    if (isCut == 1) {
                        // With a voucher applied, price is real money minus the voucher, shown as
                        // 0.01元 at or below zero; e.g. 20 − 25 gives 0.01元, 30 − 5 gives 25元.
                        if (couponsBeanList.get(oldposition).getRealMoney().subtract(amount).doubleValue() <= 0) {
                            paybuy.setText("0.01元");
                            pay_renjun.setText("0.01元");
                            allow_mount.setText("0.01元代金券");
                        } else {
                            paybuy.setText(couponsBeanList.get(oldposition).getRealMoney().subtract(amount) + "元");
                            pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney().subtract(amount) + "元");
                            allow_mount.setText(couponsBeanList.get(oldposition).getRealMoney().subtract(amount) + "元代金券");
                        }

                    }
                }
            }
        });

        //支付宝选中
        zfb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Alipay selection mirrors WeChat, with paytype 1.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    discheck(1);
                    paytype = 1;
                    //会员
                    if (CheapFragmentNew.isMember==0){
                        pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                        paybuy.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                    }else {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getVipPrice() + "元");
                        paybuy.setText(couponsBeanList.get(oldposition).getVipPrice() + "元");

                    }

                    //抵用券
                    if (isCut == 1) {
                        if (couponsBeanList.get(oldposition).getRealMoney().subtract(amount).doubleValue() <= 0) {
                            paybuy.setText("0.01元");
                            pay_renjun.setText("0.01元");
                            allow_mount.setText("0.01元代金券");
                        } else {
                            paybuy.setText(couponsBeanList.get(oldposition).getRealMoney().subtract(amount) + "元");
                            pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney().subtract(amount) + "元");
                            allow_mount.setText(couponsBeanList.get(oldposition).getRealMoney().subtract(amount) + "元代金券");
                        }


                    }
                }
            }
        });

        // Balance selection records paytype 2 and labels prices as 抵用金.
        allow_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    discheck(2);
                    paytype = 2;
                    if (CheapFragmentNew.isMember==0){
                        pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney() + "元抵用金");
                        paybuy.setText(couponsBeanList.get(oldposition).getRealMoney() + "元抵用金");
                    }else {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getVipPrice() + "元抵用金");
                        paybuy.setText(couponsBeanList.get(oldposition).getVipPrice() + "元抵用金");
                    }

                    //抵用券
                    if (isCut == 1) {
                        // Same voucher discount and 0.01 floor as the other payment listeners.
                        if (couponsBeanList.get(oldposition).getRealMoney().subtract(amount).doubleValue() <= 0) {
                            paybuy.setText("0.01元");
                            pay_renjun.setText("0.01元");
                            allow_mount.setText("0.01元代金券");
                        } else {
                            paybuy.setText(couponsBeanList.get(oldposition).getRealMoney().subtract(amount) + "元");
                            pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney().subtract(amount) + "元");
                            allow_mount.setText(couponsBeanList.get(oldposition).getRealMoney().subtract(amount) + "元代金券");
                        }


                    }
                }
            }
        });

        // Seeds relaMoney before any grid selection so onActivityResult has a price even if the
        // user never taps an item.
        relaMoney = couponsBeanList.get(oldposition).getRealMoney();
        //recyclerview
        recyclerView.setItemAnimator(null);
        // Two-column vertical staggered grid; item animations are off so state changes redraw in
        // place.
        StaggeredGridLayoutManager StaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
        couponsAdapter = new CouponsAdapter(DjqActivity.this);
        recyclerView.setLayoutManager(StaggeredGridLayoutManager);
        recyclerView.setAdapter(couponsAdapter);
        couponsAdapter.setDatas(couponsBeanList);

        //套餐选中
        couponsAdapter.setSelectPosition(new CouponsAdapter.yhqSelect() {
            // Called with the tapped grid position; change() moves the selected flag and
            // oldposition is updated before any price is read.
            @Override
            public void select(int position) {
                change(oldposition, position);
                oldposition = position;

                // Voucher row stays usable for non-package items when the user has vouchers,
                // showing the picked discount if one exists.
                if (couponsBeanList.get(oldposition).getType() != 1 && userRedEnvelopeNum != 0) {
                    if (amount != null) {
                        voucher_num.setText("-¥" + amount);
                    } else {
                        voucher_num.setText(userRedEnvelopeNum + "张抵用券可用");
                        voucher.setClickable(true);
                    }
                } else {
                    // Package items cannot take a voucher, so any picked voucher is dropped here:
                    // amount null, isCut 0, id -1, and the next order sends an empty
                    // userRedEnvelopeId.
                    voucher.setClickable(false);
                    voucher_num.setText("无法使用抵用券");
                    amount = null;
                    isCut = 0;
                    id = -1;
                }
                // Members see the member price on the button and the real price as per-person
                // text; non-members see real money everywhere.
                if (CheapFragmentNew.isMember==1){
                    vipMoney=couponsBeanList.get(oldposition).getVipPrice();
                    tv_vipprice.setText(couponsBeanList.get(oldposition).getVipPrice()+"");
                    allow_mount.setText(couponsBeanList.get(oldposition).getVipPrice() + "");
                    paybuy.setText(couponsBeanList.get(oldposition).getVipPrice() + "");
                    pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                }else {
                    allow_mount.setText(couponsBeanList.get(oldposition).getRealMoney() + "元抵用金");

                    //非会员购买，先展示这两个
                    paybuy.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                    pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");

                }


                // Member cashback with a voucher is 10% of the discounted real price, or 0.00 when
                // that is below 0.5; e.g. 30 − 5 = 25 gives "立返2.50元".
                if (CheapFragmentNew.isMember==1){
                    if (isCut == 1) {
                        if (couponsBeanList.get(oldposition).getRealMoney().subtract(amount).doubleValue() < 0.5) {
                            cashback.setText("立返0.00元");
                        } else {
                            Double aDouble = couponsBeanList.get(oldposition).getRealMoney().subtract(amount).doubleValue() * 0.1;
                            cashback.setText("立返" + String.format("%.2f", aDouble) + "元");
                        }

                    } else {
                        BigDecimal vipPrice = couponsBeanList.get(oldposition).getVipPrice() != null ? couponsBeanList.get(oldposition).getVipPrice() : couponsBeanList.get(oldposition).getRealMoney();
                        Double aDouble = vipPrice.doubleValue() * 0.1;
                        cashback.setText("立返" + String.format("%.2f", aDouble) + "元");
                    }
                }else {
                    Double aDouble = couponsBeanList.get(oldposition).getRealMoney().doubleValue() * 0.1;
                    cashback.setText("立返" + String.format("%.2f", aDouble) + "元");
                }



                // Keeps relaMoney in step with the new selection for onActivityResult.
                relaMoney = couponsBeanList.get(oldposition).getRealMoney();

                tv_remaincount.setText("剩余 "+couponsBeanList.get(oldposition).getRemainCount()+"张");


                //抵用券
                if (isCut == 1) {
                    // Applies the voucher discount with the 0.01 floor to the new item.
                    if (couponsBeanList.get(oldposition).getRealMoney().subtract(amount).doubleValue() <= 0) {
                        paybuy.setText("0.01元");
                        pay_renjun.setText("0.01元");
                        allow_mount.setText("0.01元代金券");
                    } else {
                        paybuy.setText(couponsBeanList.get(oldposition).getRealMoney().subtract(amount) + "元");
                        pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney().subtract(amount) + "元");
                        allow_mount.setText(couponsBeanList.get(oldposition).getRealMoney().subtract(amount) + "元代金券");
                    }
                }


                // Writes the price texts again in the format of the chosen payment way; paytype -1
                // leaves the texts from the steps above.
                if (paytype == 0) {
                    //会员
                    if (CheapFragmentNew.isMember==0){
                        pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                        paybuy.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                    }else {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getVipPrice() + "元");
                        paybuy.setText(couponsBeanList.get(oldposition).getVipPrice() + "元");

                    }

                } else if (paytype == 1) {
                    //会员
                    if (CheapFragmentNew.isMember==0){
                        pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                        paybuy.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                    }else {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getVipPrice() + "元");
                        paybuy.setText(couponsBeanList.get(oldposition).getVipPrice() + "元");

                    }

                } else if (paytype == 2) {
                    //会员
                    if (CheapFragmentNew.isMember==0){
                        pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney() + "元抵用金");
                        paybuy.setText(couponsBeanList.get(oldposition).getRealMoney() + "元抵用金");
                    }else {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getVipPrice() + "元抵用金");
                        paybuy.setText(couponsBeanList.get(oldposition).getVipPrice() + "元抵用金");

                    }

                }
            }
        });


        paybuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SPUtils.get(DjqActivity.this, "usertoken", "").equals("")) {
                    Toast.makeText(DjqActivity.this, "请先登录，然后购买！", Toast.LENGTH_SHORT).show();
                }
                // No payment way chosen yet, so no order is sent.
                if (paytype == -1) {
                    Toast.makeText(DjqActivity.this, "请选择支付方式！", Toast.LENGTH_SHORT).show();
                } else if (paytype == 2) {
                    // Balance payment needs the balance to cover real money minus any voucher;
                    // e.g. balance 20, price 30, voucher 5 gives 25 and is refused.
                    BigDecimal payMoney = couponsBeanList.get(oldposition).getRealMoney();
                    if (isCut == 1 && amount != null) {
                        payMoney = payMoney.subtract(amount);
                    }
                    if (allow_less < payMoney.doubleValue()) {
                        Toast.makeText(DjqActivity.this, "您的抵用金不足，请选择其他支付方式", Toast.LENGTH_SHORT).show();
                    } else {
                        // Non-bargain orders go to getOrder, with the voucher id only when isCut
                        // is 1; bargain orders go to getBargainOrder with no voucher; the amount
                        // sent is the item's real money in both cases.
                        if (iskan.equals("0")) {
                            if (isCut == 0) {
                                getOrder((String) SPUtils.get(DjqActivity.this,"usertoken",""), couponsBeanList.get(oldposition).getRealMoney(), paytype, couponsBeanList.get(oldposition).getId(), 0, MainActivity.city, null);
                            } else {
                                getOrder((String) SPUtils.get(DjqActivity.this,"usertoken",""), couponsBeanList.get(oldposition).getRealMoney(), paytype, couponsBeanList.get(oldposition).getId(), 0, MainActivity.city, id);
                            }
                        } else {
                            getBargainOrder((String) SPUtils.get(DjqActivity.this,"usertoken",""), couponsBeanList.get(oldposition).getRealMoney(), paytype, couponsBeanList.get(oldposition).getId(), 0, MainActivity.city);
                        }
                        // Disabled until handler or a failure callback re-enables it, so one tap
                        // sends one order.
                        paybuy.setClickable(false);

                    }

                } else {
                    // WeChat and Alipay need no local balance check and go straight to the order
                    // request.
                    if (iskan.equals("0")) {
                        if (isCut == 0) {
                            getOrder((String) SPUtils.get(DjqActivity.this,"usertoken",""), couponsBeanList.get(oldposition).getRealMoney(), paytype, couponsBeanList.get(oldposition).getId(), 0, MainActivity.city, null);
                        } else {
                            getOrder((String) SPUtils.get(DjqActivity.this,"usertoken",""), couponsBeanList.get(oldposition).getRealMoney(), paytype, couponsBeanList.get(oldposition).getId(), 0, MainActivity.city, id);
                        }
                    } else {
                        getBargainOrder((String) SPUtils.get(DjqActivity.this,"usertoken",""), couponsBeanList.get(oldposition).getRealMoney(), paytype, couponsBeanList.get(oldposition).getId(), 0, MainActivity.city);
                    }
                    paybuy.setClickable(false);

                }
            }
        });

        // Full width, content height, focusable so Back and outside taps can close it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow可触摸
        popupWindow.setTouchable(true);
        // 设置非PopupWindow区域可触摸
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            // Returning false lets every touch pass on to normal PopupWindow handling.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // 获取焦点
        popupWindow.setFocusable(true);
        //点击窗口外消失
        popupWindow.setOutsideTouchable(true);
        // 为了避免部分机型不显示，我们需要重新设置一下背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.buy_pop_shape));
        // 显示窗口
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
        //背景变暗，关闭时在关闭事件中恢复
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // Background is replaced by a transparent drawable once the popup is showing.
        popupWindow.setBackgroundDrawable(dw);
        // Dims the activity window to 60% alpha; the dismiss listener sets it back to 1.0.
        final WindowManager.LayoutParams lp = DjqActivity.this.getWindow().getAttributes();
        lp.alpha = 0.6f;
        DjqActivity.this.getWindow().setAttributes(lp);

        // update() is skipped on API 24 and 25 only.
        if (Build.VERSION.SDK_INT != 24 && Build.VERSION.SDK_INT != 25) {
            popupWindow.update();
        }


        // On close, restores window alpha, marks only item 0 selected and clears paytype and
        // oldposition, so the next popup starts on the first item; amount, isCut and id keep their
        // values.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                for (int i = 0; i < couponsBeanList.size(); i++) {
                    couponsBeanList.get(i).setState(0);
                }
                couponsBeanList.get(0).setState(1);
                paytype = -1;
                oldposition = 0;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the voucher chooser's request code 1 together with result code 17 is handled; other
        // results are ignored.
        if (requestCode == 1 && resultCode == 17) {
            // An empty amount extra means the voucher was removed: the undiscounted texts come
            // back and isCut returns to 0.
            if (data.getStringExtra("amount").equals("")) {
                voucher_num.setText(userRedEnvelopeNum + "张抵用券可用");
                amount = null;
                //如果为会员 显示 会员价
                if (CheapFragmentNew.isMember==1){
                    rela_vip.setVisibility(View.VISIBLE);
                }

                // Members get the member price on the button and the real price per person; others
                // get real money in all three texts.
                if (CheapFragmentNew.isMember==1){
                    paybuy.setText(vipMoney + "元");
                    pay_renjun.setText(relaMoney + "元");
                    allow_mount.setText(vipMoney + "元代金券");
                }else {
                    paybuy.setText(relaMoney + "元");
                    pay_renjun.setText(relaMoney + "元");
                    allow_mount.setText(relaMoney + "元代金券");
                }
                // Cashback here is recomputed from the first item's price, member price first and
                // real money as fallback.
                if (CheapFragmentNew.isMember==1){
                    BigDecimal vipPrice = couponsBeanList.get(0).getVipPrice() != null ? couponsBeanList.get(0).getVipPrice() : couponsBeanList.get(0).getRealMoney();
                    Double aDouble = vipPrice.doubleValue() * 0.1;
                    cashback.setText("立返" + String.format("%.2f", aDouble) + "元");
                }else {
                    Double aDouble = couponsBeanList.get(0).getRealMoney().doubleValue() * 0.1;
                    cashback.setText("立返" + String.format("%.2f", aDouble) + "元");
                }


                isCut = 0;
            } else {
                // A non-empty amount is parsed as BigDecimal; the member row is hidden because the
                // discount applies to real money.
                amount = new BigDecimal(data.getStringExtra("amount"));
                voucher_num.setText("-¥" + amount);
                rela_vip.setVisibility(View.INVISIBLE);

                isCut = 1;
                // Discounted price is relaMoney minus amount, shown as 0.01 at or below zero; e.g.
                // 18.00 − 20 gives 0.01元.
                if (relaMoney.subtract(amount).doubleValue() <= 0) {
                    paybuy.setText("0.01元");
                    pay_renjun.setText("0.01元");
                    allow_mount.setText("0.01元代金券");
                } else {
                    paybuy.setText(relaMoney.subtract(amount) + "元");
                    pay_renjun.setText(relaMoney.subtract(amount) + "元");
                    allow_mount.setText(relaMoney.subtract(amount) + "元代金券");
                }

                // Below 0.5 after the discount the cashback shows 0.00, otherwise 10%; e.g. 18 −
                // 20 gives 立返0.00元, 40 − 10 gives 立返3.00元.
                if (relaMoney.subtract(amount).doubleValue() < 0.5) {
                    cashback.setText("立返0.00元");
                } else {
                    Double aDouble = couponsBeanList.get(oldposition).getRealMoney().subtract(amount).doubleValue() * 0.1;
                    cashback.setText("立返" + String.format("%.2f", aDouble) + "元");
                }


            }

            // Read in both branches, defaulting to -1 when the extra is missing.
            id = data.getIntExtra("id", -1);
        }
    }

    /**
     * Moves the selected flag from the old to the new position and redraws only those two rows;
     * with equal positions the item ends selected.
     */
    private void change(int oldPosition, int newPosition) {
        couponsBeanList.get(oldPosition).setState(0);
        couponsBeanList.get(newPosition).setState(1);
        couponsAdapter.notifyItemChanged(oldPosition);
        couponsAdapter.notifyItemChanged(newPosition);
    }
    //单选框

    private void discheck(int checkId) {
        // Unchecks every payment button, then checks the requested one, so at most one payment way
        // stays checked.
        for (int i = 0; i < checkboxs.length; i++) {
            checkboxs[i].setChecked(false);
        }
        checkboxs[checkId].setChecked(true);
    }

    /**
     * Main-thread handler for coupon replies; what == 1 carries the raw JSON posted by
     * getShopCoupons or getBargainShopCoupons.
     */
    @SuppressLint("HandlerLeak")
    Handler CouponsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                couponsBeanList = new ArrayList<>();
                String str = (String) msg.obj;
                Gson gson = new Gson();
                Log.e("js", str);
                // The reply is parsed with Gson into ShopCouponBean; the vouchers and package
                // lists are copied out before conversion.
                ShopCouponBean shopCouponBean = gson.fromJson(str, ShopCouponBean.class);
                userRedEnvelopeNum = shopCouponBean.getResult().getUserRedEnvelopeNum();
                vouchersList = new ArrayList<>();
                packageCoupons = new ArrayList<>();
                for (int i = 0; i < shopCouponBean.getResult().getVouchers().size(); i++) {
                    vouchersList.add(shopCouponBean.getResult().getVouchers().get(i));
                }

                for (int i = 0; i < shopCouponBean.getResult().getPackageCoupons().size(); i++) {
                    packageCoupons.add(shopCouponBean.getResult().getPackageCoupons().get(i));
                }

                // Vouchers become type 0 items and packages type 1 items, in that order, all
                // starting unselected.
                for (int i = 0; i < vouchersList.size(); i++) {
                    CouponsBean couponsBean = new CouponsBean();
                    couponsBean.setType(0);
                    couponsBean.setAmount(vouchersList.get(i).getAmount());
                    couponsBean.setIsOneSale(vouchersList.get(i).getIsOneSale());
                    couponsBean.setConsume(vouchersList.get(i).getConsume());
                    couponsBean.setId(vouchersList.get(i).getId());
                    couponsBean.setRemainCount(vouchersList.get(i).getRemainCount());
                    couponsBean.setCutMoney(vouchersList.get(i).getCutMoney());

                    //会员
                    if (vouchersList.get(i).getVipPrice()!=null){
                        // Member price is copied only when present, leaving null for the popup's
                        // fallback to real money.
                        couponsBean.setVipPrice(vouchersList.get(i).getVipPrice());
                    }

                    couponsBean.setState(0);
                    // Real money is the amount minus the bargain cut; e.g. amount 50 and cutMoney
                    // 8 give 42.
                    couponsBean.setRealMoney(vouchersList.get(i).getAmount().subtract(new BigDecimal(vouchersList.get(i).getCutMoney())));
                    couponsBeanList.add(couponsBean);
                }
                for (int i = 0; i < packageCoupons.size(); i++) {
                    CouponsBean couponsBean = new CouponsBean();
                    couponsBean.setType(1);
                    couponsBean.setAmount(packageCoupons.get(i).getAmount());
                    couponsBean.setIsOneSale(packageCoupons.get(i).getIsOneSale());
                    couponsBean.setName(packageCoupons.get(i).getName());
                    couponsBean.setId(packageCoupons.get(i).getId());
                    couponsBean.setRemainCount(packageCoupons.get(i).getRemainCount());
                    couponsBean.setCutMoney(packageCoupons.get(i).getCutMoney());

                    //会员
                    if (packageCoupons.get(i).getVipPrice()!=null){
                        couponsBean.setVipPrice(packageCoupons.get(i).getVipPrice());
                    }

                    couponsBean.setState(0);
                    // Packages use the same amount-minus-cut rule as vouchers.
                    couponsBean.setRealMoney(packageCoupons.get(i).getAmount().subtract(new BigDecimal(packageCoupons.get(i).getCutMoney())));

                    couponsBeanList.add(couponsBean);

                }
                // With nothing to buy, the loading state is cleared and no popup is shown.
                if (couponsBeanList.isEmpty()) {
                    resetCouponLoading();
                    return;
                }
                // Item 0 is the initial selection, matching oldposition 0.
                couponsBeanList.get(0).setState(1);
                if (loadingDialog.isShowing() & loadingDialog != null) {
                    loadingDialog.dismiss();
                }


                // The popup is built only after the list is ready; couponBuy returns to 0 so a
                // later tap can fetch again.
                showPayPopup(shopname, shopurl);
                couponBuy=0;
                Log.e("couponBean",couponsBeanList.toString());
            }
        }
    };

    /**
     * Main-thread handler for order replies (what == 1, from getOrder or getBargainOrder) and
     * balance replies (what == 3, from getUserIntegral).
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String str = (String) msg.obj;
                Log.e("js", str);
                Gson gson = new Gson();
                OrderBean orderBean = gson.fromJson(str, OrderBean.class);
                // Code "100" starts payment in the way given by the paytype field at reply time;
                // any other code shows the server message and re-enables the pay button.
                if (orderBean.getCode().equals("100")) {
                    if (paytype == 0) {
                        String prepayid = orderBean.getResult().getPrepayid();
                        appid = orderBean.getResult().getAppId();
                        String timestamp = orderBean.getResult().getTimeStamp();
                        String noncestr = orderBean.getResult().getNonceStr();
                        String packageValue = orderBean.getResult().getPackageWX();
                        String sign = orderBean.getResult().getSign();
                        String partnerid = orderBean.getResult().getPartnerid();
                        // Registers the app id from the order reply and sends a PayReq filled from
                        // the reply; the payment outcome is not handled in this class.
                        api = WXAPIFactory.createWXAPI(DjqActivity.this, null);
                        api.registerApp(appid);

                        PayReq request = new PayReq();
                        request.appId = appid;
                        request.partnerId = partnerid;
                        request.prepayId = prepayid;
                        request.packageValue = packageValue;
                        request.nonceStr = noncestr;
                        request.timeStamp = timestamp;
                        request.sign = sign;
                        api.sendReq(request);
                    }

                    if (paytype == 1) {
                        // orderInfo is kept in a field because payRunnable reads it on its own
                        // thread.
                        orderInfo = orderBean.getResult().getOrderInfo();
                        // PayTask.payV2 blocks until Alipay finishes, so it runs on a new thread
                        // instead of the main thread.
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }

                    // A balance payment is complete once the order succeeds: the popup closes,
                    // action is broadcast and the success page opens.
                    if (paytype == 2) {
                        if (orderBean.getCode().equals("100")) {
                            Toast.makeText(DjqActivity.this, orderBean.getMsg(), Toast.LENGTH_SHORT).show();
                            popupWindow.dismiss();
                            Intent guangxin=new Intent(action);
                            DjqActivity.this.sendBroadcast(guangxin);
                            //跳转至支付成功页面
                            Intent intent = new Intent(DjqActivity.this, PaySuccessActivity.class);
                            startActivity(intent);

                        } else {
                            Toast.makeText(DjqActivity.this, orderBean.getMsg(), Toast.LENGTH_SHORT).show();
                            paybuy.setClickable(true);
                        }
                    }
                } else {
                    Toast.makeText(DjqActivity.this, orderBean.getMsg(), Toast.LENGTH_SHORT).show();
                    paybuy.setClickable(true);
                }

            }

            // Balance reply: a missing body or result leaves allow_less at its previous value.
            if (msg.what == 3) {
                String str = (String) msg.obj;
                Log.e("js", str);
                Gson gson = new Gson();
                UserIntegralBean userIntegralBean = gson.fromJson(str, UserIntegralBean.class);
                if (userIntegralBean == null || userIntegralBean.getResult() == null) return;
                allow_less = userIntegralBean.getResult().getIntegral().doubleValue();
            }

        }
    };

    /**
     * Order string for Alipay, set in handler before payRunnable starts.
     */
    private String orderInfo;

    /**
     * Posts an order with payment way, product id, type, amount and city; paytype here is a
     * parameter and shadows the field, which handler reads later.
     */
    private void getOrder(final String usertoken, final BigDecimal realprice, final int paytype, final int producttid, final int istype, final String cit, final Integer redId) {
        // ConcurrentSkipListMap keeps the form fields in sorted key order.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("payWay", paytype + "");
        map.put("productId", producttid + "");
        map.put("type", istype + "");
        map.put("amount", realprice + "");
        map.put("city", cit);
        // Without a voucher the field is still sent, as an empty string.
        if (redId == null) {
            map.put("userRedEnvelopeId", "");
        } else {
            map.put("userRedEnvelopeId", redId + "");
        }

        // Success hands the JSON to handler as what == 1; failure shows a toast and re-enables the
        // pay button through handler.post so it runs on the main thread.
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.getOrder, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = json;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DjqActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                        paybuy.setClickable(true);
                    }
                });
            }
        });
    }

    /**
     * WeChat app id and API instance, created anew for each WeChat order in handler.
     */
    private String appid;
    private IWXAPI api;
    /**
     * Runs the blocking Alipay call and posts the result map back as what == 2 to alipayHanlder.
     */
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            PayTask alipay = new PayTask(DjqActivity.this);
            // The true argument lets the Alipay SDK show its loading UI during payment.
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());

            Message msg = new Message();
            msg.what = 2;
            msg.obj = result;
            alipayHanlder.sendMessage(msg);
        }
    };
    //支付宝支付

    @SuppressLint("HandlerLeak")
    Handler alipayHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 2 messages from payRunnable are handled; msg.obj is the result map
            // returned by payV2.
            if (msg.what == 2) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                if (payResult.getResultStatus().equals("9000") || payResult.getResultStatus().equals("8000") || payResult.getResultStatus().equals("6004")) {
                    Toast.makeText(DjqActivity.this, "支付成功，请到我的优惠券中查看", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                    Intent guangxin=new Intent(WXLoginUtils.action);
                    DjqActivity.this.sendBroadcast(guangxin);
                    Intent intent = new Intent(DjqActivity.this, PaySuccessActivity.class);
                    startActivity(intent);

                } else if (payResult.getResultStatus().equals("6001")) {
                    // Cancellation keeps the popup open so the user can pick another payment way.
                    Toast.makeText(DjqActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                    paybuy.setClickable(true);
                } else {
                    Toast.makeText(DjqActivity.this, "支付失败，请重试", Toast.LENGTH_SHORT).show();
                    paybuy.setClickable(true);
                }
            }
        }
    };

    /**
     * Fetches the balance with no form fields and hands the JSON to handler as what == 3; a failed
     * request is ignored, leaving allow_less unchanged.
     */
    private void getUserIntegral(String usertoken) {
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.getUserIntegral, null, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message message = new Message();
                message.what = 3;
                message.obj = json;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * 获取店铺优惠券
     * @param usertoken
     * @param lat
     * @param lng
     * @param store
     * @param cit
     */
    private void getShopCoupons(String usertoken, double lat, double lng, int store, String cit) {
        // Sends shop id, location and city; the reply goes to CouponsHandler and a failure clears
        // the loading state through resetCouponLoading.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("shopId", store+"");
        map.put("lat", lat+"");
        map.put("lng", lng+"");
        map.put("city", cit);
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.getShopConpon, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = string;
                CouponsHandler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                resetCouponLoading();
            }
        });
    }

    /**
     * Posts to CouponsHandler so the dialog is closed and couponBuy reset on the main thread
     * whichever thread calls it; couponBuy 0 lets the next buy tap fetch again.
     */
    private void resetCouponLoading() {
        CouponsHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog may be null if no buy was started, so it is checked first.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                couponBuy = 0;
            }
        });
    }



    /**
     * 获取砍价店铺优惠券
     * @param usertoken
     * @param lat
     * @param lng
     * @param store
     * @param cit
     */
    private void getBargainShopCoupons(String usertoken, double lat, double lng, int store, String cit) {
        // Same request and reply handling as getShopCoupons, but sent to the bargain coupon
        // endpoint.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("shopId", store+"");
        map.put("lat", lat+"");
        map.put("lng", lng+"");
        map.put("city", cit);
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.getBargainShopConpon, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = string;
                CouponsHandler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                resetCouponLoading();
            }
        });
    }



    /**
     * Bargain orders send the same fields as getOrder except userRedEnvelopeId, so no voucher is
     * applied; the reply goes to handler as what == 1.
     */
    private void getBargainOrder(final String usertoken, final BigDecimal realprice, final int paytype, final int producttid, final int istype, final String cit) {
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("payWay", paytype + "");
        map.put("productId", producttid + "");
        map.put("type", istype + "");
        map.put("amount", realprice + "");
        map.put("city", cit);
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.getBargainOrder, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = json;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DjqActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                        paybuy.setClickable(true);
                    }
                });
            }
        });
    }



}
