/*
 * Shows a shop's vouchers as RecyclerView rows (amount, spend threshold, remaining count), each
 * with a share button that asks a logged-out user to log in and otherwise opens a bottom share
 * sheet. Tapping WeChat or Moments in the sheet records the platform in sm and posts the coupon id
 * to the server. The response body is passed to handler1 as a what-1 message, parsed into a
 * ShareBean, and handed to ShareWeb, which starts the share through the stored activity.
 * shareListener reports the outcome and closes the sheet through the static popupWindow, whose
 * dismiss listener restores the window's alpha and clears the field.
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

/**
 * 待领代金券
 */

public class DJQAdapter extends RecyclerView.Adapter<DJQAdapter.DJQViewHolder> {

    public static String appid;
    private Button dingdan_btn;
    private int djqinfoid;
    private int jfid;
    private int jfmoney;
    private TextView jifen_tv;
    private int jmid;
    private int jmjifen;
    private int jmmoney;
    private RelativeLayout pay_dingdan;
    private RelativeLayout pay_zhifu;
    private String selectMoney;
    private Button zhifu_btn;
    private int paynum = 1;
    private int jfcheck = 0;
    private int jmcheck = 0;
    private int payType = 0;
    private int jf_less = 0;
    private int jf_pay = 0;

    private Context context;
    private List<ShopCouponBean.Result.Vouchers> vouchersList;
    private String shopname;

    private String shop_url;

    /**
     * The list is kept by reference, so getItemCount and binding follow whatever the caller's list
     * holds. window is dimmed while the share sheet shows, and activity hosts both the login popup
     * and the share action.
     */
    public DJQAdapter(Context context, List<ShopCouponBean.Result.Vouchers> vouchersList, String shopname, String shop_url, Window window, Activity activity) {
        this.context = context;
        this.vouchersList = vouchersList;
        this.shopname = shopname;
        this.shop_url = shop_url;
        this.window = window;
        this.activity = activity;
    }

    @NonNull
    @Override
    public DJQViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.djq_item, parent, false);
        return new DJQViewHolder(view);
    }

    /**
     * Each bind replaces the share listener, so a recycled row never keeps the previous voucher's
     * click handler.
     */
    @Override
    public void onBindViewHolder(@NonNull DJQViewHolder holder, int position) {
        // getAmount is a BigDecimal (showShare takes it as one), so its scale is printed as is: an
        // amount of 10.00 shows as "¥ 10.00".
        holder.djq_cousme.setText("¥ " + vouchersList.get(position).getAmount());
        holder.jine.setText(vouchersList.get(position).getConsume() + "元代金券");
        vouchersList.get(position).getEffectDate();
        vouchersList.get(position).getExpireDate();
        int fullCut = vouchersList.get(position).getFullCut();
        vouchersList.get(position).getId();
        holder.youxq.setText("满" + fullCut + "元可以使用");
        holder.djq_less.setText("剩余 " + vouchersList.get(position).getRemainCount() + "份");
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String usertoken = (String) SPUtils.get(context, "usertoken", "");
                // SPUtils.get falls back to "", so an empty token is how a logged-out user is
                // recognised. The cast assumes the stored value is a String.
                if (!usertoken.equals("")) {
                    // position is captured at bind time, so the id and amount passed here are
                    // those of the voucher bound to this row.
                    showShare(vouchersList.get(position).getId(), vouchersList.get(position).getAmount());
                } else {
                    new LoginPopUtils("您还未登录暂时不能分享", context, window, activity).ShowPopWindow();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return vouchersList.size();
    }

    private String TimetoDate(int unixTime) {
        // Multiplying by 1000L widens to long before the product is formed. An int product would
        // overflow for any time past about 2.1 million seconds, e.g. 1600000000 * 1000. The result
        // is formatted in the device's default time zone.
        Date date = new Date(unixTime * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String format = sdf.format(date);
        return format;
    }

    private IWXAPI api;

    private Window window;
    private Activity activity;

    /**
     * Builds the share sheet for one voucher: the reward text, two platform buttons that fetch
     * share data, and a close button. It shows the sheet at the bottom of the screen and dims the
     * window until dismissal.
     */
    private void showShare(int id, BigDecimal jinee) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.sharenew_layout, null);
        TextView share_wx = inflate.findViewById(R.id.share_wx);
        TextView share_pyq = inflate.findViewById(R.id.share_pyq);
        TextView reward = inflate.findViewById(R.id.reward);
        // 奖励为金额的一半，有小数时向上取整
        double z = jinee.doubleValue() * 0.5;
        double y = (int) (jinee.doubleValue() * 0.5);
        int s = 0;
        // Worked case: an amount of 15 gives z = 7.5 and y = 7, so s = 8. An amount of 10 gives z
        // = y = 5, so s = 5.
        if (z - y > 0) {
            s = (int) (jinee.doubleValue() * 0.5) + 1;
        } else {
            s = (int) z;
        }
        reward.setText(s + "元");
        ImageView close = inflate.findViewById(R.id.close);
        //微信
        share_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sm is read only when the server response is handled. If the other button is
                // tapped before a response arrives, the later choice is the one used.
                sm = SHARE_MEDIA.WEIXIN;
                String usertoken = (String) SPUtils.get(context, "usertoken", "");
                // The token is read again at tap time rather than reused from the row click, so it
                // reflects the current stored login.
                getMessage(usertoken, id);
            }
        });
        //朋友圈
        share_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sm = SHARE_MEDIA.WEIXIN_CIRCLE;
                String usertoken = (String) SPUtils.get(context, "usertoken", "");
                getMessage(usertoken, id);
            }
        });
        //关闭按钮
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs the OnDismissListener set below, which restores the window alpha
                // and nulls popupWindow.
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's own handling, so nothing is
        // intercepted here.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }

        });
        // 设置popWindow弹出窗体可点击
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The shaped background is in place when the sheet is shown. Afterwards it is swapped for
        // a transparent ColorDrawable, and update() applies the change.
        popupWindow.setBackgroundDrawable(context.getDrawable(R.drawable.pop_share_shape));
        popupWindow.showAtLocation(inflate, Gravity.BOTTOM, 0, 0);
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);

        WindowManager.LayoutParams lp = window.getAttributes();
        //设置屏幕透明度
        lp.alpha = 0.6f;
        // Alpha 0.6 dims the whole activity window behind the sheet. Only the dismiss listener
        // sets it back to 1.
        window.setAttributes(lp);
        popupWindow.update();
        //监听消失
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //在dismiss中恢复透明度
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1f;
                window.setAttributes(lp);
                popupWindow = null;
            }
        });
    }

    /**
     * Caches the row's views once per holder. youxq is bound to R.id.offset and shows the
     * "满…元可以使用" threshold text.
     */
    public class DJQViewHolder extends RecyclerView.ViewHolder {

        private TextView jine, djq_cousme, youxq, djq_less;
        private Button share;

        public DJQViewHolder(View itemView) {
            super(itemView);
            jine = itemView.findViewById(R.id.jine);
            djq_cousme = itemView.findViewById(R.id.djq_cousme);
            youxq = itemView.findViewById(R.id.offset);
            djq_less = itemView.findViewById(R.id.djq_less);
            share = itemView.findViewById(R.id.share);
        }
    }

    /**
     * This is static, so all adapter instances share it, and it is cleared when the sheet is
     * dismissed. A share result dismisses whichever sheet is still showing.
     */
    public static PopupWindow popupWindow;

    /**
     * Wraps the server-supplied link, thumbnail, title and description as a web share and starts
     * it through the stored activity. The platform's outcome comes back to shareListener.
     */
    private void ShareWeb(String url, String photo, SHARE_MEDIA platform, String title, String des) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(new UMImage(context, photo));  //缩略图
        web.setDescription(des);//描述
        new ShareAction(this.activity)//传入activity
                .setPlatform(platform)//传入平台
                .withMedia(web)//分享内容
                .setCallback(shareListener)//回调监听器
                .share();
    }

    /**
     * Platform picked in the sheet. It stays null until a button is tapped, and each tap
     * overwrites it.
     */
    private SHARE_MEDIA sm;

    /**
     * Only onResult closes the sheet. After an error or a cancel it stays open, so the user can
     * pick a platform again.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, "分享成功！", Toast.LENGTH_LONG).show();
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // String.valueOf turns a null exception message into the text "null", so the log call
            // always gets a string.
            Log.e("Throwable", String.valueOf(t.getMessage()));
            Toast.makeText(context, "分享失败，请重试", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, "取消分享", Toast.LENGTH_LONG).show();
        }

    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter, so
     * parsing and ShareWeb run there. Only what 1 is handled, and any other message is ignored.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String str = (String) msg.obj;
                    Gson gson = new Gson();
                    Log.e("js", str);
                    ShareBean shareBean;
                    try {
                        shareBean = gson.fromJson(str, ShareBean.class);
                    } catch (JsonParseException e) {
                        shareBean = null;
                    }
                    // Unparsable JSON or a response without a result both end with a failure
                    // toast. No share is started, and the sheet stays open.
                    if (shareBean == null || shareBean.getResult() == null) {
                        Toast.makeText(context, "分享失败，请重试", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String url = shareBean.getResult().getUrl();
                    String head = shareBean.getResult().getHead();
                    String content = shareBean.getResult().getContent();
                    String photo = shareBean.getResult().getPhoto();
                    // sm is whatever platform was tapped last when this message is handled.
                    ShareWeb(url, photo, sm,head,content);
                    break;
            }
        }
    };

    /**
     * Posts the coupon id as a string field in a sorted map and forwards the raw response body to
     * handler1. On network failure no message is sent, so the user gets no feedback and the sheet
     * stays open.
     */
    private void getMessage(String usertoken, int id) {
        Map map = new ConcurrentSkipListMap();
        map.put("couponId", "" + id);
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.getMessage, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // string() consumes the response body, so it is read exactly once, here.
                String str = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = str;
                handler1.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
}
