/*
 * Renders a user's bargain coupons through BaseQuickAdapter, with the row layout id passed in by
 * the caller. convert fills the validity date, amount, floor price and progress bar for each
 * coupon, and picks its title from the coupon type. It then switches between the buy button and
 * the speed/allowbuy buttons by status. Clicks on those three buttons are registered with the
 * library, so the host handles them through the adapter's child-click listener.
 */
package com.lanterix.qst.qianping.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.MyBargainBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 描述：商品的砍价
 */
public class ShopBargainAdapter extends BaseQuickAdapter<MyBargainBean.ResultBean.ListBean.ShopCouponInfoVoListBean, BaseViewHolder> {
    public ShopBargainAdapter(int spno_buy_bargain, @Nullable List<MyBargainBean.ResultBean.ListBean.ShopCouponInfoVoListBean> data) {
        super(spno_buy_bargain, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyBargainBean.ResultBean.ListBean.ShopCouponInfoVoListBean item) {
        // The time value is in seconds and is converted by TimetoDate before display.
        helper.setText(R.id.coupon_time, "有效期至:" + TimetoDate(item.getTimes()))
                .setText(R.id.amount, "¥" + item.getAmount())
                .setText(R.id.floor_price, "¥" + item.getCutLowestPrice())
                .addOnClickListener(R.id.buy, R.id.speed,R.id.allowbuy);
        ProgressBar progress = helper.getView(R.id.progress);//进度条
        progress.setProgress(item.getPercent());//设置进度
        int status = item.getStatus();//状态，0：砍价成功(去购买)，其他：砍价中(去加速)
        TextView buy = helper.getView(R.id.buy);//购买按钮
        TextView speed = helper.getView(R.id.speed);//加速按钮
        TextView allowbuy = helper.getView(R.id.allowbuy);
        // Type 1 shows the coupon's own name; any other type builds a voucher label from the
        // consume value, e.g. 50 gives "50元代金券".
        if (item.getType() == 1) {
            helper.setText(R.id.coupon_name, item.getCouponName());
        } else {
            helper.setText(R.id.coupon_name, item.getConsume() + "元代金券");
        }

        // Status 0 shows only the buy button; any other status shows speed and allowbuy instead,
        // matching the comment above.
        if (status == 0) {
            helper.setText(R.id.cutmessage, "恭喜您！成功砍掉" + item.getCutAmount() + "元!");
            buy.setVisibility(View.VISIBLE);
            speed.setVisibility(View.INVISIBLE);
            allowbuy.setVisibility(View.INVISIBLE);
        } else {
            helper.setText(R.id.cutmessage, "已砍" + item.getCutAmount() + "元！还差" + item.getNotCutAmount() + "元砍到底价");
            buy.setVisibility(View.INVISIBLE);
            speed.setVisibility(View.VISIBLE);
            allowbuy.setVisibility(View.VISIBLE);
        }
    }

    private String TimetoDate(int times) {
        // Multiplying by 1000L promotes to long; an int multiply would overflow for any value
        // above 2,147,483 seconds.
        Date date = new Date(times * 1000L);
        // The pattern yields dotted dates formatted in the device's default time zone.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy.MM.dd");
        return sd.format(date);

    }
}
