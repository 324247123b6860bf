/*
 * Handles JPush broadcasts, and only the opened-notification action leads to real work. For that
 * action the JSON in the push extras is parsed, and its "type" code picks which activity to start,
 * with the matching ids and fields passed along as intent extras. For a received notification, the
 * title, alert and extras are read and nothing more is done. For the shop-approval type, it also
 * sends an asynchronous POST with the token stored through SPUtils before it opens the shop page.
 * Each activity is started with FLAG_ACTIVITY_NEW_TASK because the receiver's context is not an
 * activity.
 */
package com.lanterix.qst.qianping.receriver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.mvp.View.activity.AllowanceActivity;
import com.lanterix.qst.qianping.mvp.View.activity.FensiActivity;
import com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoH5;
import com.lanterix.qst.qianping.mvp.View.activity.PinglunActivity;
import com.lanterix.qst.qianping.mvp.View.activity.PushCouponActivity;
import com.lanterix.qst.qianping.mvp.View.activity.VoucherListActivity;
import com.lanterix.qst.qianping.mvp.View.activity.XiangQingActivity;
import com.lanterix.qst.qianping.mvp.View.activity.YHQInfoActivity;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
//extras:{"type":"2"}  类型  1 赞了你的欠票  2 评论了你的欠票   3 关注了你 4 你的优惠券快过期了
// 5 收到一张口碑价推送  6 发放了补贴  7 你申请入驻的店铺通过审核了 8 领取了一张抵用券
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";
    /**
     * Fetched from the context on the first broadcast and kept for later ones.
     */
    private NotificationManager nm;
    /**
     * Type codes matched against the "type" field of the push extras, following the list above the
     * class.
     */
    private static String zan = "1";
    private static String pinglun = "2";
    private static String guanzhu = "3";
    private static String coupon = "4";
    private static String push = "5";
    private static String allow = "6";
    private static String shop = "7";
    private static String voucher = "8";


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (nm == null) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Registration and custom-message actions are matched only to be ignored, and any other
        // action falls through every branch and does nothing.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            //注册事件不处理
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            //自定义消息不处理
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            receivingNotification(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            openNotification(context, bundle);

        }
    }

    /**
     * 接收通知
     *
     * @param context
     * @param bundle
     */
    private void receivingNotification(Context context, Bundle bundle) {
        // Reads the title, alert text and extras JSON from the bundle into locals only.
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        String message = bundle.getString("cn.jpush.android.ALERT");
        String extras = bundle.getString("cn.jpush.android.EXTRA");
    }

    /**
     * 点击进入相应的activity
     *
     * @param context
     * @param bundle
     */
    private void openNotification(Context context, Bundle bundle) {
        // JSON string of the custom extras attached to the push, holding the type code and the ids
        // the target screens need.
        String extrasJson = bundle.getString("cn.jpush.android.EXTRA");
        String type;
        String qpId;
        String couponId;
        String headImg;
        String shopName;
        String cutmoney;
        String amount;
        String coumse;
        String coupontype;
        String shopid;
        // optString yields an empty string for a missing key, so absent fields do not throw here.
        // If the extras cannot be parsed as a JSON object, the method returns without opening any
        // screen.
        try {
            JSONObject object = new JSONObject(extrasJson);
            Log.e("json", object.toString());
            type = object.optString("type");
            qpId = object.optString("shallowCommentId");
            couponId = object.optString("couponId");
            headImg= object.optString("headImg");
            shopName= object.optString("shopName");
            cutmoney= object.optString("cutMoney");
            amount= object.optString("amount");
            coumse= object.optString("consume");
            coupontype= object.optString("ctype");
            shopid=object.optString("shopId");
            String extras = extrasJson;
            Log.e("extras", extras);
        } catch (Exception e) {
            return;
        }
        // Codes 1 through 8 each open one activity, and any other or empty type opens nothing.
        if (zan.equals(type)) {  //被赞
            Intent intent = new Intent(context, XiangQingActivity.class);
            // The id is passed as an Integer, so shallowCommentId must hold a decimal integer. An
            // empty or non-numeric value makes Integer.valueOf throw outside the try.
            intent.putExtra("qpid", Integer.valueOf(qpId));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (pinglun.equals(type)) {  //被评论
            Intent intent = new Intent(context, PinglunActivity.class);
            // Forwards the whole push bundle, including the raw extras JSON, so the target screen
            // can read its own fields.
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (guanzhu.equals(type)) {  //被关注
            Intent intent = new Intent(context, FensiActivity.class);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (coupon.equals(type)) {  //优惠券快过期了
            Intent intent = new Intent(context, YHQInfoActivity.class);
            intent.putExtras(bundle);
            // Here couponid is passed as an Integer, whereas the push branch below passes it as
            // the raw String.
            intent.putExtra("couponid",Integer.valueOf(couponId));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (push.equals(type)) {  //口碑价推送
            Intent intent = new Intent(context, PushCouponActivity.class);
            intent.putExtras(bundle);
            // Every field is passed as the raw string taken from the JSON.
            intent.putExtra("couponid",couponId);
            intent.putExtra("url",headImg);
            intent.putExtra("amount",amount);
            intent.putExtra("coumse",coumse);
            intent.putExtra("coupontype",coupontype);
            intent.putExtra("name",shopName);
            intent.putExtra("cutmoney",cutmoney);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (allow.equals(type)) {  //补贴发放
            Intent intent = new Intent(context, AllowanceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (shop.equals(type)) {  //你申请入驻的店铺通过审核了
            Intent intent = new Intent(context, NewShopInfoH5.class);
            // shopId must be numeric for Integer.valueOf, as with the other integer ids.
            intent.putExtra("shopid",Integer.valueOf(shopid));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Sends the open request with the stored token, using "" as the default when none is
            // stored. The POST is asynchronous, so the activity may start before it completes.
            UserOpen((String)SPUtils.get(context,"usertoken",""));
            context.startActivity(intent);
        } else if (voucher.equals(type)) {  //领取了一张抵用券
            Intent intent = new Intent(context, VoucherListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }



    //商家开通权限处理
    private void UserOpen(String usertoken){
        // Posts to ApiUrl.userOpen with the token and null as the third argument. Both callbacks
        // are empty, so the response and any failure are ignored.
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.userOpen, null, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {

            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });

    }
}
