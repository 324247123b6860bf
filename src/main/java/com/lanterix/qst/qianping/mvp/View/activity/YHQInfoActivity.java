/*
 * Shows the details of one coupon order. From this screen the user can open the coupon's QR code,
 * call the shop or open it on a map, start a refund, rate a used coupon and send feedback.
 * onCreate binds the views and listeners, then posts a detail request. NetUtils callbacks pass
 * each reply string to the handler with a message code. Code 1 fills the screen and stores the
 * shop, coupon and order ids, which the later appraise and feedback requests reuse. The QR and
 * feedback popups share the popupWindow field and dim the window until they are dismissed.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseStringBean;
import com.lanterix.qst.qianping.bean.YHQInfoBean;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Holds view references, the ids taken from the detail reply, and whichever popup was opened last.
 * None of the network-backed state is valid until the handler has processed a code 1 reply.
 */
public class YHQInfoActivity extends AppCompatActivity {
    TextView info_title, yhq_yxq, shop_shopname, shop_money, shop_time, shop_address, shop_distance, yhq_name, yhq_info, tv_ddh, tv_dh, tv_time, tv_count, tv_prise, tv_refund,yhq_pjtitle;
    SimpleDraweeView shop_im;
    Button chakan_btn, q_close, q_nouse, q_count, q_other;
    ImageView imageView, yhq_call, yhq_sy_im,yhq_pjicon;
    /**
     * Coupon id read from the launching intent's "couponid" extra, or 0 if the extra is absent. It
     * is sent to the detail request and passed on to the refund screen.
     */
    private int id;
    /**
     * The four feedback buttons, in the order q_close, q_nouse, q_count, q_other. Each button's
     * label becomes the problem text of the feedback it opens.
     */
    Button[] ButtonViews = null;
    /**
     * Shared by showCouponCodePopup and SuggestionPop, so it always refers to the popup created
     * most recently. Dismissing through it closes that popup only.
     */
    private PopupWindow popupWindow;
    /**
     * shopname and phone are both set from the detail reply. phone is used unmasked by the dial
     * button, so pressing dial before the reply arrives builds "tel:null".
     */
    private String shopname, phone;
    /**
     * Filled from the detail reply's coupon and shop info. They stay 0 until then, and both the
     * appraise and feedback requests send them.
     */
    private int couponId, shopId;
    /**
     * Order id taken from the detail reply's order info. It is sent as userCouponId with the
     * appraise request.
     */
    private int userCouponId;
    TextView appraise_btn;
    EditText et_appraise;
    RadioButton good_rbt, nomal_rbt, bad_rbt;
    RadioGroup appraise_rg;
    /**
     * Rating chosen in appraise_rg: 1, 2 or 3. It keeps its default 0 if the user never picks one.
     */
    private int appraise_type;
    RelativeLayout appraise_rela;
    /**
     * A Handler built without a Looper binds to the thread that creates it. Field initialisers run
     * while the activity is being constructed on the main thread, so the messages sent from
     * network callbacks are handled where views may be touched. Code 1 is the coupon detail reply
     * and code 2 is the feedback reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Parses the detail JSON and fills every view from it. Any missing nested object
            // (result, couponInfo, shopInfo or orderInfo) would throw here, because nothing checks
            // for null.
            if (msg.what == 1) {
                String data = (String) msg.obj;
                Log.e("js", data);
                YHQInfoBean yhqInfoBean = new Gson().fromJson(data, YHQInfoBean.class);
                // Status 0, 1 and 2 each set a title. Status 3 sets only the stamp image further
                // down, and any other value sets neither.
                int statu = yhqInfoBean.getResult().getCouponInfo().getStatus();
                int isAdd = yhqInfoBean.getResult().getIsAddComment();
                if (statu == 0) {//待使用
                    info_title.setText("待使用");
                } else if (statu == 1) {//已使用
                    info_title.setText("已使用");
                    // The rating section appears only for a used coupon whose isAddComment is 0.
                    // It stays hidden for every other combination.
                    if (isAdd == 0) {//评价
                        appraise_rela.setVisibility(View.VISIBLE);
                        yhq_pjicon.setVisibility(View.VISIBLE);
                        yhq_pjtitle.setVisibility(View.VISIBLE);
                    }
                } else if (statu == 2) {
                    info_title.setText("已过期");
                }
                // These fields outlive this message. The appraise and feedback requests read
                // couponId, shopId and userCouponId when they are sent later.
                couponId = yhqInfoBean.getResult().getCouponInfo().getId();
                shopId = yhqInfoBean.getResult().getShopInfo().getId();
                userCouponId = yhqInfoBean.getResult().getOrderInfo().getId();
                phone = yhqInfoBean.getResult().getShopInfo().getLinkTelno();
                // Kept in a final local so the click listeners below can capture it. Java lets
                // anonymous classes capture only effectively final locals.
                final String url = yhqInfoBean.getResult().getShopInfo().getHeadImg();
                Uri uri = Uri.parse(yhqInfoBean.getResult().getShopInfo().getHeadImg());
                shop_im.setImageURI(uri);
                shopname = yhqInfoBean.getResult().getShopInfo().getShopName();
                yhq_pjtitle.setText("追加评价【"+shopname+"】");

                shop_shopname.setText(yhqInfoBean.getResult().getShopInfo().getShopName());
                shop_money.setText("¥" + yhqInfoBean.getResult().getShopInfo().getPerCapita() + "/人");
                shop_time.setText("营业时间:9:30-22:00");
                shop_address.setText(yhqInfoBean.getResult().getShopInfo().getArea() + yhqInfoBean.getResult().getShopInfo().getAddress());
                // The same distance and address strings are built once for display and again as
                // final locals, because the map listener captures them.
                final String disatance = "距您 " + yhqInfoBean.getResult().getShopInfo().getDistance() + "km";
                final String address = yhqInfoBean.getResult().getShopInfo().getArea() + yhqInfoBean.getResult().getShopInfo().getAddress();
                shop_distance.setText("距您 " + yhqInfoBean.getResult().getShopInfo().getDistance() + "km");
                final double lat = yhqInfoBean.getResult().getShopInfo().getLat();
                final double lng = yhqInfoBean.getResult().getShopInfo().getLng();
                String info;
                final String name;
                // Type 0 is shown as a cash voucher whose text comes from getConsume. Any other
                // type is treated as a meal voucher described by its name. name feeds the refund
                // screen's "couponname" extra.
                if (yhqInfoBean.getResult().getCouponInfo().getType() == 0) {
                    yhq_name.setText("代金券");
                    info = "可抵用" + yhqInfoBean.getResult().getCouponInfo().getConsume() + "元";
                    yhq_info.setText("可抵用" + yhqInfoBean.getResult().getCouponInfo().getConsume() + "元");
                    name = yhqInfoBean.getResult().getCouponInfo().getConsume() + "元代金券";
                } else {
                    yhq_name.setText("套餐券");
                    info = yhqInfoBean.getResult().getCouponInfo().getName();
                    yhq_info.setText(yhqInfoBean.getResult().getCouponInfo().getName());
                    name = yhqInfoBean.getResult().getCouponInfo().getName();
                }
                // info is assigned in both branches but is not final, so it is copied into info1
                // for the QR popup listener to capture.
                final String info1 = info;
                // Effect and expiry dates arrive as int seconds. TimetoDate and the * 1000L below
                // widen them to long milliseconds before Date uses them.
                int effecttime = yhqInfoBean.getResult().getCouponInfo().getEffectDate();
                int expiretime = yhqInfoBean.getResult().getCouponInfo().getExpireDate();
                final String yxq = "有效日期: " + TimetoDate(effecttime) + "~" + TimetoDate(expiretime);
                // Both strings are built for every status, even though only one of them is shown.
                // The order's updatedAt is used as the usage time.
                String shiyong = "使用日期: " + stampToDate(yhqInfoBean.getResult().getOrderInfo().getUpdatedAt() * 1000L);
                String guoqi = "过期时间: " + stampToDate(expiretime * 1000L);
                // The validity line and stamp image depend on status. For example, status 1 shows
                // "使用日期: " plus updatedAt and the used stamp. The refund link appears only for a
                // pending coupon whose payWay is not 2.
                if (statu == 0) {
                    yhq_yxq.setText(yxq);
                    yhq_sy_im.setImageResource(R.mipmap.yhq_dsy);
                    if(yhqInfoBean.getResult().getOrderInfo().getPayWay()!=2){
                        tv_refund.setVisibility(View.VISIBLE);
                    }
                } else if (statu == 1) {
                    yhq_yxq.setText(shiyong);
                    yhq_sy_im.setImageResource(R.mipmap.yhq_ysy);
                } else if (statu == 2) {
                    yhq_yxq.setText(guoqi);
                    yhq_sy_im.setImageResource(R.mipmap.yhq_ygq);
                }else if(statu == 3){
                    yhq_sy_im.setImageResource(R.mipmap.yhq_ytk);
                }
                final String code = yhqInfoBean.getResult().getOrderInfo().getQrCode();
                tv_ddh.setText(yhqInfoBean.getResult().getOrderInfo().getQrCode());
                // This local shadows the phone field. It is used only for the masked display,
                // while the dial button still reads the field set above.
                String phone = yhqInfoBean.getResult().getShopInfo().getLinkTelno();
                // Masks the middle four of an 11-digit run. For example, "12345678901" becomes
                // "123****8901". A number with no 3+4+4 digit run is shown unchanged.
                tv_dh.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                tv_time.setText(stampToDate(yhqInfoBean.getResult().getOrderInfo().getCreatedAt() * 1000L));
                // The "" prefix turns the int count into a String, so setText treats it as text
                // rather than as a resource id.
                tv_count.setText("" + yhqInfoBean.getResult().getOrderInfo().getCouponCount());
                final String money = "¥" + yhqInfoBean.getResult().getCouponInfo().getAmount();
                tv_prise.setText("¥" + yhqInfoBean.getResult().getCouponInfo().getAmount());

                // The QR popup gets the values captured from this reply. Pressing the button again
                // builds a new popup and reassigns popupWindow.
                chakan_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCouponCodePopup(url, shopname, money, info1, yxq, code);
                    }
                });
                // Sends the shop's coordinates and display strings to MapActivity. The extra names
                // are the keys that screen must read.
                shop_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(YHQInfoActivity.this, MapActivity.class);
                        intent.putExtra("shoplat", lat);
                        intent.putExtra("shoplng", lng);
                        intent.putExtra("shopname", shopname);
                        intent.putExtra("distance", disatance);
                        intent.putExtra("address", address);
                        intent.putExtra("headimg", url);
                        startActivity(intent);
                    }
                });
                // Starts the refund screen with request code 0, which onActivityResult checks. It
                // passes the intent's coupon id, not the couponId from the reply.
                tv_refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent1 = new Intent(YHQInfoActivity.this, RefundActivity.class);
                        intent1.putExtra("url", url);
                        intent1.putExtra("couponname", name);
                        intent1.putExtra("shopname", shopname);
                        intent1.putExtra("money", money);
                        intent1.putExtra("id", id);
                        startActivityForResult(intent1, 0);
                    }
                });
            }
            // Closes the loading dialog. Only a reply with code "100" also closes whichever popup
            // was assigned to popupWindow last, which is the feedback popup that started the request.
            if (msg.what == 2) {
                // Stays null when the body is not valid JSON, which sends a malformed reply to the
                // failure toast instead of crashing.
                BaseStringBean bean = null;
                try {
                    bean = new Gson().fromJson((String) msg.obj, BaseStringBean.class);
                } catch (JsonSyntaxException ignored) {
                }
                // The loading dialog was shown by the feedback submit button, so it is closed on
                // every code 2 reply, whether the request succeeded or not.
                feed_dialog.dismiss();
                if (bean != null && "100".equals(bean.getCode())) {
                    Toast.makeText(YHQInfoActivity.this, "反馈成功！", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                } else {
                    Toast.makeText(YHQInfoActivity.this, "反馈失败,请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Created at the start of onCreate, before any request can be sent. It is shown on feedback
     * submit and dismissed by the code 2 branch or by a failed request.
     */
    private LoadingDialog feed_dialog;

    /**
     * Sets up the window, binds the views and wires the listeners, and only then requests the
     * coupon details. The reply handler therefore always finds its views bound.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feed_dialog = new LoadingDialog(YHQInfoActivity.this, "请稍等...", R.mipmap.ic_dialog_loading);
        //设置屏幕不旋转
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //状态栏使用深色图标
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //将状态栏的颜色设置为白色
        getWindow().setStatusBarColor(Color.WHITE);
        // Must run before the findViewById calls. Without it, they would return null.
        setContentView(R.layout.yhq_info_layout);
        info_title = (TextView) findViewById(R.id.info_title);
        shop_im = (SimpleDraweeView) findViewById(R.id.shop_im);
        shop_shopname = (TextView) findViewById(R.id.shop_shopname);
        shop_money = (TextView) findViewById(R.id.shop_money);
        shop_time = (TextView) findViewById(R.id.shop_time);
        shop_address = (TextView) findViewById(R.id.shop_address);
        shop_distance = (TextView) findViewById(R.id.shop_distance);
        yhq_name = (TextView) findViewById(R.id.yhq_name);
        yhq_info = (TextView) findViewById(R.id.yhq_info);
        yhq_yxq = (TextView) findViewById(R.id.yhq_yxq);
        tv_ddh = (TextView) findViewById(R.id.tv_ddh);
        tv_dh = (TextView) findViewById(R.id.tv_dh);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_prise = (TextView) findViewById(R.id.tv_prise);
        chakan_btn = (Button) findViewById(R.id.chakan_btn);
        imageView = (ImageView) findViewById(R.id.yhq_back);
        q_close = (Button) findViewById(R.id.q_close);
        q_nouse = (Button) findViewById(R.id.q_nouse);
        q_count = (Button) findViewById(R.id.q_count);
        q_other = (Button) findViewById(R.id.q_other);
        yhq_call = (ImageView) findViewById(R.id.yhq_call);
        tv_refund = (TextView) findViewById(R.id.tv_refund);
        yhq_sy_im = (ImageView) findViewById(R.id.yhq_sy_im);
        ButtonViews = new Button[]{q_close, q_nouse, q_count, q_other};

        appraise_btn = (TextView) findViewById(R.id.appraise_btn);
        et_appraise = (EditText) findViewById(R.id.et_appraise);
        good_rbt = (RadioButton) findViewById(R.id.good_rbt);
        nomal_rbt = (RadioButton) findViewById(R.id.nomal_rbt);
        bad_rbt = (RadioButton) findViewById(R.id.bad_rbt);
        appraise_rg = (RadioGroup) findViewById(R.id.appraise_rg);
        // The feedback title TextView has layout id "title", not a yhq_ name like the other views.
        yhq_pjtitle = (TextView) findViewById(R.id.title);
        appraise_rela = (RelativeLayout) findViewById(R.id.appraise_rela);
        yhq_pjicon = (ImageView) findViewById(R.id.yhq_pjicon);
        // Each listener captures the label its button had when onCreate ran. A later change to the
        // label does not change the problem text that is sent.
        for (int i = 0; i < ButtonViews.length; i++) {
            final String suggestion = ButtonViews[i].getText().toString();
            ButtonViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SuggestionPop(suggestion);
                }
            });
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        yhq_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in. It does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                //开启系统拨号器
                startActivity(intent);
            }
        });
        //评价类型选择
        appraise_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // All three choices make the submit button clickable and give it the selected
                // colour. Only choice 3 shows the text box, and 1 and 2 hide it again, although
                // its text is kept.
                switch (checkedId) {
                    case R.id.good_rbt://好评
                        appraise_type = 1;
                        et_appraise.setVisibility(View.GONE);
                        appraise_btn.setClickable(true);
                        appraise_btn.setTextColor(getResources().getColor(R.color.fujin_sel));
                        break;
                    case R.id.nomal_rbt://中评
                        appraise_type = 2;
                        appraise_btn.setClickable(true);
                        et_appraise.setVisibility(View.GONE);
                        appraise_btn.setTextColor(getResources().getColor(R.color.fujin_sel));
                        break;
                    case R.id.bad_rbt://差评
                        appraise_type = 3;
                        et_appraise.setVisibility(View.VISIBLE);
                        appraise_btn.setClickable(true);
                        appraise_btn.setTextColor(getResources().getColor(R.color.fujin_sel));
                        break;
                }
            }
        });
        // Sends the rating and hides the section right away, without waiting for the reply. The
        // content is whatever is in the text box, even when the box is hidden. If no rating was
        // chosen, the type sent is 0.
        appraise_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_appraise.getText().toString();
                postAppraise((String) SPUtils.get(YHQInfoActivity.this, "usertoken", ""), shopId, couponId, appraise_type, content, userCouponId);
                appraise_rela.setVisibility(View.GONE);
                yhq_pjicon.setVisibility(View.GONE);
                yhq_pjtitle.setVisibility(View.GONE);

            }
        });
        // Reads the id first because getCoupon needs it. The location comes from MainActivity's
        // static latitude and longitude at this moment.
        id = getIntent().getIntExtra("couponid", 0);
        getCoupon((String) SPUtils.get(YHQInfoActivity.this, "usertoken", ""), id, MainActivity.latitude, MainActivity.longitude);
    }

    //查看优惠券详情
    private void getCoupon(String token, int id, double latitude, double longitude) {
        // ConcurrentSkipListMap keeps its keys sorted. Here that gives couponId, lat, lng,
        // whatever order they are put in.
        Map<String, String> handSelectmap = new ConcurrentSkipListMap<String, String>();
        handSelectmap.put("couponId", "" + id);
        handSelectmap.put("lat", "" + latitude);
        handSelectmap.put("lng", "" + longitude);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getConponDetail, handSelectmap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String strData = response.body().string();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = strData;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }
    //评论
    private void postAppraise(String token, int shopId, int couponId, int commentType, String text, int userCouponId) {
        Map<String, String> appraisemap = new ConcurrentSkipListMap<String, String>();
        appraisemap.put("shopId", "" + shopId);
        appraisemap.put("couponId", "" + couponId);
        appraisemap.put("commentType", "" + commentType);
        // "" + text turns a null text into "null". Here text comes from getText().toString(), so
        // it is at least an empty string.
        appraisemap.put("content", "" + text);
        appraisemap.put("userCouponId", "" + userCouponId);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.postAppraise, appraisemap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String strData = response.body().string();
                Message msg = new Message();
                msg.what = 3;
                msg.obj = strData;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    //时间转换
    private String TimetoDate(int time) {
        // Widens seconds to milliseconds with a long multiply. An int product would overflow:
        // 1,000,000,000 × 1000 is far above 2,147,483,647.
        Date d = new Date(time * 1000L); //时间戳
        // Formats in the device's default time zone, so the same timestamp can show a different
        // day on different devices.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd"); //要转换的格式
        String date = sdf.format(d);  //转换
        return date;
    }

    /**
     * Expects milliseconds, unlike TimetoDate, so callers multiply seconds by 1000L first. The
     * output is in the form "yyyy.MM.dd HH:mm:ss".
     */
    public static String stampToDate(long s) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Date date = new Date(s);
        res = simpleDateFormat.format(date);
        return res;
    }

    //    查看优惠券
    private void showCouponCodePopup(String url, String shopname, String money, String info, String yxq, String qrcord) {
        // Inflates with a null parent because the view belongs to a PopupWindow, not to the
        // activity's hierarchy.
        View popupView = LayoutInflater.from(YHQInfoActivity.this).inflate(R.layout.qrcord_layout, null);
        SimpleDraweeView qr_im = popupView.findViewById(R.id.qr_im);
        TextView qr_shopname = popupView.findViewById(R.id.qr_shopname);
        TextView yhq_money = popupView.findViewById(R.id.yhq_money);
        TextView yhq_info = popupView.findViewById(R.id.yhq_info);
        TextView yhq_yxq = popupView.findViewById(R.id.yhq_yxq);
        TextView tv_qrcord = popupView.findViewById(R.id.qrcord);
        ImageView erweima = popupView.findViewById(R.id.erweima);
        qr_im.setImageURI(Uri.parse(url));
        qr_shopname.setText(shopname);
        yhq_money.setText(money);
        yhq_info.setText(info);
        yhq_yxq.setText(yxq);
        // The code text is grouped in fours for reading, while the QR image below encodes the raw
        // code with no spaces.
        tv_qrcord.setText(getFileAddSpace(qrcord));
        // Renders a 400×400 image at level "H" with margin "0". If the code is empty,
        // createQRCodeBitmap returns null and the ImageView is left without a bitmap.
        erweima.setImageBitmap(createQRCodeBitmap(qrcord, 400, 400, "UTF-8", "H", "0", Color.BLACK, Color.WHITE));
        //设置popwindow的宽和高
        popupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        // 设置pop可触摸
        popupWindow.setTouchable(true);
        // Returning false lets every touch continue to the popup's normal handling, so the
        // interceptor has no effect on events.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setFocusable(true);
        // Outside touches are delivered to the popup, which lets a tap outside its bounds dismiss
        // it.
        popupWindow.setOutsideTouchable(true);
        // 设置pop背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.qrcode_pop_shape));
        //居中显示pop
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        //设置背景色的透明度
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // The transparent drawable replaces the shaped background that was set before the popup
        // was shown. update() below applies the change.
        popupWindow.setBackgroundDrawable(dw);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window to 40% opacity while the popup is open. The dismiss
        // listener sets it back to 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Opens a feedback form for one problem label. Name and phone are required, and the remark may
     * be empty. The popup is stored in popupWindow so that both the close icon and a code 100
     * reply can dismiss it.
     */
    private void SuggestionPop(final String suggestion) {
        View popupView = LayoutInflater.from(YHQInfoActivity.this).inflate(R.layout.suggestion_pop_layout, null);
        final EditText xingming = (EditText) popupView.findViewById(R.id.tv_xingming);
        final EditText tv_dianhua = (EditText) popupView.findViewById(R.id.tv_dianhua);
        final EditText tv_beizhu = (EditText) popupView.findViewById(R.id.tv_beizhu);
        Button commit_Btn = (Button) popupView.findViewById(R.id.suggestion_commit);
        ImageView close = (ImageView) popupView.findViewById(R.id.sug_im_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses whatever popupWindow holds at the moment of the click. That is this
                // form, unless another popup has been created since.
                popupWindow.dismiss();
            }
        });
        commit_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = xingming.getText().toString();
                String dianhua = tv_dianhua.getText().toString();
                String beizhu = tv_beizhu.getText().toString();
                // Rejects only empty strings. A name or phone made of spaces passes and is sent as
                // typed.
                if (name.equals("")) {
                    Toast.makeText(YHQInfoActivity.this, "请输入姓名！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dianhua.equals("")) {
                    Toast.makeText(YHQInfoActivity.this, "请输入电话！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sends the request before showing the loading dialog. The dialog is closed by the
                // code 2 handler branch or by a failed request.
                feedback((String) SPUtils.get(YHQInfoActivity.this, "usertoken", ""), couponId, name, dianhua, suggestion, beizhu, shopId);
                feed_dialog.show();
            }
        });
        //设置popwindow的宽和高
        popupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        // 设置pop可触摸
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 设置pop背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.qrcode_pop_shape));
        //居中显示pop
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        //设置背景色的透明度
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The form dims the window less than the QR popup, to 80% opacity. The dismiss listener
        // below restores full opacity.
        lp.alpha = 0.8f;
        getWindow().setAttributes(lp);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 生成二维码
     *
     * @param content
     *          二维码的内容
     * @param LOGO_WIDTH
     *            二维码的宽度
     * @param LOGO_HEIGHT
     *            二维码的高度
     * @param characterSet
     *            二维码的字符编码，为空时不设置
     * @param errorCorrectionLevel
     *            二维码的纠错级别，为空时不设置
     * @param margin
     *            二维码边缘空白区域大小，为空时不设置
     * @param onColor
     *         二维码色彩
     * @param offColor
     *         二维码其他区域的色彩
     * @return Bitmap，内容为空、宽高小于0或生成失败时返回null
     */
    public static Bitmap createQRCodeBitmap(String content, int LOGO_WIDTH, int LOGO_HEIGHT, String characterSet,
                                            String errorCorrectionLevel, String margin, int onColor, int offColor) {

        /* 参数有效性判断 */
        // 如果二维码内容为空，则返回NULL
        if (TextUtils.isEmpty(content))
            return null;
        // 如果二维码的宽或者高小于0，则返回NULL
        if (LOGO_WIDTH < 0 || LOGO_HEIGHT < 0)
            return null;
        // Each hint is added only when its string is non-empty. An omitted hint leaves that
        // setting to QRCodeWriter's default.
        try {
            /* 配置参数 */
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            // 设置字符编码
            if (!TextUtils.isEmpty(characterSet))
                hst.put(EncodeHintType.CHARACTER_SET, characterSet);
            // 设置二维码纠错级别
            if (!TextUtils.isEmpty(errorCorrectionLevel))
                hst.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
            // 设置二维码边缘区域大小
            if (!TextUtils.isEmpty(margin))
                hst.put(EncodeHintType.MARGIN, margin);

            /* 生成二维码矩阵信息 */
            // 二维码矩阵生成对象
            QRCodeWriter writer = new QRCodeWriter();
            // Produces a matrix of the requested size, in which set cells are the dark modules.
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, LOGO_WIDTH, LOGO_HEIGHT, hst);

            /* 生成二维码 */
            int[] pixData = new int[LOGO_WIDTH * LOGO_HEIGHT];
            // Fills a row-major pixel array. For example, with width 400, pixel (x=3, y=2) goes to
            // index 2×400+3 = 803.
            for (int y = 0; y < LOGO_HEIGHT; y++) {
                for (int x = 0; x < LOGO_WIDTH; x++) {
                    if (matrix.get(x, y))
                        pixData[y * LOGO_WIDTH + x] = onColor;

                    else
                        pixData[y * LOGO_WIDTH + x] = offColor;
                }
            }

            /* 生成二维码图片，并返回 */
            Bitmap mBitmap = Bitmap.createBitmap(LOGO_WIDTH, LOGO_HEIGHT, Bitmap.Config.ARGB_8888);
            // Stride equals the width because each row of pixData holds exactly one bitmap row
            // with no padding.
            mBitmap.setPixels(pixData, 0, LOGO_WIDTH, 0, 0, LOGO_WIDTH, LOGO_HEIGHT);
            return mBitmap;
        } catch (WriterException e) {
            // Only WriterException is caught. Any other exception from encoding reaches the
            // caller.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inserts a space after every group of four characters. For example, "1234567890" becomes
     * "1234 5678 90", and "12345678" becomes "1234 5678 " with a trailing space. A null argument
     * throws NullPointerException.
     */
    public static String getFileAddSpace(String fileName) {
        return fileName.replaceAll("(.{4})", "$1 ");
    }

    //反馈
    private void feedback(String token, int couponId, String name, String phone, String problem, String remark, int shopId) {
        Map<String, String> feedbackmap = new ConcurrentSkipListMap<String, String>();
        feedbackmap.put("couponId", "" + couponId);
        feedbackmap.put("name", "" + name);
        feedbackmap.put("phone", "" + phone);
        feedbackmap.put("problem", "" + problem);
        feedbackmap.put("remark", "" + remark);
        feedbackmap.put("shopId", "" + shopId);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.couponFeedBack, feedbackmap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String strData = response.body().string();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = strData;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
                // Closes the loading dialog and shows the same failure toast as a non-100 reply,
                // so the user sees a failure whether it comes from the network or from the server.
                feed_dialog.dismiss();
                Toast.makeText(YHQInfoActivity.this, "反馈失败,请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == 1) {
                    // The listener is checked for null because setCallBackListener may never have
                    // been called.
                    if (listener != null)
                        listener.refersh();
                    finish();
                }
                break;
            default:
        }
    }

    /**
     * Static, so every instance shares it, and it holds the last value set until it is replaced.
     */
    public static ICallBackListener listener;

    public static void setCallBackListener(ICallBackListener listener) {
        YHQInfoActivity.listener = listener;

    }

    /**
     * Implemented by the code that opened this screen, so that it is told to refresh when a refund
     * completes.
     */
    public interface ICallBackListener {
        void refersh();
    }
}
