/*
 * Binds a list of shop coupons into RecyclerView rows. Each row shows a background image, the shop
 * name with an optional tag badge, a "share to earn" amount, a star count, the coupon amount and a
 * struck-through consume value. The share amount comes from the coupon amount, the shop rate when
 * the coupon type is 1, and a percent picked by the static CheapFragmentNew.isMember flag. When
 * the user is logged in, the share button works the amount out again and passes it to the share
 * popup. Tapping the row opens NewShopInfoH5 with the shop id.
 */
package com.lanterix.qst.qianping.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.CheapBean;
import com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoH5;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;
import com.lanterix.qst.qianping.mvp.View.view.RoundBackgroundColorSpan;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.SharePopWindowUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CheapGMAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Starts empty, so getItemCount returns 0 before setCouponList is called. After setCouponList
     * this field is the caller's list itself, so clearData empties that list as well.
     */
    private List<CheapBean.Result.CouponListBean> couponList = new ArrayList<>();
    private Context context;
    private Activity activity;
    private Window window;
    private  SHARE_MEDIA  sm;
    public static PopupWindow popupWindow;
    /**
     * Keeps context to inflate rows and start the shop page, and keeps window and activity for the
     * login and share popups.
     */
    public CheapGMAdapter(Context context, Window window, Activity activity, View fragment) {
        this.context = context;
        this.activity = activity;
        this.window = window;
    }
    public void clearData(){
        couponList.clear();
        this.notifyDataSetChanged();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("ResourceType") View view = LayoutInflater.from(context).inflate(R.layout.getmoney_item, parent, false);
        Ch_m_ViewHolder ch_m_viewHolder = new Ch_m_ViewHolder(view);
        return ch_m_viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        Ch_m_ViewHolder ch_m_viewHolder = (Ch_m_ViewHolder) holder;
        Uri uri = Uri.parse(couponList.get(position).getBackground());
        ch_m_viewHolder.cheap_im.setImageURI(uri);
        String shopName = couponList.get(position).getShopName();
        // With a non-empty tag the name is drawn as a styled "tag name" span. Otherwise the plain
        // name is set, which also replaces any span left by a recycled row.
        if(!TextUtils.isEmpty(couponList.get(position).getTag())){
            TvAddTag(ch_m_viewHolder.youhui_shopname,couponList.get(position).getTag(),shopName);
        }else{
            ch_m_viewHolder.youhui_shopname.setText(shopName);
        }
        // Captured by the listeners below; shopid goes to both the share popup and the shop page
        // intent.
        final int shopid = couponList.get(position).getId();
        final BigDecimal amoumt = couponList.get(position).getShopCoupons().getAmount();
        // Example: amount 100, shopRate 0.2 and percent 0.1 give 100*(1-0.2)*0.1 = 8.00 for type
        // 1, and 100*0.1 = 10.00 for any other type. Members use earnmoneyPercent and everyone
        // else uses moneyPercent, and the result is shown with two decimals.
        if(CheapFragmentNew.isMember==1){
            double earnmoneyPercent = couponList.get(position).getShopCoupons().getEarnmoneyPercent();
            if(couponList.get(position).getShopCoupons().getType()==1){
                double send = amoumt.doubleValue()*(1- couponList.get(position).getShopCoupons().getShopRate())*earnmoneyPercent;
                ch_m_viewHolder.youhui_share.setText("分享可赚"+String.format("%.2f",send)+"元");
            }else{
                double send = amoumt.doubleValue()*earnmoneyPercent;
                ch_m_viewHolder.youhui_share.setText("分享可赚"+String.format("%.2f",send)+"元");
            }
        }else{
            double moneyPercent = couponList.get(position).getShopCoupons().getMoneyPercent();
            if(couponList.get(position).getShopCoupons().getType()==1){
                double send = amoumt.doubleValue()*(1- couponList.get(position).getShopCoupons().getShopRate())*moneyPercent;
                ch_m_viewHolder.youhui_share.setText("分享可赚"+String.format("%.2f",send)+"元");
            }else{
                double send = amoumt.doubleValue()*moneyPercent;
                ch_m_viewHolder.youhui_share.setText("分享可赚"+String.format("%.2f",send)+"元");
            }
        }
        ch_m_viewHolder.youhui_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored usertoken shows the login popup and no share happens.
                if(SPUtils.get(context,"usertoken","").equals("")){
                    LoginPopUtils pop = new LoginPopUtils("您还未登录暂时不能分享",context,window,activity);
                    pop.ShowPopWindow();
                }else{
                    // The amount is recomputed here, so isMember is read at click time. If the
                    // flag changed after binding, the shared amount can differ from the one on
                    // screen.
                    double send = 0.0;
                    if(CheapFragmentNew.isMember==1){
                        double earnmoneyPercent = couponList.get(position).getShopCoupons().getEarnmoneyPercent();
                        if(couponList.get(position).getShopCoupons().getType()==1){
                             send = amoumt.doubleValue()*(1- couponList.get(position).getShopCoupons().getShopRate())*earnmoneyPercent;
                        }else{
                             send = amoumt.doubleValue()*earnmoneyPercent;
                        }
                    }else{
                        double moneyPercent = couponList.get(position).getShopCoupons().getMoneyPercent();
                        if(couponList.get(position).getShopCoupons().getType()==1){
                             send = amoumt.doubleValue()*(1- couponList.get(position).getShopCoupons().getShopRate())*moneyPercent;
                        }else{
                             send = amoumt.doubleValue()*moneyPercent;
                        }
                    }
                    SharePopWindowUtil share = new SharePopWindowUtil(context,activity);
                    // The amount is passed as the same two-decimal string the row displays.
                    share.SharePopWindow(shopid,String.format("%.2f",send),-1.0);
                }
            }
        });

        // Cleared explicitly when there is no tag, so a reused holder does not keep the previous
        // item's tag.
        if(!TextUtils.isEmpty(couponList.get(position).getTag())){
            ch_m_viewHolder.tv_tag.setText(couponList.get(position).getTag());
        }else{
            ch_m_viewHolder.tv_tag.setText("");
        }
        ch_m_viewHolder.youhui_tuijian.setText(couponList.get(position).getStarCount()+"人");
        ch_m_viewHolder.tv_money.setText("¥"+couponList.get(position).getShopCoupons().getAmount());
        ch_m_viewHolder.tv_amount.setText("¥"+couponList.get(position).getShopCoupons().getConsume());
        // The strike-through flag is added to the flags already on this paint.
        ch_m_viewHolder.tv_amount.getPaint().setFlags(ch_m_viewHolder.tv_amount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Opens the shop detail page for this coupon's shop id, using the adapter's context.
        ch_m_viewHolder.youhui_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,NewShopInfoH5.class);
                intent.putExtra("shopid",shopid);
                context.startActivity(intent);
            }
        });
    }
    @Override
    public int getItemCount() {
        return couponList.size();
    }
    /**
     * Keeps the given list by reference and redraws every row. Later changes made to that list
     * outside the adapter only appear after another notify call.
     */
    public void setCouponList(List<CheapBean.Result.CouponListBean> couponList) {
        this.couponList = couponList;
        notifyDataSetChanged();
    }
    /**
     * Looks up each child view once per inflated getmoney_item layout, so binding only sets
     * values.
     */
    public class Ch_m_ViewHolder extends  RecyclerView.ViewHolder{
        private SimpleDraweeView cheap_im;
        private TextView tv_money;
        private TextView youhui_shopname;
        private RelativeLayout youhui_item;
        private TextView tv_amount;
        private TextView tv_tag;
        private TextView youhui_tuijian;
        private TextView youhui_share;
        public Ch_m_ViewHolder(View itemView) {
            super(itemView);
            cheap_im = itemView.findViewById(R.id.youhui_photo);
            tv_money = itemView.findViewById(R.id.tv_money);
            youhui_shopname = itemView.findViewById(R.id.youhui_shopname);
            youhui_item = itemView.findViewById(R.id.youhui_item);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_tag = itemView.findViewById(R.id.tv_tag);
            youhui_tuijian = itemView.findViewById(R.id.youhui_tuijian);
            youhui_share = itemView.findViewById(R.id.youhui_share);
        }
    }

    /**
     * Builds "tag + space + content" and styles only the tag characters. Example: tag "Hot" and
     * name "Cafe" give "Hot Cafe"; both spans cover indices 0 to 3, so the space and the name keep
     * the TextView's normal style.
     */
    private void TvAddTag(TextView textView, String strs,String content) {
        String txt = strs+" "+content;
        SpannableString spanString = new SpannableString(txt);
        int textColor = Color.parseColor("#FF4445");
        int fontColor = Color.parseColor("#FFFFFF");
        RoundBackgroundColorSpan span = new RoundBackgroundColorSpan(textColor,fontColor, 20);
        // AbsoluteSizeSpan with a plain int is measured in pixels, so the tag text is 35px
        // whatever the screen density.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(35);
        spanString.setSpan(span, 0, strs.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(sizeSpan, 0, strs.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spanString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
