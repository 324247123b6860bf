/*
 * Shows a bottom popup over the activity and dims the window behind it to 0.6 until the popup
 * closes. A tap on one of the two share targets records the platform and posts the shop (and the
 * coupon, when there is one) to the given URL. The answer arrives on an OkHttp thread and is
 * passed to a main-looper Handler, which parses it into a ShareBean and starts the share on the
 * recorded platform. The share listener reports the outcome, and only a successful share closes
 * the popup. Construct the object with the activity that will host the popup.
 */
package com.lanterix.qst.qianping.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.ShareBean;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The share popup of a shop's coupon: it shows the reward for sharing, and a tap on WeChat friend
 * or moments fetches the share page (link, title, text, picture) and shares it there.
 */
public class SharePopWindowUtil {

    protected final Context context;
    protected final Activity activity;
    private PopupWindow popupWindow;
    /**
     * Set by the tap that starts a request and read later by the handler when the answer arrives,
     * so if the user taps twice, the last tap picks the platform for both answers.
     */
    private SHARE_MEDIA platform;

    public SharePopWindowUtil(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    //money 为分享奖励金额；cutLowestPrice 各调用处均传 -1.0（无砍价底价），不显示
    public void SharePopWindow(int shopId, String money, double cutLowestPrice) {
        // The reward line is built from a string resource with the money filled in. The URL is
        // always ApiUrl.getMessage, and couponId is -1, so no couponId is sent.
        show(context.getString(R.string.helpers_share_reward, money), ApiUrl.getMessage, shopId, -1);
    }

    //reward 为 null 时不显示奖励；couponId 为 -1 时不传
    protected void show(String reward, final String url, final int shopId, final int couponId) {
        View view = LayoutInflater.from(context).inflate(R.layout.helpers_share_pop, null);
        TextView rewardView = (TextView) view.findViewById(R.id.helpers_share_reward);
        if (reward == null) {
            rewardView.setVisibility(View.GONE);
        } else {
            rewardView.setText(reward);
        }
        view.findViewById(R.id.helpers_share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                platform = SHARE_MEDIA.WEIXIN;
                // Type 0 is sent for a WeChat friend and type 1 for moments, so the server can
                // answer with the page for that target.
                getMessage(url, shopId, couponId, 0);//微信好友
            }
        });
        view.findViewById(R.id.helpers_share_pyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                getMessage(url, shopId, couponId, 1);//朋友圈
            }
        });
        view.findViewById(R.id.helpers_share_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The popup is focusable and touchable outside, and it has a background drawable (here
        // fully transparent). Together these let a tap outside or the back key dismiss it, and
        // every way of dismissing runs the listener that restores the window alpha.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1f);
            }
        });
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Dimming is set after showAtLocation, and the dismiss listener undoes it. Without that
        // listener the activity would stay at 0.6 alpha after the popup closes.
        setAlpha(0.6f);
    }

    private void setAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    private void getMessage(String url, int shopId, int couponId, int type) {
        // The map keeps its keys sorted, and it does not accept null values. Every value put here
        // is built from an int, so none is ever null.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("shopId", shopId + "");
        map.put("type", type + "");
        if (couponId != -1) {
            map.put("couponId", couponId + "");
        }
        // The token stored under "usertoken" is sent with the request, or "" when none is stored.
        // Both callbacks run off the main thread, so they only hand a message to the handler.
        NetUtils.getInstance().postDataAsynToNet((String) SPUtils.get(context, "usertoken", ""), url, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read here, on the network thread, because string() blocks. Message 1
                // carries the raw JSON text to the main looper.
                handler.obtainMessage(1, response.body().string()).sendToTarget();
            }

            @Override
            public void failed(Call call, IOException e) {
                // Message 2 has no object, so the handler goes straight to the failure toast.
                handler.obtainMessage(2).sendToTarget();
            }
        });
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Three cases end in the same "share failed" toast and leave the popup open: a network
            // failure (what 2), JSON that cannot be parsed, and a parsed bean without a result.
            ShareBean shareBean = null;
            if (msg.what == 1) {
                try {
                    shareBean = new Gson().fromJson((String) msg.obj, ShareBean.class);
                } catch (JsonParseException e) {
                    shareBean = null;
                }
            }
            if (shareBean == null || shareBean.getResult() == null) {
                Toast.makeText(context, "分享失败，请重试", Toast.LENGTH_LONG).show();
                return;
            }
            ShareBean.Result result = shareBean.getResult();
            UMWeb web = new UMWeb(result.getUrl());
            web.setTitle(result.getHead());
            web.setThumb(new UMImage(context, result.getPhoto()));
            web.setDescription(result.getContent());
            // The share page's link, title, thumbnail and description become one web item. The
            // callback is the listener below, which handles every outcome.
            new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(shareListener).share();
        }
    };

    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(context, "分享成功！", Toast.LENGTH_LONG).show();
            // Only success closes the popup. After an error or a cancel it stays open, so the user
            // can tap again.
            popupWindow.dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(context, "分享失败，请重试", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(context, "取消分享", Toast.LENGTH_LONG).show();
        }
    };
}
