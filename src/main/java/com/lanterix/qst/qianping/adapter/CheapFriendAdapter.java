/*
 * Binds friend-recommended coupon items into RecyclerView rows, each showing a shop image, the
 * shop name with an optional coloured tag, the distance, one or two friend icons with a comment
 * line, and the coupon's value and stock. setCouponList stores the caller's list and the yyg_type
 * flag, then triggers a full rebind. onCreateViewHolder inflates cheapfriend_item_layout and the
 * holder caches its views, which onBindViewHolder fills for one position before attaching click
 * handlers. Tapping the row opens NewShopInfoH5 with the item's id; the bargain and earn views
 * show a login popup when no usertoken is saved and a share popup otherwise. Members see the earn
 * label; non-members see the bargain button only for coupons whose getIsShopCut is not 0.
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
import android.text.SpannableString;
import android.text.Spanned;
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

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.CheapFriendBean;
import com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoH5;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;
import com.lanterix.qst.qianping.mvp.View.view.RoundBackgroundColorSpan;
import com.lanterix.qst.qianping.utils.BaraginSharePopWindowUtil;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.SharePopWindowUtil;

import java.util.ArrayList;
import java.util.List;

public class CheapFriendAdapter extends RecyclerView.Adapter<CheapFriendAdapter.Ch_m_ViewHolder> {
    /**
     * Supplies the window for the login popup and is passed to both share popups when a row's
     * buttons are tapped.
     */
    private Activity activity;
    /**
     * Used to inflate rows, read the saved usertoken and start the shop detail activity.
     */
    private Context context;
    /**
     * Empty until setCouponList, so no row is bound before then; afterwards it is the caller's own
     * list object, not a copy.
     */
    private List<CheapFriendBean.ResultBean.ListBean> couponList = new ArrayList<>();
    public static PopupWindow popupWindow;
    /**
     * Set only by setCouponList and compared with "0" on each bind, which cannot happen while the
     * list is still empty.
     */
    private String yyg_type;
    private int isHot;
    public static String appid;

    /**
     * Keeps the context and activity that binding and the click handlers use later.
     */
    public CheapFriendAdapter(Context context, Window window, Activity activity, View mMainView) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Clears the stored list in place, which also empties the list the caller passed to
     * setCouponList, then redraws every row.
     */
    public void clearData() {
        couponList.clear();
        notifyDataSetChanged();
    }

    /**
     * Inflates one row with the parent's layout params but without attaching it, since
     * RecyclerView adds the view itself.
     */
    @NonNull
    @Override
    public Ch_m_ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View inflate_Square = LayoutInflater.from(context).inflate(R.layout.cheapfriend_item_layout, viewGroup, false);
        Ch_m_ViewHolder ch_m_viewHolder = new Ch_m_ViewHolder(inflate_Square);
        return ch_m_viewHolder;
    }

    /**
     * Fills every view for position i and sets each visibility both ways, because a recycled
     * holder keeps another row's state. The order matters: the null check on earned money runs
     * after the membership branch and overrides it. Each item needs a shop coupon object and at
     * least one icon, as both are read without checks.
     */
    @Override
    public void onBindViewHolder(@NonNull Ch_m_ViewHolder ch_m_viewHolder, final int i) {
        // The background string becomes a Uri for a Fresco controller, which plays animated images
        // automatically.
        Uri uri = Uri.parse(couponList.get(i).getBackground());
        AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
        ch_m_viewHolder.cheap_im.setController(mDraweeController);
        String shopName = couponList.get(i).getShopName();
        //距离
        ch_m_viewHolder.youhui_distance.setText(couponList.get(i).getDistance() + "km");
        // Held in a final local so the click listeners below can capture it.
        final int shopid = couponList.get(i).getId();
        // A non-empty tag becomes a highlighted prefix of the shop name; otherwise the plain name
        // replaces any spanned text from an earlier bind.
        if (!TextUtils.isEmpty(couponList.get(i).getTag())) {
            TvAddTag(ch_m_viewHolder.youhui_shopname, couponList.get(i).getTag(), shopName);
        } else {
            ch_m_viewHolder.youhui_shopname.setText(shopName);
        }
        // An empty intro makes the view INVISIBLE rather than GONE, so the row keeps its layout.
        if (!TextUtils.isEmpty(couponList.get(i).getWordIntro())) {
            ch_m_viewHolder.tag.setVisibility(View.VISIBLE);
            ch_m_viewHolder.tag.setText(couponList.get(i).getWordIntro());
        } else {
            ch_m_viewHolder.tag.setVisibility(View.INVISIBLE);
        }
        // When starCount is 0 the text is cleared, so a recycled row never shows another item's
        // count; 12 would read "12人推荐".
        if (couponList.get(i).getStarCount() != 0) {
            ch_m_viewHolder.youhui_tuijian.setText(couponList.get(i).getStarCount() + "人推荐");
        } else {
            ch_m_viewHolder.youhui_tuijian.setText("");
        }
        // Members see the earn label and never the bargain button; if the earned money is 3.5 the
        // label reads "赚3.5".
        if (CheapFragmentNew.isMember == 1) {
            ch_m_viewHolder.tv_vip.setVisibility(View.VISIBLE);
            ch_m_viewHolder.bargain_btn.setVisibility(View.INVISIBLE);
            ch_m_viewHolder.tv_vip.setText("赚" + couponList.get(i).getShopCoupons().getEarnedMoney());
        } else {
            // For non-members, the bargain button appears only when getIsShopCut is nonzero, and
            // the earn label is always hidden.
            if (couponList.get(i).getShopCoupons().getIsShopCut() == 0) {
                ch_m_viewHolder.bargain_btn.setVisibility(View.INVISIBLE);
            } else {
                ch_m_viewHolder.bargain_btn.setVisibility(View.VISIBLE);
            }
            ch_m_viewHolder.tv_vip.setVisibility(View.INVISIBLE);
        }
        // Checked after the membership branch, so missing earned money hides both the earn label
        // and the bargain button, whatever the membership.
        if (couponList.get(i).getShopCoupons().getEarnedMoney() == null) {
            ch_m_viewHolder.tv_vip.setVisibility(View.INVISIBLE);
            ch_m_viewHolder.bargain_btn.setVisibility(View.INVISIBLE);
        }
        // The first icon is read unconditionally, so an item with an empty icon list throws
        // IndexOutOfBoundsException here; sim1 itself is never hidden.
        Uri uri1 = Uri.parse(couponList.get(i).getIconList().get(0));
        ch_m_viewHolder.sim1.setImageURI(uri1);
        // sim2 is shown only when a second icon exists, and hidden by this bind otherwise.
        if (couponList.get(i).getIconList().size() > 1) {
            Uri uri2 = Uri.parse(couponList.get(i).getIconList().get(1));
            ch_m_viewHolder.sim2.setImageURI(uri2);
            ch_m_viewHolder.sim2.setVisibility(View.VISIBLE);
        } else {
            ch_m_viewHolder.sim2.setVisibility(View.GONE);
        }
        // The comment text is replaced on every bind, so it always matches the current item.
        ch_m_viewHolder.tv_friend.setText(couponList.get(i).getCommentMsg());
        //券面值
        ch_m_viewHolder.tv_money.setText("¥" + couponList.get(i).getShopCoupons().getAmount());
        //一元购优惠券
        if (yyg_type.equals("0") && couponList.get(i).getShopCoupons().getType() == 0) {
            // This only overwrites the face value with "¥1" when yyg_type is "0" and the coupon
            // type is 0; this adapter never changes yyg_icon's visibility.
            ch_m_viewHolder.tv_money.setText("¥1");
        }
        //原价
        ch_m_viewHolder.tv_amount.setText("¥" + couponList.get(i).getShopCoupons().getConsume());
        // The strike-through flag is added to the flags already on this paint.
        ch_m_viewHolder.tv_amount.getPaint().setFlags(ch_m_viewHolder.tv_amount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中间线
        //券说明
        if (couponList.get(i).getShopCoupons().getType() == 1) {
            // Both branches set the original-price view INVISIBLE, so the struck-through price is
            // never shown; a type 1 coupon is described by its name.
            ch_m_viewHolder.tv_amount.setVisibility(View.INVISIBLE);
            if (couponList.get(i).getShopCoupons().getConsume() == 0) {
                ch_m_viewHolder.couponinfo.setText(couponList.get(i).getShopCoupons().getName());
            } else {
                ch_m_viewHolder.couponinfo.setText(couponList.get(i).getShopCoupons().getName());
            }
        } else {
            ch_m_viewHolder.tv_amount.setVisibility(View.INVISIBLE);
            // Every type other than 1 reads as a cash voucher; for example, a consume value of 50
            // gives "50元代金券".
            ch_m_viewHolder.couponinfo.setText(couponList.get(i).getShopCoupons().getConsume() + "元代金券");
        }
        // Prefixing an empty string turns the VIP price into text before setText.
        ch_m_viewHolder.tv_vipprice.setText("" + couponList.get(i).getShopCoupons().getVipPrice());
        ch_m_viewHolder.tv_shengyu.setText("剩余 " + couponList.get(i).getShopCoupons().getRemainCount());
        // Each bind installs a new listener that replaces the one a recycled holder carried, so a
        // tap opens the current row's shop.
        ch_m_viewHolder.youhui_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewShopInfoH5.class);
                intent.putExtra("shopid", shopid);
                context.startActivity(intent);
            }
        });
        // An empty saved usertoken (default "") opens the login popup; otherwise the bargain share
        // popup opens. Its second argument is read at tap time through the position captured at
        // bind time.
        ch_m_viewHolder.bargain_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SPUtils.get(context, "usertoken", "").equals("")) {
                    LoginPopUtils popUtils = new LoginPopUtils("您还未登录暂时不能分享", context, activity.getWindow(), activity);
                    popUtils.ShowPopWindow();
                } else {
                    BaraginSharePopWindowUtil popWindowUtil = new BaraginSharePopWindowUtil(context, activity);
                    popWindowUtil.SharePopWindow(shopid, couponList.get(i).getId());
                }
            }
        });
        // Uses the same login check; when a token exists, the share popup receives the earned
        // money as a string and a fixed -1.00.
        ch_m_viewHolder.tv_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SPUtils.get(context, "usertoken", "").equals("")) {
                    LoginPopUtils popUtils = new LoginPopUtils("您还未登录暂时不能分享", context, activity.getWindow(), activity);
                    popUtils.ShowPopWindow();
                } else {
                    SharePopWindowUtil popWindowUtil = new SharePopWindowUtil(context, activity);
                    popWindowUtil.SharePopWindow(shopid, couponList.get(i).getShopCoupons().getEarnedMoney() + "", -1.00);
                }
            }
        });
    }

    /**
     * Follows the stored list, so it is 0 before setCouponList and after clearData.
     */
    @Override
    public int getItemCount() {
        return couponList.size();
    }

    /**
     * Stores the list by reference and the yyg_type flag, then rebinds every row so the new data
     * and flag take effect together.
     */
    public void setCouponList(List<CheapFriendBean.ResultBean.ListBean> couponList, int isHot, String yyg_type) {
        this.couponList = couponList;
        this.yyg_type = yyg_type;
        notifyDataSetChanged();
    }

    //给 TextView 添加 tag
    private void TvAddTag(TextView textView, String rightTag, String shopName) {

        // Example: tag "热" and shop "B" give "热 B". The spans cover only index 0, so the tag alone
        // gets the rounded red background with white text, and the space keeps the tag apart from
        // the name.
        String shopName1 = " " + shopName;
        String contents = rightTag + shopName1;
        SpannableString spannableString = new SpannableString(contents);
        //背景色与文字颜色
        int bgColor = Color.parseColor("#FF4445");
        int textColor = Color.parseColor("#FFFFFF");
        int radius = 20;
        RoundBackgroundColorSpan colorSpan = new RoundBackgroundColorSpan(bgColor, textColor, radius);
        // The int form of AbsoluteSizeSpan is in pixels, so the tag does not scale with screen
        // density.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(35);
        spannableString.setSpan(colorSpan, 0, rightTag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(sizeSpan, 0, rightTag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public class Ch_m_ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_money;
        private TextView youhui_shopname, tv_shengyu, tv_amount, tag, youhui_tuijian, youhui_distance, tv_vip, couponinfo, tv_vipprice;
        private SimpleDraweeView cheap_im, sim1, sim2;
        private ImageView yyg_icon, bargain_btn;
        private TextView tv_friend;
        private RelativeLayout youhui_item, rela_vip;

        /**
         * Looks up each child view once per inflated row, including the two friend icons and the
         * comment line, so binds reuse these references.
         */
        public Ch_m_ViewHolder(View inflate_Square) {
            super(inflate_Square);
            cheap_im = inflate_Square.findViewById(R.id.youhui_photo);
            tv_money = inflate_Square.findViewById(R.id.tv_money);
            tv_shengyu = inflate_Square.findViewById(R.id.tv_shengyu);
            youhui_shopname = inflate_Square.findViewById(R.id.youhui_shopname);
            youhui_item = inflate_Square.findViewById(R.id.youhui_item);
            youhui_distance = inflate_Square.findViewById(R.id.youhui_distance);
            tv_amount = inflate_Square.findViewById(R.id.tv_amount);
            tag = inflate_Square.findViewById(R.id.tag);
            youhui_tuijian = inflate_Square.findViewById(R.id.youhui_tuijian);
            yyg_icon = inflate_Square.findViewById(R.id.yyg_icon);
            bargain_btn = inflate_Square.findViewById(R.id.bargain_btn);
            rela_vip = inflate_Square.findViewById(R.id.rela_vip);
            couponinfo = inflate_Square.findViewById(R.id.couponinfo);
            tv_vipprice = inflate_Square.findViewById(R.id.tv_vipprice);
            tv_vip = inflate_Square.findViewById(R.id.tv_vip);
            sim1 = inflate_Square.findViewById(R.id.sim1);
            sim2 = inflate_Square.findViewById(R.id.sim2);
            tv_friend = inflate_Square.findViewById(R.id.tv_friend);
        }
    }
}
