package com.lanterix.qst.qianping.mvp.View.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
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

/**
 * 优惠详情
 */
public class TcqActivity extends AppCompatActivity {
    public static int coupon_login;
    private SHARE_MEDIA sm;
    /**
     * Shop id taken from the launching intent, 0 if absent. It is put into the page URL, both
     * coupon-list requests and both share popups.
     */
    private int shopid;
    /**
     * Voucher count from the latest coupon-list response. Zero makes the voucher row unclickable
     * and shows the cannot-use text instead of a count.
     */
    private int userRedEnvelopeNum;
    private String shopname;
    private String shopurl;
    private String couponId;
    private ImageView allow_back;
    /**
     * Balance parsed from the getUserIntegral reply (msg.what 3). It stays 0.0 when the user is
     * logged out or the request fails, so the balance payment check then rejects any positive
     * price.
     */
    private double allow_less;
    private MyWebView myWebView;
    /**
     * Index in couponsBeanList of the coupon currently highlighted in the popup grid. Each price,
     * cashback and order value is read at this index, and onDismiss resets it to 0.
     */
    private int oldposition = 0;
    /**
     * Selected payment type: -1 for none, otherwise the index of the checked radio button in
     * checkboxs. It is sent as payWay and chooses the branch handler takes when the order reply
     * arrives.
     */
    private int paytype = -1;
    private IWXAPI api;
    /**
     * Indexed to match paytype: 0 is wx_check, 1 is zfb_check, 2 is allow_check. showPayPopup
     * fills the array, so discheck must not run before the popup exists.
     */
    private RadioButton[] checkboxs = new RadioButton[3];
    /**
     * Static buy button. It is made unclickable once an order is submitted and clickable again on
     * any network, order or Alipay failure, which blocks double submission meanwhile.
     */
    public static Button paybuy;
    private TextView cashback;
    private String appid;
    private RadioButton wx_check;
    private RadioButton zfb_check;
    private RadioButton allow_check;
    private RelativeLayout rela_vip;
    /**
     * Value of the voucher chosen in VoucherSelectActivity, or null when no voucher applies. It is
     * always set together with isCut and id.
     */
    private BigDecimal amount;
    /**
     * Rebuilt from scratch on each coupon-list reply: vouchers first with type 0, then packages
     * with type 1. Exactly one item has state 1, the highlighted one.
     */
    private List<CouponsBean> couponsBeanList;
    private List<ShopCouponBean.Result.PackageCoupons> packageCoupons;
    private List<ShopCouponBean.Result.Vouchers> vouchersList;
    private LoadingDialog loadingDialog;
    private CouponsAdapter couponsAdapter;
    private TextView pay_renjun;
    private TextView allow_mount;
    /**
     * Real money of the coupon at oldposition when the popup was built. onActivityResult takes the
     * voucher-adjusted price from this value.
     */
    private BigDecimal relaMoney;
    /**
     * VIP price of the selected coupon, set only for members. onActivityResult shows it again when
     * a voucher is cleared.
     */
    private BigDecimal vipMoney;
    private TextView voucher_num;
    /**
     * Id of the chosen voucher, or -1 for none. It is passed back to VoucherSelectActivity to
     * preselect, and sent as userRedEnvelopeId when isCut is 1.
     */
    private int id = -1;
    /**
     * 1 while a voucher amount is applied, else 0. When it is 1, displayed prices become real
     * money minus amount, and regular orders carry the voucher id.
     */
    private int isCut;
    /**
     * Query parameter copied from the couponBuy link. "0" routes to getShopCoupons and getOrder;
     * any other value routes to the bargain request and order, and the value "1" also disables
     * vouchers in the popup.
     */
    private String iskan;

    /**
     * Reads the shop data from the intent and starts the balance request when a token is stored.
     * It then sets up a portrait, edge-to-edge window, installs the link interceptor and loads the
     * page; the page carries the token only for logged-in users.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_reward_layout);
        Intent intent = getIntent();
        shopid = intent.getIntExtra("shopid", 0);
        shopname = intent.getStringExtra("shopname");
        // Prefixing with an empty string means a missing extra becomes the text "null" instead of
        // a null reference.
        shopurl = "" + intent.getStringExtra("shopurl");
        couponId = intent.getStringExtra("couponId");
        // SPUtils returns the stored token, with "" as the default, and the code treats an empty
        // token as logged out everywhere.
        String token = (String) SPUtils.get(TcqActivity.this, "usertoken", "");
        if (!token.equals("")) {
            getUserIntegral(token);
        }
        //沉浸式
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Together with the transparent status bar, these flags let the page draw behind the
        // status bar while the layout stays stable when system bars change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        myWebView = (MyWebView) findViewById(R.id.mywebview);
        //返回
        allow_back = (ImageView) findViewById(R.id.allow_back);
        allow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myWebView.setWebChromeClient(new WebChromeClient());

        // Picks the URL-override callback for the running API level: the String form up to N and
        // the WebResourceRequest form above it. Both clients run the same dispatch, so a change to
        // one must be copied into the other.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    // Only links with scheme js and authority webview are treated as commands. All
                    // other navigation falls through to the default WebViewClient behaviour.
                    if (uri.getScheme().equals("js") && (uri.getAuthority().equals("webview"))) {
                        String method = uri.getQueryParameter("method");
                        // The method query parameter picks the action: couponBuy, couponShare or
                        // shopShape. Any other value falls through to the default handling.
                        if (method.equals("couponBuy")) {
                            //购买优惠券
                            if (SPUtils.get(TcqActivity.this, "usertoken", "").equals("")) {
                                new LoginPopUtils("您还未登录暂时不能购买", TcqActivity.this, getWindow(), TcqActivity.this).ShowPopWindow();
                            } else {
                                // couponBuy works as a busy flag: while a coupon-list request is
                                // running, further buy taps only return true. It is cleared by
                                // resetCouponBuy on failure or an empty list, and by
                                // CouponsHandler after the popup is shown.
                                if (couponBuy == 0) {
                                    couponBuy = 1;
                                    loadingDialog = new LoadingDialog(TcqActivity.this, "正在加载...", R.mipmap.ic_dialog_loading);
                                    loadingDialog.show();
                                    // Saved in a field because showPayPopup and the buy button
                                    // read it later to choose between the regular and bargain
                                    // paths.
                                    iskan = uri.getQueryParameter("iskan");
                                    if (iskan.equals("0")) {
                                        getShopCoupons((String) SPUtils.get(TcqActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, shopid, MainActivity.city);
                                    } else {
                                        getBargainShopCoupons((String) SPUtils.get(TcqActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, shopid, MainActivity.city);
                                    }

                                }
                            }

                            // Returning true consumes the js: link, so the WebView stays on the
                            // current page whether or not the purchase started.
                            return true;
                        } else if (method.equals("couponShare")) {
                            //优惠券分享
                            if (SPUtils.get(TcqActivity.this, "usertoken", "").equals("")) {
                                new LoginPopUtils("您还未登录暂时不能分享", TcqActivity.this, getWindow(), TcqActivity.this).ShowPopWindow();
                            } else {
                                String money = uri.getQueryParameter("money");
                                String cutLowestPrice = uri.getQueryParameter("cutLowestPrice");
                                // Only the shop id and the page's money value reach the share
                                // popup, together with a fixed -1.0.
                                new SharePopWindowUtil(TcqActivity.this, TcqActivity.this).SharePopWindow(shopid, money, -1.0);
                            }
                            return true;
                        }
                        //砍价券分享
                        else if (method.equals("shopShape")) {
                            String couponIds = uri.getQueryParameter("couponId");
                            // Integer.valueOf throws NumberFormatException if the page sends no
                            // couponId or a non-numeric one.
                            new BaraginSharePopWindowUtil(TcqActivity.this, TcqActivity.this).SharePopWindow(shopid, Integer.valueOf(couponIds));
                            return true;
                        }


                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // The same dispatch as the pre-N client, read from the request's Uri instead
                    // of a parsed String.
                    Uri url = request.getUrl();
                    if (url.getScheme().equals("js") && (url.getAuthority().equals("webview"))) {
                        String method = url.getQueryParameter("method");
                        if (method.equals("couponBuy")) {
                            //购买优惠券
                            if (SPUtils.get(TcqActivity.this, "usertoken", "").equals("")) {
                                new LoginPopUtils("您还未登录暂时不能购买", TcqActivity.this, getWindow(), TcqActivity.this).ShowPopWindow();
                            } else {
                                // Same busy-flag guard as the pre-N client: only the first tap
                                // starts a request until the flag is cleared.
                                if (couponBuy == 0) {
                                    couponBuy = 1;
                                    loadingDialog = new LoadingDialog(TcqActivity.this, "正在加载...", R.mipmap.ic_dialog_loading);
                                    loadingDialog.show();
                                    iskan = url.getQueryParameter("iskan");
                                    if (iskan.equals("0")) {
                                        getShopCoupons((String) SPUtils.get(TcqActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, shopid, MainActivity.city);
                                    } else {
                                        getBargainShopCoupons((String) SPUtils.get(TcqActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, shopid, MainActivity.city);
                                    }

                                }
                            }

                            return true;
                        } else if (method.equals("couponShare")) {
                            //优惠券分享
                            if (SPUtils.get(TcqActivity.this, "usertoken", "").equals("")) {
                                new LoginPopUtils("您还未登录暂时不能分享", TcqActivity.this, getWindow(), TcqActivity.this).ShowPopWindow();
                            } else {
                                String money = url.getQueryParameter("money");
                                String cutLowestPrice = url.getQueryParameter("cutLowestPrice");
                                new SharePopWindowUtil(TcqActivity.this, TcqActivity.this).SharePopWindow(shopid, money, -1.0);
                            }
                            return true;
                        }
                        //砍价券分享
                        else if (method.equals("shopShape")) {
                            String couponIds = url.getQueryParameter("couponId");
                            new BaraginSharePopWindowUtil(TcqActivity.this, TcqActivity.this).SharePopWindow(shopid, Integer.valueOf(couponIds));
                            return true;
                        }


                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
        }
        Log.e("id", shopid + "|" + couponId);
        // The logged-out page gets only the shop and coupon ids; the logged-in page also carries
        // the token as a query parameter.
        if (token.equals("")) {
            myWebView.loadUrl("http://web.coupons.example/static/app/html/meal.html?id=" + shopid + "&couponId=" + couponId);

        } else {
            myWebView.loadUrl("https://web.coupons.example/static/app/html/meal.html?id=" + shopid + "&couponId=" + couponId + "&token=" + token);
        }


    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onResume() {
        super.onResume();
        myWebView.onResume();
        myWebView.getSettings().setJavaScriptEnabled(true);

    }


    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView with the activity stops its timers and media while the screen is
        // hidden.
        myWebView.onPause();
        myWebView.getSettings().setLightTouchEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myWebView.destroy();
    }


    /**
     * Broadcast action sent after a successful balance payment.
     */
    public static final String action = "qp.boradcast.gengxin";
    /**
     * Static so the order and Alipay handlers can dismiss the popup after a successful payment.
     */
    public static PopupWindow popupWindow;

    /**
     * Builds and shows the purchase popup from couponsBeanList. The caller must ensure the list is
     * non-empty and iskan is set, since element 0 and iskan are read without checks. Initial
     * prices, cashback and remaining count come from element 0, which CouponsHandler has already
     * marked selected.
     */
    private void showPayPopup(String shopname, String shopurl) {
        View view = LayoutInflater.from(TcqActivity.this).inflate(R.layout.pay_layout, null);
        RelativeLayout allow_rela = (RelativeLayout) view.findViewById(R.id.allow_rela);
        TextView no_allow = (TextView) view.findViewById(R.id.no_allow);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        Uri myuri = null;
        // A null shop image URL is replaced by an empty Uri so that setImageURI still gets a
        // value.
        if (shopurl == null) {
            shopurl = "";
            myuri = Uri.parse(shopurl);
        } else {
            myuri = Uri.parse(shopurl);
        }
        SimpleDraweeView pay_im = (SimpleDraweeView) view.findViewById(R.id.pay_im);
        pay_im.setImageURI(myuri);
        TextView pay_shopname = (TextView) view.findViewById(R.id.pay_shopname);
        pay_shopname.setText(shopname);
        TextView remaincount = (TextView) view.findViewById(R.id.tv_shengyu);

        paybuy = (Button) view.findViewById(R.id.pay_buy);

        pay_renjun = (TextView) view.findViewById(R.id.pay_renjun);
        allow_mount = (TextView) view.findViewById(R.id.allow_amount);

        pay_renjun.setText(couponsBeanList.get(0).getRealMoney() + "元");


        // isMember 0 shows the real money and 1 shows the VIP price. Any other value keeps
        // whatever the layout defines.
        if (CheapFragmentNew.isMember == 0) {
            paybuy.setText(couponsBeanList.get(0).getRealMoney() + "元");
            allow_mount.setText(couponsBeanList.get(0).getRealMoney() + "元抵用金");
        } else if (CheapFragmentNew.isMember == 1) {
            paybuy.setText(couponsBeanList.get(0).getVipPrice() + "元");
            allow_mount.setText(couponsBeanList.get(0).getVipPrice() + "元抵用金");

        }
        TextView mcutmoney = (TextView) view.findViewById(R.id.tv_cutmoney);


        remaincount.setText("剩余 " + couponsBeanList.get(0).getRemainCount() + "张");
        Double cashbackdouble = 0.00;
        cashback = (TextView) view.findViewById(R.id.cashback);
        // Cashback is 10% of the VIP price for members, falling back to real money when no VIP
        // price exists. For non-members it is 10% of real money; for example 25.00 shows 2.50
        // after %.2f formatting.
        if (CheapFragmentNew.isMember == 1) {
            BigDecimal vipPrice = couponsBeanList.get(0).getVipPrice() != null ? couponsBeanList.get(0).getVipPrice() : couponsBeanList.get(0).getRealMoney();
            cashbackdouble = vipPrice.doubleValue() * 0.1;
            cashback.setText("立返" + String.format("%.2f", cashbackdouble) + "元");
        } else {
            cashbackdouble = couponsBeanList.get(0).getRealMoney().doubleValue() * 0.1;
            cashback.setText("立返" + String.format("%.2f", cashbackdouble) + "元");
        }
        //划掉价格
        if (couponsBeanList.get(0).getCutMoney() > 0) {
            mcutmoney.setText("已通过砍价优惠" + couponsBeanList.get(0).getCutMoney() + "元");
            mcutmoney.setVisibility(View.INVISIBLE);
        }
        //优惠券选择

        RecyclerView yhq_recy = (RecyclerView) view.findViewById(R.id.yhq_recy);
        wx_check = (RadioButton) view.findViewById(R.id.weix_check);
        zfb_check = (RadioButton) view.findViewById(R.id.zfb_check);
        allow_check = (RadioButton) view.findViewById(R.id.allow_check);


        // Array order must match the paytype values, because discheck and the order branches both
        // use these indices.
        checkboxs[0] = wx_check;
        checkboxs[1] = zfb_check;
        checkboxs[2] = allow_check;

        // For one-sale coupons the balance row is hidden, the no-balance notice is shown, and the
        // button gets the fixed one-yuan text.
        if (couponsBeanList.get(0).getIsOneSale() == 1) {
            allow_rela.setVisibility(View.INVISIBLE);
            no_allow.setVisibility(View.VISIBLE);
            paybuy.setText("实付1元，提交订单");
        }

        rela_vip = (RelativeLayout) view.findViewById(R.id.rela_vip);
        TextView tv_vipprice = (TextView) view.findViewById(R.id.tv_vipprice);
        // Members see the VIP price row. vipMoney is set from element 0 so a cleared voucher can
        // restore it later.
        if (CheapFragmentNew.isMember == 1) {
            rela_vip.setVisibility(View.VISIBLE);
            tv_vipprice.setText(couponsBeanList.get(0).getVipPrice() + "");
            vipMoney = couponsBeanList.get(0).getVipPrice();
        }

        RelativeLayout voucher = (RelativeLayout) view.findViewById(R.id.voucher);
        voucher_num = (TextView) view.findViewById(R.id.voucher_num);

        // Opens the voucher picker with request code 1. The current voucher id is passed only when
        // both id and amount are set, otherwise -1, so the picker starts without a selection. The
        // result arrives in onActivityResult.
        voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TcqActivity.this, VoucherSelectActivity.class);
                if (id == -1 || amount == null) {
                    intent.putExtra("id", -1);
                } else {
                    intent.putExtra("id", id);
                }

                startActivityForResult(intent, 1);

            }
        });

        // Vouchers are blocked for iskan "1", when the first coupon is a package (type 1), or when
        // the user has no vouchers. The select callback can re-enable the row for a later coupon.
        if (iskan.equals("1") || couponsBeanList.get(0).getType() == 1 || userRedEnvelopeNum == 0) {
            voucher.setClickable(false);
            voucher_num.setText("无法使用抵用券");
        } else {
            voucher_num.setText(userRedEnvelopeNum + "张抵用券可用");
        }

        // Choosing this button runs discheck(0) and sets paytype 0. Unchecking the other buttons
        // fires their listeners with false, which the if (b) guard ignores. Prices then refresh
        // for the coupon at oldposition.
        wx_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    discheck(0);
                    paytype = 0;
                    if (CheapFragmentNew.isMember == 0) {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                        paybuy.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                    } else {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getVipPrice() + "元");
                        paybuy.setText(couponsBeanList.get(oldposition).getVipPrice() + "元");
                    }
                    // With a voucher applied, the price is real money minus amount, shown as 0.01
                    // when the result is zero or below. For example, 20.00 minus 25 shows 0.01,
                    // and 30.00 minus 5 shows 25.00.
                    if (isCut == 1) {

                        if (couponsBeanList.get(oldposition).getRealMoney().subtract(amount).doubleValue() <= 0.0) {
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
        // Same steps as the first listener, for paytype 1.
        zfb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    discheck(1);
                    paytype = 1;
                    if (CheapFragmentNew.isMember == 0) {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                        paybuy.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                    } else {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getVipPrice() + "元");
                        paybuy.setText(couponsBeanList.get(oldposition).getVipPrice() + "元");
                    }

                    if (isCut == 1) {
                        if (couponsBeanList.get(oldposition).getRealMoney().subtract(amount).doubleValue() <= 0.0) {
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
        // Same steps for paytype 2, except the undiscounted text carries the balance suffix
        // instead of the plain currency suffix.
        allow_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    discheck(2);
                    paytype = 2;
                    if (CheapFragmentNew.isMember == 0) {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney() + "元抵用金");
                        paybuy.setText(couponsBeanList.get(oldposition).getRealMoney() + "元抵用金");
                    } else {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getVipPrice() + "元抵用金");
                        paybuy.setText(couponsBeanList.get(oldposition).getVipPrice() + "元抵用金");

                    }
                    if (isCut == 1) {
                        if (couponsBeanList.get(oldposition).getRealMoney().subtract(amount).doubleValue() <= 0.0) {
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


        //设置recyclerVeiw样式
        relaMoney = couponsBeanList.get(oldposition).getRealMoney();
        // Without an item animator, notifyItemChanged in change redraws the two affected cells
        // without the default change animation.
        yhq_recy.setItemAnimator(null);
        // Coupons are laid out two per row in a vertical staggered grid.
        StaggeredGridLayoutManager patientLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        couponsAdapter = new CouponsAdapter(TcqActivity.this);


        yhq_recy.setLayoutManager(patientLayoutManager);
        couponsAdapter = new CouponsAdapter(TcqActivity.this);
        yhq_recy.setAdapter(couponsAdapter);
        couponsAdapter.setDatas(couponsBeanList);
        // Runs when a coupon cell is tapped. It moves the highlight, then recomputes voucher
        // state, VIP price, cashback, remaining count, voucher price and the payment-type text, in
        // that order. Because later setText calls win, the paytype block at the end decides the
        // final text of paybuy and pay_renjun whenever a payment type is chosen.
        couponsAdapter.setSelectPosition(new CouponsAdapter.yhqSelect() {
            @Override
            public void select(int position) {
                change(oldposition, position);
                oldposition = position;
                //设置抵用券
                if (couponsBeanList.get(oldposition).getType() == 1 || userRedEnvelopeNum == 0) {
                    voucher.setClickable(false);
                    voucher_num.setText("无法使用抵用券");
                    amount = null;
                    isCut = 0;
                    id = -1;
                } else if (amount != null) {
                    voucher_num.setText("-¥" + amount + "");
                } else {
                    voucher_num.setText(userRedEnvelopeNum + "张抵用券可用");
                    voucher.setClickable(true);

                }


                //设置vip价格
                if (CheapFragmentNew.isMember == 1) {
                    vipMoney = couponsBeanList.get(oldposition).getVipPrice();
                    tv_vipprice.setText(couponsBeanList.get(oldposition).getVipPrice() + "");
                    allow_mount.setText(couponsBeanList.get(oldposition).getVipPrice() + "");
                    paybuy.setText(couponsBeanList.get(oldposition).getVipPrice() + "");
                    pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                } else {
                    allow_mount.setText(couponsBeanList.get(oldposition).getRealMoney() + "元" + "抵用金");
                    paybuy.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                    pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                }


                //设置立返返现
                Double cashbackdouble = 0.00;
                // With a voucher, members get 10% of real money minus amount, or 0.00 when that
                // difference is below 0.50. For example, 12.00 minus 5 gives 0.70.
                if (CheapFragmentNew.isMember == 1) {
                    if (isCut == 1) {
                        if (couponsBeanList.get(oldposition).getRealMoney().subtract(amount).doubleValue() < 0.50) {
                            cashback.setText("立返0.00元");
                        } else {
                            cashbackdouble = couponsBeanList.get(oldposition).getRealMoney().subtract(amount).doubleValue() * 0.1;
                            cashback.setText("立返" + String.format("%.2f", cashbackdouble) + "元");
                        }
                    } else {
                        BigDecimal vipPrice = couponsBeanList.get(oldposition).getVipPrice() != null ? couponsBeanList.get(oldposition).getVipPrice() : couponsBeanList.get(oldposition).getRealMoney();
                        cashbackdouble = vipPrice.doubleValue() * 0.1;
                        cashback.setText("立返" + String.format("%.2f", cashbackdouble) + "元");
                    }
                } else {
                    cashbackdouble = couponsBeanList.get(oldposition).getRealMoney().doubleValue() * 0.1;
                    cashback.setText("立返" + String.format("%.2f", cashbackdouble) + "元");
                }


                //设置优惠券剩余多少张
                remaincount.setText("剩余 " + couponsBeanList.get(oldposition).getRemainCount() + "张");

                // Same floor as in the radio listeners: a voucher-adjusted price of zero or less
                // is displayed as 0.01.
                if (isCut == 1) {
                    if (couponsBeanList.get(oldposition).getRealMoney().subtract(amount).doubleValue() <= 0.0) {
                        paybuy.setText("0.01元");
                        pay_renjun.setText("0.01元");
                        allow_mount.setText("0.01元代金券");
                    } else {
                        paybuy.setText(couponsBeanList.get(oldposition).getRealMoney().subtract(amount) + "元");
                        pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney().subtract(amount) + "元");
                        allow_mount.setText(couponsBeanList.get(oldposition).getRealMoney().subtract(amount) + "元代金券");
                    }
                }

                // Repeats the radio-button price text for the current paytype, so switching
                // coupons keeps the suffix that matches the chosen payment method.
                if (paytype == 0) {
                    if (CheapFragmentNew.isMember == 0) {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                        paybuy.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                    } else {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getVipPrice() + "元");
                        paybuy.setText(couponsBeanList.get(oldposition).getVipPrice() + "元");
                    }
                } else if (paytype == 1) {
                    if (CheapFragmentNew.isMember == 0) {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                        paybuy.setText(couponsBeanList.get(oldposition).getRealMoney() + "元");
                    } else {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getVipPrice() + "元");
                        paybuy.setText(couponsBeanList.get(oldposition).getVipPrice() + "元");
                    }
                } else if (paytype == 2) {
                    if (CheapFragmentNew.isMember == 0) {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getRealMoney() + "元抵用金");
                        paybuy.setText(couponsBeanList.get(oldposition).getRealMoney() + "元抵用金");
                    } else {
                        pay_renjun.setText(couponsBeanList.get(oldposition).getVipPrice() + "元抵用金");
                        paybuy.setText(couponsBeanList.get(oldposition).getVipPrice() + "元抵用金");
                    }
                }


            }

        });

        // Submits the order for the coupon at oldposition. The amount sent is always the
        // undiscounted real money with type 0; the voucher travels only as its id.
        paybuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing token shows a toast and opens LoginActivity, but the method does not
                // return here, so the checks below still run.
                if (SPUtils.get(TcqActivity.this, "usertoken", "").equals("")) {
                    Toast.makeText(TcqActivity.this, "请先登录，然后购买！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(TcqActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                if (paytype == -1) {
                    Toast.makeText(TcqActivity.this, "请选择支付方式！", Toast.LENGTH_SHORT).show();
                } else if (paytype == 2) {
                    BigDecimal payMoney = couponsBeanList.get(oldposition).getRealMoney();
                    if (isCut == 1 && amount != null) {
                        payMoney = payMoney.subtract(amount);
                    }
                    if (allow_less < payMoney.doubleValue()) {
                        Toast.makeText(TcqActivity.this, "您的抵用金不足，请选择其他支付方式", Toast.LENGTH_SHORT).show();
                    } else {
                        // Regular coupons send the voucher id only when isCut is 1. Bargain
                        // coupons go through getBargainOrder, which carries no voucher field.
                        if (iskan.equals("0")) {
                            if (isCut == 0) {
                                //无抵用券
                                getOrder((String) SPUtils.get(TcqActivity.this, "usertoken", ""), couponsBeanList.get(oldposition).getRealMoney(), paytype, couponsBeanList.get(oldposition).getId(), 0, MainActivity.city, null);
                            } else {
                                //有抵用券
                                getOrder((String) SPUtils.get(TcqActivity.this, "usertoken", ""), couponsBeanList.get(oldposition).getRealMoney(), paytype, couponsBeanList.get(oldposition).getId(), 0, MainActivity.city, id);
                            }
                        } else {
                            getBargainOrder((String) SPUtils.get(TcqActivity.this, "usertoken", ""), couponsBeanList.get(oldposition).getRealMoney(), paytype, couponsBeanList.get(oldposition).getId(), 0, MainActivity.city);
                        }

                        // Disabled only after an order request has started. handler, the failure
                        // callbacks or the Alipay result turn it back on when payment does not
                        // finish.
                        paybuy.setClickable(false);
                    }
                } else {

                    if (iskan.equals("0")) {
                        if (isCut == 0) {
                            //无抵用券
                            getOrder((String) SPUtils.get(TcqActivity.this, "usertoken", ""), couponsBeanList.get(oldposition).getRealMoney(), paytype, couponsBeanList.get(oldposition).getId(), 0, MainActivity.city, null);
                        } else {
                            //有抵用券
                            getOrder((String) SPUtils.get(TcqActivity.this, "usertoken", ""), couponsBeanList.get(oldposition).getRealMoney(), paytype, couponsBeanList.get(oldposition).getId(), 0, MainActivity.city, id);
                        }
                    } else {
                        getBargainOrder((String) SPUtils.get(TcqActivity.this, "usertoken", ""), couponsBeanList.get(oldposition).getRealMoney(), paytype, couponsBeanList.get(oldposition).getId(), 0, MainActivity.city);
                    }


                    paybuy.setClickable(false);
                }
            }
        });


        // The last argument makes the popup focusable from the start, so it takes key events and
        // the back key closes it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true); // 设置popupwindow可点击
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
        //设置popupwindow背景
        Drawable drawable = getResources().getDrawable(R.drawable.buy_pop_shape);
        // A background is set before showing, and a transparent one replaces it right after, so
        // the visible background is transparent while the popup keeps a non-null background
        // drawable.
        popupWindow.setBackgroundDrawable(drawable);
        //设置popupwindo显示的位置，参照某个控件
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);


        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity to 60% alpha while the popup is up; onDismiss restores full alpha.
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        // update() is skipped only on API 24 and 25.
        if (Build.VERSION.SDK_INT != 24 && Build.VERSION.SDK_INT != 25) {
            popupWindow.update();
        }
        // Dismissing resets the grid highlight to the first coupon and clears paytype and
        // oldposition. amount, isCut and id keep their values.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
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


    /**
     * Handles only the voucher picker's reply: request code 1 with result code 17. data is read
     * without a null check. An empty amount clears the voucher; otherwise the voucher is applied
     * and the prices are recomputed. id is copied in both cases, -1 when the extra is missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 17) {
            if (data.getStringExtra("amount").equals("")) {
                voucher_num.setText(userRedEnvelopeNum + "张抵用券可用");
                amount = null;
                // Clearing a voucher brings back the VIP row for members and shows vipMoney, or
                // relaMoney for non-members. Cashback is computed from element 0, as when the
                // popup opened.
                if (CheapFragmentNew.isMember == 1) {
                    rela_vip.setVisibility(View.VISIBLE);
                }
                if (CheapFragmentNew.isMember == 1) {
                    paybuy.setText(vipMoney + "元");
                    pay_renjun.setText(vipMoney + "元");
                    allow_mount.setText(vipMoney + "元代金券");
                } else {
                    paybuy.setText(relaMoney + "元");
                    pay_renjun.setText(relaMoney + "元");
                    allow_mount.setText(relaMoney + "元代金券");
                }
                if (CheapFragmentNew.isMember == 1) {
                    BigDecimal vipPrice = couponsBeanList.get(0).getVipPrice() != null ? couponsBeanList.get(0).getVipPrice() : couponsBeanList.get(0).getRealMoney();
                    Double cashbackdouble = vipPrice.doubleValue() * 0.1;
                    cashback.setText("立返" + String.format("%.2f", cashbackdouble) + "元");
                } else {
                    Double cashbackdouble = couponsBeanList.get(0).getRealMoney().doubleValue() * 0.1;
                    cashback.setText("立返" + String.format("%.2f", cashbackdouble) + "元");
                }
                isCut = 0;
            } else {
                // new BigDecimal throws NumberFormatException if the picker returns a non-numeric
                // amount.
                amount = new BigDecimal(data.getStringExtra("amount"));
                voucher_num.setText("-¥" + amount + "");
                rela_vip.setVisibility(View.INVISIBLE);
                isCut = 1;
                // The price shown is relaMoney minus amount, floored to 0.01 for display. For
                // example, relaMoney 20.00 with amount 5 shows 15.00, and with amount 25 it shows
                // 0.01.
                if (relaMoney.subtract(amount).doubleValue() <= 0.0) {
                    paybuy.setText("0.01元");
                    pay_renjun.setText("0.01元");
                    allow_mount.setText("0.01元代金券");
                } else {
                    paybuy.setText(relaMoney.subtract(amount) + "元");
                    pay_renjun.setText(relaMoney.subtract(amount) + "元");
                    allow_mount.setText(relaMoney.subtract(amount) + "元代金券");
                }

                // Cashback is 0.00 below a 0.5 difference, otherwise 10% of the difference taken
                // at oldposition. For example, 20.00 minus 5 gives 1.50.
                if (relaMoney.subtract(amount).doubleValue() < 0.5) {
                    cashback.setText("立返0.00元");
                } else {
                    Double cashbackdouble = couponsBeanList.get(oldposition).getRealMoney().subtract(amount).doubleValue() * 0.1;
                    cashback.setText("立返" + String.format("%.2f", cashbackdouble) + "元");
                }

            }
            id = data.getIntExtra("id", -1);
        }

    }

    /**
     * Moves the selected flag and refreshes just the two cells. If both positions are the same,
     * that cell ends with state 1, because the new position is written last.
     */
    private void change(int oldposition, int newposition) {
        couponsBeanList.get(oldposition).setState(0);
        couponsBeanList.get(newposition).setState(1);
        couponsAdapter.notifyItemChanged(oldposition);
        couponsAdapter.notifyItemChanged(newposition);
    }

    /**
     * 选择几号位置
     *
     * @param position
     */
    private void discheck(int position) {
        for (int i = 0; i < checkboxs.length; i++) {
            checkboxs[i].setChecked(false);
        }
        checkboxs[position].setChecked(true);


    }

    /**
     * Posts a regular order. ConcurrentSkipListMap keeps the keys sorted but rejects null values,
     * so a null city makes put throw NullPointerException. The reply goes to handler as message 1;
     * failures show a toast and re-enable the button.
     */
    private void getOrder(String token, BigDecimal amount, int payWay, int productId, int type, String city, Integer couponId) {
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("payWay", "" + payWay);
        map.put("productId", "" + productId);
        map.put("type", "" + type);
        map.put("amount", "" + amount);
        map.put("city", city);
        // No voucher is sent as an empty userRedEnvelopeId rather than by leaving the key out.
        if (couponId == null) {
            map.put("userRedEnvelopeId", "");
        } else {
            map.put("userRedEnvelopeId", "" + couponId);
        }
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getOrder, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = json;
                // Both handlers are created during activity construction on the main thread, so
                // sending to them moves JSON parsing and UI updates onto the main looper.
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TcqActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                        paybuy.setClickable(true);
                    }
                });
            }
        });
    }


    /**
     * Same request shape as getOrder without userRedEnvelopeId, posted to the bargain order
     * endpoint. Its reply takes the same message-1 path in handler.
     */
    private void getBargainOrder(String token, BigDecimal amount, int payWay, int productId, int type, String city) {
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("payWay", "" + payWay);
        map.put("productId", "" + productId);
        map.put("type", "" + type);
        map.put("amount", "" + amount);
        map.put("city", city);

        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getBargainOrder, map, new NetUtils.MyNetCall() {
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
                        Toast.makeText(TcqActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                        paybuy.setClickable(true);
                    }
                });
            }
        });
    }

    /**
     * 获取用户积分
     */
    private void getUserIntegral(String token) {
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getUserIntegral, null, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String String = response.body().string();
                Message message = new Message();
                message.what = 3;
                message.obj = String;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Busy flag for the coupon-list request: 0 means idle and 1 means in flight. It is read and
     * written on the main thread.
     */
    private int couponBuy = 0;

    /**
     * Runs on CouponsHandler so the dialog is dismissed and the flag cleared on the main thread,
     * even when called from a network callback.
     */
    private void resetCouponBuy() {
        CouponsHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                couponBuy = 0;
            }
        });
    }

    /**
     * Requests the shop's regular coupons near the given coordinates. Success sends the raw JSON
     * to CouponsHandler as message 1, and failure calls resetCouponBuy so the next buy tap works
     * again.
     */
    private void getShopCoupons(String token, double lastlat, double lastlng, int shopid, String city) {
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("shopId", "" + shopid);
        map.put("lat", lastlat + "");
        map.put("lng", lastlng + "");
        map.put("city", city);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getShopConpon, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String String = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = String;
                CouponsHandler.sendMessage(message);


            }

            @Override
            public void failed(Call call, IOException e) {
                resetCouponBuy();
            }
        });
    }

    /**
     * Same parameters and reply path as getShopCoupons, sent to the bargain coupon endpoint.
     */
    private void getBargainShopCoupons(String token, double lastlat, double lastlng, int shopid, String city) {
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("shopId", "" + shopid);
        map.put("lat", lastlat + "");
        map.put("lng", lastlng + "");
        map.put("city", city);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getBargainShopConpon, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String String = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = String;
                CouponsHandler.sendMessage(message);


            }

            @Override
            public void failed(Call call, IOException e) {
                resetCouponBuy();
            }
        });
    }

    /**
     * Turns a coupon-list reply into couponsBeanList and opens the purchase popup. An empty list
     * closes the loading dialog and clears the busy flag without showing anything.
     */
    Handler CouponsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

                couponsBeanList = new ArrayList<>();
                String String = (String) msg.obj;
                Gson gson = new Gson();
                Log.e("js", String);
                ShopCouponBean shopCouponBean = gson.fromJson(String, ShopCouponBean.class);
                // Stored before the popup is built, because showPayPopup and the select callback
                // use this count to enable or block vouchers.
                userRedEnvelopeNum = shopCouponBean.getResult().getUserRedEnvelopeNum();

                vouchersList = new ArrayList<>();
                packageCoupons = new ArrayList<>();
                for (int i = 0; i < shopCouponBean.getResult().getVouchers().size(); i++) {
                    vouchersList.add(shopCouponBean.getResult().getVouchers().get(i));
                }
                for (int i = 0; i < shopCouponBean.getResult().getPackageCoupons().size(); i++) {
                    packageCoupons.add(shopCouponBean.getResult().getPackageCoupons().get(i));
                }

                for (int i = 0; i < vouchersList.size(); i++) {
                    CouponsBean couponsBean = new CouponsBean();
                    couponsBean.setType(0);
                    couponsBean.setAmount(vouchersList.get(i).getAmount());
                    couponsBean.setIsOneSale(vouchersList.get(i).getIsOneSale());
                    couponsBean.setConsume(vouchersList.get(i).getConsume());
                    couponsBean.setId(vouchersList.get(i).getId());
                    couponsBean.setRemainCount(vouchersList.get(i).getRemainCount());
                    couponsBean.setCutMoney(vouchersList.get(i).getCutMoney());
                    // The VIP price is copied only when present, so a bean can keep a null VIP
                    // price; the cashback code falls back to real money in that case.
                    if (vouchersList.get(i).getVipPrice() != null) {
                        couponsBean.setVipPrice(vouchersList.get(i).getVipPrice());
                    }

                    couponsBean.setState(0);
                    // Real money is the listed amount minus the cut money; for example, 30.00
                    // minus 5 gives 25.00. Package coupons below use the same rule.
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
                    if (packageCoupons.get(i).getVipPrice() != null) {
                        couponsBean.setVipPrice(packageCoupons.get(i).getVipPrice());
                    }

                    couponsBean.setState(0);
                    couponsBean.setRealMoney(packageCoupons.get(i).getAmount().subtract(new BigDecimal(packageCoupons.get(i).getCutMoney())));
                    couponsBeanList.add(couponsBean);


                }
                // An empty list stops here, before element 0 is marked or the popup is shown,
                // because showPayPopup reads element 0 without checking.
                if (couponsBeanList.isEmpty()) {
                    resetCouponBuy();
                    return;
                }
                // Marks the first coupon as selected, which matches oldposition 0 and the prices
                // showPayPopup fills in first.
                couponsBeanList.get(0).setState(1);
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                }

                showPayPopup(shopname, shopurl);
                // The flag is cleared only after the popup is built, so a buy tap during parsing
                // still sees the request as busy.
                couponBuy = 0;
                Log.e("couponBean", couponsBeanList.toString());
            }
        }
    };

    /**
     * Handles order replies (message 1) and balance replies (message 3). An order reply counts as
     * successful only when code is "100". Its branch is chosen by the paytype value at the moment
     * the reply arrives.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String String = (String) msg.obj;
                Log.e("js", String);
                Gson gson = new Gson();
                OrderBean orderBean = gson.fromJson(String, OrderBean.class);
                if (orderBean.getCode().equals("100")) {

                    // WeChat Pay: the prepay fields returned by the server are copied into a
                    // PayReq, and the app id is registered before the request is sent. This
                    // handler does not receive the payment result.
                    if (paytype == 0) {
                        String prepayid = orderBean.getResult().getPrepayid();
                        appid = orderBean.getResult().getAppId();
                        String timestamp = orderBean.getResult().getTimeStamp();
                        String noncestr = orderBean.getResult().getNonceStr();
                        String packagename = orderBean.getResult().getPackageWX();
                        String sign = orderBean.getResult().getSign();
                        String partnerid = orderBean.getResult().getPartnerid();
                        api = WXAPIFactory.createWXAPI(TcqActivity.this, null);
                        api.registerApp(appid);
                        PayReq request = new PayReq();
                        request.appId = appid;
                        request.partnerId = partnerid;
                        request.prepayId = prepayid;
                        request.packageValue = packagename;
                        request.nonceStr = noncestr;
                        request.timeStamp = timestamp;
                        request.sign = sign;
                        api.sendReq(request);
                    }
                    // Alipay: orderInfo is stored in a field, and the blocking payV2 call runs on
                    // a new thread through payRunnable. Its result comes back to alipayHanlder.
                    if (paytype == 1) {
                        orderInfo = orderBean.getResult().getOrderInfo();
                        Thread thread = new Thread(payRunnable);

                        thread.start();
                    }
                    // A balance payment is already complete on the server when code is "100". The
                    // app confirms it, closes the popup, broadcasts action and opens
                    // PaySuccessActivity.
                    if (paytype == 2) {
                        if (orderBean.getCode().equals("100")) {
                            Toast.makeText(TcqActivity.this, orderBean.getMsg(), Toast.LENGTH_SHORT).show();
                            popupWindow.dismiss();
                            Intent intent = new Intent(action);
                            sendBroadcast(intent);
                            Intent intentInfo = new Intent(TcqActivity.this, PaySuccessActivity.class);
                            startActivity(intentInfo);

                        } else {
                            Toast.makeText(TcqActivity.this, orderBean.getMsg(), Toast.LENGTH_SHORT).show();
                            paybuy.setClickable(true);
                        }

                    }
                } else {
                    Toast.makeText(TcqActivity.this, orderBean.getMsg(), Toast.LENGTH_SHORT).show();
                    paybuy.setClickable(true);
                }

            }
            // Balance reply: a missing body or result returns early and leaves allow_less
            // unchanged.
            if (msg.what == 3) {
                String String = (String) msg.obj;
                Log.e("js", String);
                Gson gson = new Gson();
                UserIntegralBean userIntegralBean = gson.fromJson(String, UserIntegralBean.class);
                if (userIntegralBean == null || userIntegralBean.getResult() == null) return;
                allow_less = userIntegralBean.getResult().getIntegral().doubleValue();
            }


        }
    };


    /**
     * Receives the Alipay result map as message 2. Statuses "9000", "8000" and "6004" follow the
     * success path, which broadcasts WXLoginUtils.action instead of action. "6001" is shown as a
     * cancel; both the cancel and every other status re-enable the buy button.
     */
    Handler alipayHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                if (payResult.getResultStatus().equals("9000") || payResult.getResultStatus().equals("8000") || payResult.getResultStatus().equals("6004")) {

                    Toast.makeText(TcqActivity.this, "支付成功，请到我的优惠券中查看", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                    Intent intent = new Intent(WXLoginUtils.action);
                    sendBroadcast(intent);
                    Intent intentInfo = new Intent(TcqActivity.this, PaySuccessActivity.class);
                    startActivity(intentInfo);
                } else if (payResult.getResultStatus().equals("6001")) {
                    Toast.makeText(TcqActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                    paybuy.setClickable(true);
                } else {
                    Toast.makeText(TcqActivity.this, "支付失败，请重试", Toast.LENGTH_SHORT).show();
                    paybuy.setClickable(true);
                }

            }


        }
    };
    /**
     * Written on the main thread just before the worker thread starts. Thread.start guarantees the
     * worker sees that value.
     */
    private String orderInfo;
    /**
     * Runs on its own thread because payV2 blocks until Alipay returns. The result map is logged
     * and passed to alipayHanlder as message 2, so the UI is updated on the main thread.
     */
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            PayTask alipay = new PayTask(TcqActivity.this);

            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());
            Message msg = new Message();
            msg.what = 2;
            msg.obj = result;
            alipayHanlder.sendMessage(msg);

        }
    };
}
