/*
 * Shows shop coupons as tappable labels in a RecyclerView and reports the tapped coupon to one
 * static listener. A row's look follows the coupon's isSelect flag: 1 selected, 0 unselected, and
 * -1 leaves the inflated view as it is. A tap clears the flag on the previous row (oldpo), sets it
 * on the tapped row and refreshes both rows. It then builds the label, validity, price and points
 * texts for the listener, which is registered through the static select method.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.CheapBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PayAdapter extends RecyclerView.Adapter<PayAdapter.PayViewHolder> {

    private Context context;
    /**
     * The list is held by reference, and taps write isSelect back into its items.
     */
    private List<CheapBean.Result.CouponListBean.ShopCoupons> shopCoupons;
    private String jftext;
    private int jftype;
    private int newpo;
    /**
     * Starts at 0, so the first tap clears row 0's flag before it selects the tapped row.
     */
    private int oldpo = 0;

    public PayAdapter(Context context, List<CheapBean.Result.CouponListBean.ShopCoupons> shopCoupons) {
        this.context = context;
        this.shopCoupons = shopCoupons;
    }

    @NonNull
    @Override
    public PayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.yhj_item, parent, false);
        PayViewHolder holder = new PayViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PayViewHolder holder, int position) {
        int type = shopCoupons.get(position).getType();
        holder.setIsRecyclable(false);//设置为false，无法回复被重复使用的内存，通过定位改选中状态
        if (shopCoupons.get(position).getIsSelect() == 1) {
            holder.payText.setBackgroundResource(R.mipmap.yhq_select);
            int color = context.getResources().getColor(R.color.fujin_sel);
            holder.payText.setTextColor(color);
        }
        if (shopCoupons.get(position).getIsSelect() == -1) {

        } else if (shopCoupons.get(position).getIsSelect() == 0) {
            holder.payText.setBackgroundResource(R.mipmap.yhq_dis);
            int color = context.getResources().getColor(R.color.fujin_dissel);
            holder.payText.setTextColor(color);
        }

        // For type 0, an amount of 10 and a consume of 100 give "10代100元代金券". Any other type shows
        // the name followed by the amount.
        if (type == 0) {
            holder.payText.setText(shopCoupons.get(position).getAmount() + "代" + shopCoupons.get(position).getConsume() + "元代金券");
        } else {
            holder.payText.setText(shopCoupons.get(position).getName() + shopCoupons.get(position).getAmount() + "元");
        }
        holder.payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //记录整数类型
                int type = shopCoupons.get(position).getType();
                int effectDate = shopCoupons.get(position).getEffectDate();
                int expireDate = shopCoupons.get(position).getExpireDate();
                int remainCount = shopCoupons.get(position).getRemainCount();
                int id = shopCoupons.get(position).getId();
                String time = "有效日期:" + TimetoDate(effectDate) + "~" + TimetoDate(expireDate);
                String monney = "¥" + shopCoupons.get(position).getAmount();
                String text = null;
                if (type == 0) {
                    text = shopCoupons.get(position).getAmount() + "代" + shopCoupons.get(position).getConsume() + "元代金券";
                } else {
                    text = shopCoupons.get(position).getName() + shopCoupons.get(position).getAmount() + "元";
                }
                Log.e("tag_old", oldpo + "|" + position);
                // The old row is cleared before the new one is set. Tapping the same row again
                // leaves it selected, because oldpo equals position.
                shopCoupons.get(oldpo).setIsSelect(0);
                notifyItemChanged(oldpo);
                newpo = position;
                shopCoupons.get(newpo).setIsSelect(1);
                oldpo = newpo;
                notifyItemChanged(position);
                List<String> integr = new ArrayList<>();
                Log.e("tag_new", oldpo + "");
                if (select_listener != null) {
                    // The details are scanned in order. The first type 1 detail sends an exchange
                    // note and returns. A type 2 detail divides integral by 10, so 50 points gives
                    // "可抵5.0元". After the loop, the listener gets the jftype left by the last
                    // detail and the jftext set last, which can carry over from earlier taps.
                    for (int i = 0; i < shopCoupons.get(position).getShopCouponDetail().size(); i++) {
                        if (shopCoupons.get(position).getShopCouponDetail().get(i).getType() == 1) {
                            jftext = "(可用" + shopCoupons.get(position).getShopCouponDetail().get(i).getIntegral() + "积分兑换)";
                            jftype = 1;
                            select_listener.text(jftype, jftext, shopCoupons.get(position).getShopCouponDetail(), text, time, monney, remainCount, id);
                            return;
                        } else if (shopCoupons.get(position).getShopCouponDetail().get(i).getType() == 2) {
                            jftext = "(" + shopCoupons.get(position).getShopCouponDetail().get(i).getIntegral() + "积分可抵" + shopCoupons.get(position).getShopCouponDetail().get(i).getIntegral() / 10.0 + "元使用)";
                            jftype = 1;
                        } else {
                            jftype = 0;
                        }
                    }
                    select_listener.text(jftype, jftext, shopCoupons.get(position).getShopCouponDetail(), text, time, monney, remainCount, id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shopCoupons.size();
    }

    public class PayViewHolder extends RecyclerView.ViewHolder {
        private TextView payText;

        public PayViewHolder(View view) {
            super(view);
            payText = view.findViewById(R.id.yhq_name);
        }

    }

    /**
     * Receives the points type and note, the detail list, label, validity and price texts,
     * remaining count and id.
     */
    public interface select {
        void text(int type, String jftext, List<CheapBean.Result.CouponListBean.ShopCoupons.ShopCouponDetail> shopCouponDetail, String text, String time, String monney, int remainCount, int id);
    }

    /**
     * Because it is static, one listener is shared by every PayAdapter instance.
     */
    public static select select_listener;

    public static void select(select select_listener) {
        PayAdapter.select_listener = select_listener;
    }

    private String TimetoDate(int time) {
        int NewTime = time;
        // The seconds value is multiplied by 1000L in long arithmetic, which avoids int overflow.
        // For example, 86400 becomes 86400000 ms, one day after the epoch.
        long newtime = NewTime * 1000L;
        String spd = "";
        Date dat = new Date(newtime);
        // The date is formatted as year.month.day in the default time zone.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy.MM.dd");
        spd = sd.format(dat);
        return spd;
    }
}
