/*
 * Buys a coupon and starts payment by WeChat Pay, Alipay or account credit (抵用金). onCreate reads
 * the coupon details from the Intent and derives the price as amount minus the whole part of
 * cutmoney. It shows that price together with a 10% cashback figure. The three radio buttons set
 * the shared paytype field through discheck, and pressing pay_buy with a saved token calls
 * getOrder, which posts the order and hands the JSON reply to handler. handler then sends a WeChat
 * SDK request, runs payRunnable for Alipay on a new thread with its result returning through
 * alipayHanlder, or for credit goes straight to PaySuccessActivity; a failure, rejection or
 * cancellation makes pay_buy clickable again.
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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.OrderBean;
import com.lanterix.qst.qianping.bean.PayResult;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class PushCouponActivity extends AppCompatActivity {

    private SimpleDraweeView shopim;
    private ImageView allow_back;
    private TextView s_name,allow_mount,cut_money,cashback,coupon_name,pay_renjun;
    /**
     * Static, so the field is shared by every instance of this activity class and is reassigned on
     * each onCreate.
     */
    public static Button pay_buy;
    private RadioButton wx_check,zfb_check,allow_check;
    /**
     * 0 is WeChat, 1 Alipay, 2 credit; it starts at 0, so pressing pay_buy before any button is
     * checked orders with WeChat Pay.
     */
    private int paytype;
    private String id;
    /**
     * Must match the what value that alipayHanlder checks (2); payRunnable tags the Alipay result
     * with it.
     */
    private static final int SDK_PAY_FLAG = 2;
    private String orderInfo;
    private IWXAPI api;
    private String amount,coumse,coupontype,name,cutmoney,appid;
    private LoadingDialog loadingDialog;
    /**
     * Indexes 0 to 2 hold the WeChat, Alipay and credit buttons, in the same order as the paytype
     * values, so discheck can select one by number.
     */
    private RadioButton[] checkboxs = new RadioButton[3];
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  将Activity以竖屏模式显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //内容延伸到透明状态栏下
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.pushcoupon_layout);
        shopim =  findViewById(R.id.pay_im);
        allow_back = (ImageView) findViewById(R.id.allow_back);
        s_name = (TextView) findViewById(R.id.pay_shopname);
        pay_buy = (Button) findViewById(R.id.pay_buy);
        pay_renjun = (TextView) findViewById(R.id.pay_renjun);
        allow_mount = (TextView) findViewById(R.id.allow_amount);
        wx_check =  findViewById(R.id.weix_check);
        zfb_check =  findViewById(R.id.zfb_check);
        allow_check =  findViewById(R.id.allow_check);
        coupon_name = (TextView) findViewById(R.id.coupon_name);
        cut_money  = (TextView) findViewById(R.id.cut_money);
        cashback  = (TextView) findViewById(R.id.cashback);
        checkboxs[0] = wx_check;
        checkboxs[1] = zfb_check;
        checkboxs[2] = allow_check;
        // coupontype, amount and cutmoney are used below without null checks, so a missing extra
        // throws during onCreate.
        id = getIntent().getStringExtra("couponid");
        Uri uriStr = Uri.parse(getIntent().getStringExtra("url"));
        shopim.setImageURI(uriStr);
        amount = getIntent().getStringExtra("amount");
        coumse = getIntent().getStringExtra("coumse");
        coupontype = getIntent().getStringExtra("coupontype");
        name = getIntent().getStringExtra("name");
        cutmoney = getIntent().getStringExtra("cutmoney");
        // Type "0" builds the title from amount and coumse; every other type shows the name extra
        // instead.
        if(coupontype.equals("0")){
            coupon_name.setText(amount+"代"+coumse+"元代金券");
        }else {
            coupon_name.setText(name);
        }

        // The price is amount minus the integer part of cutmoney, and the cashback is 10% of it:
        // amount "50" with cutmoney "12.8" gives 50 - 12 = 38 and "立返3.80元". amount must be an
        // integer string, or Integer.valueOf throws NumberFormatException.
        Double cash = (Integer.valueOf(amount) - Double.valueOf(cutmoney).intValue()) * 0.1;
         cashback.setText("立返"+String.format("%.2f", cash)+"元");
        pay_renjun.setText((Integer.valueOf(amount) - Double.valueOf(cutmoney).intValue())+"元");
        // cut_money shows the undiscounted amount, while the other fields show the reduced price.
        cut_money.setText("¥"+amount);
        allow_mount.setText((Integer.valueOf(amount) - Double.valueOf(cutmoney).intValue() )+"元抵用金");
        wx_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // discheck unchecks the other two buttons; their listeners then see isChecked
                    // false and do nothing.
                    discheck(0);
                    paytype = 0;
                    pay_buy.setText((Integer.valueOf(amount) - Double.valueOf(cutmoney).intValue())+"元");
                    pay_renjun.setText((Integer.valueOf(amount) - Double.valueOf(cutmoney).intValue())+"元");
                }
            }
        });
        zfb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    discheck(1);
                    paytype = 1;
                    pay_buy.setText((Integer.valueOf(amount) - Double.valueOf(cutmoney).intValue() )+"元");
                    pay_renjun.setText((Integer.valueOf(amount) - Double.valueOf(cutmoney).intValue())+"元");
                }
            }
        });
        allow_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    discheck(2);
                    paytype = 2;
                    // For credit the same price is labelled 抵用金 instead of plain yuan, on both the
                    // button and the summary.
                    pay_buy.setText((Integer.valueOf(amount) - Double.valueOf(cutmoney).intValue() )+"元抵用金");
                    pay_renjun.setText((Integer.valueOf(amount) - Double.valueOf(cutmoney).intValue())+"元抵用金");
                }
            }
        });
        pay_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty saved token means no login, so a login popup is shown instead of
                // placing an order.
                if(SPUtils.get(PushCouponActivity.this, "usertoken", "").equals("")){
                    new LoginPopUtils("您还未登录暂时不能购买",PushCouponActivity.this,getWindow(),PushCouponActivity.this).ShowPopWindow();
                }else{
                    // Sends the same reduced price shown on screen, the selected paytype, the
                    // coupon id as productId (it must be an integer string) and type 0. Disabling
                    // the button afterwards blocks repeat orders while this one is in flight.
                    getOrder((String) SPUtils.get(PushCouponActivity.this, "usertoken", ""), Integer.valueOf(amount) - Double.valueOf(cutmoney).intValue(), paytype, Integer.valueOf(id), 0);
                    pay_buy.setClickable(false);
                }
            }
        });
        allow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PushCouponActivity.this.finish();
            }
        });
    }
    /**
     * Unchecks all three buttons and then checks index i, which leaves exactly one selected.
     */
    private void discheck(int i) {
        for (int j = 0; j < checkboxs.length; j++) {
            checkboxs[j].setChecked(false);
        }
        checkboxs[i].setChecked(true);
    }

    // 获取微信和支付宝支付接口
    private void getOrder(String token, int amount, int payWay, int productId, int type) {
        // ConcurrentSkipListMap keeps the keys sorted and rejects null values, so
        // MainActivity.city must be non-null when an order is placed.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("payWay", payWay + "");
        map.put("productId", productId + "");
        map.put("type", type + "");
        map.put("amount", amount + "");
        map.put("city", MainActivity.city);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getOrder, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // Reads the body inside the callback and passes only the JSON string to handler,
                // which does the parsing and UI work.
                String jsStr = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = jsStr;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                // Posted to handler so the toast and the re-enabled button run on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PushCouponActivity.this,"网络异常，请重试",Toast.LENGTH_SHORT).show();
                        pay_buy.setClickable(true);
                    }
                });
            }
        });
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's Looper; order
     * replies arrive here as what 1.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                String jsStr = (String) msg.obj;
                Log.e("js",jsStr);
                Gson gson = new Gson();
                OrderBean orderBean = gson.fromJson(jsStr,OrderBean.class);
                // Only code "100" leads on to payment; any other code shows the server's msg and
                // makes pay_buy clickable again.
                if(orderBean.getCode().equals("100")){
                    // paytype is read when the reply arrives, so the branch follows the selection
                    // current at that moment.
                    if(paytype == 0){
                        String prepayid = orderBean.getResult().getPrepayid();
                        PushCouponActivity.this.appid = orderBean.getResult().getAppId();
                        String timeStamp = orderBean.getResult().getTimeStamp();
                        String nonceStr = orderBean.getResult().getNonceStr();
                        String packageWeixin = orderBean.getResult().getPackageWX();
                        String signCode = orderBean.getResult().getSign();
                        String partnerId = orderBean.getResult().getPartnerid();
                        // The order reply supplies every field of the WeChat PayReq; the app id is
                        // registered with the SDK just before sendReq hands the request to WeChat.
                        api = WXAPIFactory.createWXAPI(PushCouponActivity.this, null);
                        api.registerApp(appid);
                        PayReq request = new PayReq();
                        request.appId = appid;
                        request.partnerId = partnerId;
                        request.prepayId = prepayid;
                        request.packageValue = packageWeixin;
                        request.nonceStr = nonceStr;
                        request.timeStamp = timeStamp;
                        request.sign = signCode;
                        api.sendReq(request);
                    }
                    if(paytype == 1){
                        // payV2 blocks, so the order string is stored in orderInfo and payRunnable
                        // runs the payment on a new thread.
                        orderInfo = orderBean.getResult().getOrderInfo();
                        Thread thread = new Thread(payRunnable);
                        thread.start();
                    }
                    // For credit no payment SDK step follows; an accepted order goes straight to
                    // PaySuccessActivity.
                    if(paytype == 2){
                        if(orderBean.getCode().equals("100")){
                            Toast.makeText(PushCouponActivity.this,"支付成功，请到我的优惠券中查看",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(PushCouponActivity.this,PaySuccessActivity.class);
                            startActivity(intent);
                        }else{
                            Toast.makeText(PushCouponActivity.this,"支付失败，请重试",Toast.LENGTH_SHORT).show();
                            pay_buy.setClickable(true);
                        }
                    }


                }   else {
                    Toast.makeText(PushCouponActivity.this,orderBean.getMsg(),Toast.LENGTH_SHORT).show();
                    pay_buy.setClickable(true);
                }
            }

        }
    };

    /**
     * Receives the Alipay result map from payRunnable, on the main thread.
     */
    Handler alipayHanlder = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Statuses 9000, 8000 and 6004 all open PaySuccessActivity, 6001 shows a cancel toast,
            // and any other status shows a failure toast; the last two make pay_buy clickable
            // again.
            if(msg.what == 2){
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (resultStatus.equals("9000")||resultStatus.equals("8000")||resultStatus.equals("6004")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    Toast.makeText(PushCouponActivity.this,"支付成功，请到我的优惠券中查看",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PushCouponActivity.this,PaySuccessActivity.class);
                    startActivity(intent);
                }else if(resultStatus.equals("6001")){
                    Toast.makeText(PushCouponActivity.this,"取消支付",Toast.LENGTH_SHORT).show();
                    pay_buy.setClickable(true);
                } else {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    Toast.makeText(PushCouponActivity.this,"支付失败，请重试",Toast.LENGTH_SHORT).show();
                    pay_buy.setClickable(true);
                }
            }
        }
    };
    /**
     * Calls the Alipay SDK's blocking payV2 with orderInfo off the main thread, then sends the
     * result map to alipayHanlder tagged SDK_PAY_FLAG so that views are only touched on the main
     * thread.
     */
    Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            /*
             * 构造PayTask 对象
             */
            PayTask alipay = new PayTask(PushCouponActivity.this);
            /*
             * 调用支付接口，获取支付结果
             */
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            alipayHanlder.sendMessage(msg);
        }
    };
}
