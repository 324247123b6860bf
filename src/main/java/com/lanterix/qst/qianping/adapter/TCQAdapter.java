/*
 * Lists a shop's package coupons, each with a share button that opens a bottom popup offering the
 * WEIXIN and WEIXIN_CIRCLE targets. Control runs from the share click to showShare. A target click
 * then stores the chosen SHARE_MEDIA in sm and calls getMessage. Its reply reaches handler1, which
 * builds the web share through ShareWeb, and shareListener reports the result. sm and the static
 * popupWindow are the state shared across these steps, so a later target click replaces the target
 * that a pending reply will use. While the popup is open, it dims the Window passed to the
 * constructor.
 */
package com.lanterix.qst.qianping.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.ShareBean;
import com.lanterix.qst.qianping.bean.ShopCouponBean;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class TCQAdapter extends RecyclerView.Adapter<TCQAdapter.TCQViewHolder> {
    public static String appid;
    private Context context;
    /**
     * Held by reference and read on every bind, so changes made to this list elsewhere need an
     * adapter notify before they show.
     */
    private List<ShopCouponBean.Result.PackageCoupons> packageCoupons;
    private Button zhifu_btn;
    private Button dingdan_btn;
    private TextView jifen_tv;
    private String selectMoney;
    private int paynum = 1;
    private IWXAPI api;
    private String shopname;
    private String shop_url;
    private RelativeLayout pay_dingdan, pay_zhifu;
    private int jfcheck = 0;
    private int jmcheck = 0;
    private int payType = 0;
    private int jmid;
    private int jfid;
    private int jmmoney;
    private int jmjifen;
    private int jf_less = 0;
    private int jf_pay = 0;

    private int jfmoney;

    private int djqinfoid;

    /**
     * This is static, so it holds the popup currently shown by any instance, and is cleared when
     * that popup is dismissed. The close button and a successful share both dismiss that one.
     */
    public static PopupWindow popupWindow;
    /**
     * The Window whose alpha is lowered while the share popup shows and restored on dismiss. It is
     * also passed to the login prompt.
     */
    private Window window;
    private Activity activity;
    /**
     * Set by whichever share target was clicked last and read only when the share-message reply
     * arrives in handler1.
     */
    private SHARE_MEDIA sm;


    public TCQAdapter(Context context, List<ShopCouponBean.Result.PackageCoupons> packageCoupons, String name, String url, Window window, Activity activity) {
        this.context = context;
        this.packageCoupons = packageCoupons;
        shopname = name;
        this.shop_url = url;
        this.window = window;
        this.activity = activity;
    }

    @NonNull
    @Override
    public TCQViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tcq_item_new, parent, false);
        return new TCQViewHolder(view);
    }

    @Override

    public void onBindViewHolder(@NonNull final TCQViewHolder holder, final int position) {

        // The amount is shown as a string after "¥ " with no formatting, so a value such as 15.50
        // is displayed with its own scale.
        holder.tcq_cousme.setText("¥ " + packageCoupons.get(position).getAmount());
        int sid = packageCoupons.get(position).getId();
        holder.tc_name.setText(packageCoupons.get(position).getName());
        holder.tc_yxq.setText(packageCoupons.get(position).getContent() + "");
        holder.tcq_less.setText("剩余 " + packageCoupons.get(position).getRemainCount() + "份");
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored "usertoken" counts as not logged in. In that case a login prompt
                // is shown instead of the share popup.
                String usertoken0 = (String) SPUtils.get(context, "usertoken", "");
                if (!usertoken0.equals("")) {
                    // Reads the id and amount at click time, using the position captured at bind
                    // time.
                    showShare(packageCoupons.get(position).getId(), packageCoupons.get(position).getAmount());
                } else {
                    LoginPopUtils loginPopUtils = new LoginPopUtils("您还未登录暂时不能分享", context, window, activity);
                    loginPopUtils.ShowPopWindow();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return packageCoupons.size();
    }

    /**
     * Converts seconds to milliseconds with a long multiply. An int multiply would overflow for
     * any time above about 2,147,483 seconds. The result is formatted as "yyyy.MM.dd" in the
     * device's default time zone.
     */
    private String TimetoDate(int time) {
        Date date = new Date(time * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String format = sdf.format(date);
        return format;
    }


    public class TCQViewHolder extends RecyclerView.ViewHolder {
        private TextView tcq_cousme, tc_name, tc_yxq, tcq_less;

        private Button share;

        public TCQViewHolder(View itemView) {
            super(itemView);

            // The coupon name goes into the view with id jine, and the coupon content goes into
            // tcq_content.
            tc_name = itemView.findViewById(R.id.jine);
            tcq_cousme = itemView.findViewById(R.id.tcq_cousme);

            tcq_less = itemView.findViewById(R.id.tcq_less);
            tc_yxq = itemView.findViewById(R.id.tcq_content);

            share = itemView.findViewById(R.id.share);
        }
    }


    private void showShare(final int id, BigDecimal money) {
        View root = LayoutInflater.from(context).inflate(R.layout.sharenew_layout, null);
        TextView share_wx = root.findViewById(R.id.share_wx);
        TextView share_pyq = root.findViewById(R.id.share_pyq);
        TextView reward_tv = root.findViewById(R.id.reward);
        // Shows half the coupon amount, rounded up to a whole number. For example, 15 gives 7.5,
        // which truncates to 7 with a remainder of 0.5, so 8 is shown. 20 gives exactly 10, so 10
        // is shown.
        double val = money.doubleValue() * 0.5;
        int rmb = (int) val;
        double cha = val - rmb;
        if (cha > 0) {
            rmb = rmb + 1;
        }
        reward_tv.setText(rmb + "元");
        ImageView close = root.findViewById(R.id.close);

        // Both targets send the same request for the coupon, and the only difference is the
        // SHARE_MEDIA stored in sm before it.
        share_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sm = SHARE_MEDIA.WEIXIN;
                getMessage((String) SPUtils.get(context, "usertoken", ""), id);
            }
        });
        share_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sm = SHARE_MEDIA.WEIXIN_CIRCLE;
                getMessage((String) SPUtils.get(context, "usertoken", ""), id);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal runs the listener below, which restores the window alpha and clears
                // the static reference.
                popupWindow.dismiss();

            }
        });
        //设置弹窗背景，点击窗口外部窗口消失
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The interceptor returns false, so touches pass on to the popup's normal handling.
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setFocusable(true);
        //点击其他位置可以消失
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set before showing, which lets the outside-touch setting take
        // effect.
        popupWindow.setBackgroundDrawable(context.getDrawable(R.drawable.pop_share_shape));

        // root serves only as the token source for the placement. The popup is placed at the
        // bottom edge with no offset.
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);

        // Swaps in a transparent background after the popup is shown. update() below applies this
        // change along with the dimmed window.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);

        // Dims the host window to 0.6 alpha while the popup is open. The dismiss listener sets it
        // back to 1.
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.6f;
        window.setAttributes(params);
        popupWindow.update();
        // Restores full alpha and nulls the static reference, so shareListener's null check skips
        // a popup that is already closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
                popupWindow = null;
            }
        });
    }

    /**
     * Builds a web link share with a title, a thumbnail loaded from the image URL, and a
     * description. It posts to the given platform from the stored activity, and shareListener
     * receives the outcome.
     */
    private void ShareWeb(String url, String image, SHARE_MEDIA sm, String title, String disc) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(new UMImage(context, image));  //缩略图
        web.setDescription(disc);//描述

        new ShareAction(activity).setPlatform(sm).withMedia(web).setCallback(shareListener).share();
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(context, "分享成功！", Toast.LENGTH_LONG).show();
            // Closes the share popup only when it is still open after a successful share.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // String.valueOf keeps the log call working when the throwable has no message.
            Log.e("Throwable", String.valueOf(throwable.getMessage()));
            Toast.makeText(context, "分享失败，请重试", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(context, "取消分享", Toast.LENGTH_LONG).show();

        }

    };

    /**
     * Posts the coupon id to ApiUrl.getMessage. The body is read in the callback and passed to
     * handler1 as message 1. A failed request shows nothing to the user.
     */
    private void getMessage(String userToken, int id) {
        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("couponId", id + "");
        NetUtils.getInstance().postDataAsynToNet(userToken, ApiUrl.getMessage, params, new NetUtils.MyNetCall() {

            @Override
            public void success(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = result;

                handler1.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the adapter. There it turns the reply into the share link fields.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String ss = (String) msg.obj;
                Gson gson = new Gson();
                ShareBean shareBean;
                // Malformed JSON is caught and handled like an empty reply, so both cases lead to
                // the same failure toast.
                try {
                    shareBean = gson.fromJson(ss, ShareBean.class);
                } catch (JsonParseException e) {
                    shareBean = null;
                }
                if (shareBean == null || shareBean.getResult() == null) {
                    Toast.makeText(context, "分享失败，请重试", Toast.LENGTH_LONG).show();
                    return;
                }
                String url = shareBean.getResult().getUrl();
                String headline = shareBean.getResult().getHead();
                String content = shareBean.getResult().getContent();
                String photo = shareBean.getResult().getPhoto();
                // Uses the sm value current at reply time, which is the last target the user
                // clicked.
                ShareWeb(url, photo, sm, headline, content);
            }
        }
    };

}
