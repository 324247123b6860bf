/*
 * Fills search-result rows from a list of shop coupon entries. Each row shows a background image,
 * the distance, the shop name with an optional styled tag in front, a short intro, a
 * recommendation count, the coupon price, a struck-through original price and the remaining count.
 * setCouponList supplies both the list and the yyg_type flag that onBindViewHolder reads. Rows
 * exist only after it has been called, because the starting list is empty. Tapping a row opens
 * NewShopInfoH5 with that shop's id.
 */
package com.lanterix.qst.qianping.adapter;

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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.CheapBean;
import com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoH5;
import com.lanterix.qst.qianping.mvp.View.view.RoundBackgroundColorSpan;

import java.util.ArrayList;
import java.util.List;

public class SearchCheapAdapter extends RecyclerView.Adapter<SearchCheapAdapter.Ch_m_ViewHolder> {


    private Context context;
    /**
     * Starts empty so getItemCount returns 0 until setCouponList supplies data.
     */
    private List<CheapBean.Result.CouponListBean> couponList = new ArrayList<>();
    private int isHot;
    /**
     * Set only by setCouponList; the value "0" together with a coupon of type 0 switches a row to
     * the one-yuan display.
     */
    private String yyg_type;
    public static PopupWindow popupWindow;
    public static String appid;

    /**
     * Only the context is stored; it is used to inflate rows and to start the detail activity.
     */
    public SearchCheapAdapter(Context context, Window window, Activity activity, View view) {
        this.context = context;
    }


    /**
     * Empties the current list in place; after setCouponList this is the caller's own list object,
     * so the caller sees it emptied too.
     */
    public void clearData() {
        couponList.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Ch_m_ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.search_shop_item, parent, false);
        return new Ch_m_ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull Ch_m_ViewHolder holder, int position) {
        // The background string is parsed as a URI and loaded by the Fresco view.
        Uri uri = Uri.parse(couponList.get(position).getBackground());
        holder.cheap_im.setImageURI(uri);
        String shopName = couponList.get(position).getShopName();
        // Distance is shown as given with a unit suffix, e.g. 1.2 becomes "1.2km".
        holder.youhui_distance.setText(couponList.get(position).getDistance() + "km");
        // Captured as a final local so the click listener keeps the id of the entry bound here,
        // even after the holder is recycled.
        final int shopid = couponList.get(position).getId();
        // A non-empty tag is drawn as a styled prefix before the name; otherwise the plain name
        // replaces any text left from a recycled row.
        if (!TextUtils.isEmpty(couponList.get(position).getTag())) {
            TvAddTag(holder.youhui_shopname, couponList.get(position).getTag(), shopName);
        } else {
            holder.youhui_shopname.setText(shopName);
        }
        if (!TextUtils.isEmpty(couponList.get(position).getWordIntro())) {
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText(couponList.get(position).getWordIntro());
        } else {
            // INVISIBLE rather than GONE keeps the row layout the same size whether or not an
            // intro exists.
            holder.tag.setVisibility(View.INVISIBLE);
        }
        if (couponList.get(position).getStarCount() != 0) {
            holder.youhui_tuijian.setText(couponList.get(position).getStarCount() + "人推荐");
        } else {
            // Clearing the text is needed because recycled holders would otherwise keep a previous
            // row's count.
            holder.youhui_tuijian.setText("");
        }

        // The coupon amount is the default price; the branch below may overwrite it.
        holder.tv_money.setText("¥" + couponList.get(position).getShopCoupons().getAmount());
        // Example: with yyg_type "0" and coupon type 0, an amount of 9.9 is replaced by "¥1" and
        // the icon is shown.
        if (yyg_type.equals("0") && couponList.get(position).getShopCoupons().getType() == 0) {//一元购
            holder.yyg_icon.setVisibility(View.VISIBLE);
            holder.tv_money.setText("¥" + 1);
        } else {
            holder.yyg_icon.setVisibility(View.INVISIBLE);
        }
        holder.tv_amount.setText("¥" + couponList.get(position).getShopCoupons().getConsume());

        // OR-ing the flag into the existing paint flags adds strike-through without clearing other
        // flags, and repeating it on rebinding changes nothing.
        holder.tv_amount.getPaint().setFlags(holder.tv_amount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//加删除线

        // Type 1 coupons hide the original price; every other type shows it again, which resets
        // recycled rows.
        if (couponList.get(position).getShopCoupons().getType() == 1) {//类型为1时不显示原价
            holder.tv_amount.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_amount.setVisibility(View.VISIBLE);
        }

        holder.tv_shengyu.setText("剩余 " + couponList.get(position).getShopCoupons().getRemainCount());

        // A new listener is set on every bind, replacing the one from the holder's previous row.
        holder.youhui_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewShopInfoH5.class);
                intent.putExtra("shopid", shopid);
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return couponList.size();
    }

    /**
     * Stores the given list reference itself rather than a copy, plus the flag, then redraws every
     * row.
     */
    public void setCouponList(List<CheapBean.Result.CouponListBean> couponList, int isHot, String yyg_type) {
        this.couponList = couponList;
        this.yyg_type = yyg_type;
        notifyDataSetChanged();
    }

    public class Ch_m_ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView cheap_im;
        private TextView tv_money;
        private TextView tv_shengyu;
        private TextView youhui_shopname;
        private RelativeLayout youhui_item;
        private TextView youhui_distance;
        private TextView tv_amount;
        private TextView tag;
        private TextView youhui_tuijian;
        private ImageView yyg_icon;


        public Ch_m_ViewHolder(View itemView) {
            super(itemView);
            cheap_im = itemView.findViewById(R.id.youhui_photo);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_shengyu = itemView.findViewById(R.id.tv_shengyu);
            youhui_shopname = itemView.findViewById(R.id.youhui_shopname);
            youhui_item = itemView.findViewById(R.id.youhui_item);
            youhui_distance = itemView.findViewById(R.id.youhui_distance);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tag = itemView.findViewById(R.id.tag);
            youhui_tuijian = itemView.findViewById(R.id.youhui_tuijian);
            yyg_icon = itemView.findViewById(R.id.yyg_icon);
        }
    }

    /**
     * Builds "tag + space + name"; for tag "HOT" and name "Cafe" the text is "HOT Cafe" and both
     * spans cover indexes 0 to 3, so only the tag is styled.
     */
    private void TvAddTag(TextView tv, String tag, String shopName) {
        shopName = " " + shopName;
        String str = tag + shopName;
        SpannableString ss = new SpannableString(str);
        int ts = Color.parseColor("#FF4445");
        int ts2 = Color.parseColor("#FFFFFF");

        //创建样式
        RoundBackgroundColorSpan background = new RoundBackgroundColorSpan(ts, ts2, 20);
        // AbsoluteSizeSpan with an int argument sets the size in pixels, so the tag keeps this
        // size regardless of the TextView's own text size.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(35);
        //应用样式
        ss.setSpan(background, 0, tag.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(absoluteSizeSpan, 0, tag.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        tv.setText(ss);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }


}
