/*
 * Screen that lets a user buy a membership through Alipay or WeChat Pay, and bind an inviter by
 * invite code. Tapping buy opens a bottom popup whose rows set payWay. The buy button in it calls
 * getOrder, and handler parses the order and either sends a WeChat PayReq or runs payRunnable,
 * whose Alipay result comes back through alipayHanlder. Binding runs postInviter, then
 * handler_bind with what 2, then getCheap, then handler_bind with what 1, which fills in the
 * inviter's icon and name. Network results reach the views only as Messages sent to these
 * Handlers, and a broadcast with the action in action finishes the screen.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanterix.qst.qianping.bean.BaseStringBean;
import com.lanterix.qst.qianping.bean.OrderBean;
import com.lanterix.qst.qianping.bean.ParentBean;
import com.lanterix.qst.qianping.bean.PayResult;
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

public class AdTwoActivity extends AppCompatActivity {
    private TextView ad_buy;
    /**
     * Buy button inside the popup, static so the class can reach it without an instance. It is
     * disabled once an order is sent, and re-enabled on an order error, a cancelled payment or a
     * failed payment.
     */
    public static TextView paybuy;
    private ImageView im_back;
    private PopupWindow popupWindow;
    /**
     * A value of 1 selects the Alipay path in handler and 0 selects the WeChat path; it starts at
     * 1 and only the popup rows change it.
     */
    private int payWay = 1;
    private IWXAPI api;
    private String appid;
    /**
     * Signed order string passed from handler to payRunnable; it must be set before the pay thread
     * starts.
     */
    private String orderInfo ;
    private TextView ad_bind;
    private EditText et_code;
    private RelativeLayout rela_nohave;
    private SimpleDraweeView icon;
    private TextView tv_name;
    /**
     * Intent action the close receiver listens for; any broadcast with this action finishes the
     * activity.
     */
    public static String action = "close";
    private BroadcastReceiver CloseBroadcastReceiver ;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.adtwo);
        // The receiver is registered here and unregistered in onDestroy; the two must stay paired,
        // because unregistering a receiver that was never registered throws.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        CloseBroadcastReceiver = new CloseBroadcastReceiver();
        registerReceiver(CloseBroadcastReceiver,intentFilter);
        ad_buy = findViewById(R.id.ad_buy);
        et_code = findViewById(R.id.et_code);
        rela_nohave = findViewById(R.id.rela_nohave);
        ad_bind = findViewById(R.id.ad_bind);
        icon = findViewById(R.id.icon);
        tv_name = findViewById(R.id.tv_name);
        Intent intent = getIntent();
        int isHave = intent.getIntExtra("isHave", 0);
        // When the extra isHave is 1, the binding area is hidden and the icon and name come from
        // the url and nickname extras; the default 0 leaves the binding area shown.
        if (isHave==1){
            rela_nohave.setVisibility(View.GONE);
            String url = getIntent().getStringExtra("url");
            Uri uri = Uri.parse(url);
            icon.setImageURI(uri);
            String nickname = getIntent().getStringExtra("nickname");
            tv_name.setText(nickname);
        }

        ad_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPop();
            }
        });
        ad_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is sent as typed, even if it is empty; handler_bind shows the server's
                // reply.
                String code = et_code.getText().toString();
                String token =(String) SPUtils.get(AdTwoActivity.this,"usertoken","");
                postInviter(token,code);
            }
        });
        im_back= findViewById(R.id.im_back);
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Builds the payment popup, shows it at the bottom of the screen, and dims the activity window
     * to alpha 0.6 while it is open; the dismiss listener sets it back to 1.
     */
    private void showPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.vip_pay_pop, null);
        LinearLayout linear = view.findViewById(R.id.linear);
        LinearLayout linear2 = view.findViewById(R.id.linear2);
        RadioButton ra_zfb = view.findViewById(R.id.ra_zfb);
        RadioButton ra_wx = view.findViewById(R.id.ra_wx);
        paybuy = view.findViewById(R.id.buy);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row sets payWay, checks its own radio button and unchecks the other, so the
                // pair acts as a single choice.
                payWay = 1;
                if (!ra_zfb.isChecked()){
                    ra_zfb.setChecked(true);
                    ra_wx.setChecked(false);
                }
            }
        });
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payWay = 0;
                if (!ra_wx.isChecked()){
                    ra_zfb.setChecked(false);
                    ra_wx.setChecked(true);
                }
            }
        });
        paybuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String token = (String) SPUtils.get(AdTwoActivity.this, "usertoken", "");
                getOrder(token,payWay);
                // Disabled right after sending so repeated taps cannot create several orders; the
                // two handlers re-enable it.
                paybuy.setClickable(false);
            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);//创建一个PopupWindow赋给全局变量

        popupWindow.setTouchable(true); // 设置popupwindow可点击
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setFocusable(true); //设置popupwindow获取焦点
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_pop_shape));
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        // After the popup is shown, the shaped background is replaced by a fully transparent
        // ColorDrawable, and update() applies this to the popup on screen.
        ColorDrawable cd = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(cd);
        // Dims the whole activity window behind the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        popupWindow.update();

        // 设置popupwindow关闭监听，当popupwindow关闭，背景恢复1f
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
     * Created on the main thread, so its messages run there. It handles what 1, the order JSON
     * from getOrder: on code "100" it starts the payment chosen by payWay, otherwise it shows the
     * server message and re-enables the buy button.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                String obj = (String) msg.obj;
                Log.e("js",obj);
                OrderBean orderBean = new Gson().fromJson(obj, OrderBean.class);
                if (orderBean.getCode().equals("100")){
                    if (payWay==0){
                        String prepayid = orderBean.getResult().getPrepayid();
                        appid = orderBean.getResult().getAppId();
                        String timeStamp = orderBean.getResult().getTimeStamp();
                        String nonceStr = orderBean.getResult().getNonceStr();
                        String packageWX = orderBean.getResult().getPackageWX();
                        String sign = orderBean.getResult().getSign();
                        String partnerid = orderBean.getResult().getPartnerid();
                        // Passes the server-signed fields to the WeChat client; the popup closes
                        // at once because no WeChat result is handled in this activity.
                        api = WXAPIFactory.createWXAPI(AdTwoActivity.this, null);
                        api.registerApp(appid);
                        PayReq request = new PayReq();
                        request.appId = appid;
                        request.partnerId = partnerid;
                        request.prepayId = prepayid;
                        request.packageValue = packageWX;
                        request.nonceStr = nonceStr;
                        request.timeStamp = timeStamp;
                        request.extData = "vip";
                        request.sign = sign;
                        api.sendReq(request);
                        popupWindow.dismiss();
                    }
                    if(payWay==1){
                        orderInfo = orderBean.getResult().getOrderInfo();
                        // payV2 blocks, so the Alipay call runs on its own thread; orderInfo is
                        // assigned first because payRunnable reads it.
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                }else{
                    Toast.makeText(AdTwoActivity.this,orderBean.getMsg(),Toast.LENGTH_SHORT).show();
                    paybuy.setClickable(true);
                }
            }
        }
    };
    /**
     * Receives what 2 from payRunnable on the main thread. Status 9000, 8000 or 6004 counts as
     * success: it shows a toast, closes the popup, opens VipSuccessActivity and finishes. 6001
     * counts as a cancel and any other status as a failure; both re-enable the buy button so the
     * user can retry.
     */
    Handler alipayHanlder = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==2){
                // Wraps the raw result map from payV2 so its result status can be read.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                if (payResult.getResultStatus().equals("9000")||payResult.getResultStatus().equals("8000")||payResult.getResultStatus().equals("6004")){
                    Toast.makeText(AdTwoActivity.this,"支付成功，请到我的优惠券中查看",Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                    Intent intent = new Intent(AdTwoActivity.this, VipSuccessActivity.class);
                    startActivity(intent);
                    finish();
                }else if (payResult.getResultStatus().equals("6001")){
                    popupWindow.dismiss();
                    Toast.makeText(AdTwoActivity.this,"取消支付",Toast.LENGTH_SHORT).show();
                    paybuy.setClickable(true);
                }else {
                    popupWindow.dismiss();
                    Toast.makeText(AdTwoActivity.this,"支付失败，请重试",Toast.LENGTH_SHORT).show();
                    paybuy.setClickable(true);
                }
            }
        }
    };
    /**
     * Runs on the pay thread: it calls payV2 with orderInfo and posts the result map to
     * alipayHanlder as what 2.
     */
    Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            PayTask alipay = new PayTask(AdTwoActivity.this);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());
            Message msg = new Message();
            msg.what = 2;
            msg.obj = result;
            alipayHanlder.sendMessage(msg);
        }
    };
    /**
     * Posts payWay as a string, so 1 becomes "1", together with the user token, and hands the raw
     * response body to handler as what 1. On failure no message is sent.
     */
    private void getOrder(final String token, int payWay) {
        // ConcurrentSkipListMap keeps the parameters ordered by key.
        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("payWay",payWay+"");
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getVipOrder, params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String rtn = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = rtn;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
    /**
     * Shared by both binding calls: what 1 carries the inviter details from getCheap, what 2 the
     * bind reply from postInviter, and what 10000 a network failure from either.
     */
    private Handler handler_bind = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                String obj = (String) msg.obj;
                Log.e("js",obj);
                ParentBean parentBean = new Gson().fromJson(obj,ParentBean.class);
                // Hides the binding area and shows the inviter's icon and nickname, the same view
                // onCreate builds from the extras.
                rela_nohave.setVisibility(View.GONE);
                String url= parentBean.getResult().getIcon();
                Uri uri = Uri.parse(url);
                icon.setImageURI(uri);
                String nickname = parentBean.getResult().getNickname();
                tv_name.setText(nickname);

            }
            if (msg.what==2){
                String obj = (String) msg.obj;
                Log.e("js",obj);
                BaseStringBean baseStringBean = new Gson().fromJson(obj, BaseStringBean.class);
                // Only code "100" refreshes the inviter through getCheap; "10000" and every other
                // code only show the server message.
                if (baseStringBean.getCode().equals("100")){
                    Toast.makeText(AdTwoActivity.this,baseStringBean.getMsg(),Toast.LENGTH_SHORT).show();
                    String token=(String) SPUtils.get(AdTwoActivity.this,"usertoken","");
                    getCheap(token);
                }else if(baseStringBean.getCode().equals("10000")){
                    Toast.makeText(AdTwoActivity.this,baseStringBean.getMsg(),Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AdTwoActivity.this,baseStringBean.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }
            if (msg.what==10000){
                Toast.makeText(AdTwoActivity.this, "网络连接超时，请重试！", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Fetches the bound inviter's details with no parameters and forwards the body to handler_bind
     * as what 1, or sends what 10000 on failure.
     */
    private void getCheap(String token) {
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getParentMsg, null, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String rtn = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj =rtn;
                handler_bind.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 10000;
                handler_bind.sendMessage(message);
            }
        });
    }
    /**
     * Binds the invite code to the current user and forwards the reply as what 2, or sends what
     * 10000 on failure.
     */
    private void postInviter(String token, String code) {
        NetUtils netUtils =  NetUtils.getInstance();
        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("inviteCode",code);
        netUtils.postDataAsynToNet(token, ApiUrl.bundleInvite, params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String rtn = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj =rtn;
                handler_bind.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 10000;
                handler_bind.sendMessage(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(CloseBroadcastReceiver);
    }

    /**
     * Finishes the activity on any broadcast matching action.
     */
    private class CloseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("UpdateUi","进入UpdateUi");
            finish();
        }
    }
}
