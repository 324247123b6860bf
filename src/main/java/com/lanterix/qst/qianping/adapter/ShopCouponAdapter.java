/*
 * Shows a shop's coupons in a RecyclerView, one row per coupon, drawn as either a cash-voucher row
 * or a package-coupon row depending on the coupon type. Each row has a buy button that opens a
 * detail activity. It also has a share button that, for a logged-in user, opens a bottom popup
 * showing a reward worth half the coupon amount. Picking WeChat friends or Moments in that popup
 * stores the platform in sm and posts a request; handler1 parses the reply into a ShareBean and
 * shares it as a web link through a Umeng ShareAction, whose listener dismisses the popup on
 * success. Because sm and popupWindow are shared across these callbacks, a reply is shared to
 * whichever platform was picked last.
 */
package com.lanterix.qst.qianping.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.ShareBean;
import com.lanterix.qst.qianping.bean.SpCouponBean;
import com.lanterix.qst.qianping.mvp.View.activity.DjqActivity;
import com.lanterix.qst.qianping.mvp.View.activity.TcqActivity;
import com.lanterix.qst.qianping.mvp.View.fragment.ShopCheapFragment;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class ShopCouponAdapter extends RecyclerView.Adapter<ShopCouponAdapter.ShopCouponHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount returns 0 before setData is called. After setData this holds
     * the caller's own list, so clearData then empties that list object too.
     */
    private List<SpCouponBean.Result> couponList=new ArrayList<>();
    /**
     * Holds the most recently created share popup; the close button and shareListener dismiss
     * whatever this points to when they run.
     */
    private PopupWindow popupWindow;
    private Activity activity;
    /**
     * Platform chosen in the popup. It is written on click and read later by handler1 when the
     * server reply arrives, so the click must come before the reply.
     */
    private SHARE_MEDIA sm;
    /**
     * The Context inflates rows, reads preferences and starts activities. The Activity supplies
     * the window that is dimmed behind the popup and hosts the login popup and ShareAction.
     */
    public ShopCouponAdapter(Context context,Activity activity){
        this.context=context;
        this.activity=activity;
    }
    @NonNull
    @Override
    public ShopCouponHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.shopcheap_item,viewGroup,false);
        return new ShopCouponHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShopCouponHolder shopCouponHolder, final int i) {
      // Type 0 is drawn as a cash voucher whose text is built from consume and fullCut; any other
      // value is drawn as a package coupon using its own name and content.
      final int type = couponList.get(i).getType();
        if (type==0){
            //代金券
            shopCouponHolder.coupon_icon.setImageResource(R.mipmap.shopcoupon_dai);
            shopCouponHolder.coupon_name.setText(couponList.get(i).getConsume()+"元代金券");
            shopCouponHolder.coupon_content.setText("满"+couponList.get(i).getFullCut()+"元可以使用");
        }else {
            shopCouponHolder.coupon_icon.setImageResource(R.mipmap.shopcoupon_tao);
            shopCouponHolder.coupon_name.setText(couponList.get(i).getName());
            shopCouponHolder.coupon_content.setText(couponList.get(i).getContent());
        }
        // Appending "" turns the BigDecimal amount into its toString form.
        shopCouponHolder.coupon_amount.setText(couponList.get(i).getAmount()+"");
        shopCouponHolder.coupon_remind.setText("剩余 "+couponList.get(i).getFakeNum()+"份");
            // A fresh listener is attached on every bind and replaces the one from the row's
            // previous position, so the captured i matches the current binding.
            shopCouponHolder.im_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty stored token counts as logged out, and the login popup is shown
                    // instead of the share popup.
                    String usertoken = (String) SPUtils.get(context, "usertoken", "");
                    if (usertoken.equals("")){
                        LoginPopUtils loginPopUtils = new LoginPopUtils("您还未登录暂时不能分享",context,activity.getWindow(),activity);
                        loginPopUtils.ShowPopWindow();
                }else {
                    // The id carried into the share request is ShopCheapFragment's static shopid,
                    // not this coupon's id; getMessage sends it as shopId.
                    final int couponId = ShopCheapFragment.shopid;
                        BigDecimal amount = couponList.get(i).getAmount();
                        double v = amount.doubleValue() * 0.5;
                        double a=0;
                        double b=0.0;
                       // 奖励为金额的一半，有小数时向上取整
                       b = v-(int) (amount.doubleValue() * 0.5);
                        if (b>0){
                            a=(int) (amount.doubleValue() * 0.5)+1;
                        }else {
                            a=v;
                        }

                        // a is a double, so the text passed on always ends in a decimal part, for
                        // example "8.0", which shows as 8.0元.
                        showShare(couponId,a+"");
                }
                }
            });
            // Both branches pass the same three shop extras from ShopCheapFragment's static fields
            // plus this coupon's id as a string; only the target activity depends on type.
            shopCouponHolder.im_gwcar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type==0){
                        //代金券
                        Intent dj = new Intent(context, DjqActivity.class);
                        dj.putExtra("shopid", ShopCheapFragment.shopid);
                        dj.putExtra("shopname", ShopCheapFragment.shopname);
                        dj.putExtra("shopurl", ShopCheapFragment.shopurl);
                        dj.putExtra("couponId",couponList.get(i).getId()+"");
                        context.startActivity(dj);
                    }else {
                        //套餐券
                        Intent dj = new Intent(context, TcqActivity.class);
                        dj.putExtra("shopid", ShopCheapFragment.shopid);
                        dj.putExtra("shopname", ShopCheapFragment.shopname);
                        dj.putExtra("shopurl", ShopCheapFragment.shopurl);
                        dj.putExtra("couponId",couponList.get(i).getId()+"");
                        context.startActivity(dj);
                    }
                }
            });

    }

    @Override
    public int getItemCount() {
        return couponList.size();
    }

    /**
     * Replaces the list reference rather than copying it, and redraws every row.
     */
    public void setData(List<SpCouponBean.Result> couponList){
        this.couponList=couponList;
        notifyDataSetChanged();
    }
    /**
     * Empties the list currently held, which after setData is the caller's list, and redraws.
     */
    public void clearData(){
        couponList.clear();
        notifyDataSetChanged();
    }

    public class ShopCouponHolder extends RecyclerView.ViewHolder{
        private ImageView coupon_icon;
        private TextView coupon_name;
        private TextView coupon_amount;
        private TextView coupon_remind;
        private TextView coupon_content;
        private TextView im_gwcar;
        private TextView im_share;

        public ShopCouponHolder(View itemView){
            super(itemView);
            coupon_icon=itemView.findViewById(R.id.coupon_icon);
            coupon_name=itemView.findViewById(R.id.coupon_name);
            coupon_amount=itemView.findViewById(R.id.coupon_amount);
            coupon_remind=itemView.findViewById(R.id.coupon_remind);
            coupon_content=itemView.findViewById(R.id.coupon_content);
            im_gwcar=itemView.findViewById(R.id.im_gwcar);
            im_share=itemView.findViewById(R.id.im_share);
        }
    }
    /**
     * Builds and shows the share popup at the bottom of the activity window with money shown as
     * the reward. couponId is captured by both platform buttons, each of which calls getMessage
     * with its own type number.
     */
    private void showShare(final int couponId,String money) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.sharenew_layout, null);
        TextView share_wx=inflate.findViewById(R.id.share_wx);//微信好友
        TextView share_pyq=inflate.findViewById(R.id.share_pyq);//朋友圈
        ImageView close=inflate.findViewById(R.id.close);
        TextView rewand=inflate.findViewById(R.id.reward);

        rewand.setText(money+"元");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs the dismiss listener set below, which restores the window's full
                // opacity.
                popupWindow.dismiss();
            }
        });

        //微信好友
        share_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sm = SHARE_MEDIA.WEIXIN;
                // Type 0 marks WeChat friends; the Moments button below sends 1.
                getMessage((String) SPUtils.get(context, "usertoken", ""),couponId,0);//微信好友
            }
        });

        //朋友圈
        share_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sm=SHARE_MEDIA.WEIXIN_CIRCLE;
                getMessage((String) SPUtils.get(context, "usertoken", ""),couponId,1);//分享朋友圈
            }
        });



        // Each call creates a new popup and overwrites the field; the final true makes it
        // focusable from construction.
        popupWindow =new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        //设置同意popupWindow获取触摸事件
        popupWindow.setTouchable(true);
        // Returning false leaves every touch to the popup's normal handling, so outside taps can
        // still dismiss it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //设置popupWindow获取焦点
        popupWindow.setFocusable(true);
        //点空白，返回消失
        popupWindow.setOutsideTouchable(true);
        // The shaped drawable is set before showAtLocation and then replaced by a fully
        // transparent ColorDrawable; update() below pushes that change to the window already
        // shown.
        Drawable background = context. getResources().getDrawable(R.drawable.pop_share_shape);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.showAtLocation(inflate, Gravity.BOTTOM,0,0);
        ColorDrawable dw = new ColorDrawable(0x0);
        popupWindow.setBackgroundDrawable(dw);
        //弹窗显示时调暗背景
      final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha=0.6f;
        activity.getWindow().setAttributes(params);
        popupWindow.update();
        // This runs for every way the popup closes: the close button, an outside tap or back, and
        // shareListener's onResult.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha=1f;
                activity.getWindow().setAttributes(params);
            }

        });
    }

    /**
     * Built with the no-argument constructor, so its messages are handled on the looper of the
     * thread that created the adapter. getMessage's network callback hands the raw response body
     * here with what set to 1.
     */
    Handler handler1=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                String js = (String) msg.obj;
                Gson gson=new Gson();
                Log.e("js",js);
                ShareBean shareBean;
                try {
                    // A body that fails to parse, or a reply without a result, ends in a failure
                    // toast and no share.
                    shareBean = gson.fromJson(js, ShareBean.class);
                } catch (JsonParseException e) {
                    shareBean = null;
                }
                if (shareBean == null || shareBean.getResult() == null) {
                    Toast.makeText(context, "分享失败，请重试", Toast.LENGTH_LONG).show();
                    return;
                }
                String url = shareBean.getResult().getUrl();
                String head = shareBean.getResult().getHead();
                String content = shareBean.getResult().getContent();
                String photo = shareBean.getResult().getPhoto();
                // Reads the sm field as it is now, that is, the platform from the most recent
                // button click.
                ShareWeb(url,photo,sm,head,content);
            }
        }

    };


    /**
     * Reports the outcome of ShareWeb's ShareAction.
     */
    private UMShareListener shareListener=new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(context, "分享成功！", Toast.LENGTH_LONG).show();
            // Only a successful share closes the popup. On error or cancel it stays open, so the
            // user can try another platform.
            popupWindow.dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // String.valueOf keeps Log.e from receiving null when the throwable has no message.
            Log.e("Throwable",String.valueOf(throwable.getMessage()));
            Toast.makeText(context, "分享失败，请重试", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(context, "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    //远程图片
    private void ShareWeb(String url, String photo, SHARE_MEDIA sm, String head,String content){
        // Wraps the server-provided link as a web page card with title, description and a
        // thumbnail loaded from the photo URL.
        UMWeb web = new UMWeb(url);
        web.setTitle(head);//标题
        UMImage thumb = new UMImage(context, photo);//网络图片
        web.setThumb(thumb);  //缩略图
        web.setDescription(content);//描述
        // The share runs against the adapter's activity, and its outcome goes to shareListener.
        new ShareAction(activity)
                .setPlatform(sm)
                .withMedia(web)
                .setCallback(shareListener)
                .share();

    }

    /**
     * Posts the shop id and share type (0 friends, 1 Moments) with the user's token to
     * ApiUrl.getMessage.
     */
    private void getMessage(String usertoken,int couponId,int type){
        // A ConcurrentSkipListMap keeps the keys in sorted order, so shopId is placed before type.
        Map<String, String> map=new ConcurrentSkipListMap<>();

        map.put("shopId",couponId+"");
        map.put("type",type+"");

        NetUtils.getInstance().postDataAsynToNet(usertoken,ApiUrl.getMessage, map, new NetUtils.MyNetCall() {

            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read inside the network callback, and only the resulting string is
                // passed to handler1.
                final String js = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = js;
                handler1.sendMessage(message);
            }

            // A failed request does nothing: no toast is shown and the popup stays open.
            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
}
