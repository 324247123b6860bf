/*
 * Binds each of the user's bargain entries to a row: shop details, up to three helper avatars, and
 * a nested list of the shop's coupons that are being cut. convert runs once per bound row and
 * builds a new inner ShopBargainAdapter, whose child listener joins the tapped coupon with the
 * outer shop entry. Buy taps open a coupon purchase screen chosen by coupon type, and speed taps
 * open a share popup. Taps on the linear child go through this adapter's own child click listener.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.MyBargainBean;
import com.lanterix.qst.qianping.mvp.View.activity.DjqActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MyBargainActivity;
import com.lanterix.qst.qianping.mvp.View.activity.TcqActivity;
import com.lanterix.qst.qianping.utils.BaraginSharePopWindowUtil;

import java.util.ArrayList;
import java.util.List;

public class MyBargainAdapter extends BaseQuickAdapter<MyBargainBean.ResultBean.ListBean, BaseViewHolder> {
    /**
     * Overwritten with a new manager on each bind, so it only holds the one made for the most
     * recently bound row.
     */
    private LinearLayoutManager linearLayoutManager;

    public MyBargainAdapter(int layoutResId, @Nullable List<MyBargainBean.ResultBean.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MyBargainBean.ResultBean.ListBean listBean) {
        // Distance and recommend count are shown as the raw number with a fixed suffix, e.g.
        // kilometre 1.5 gives "1.5km". The linear child is registered with the base adapter, so
        // its taps reach this adapter's child click listener.
        holder.setText(R.id.shop_name, listBean.getShopName())
                .setText(R.id.youhui_distance, listBean.getKilometre() + "km")
                .setText(R.id.youhui_tuijian, listBean.getRecommendNum() + "人推荐")
                .addOnClickListener(R.id.linear);
        Uri uri;
          // A null image is not passed to Uri.parse; the empty string is parsed instead, so
          // setImageURI is given a Uri either way.
          if (listBean.getImg() != null) {
           uri = Uri.parse(listBean.getImg());
          }else {
             uri= Uri.parse("");
          }
        ((SimpleDraweeView)(holder.getView(R.id.icon))).setImageURI(uri);
        // Up to three friends the count is shown alone; above three it is prefixed with 等, e.g. 5
        // gives 等5位好友帮您砍价, since at most three avatars are shown below.
        if (listBean.getFriendNum() <= 3) {
            holder.setText(R.id.bargain_num, listBean.getFriendNum() + "位好友帮您砍价");
        } else {
            holder.setText(R.id.bargain_num, "等" + listBean.getFriendNum() + "位好友帮您砍价");
        }
        SimpleDraweeView userIcon1 = ((SimpleDraweeView)(holder.getView(R.id.user_icon1)));
        SimpleDraweeView userIcon2 = ((SimpleDraweeView)(holder.getView(R.id.user_icon2)));
        SimpleDraweeView userIcon3 = ((SimpleDraweeView)(holder.getView(R.id.user_icon3)));

        // Three slots start as empty strings and the first up to three avatar URLs overwrite them,
        // so an entry with two user images shows icons 1 and 2 and hides icon 3. getUserImg() is
        // used without a null check and each slot is compared with equals, so the list and each
        // wxIcon must be non-null.
        List<String> list=new ArrayList<>();
        list.add("");
        list.add("");
        list.add("");
        for (int i=0;i<listBean.getUserImg().size()&&i<3;i++){
           list.set(i,listBean.getUserImg().get(i).getWxIcon());
        }
        if(!list.get(0).equals("")){
            userIcon1.setVisibility(View.VISIBLE);
            userIcon1.setImageURI(Uri.parse(list.get(0)));
        }else {
            userIcon1.setVisibility(View.GONE);
        }
        if(!list.get(1).equals("")){
            userIcon2.setVisibility(View.VISIBLE);
            userIcon2.setImageURI(Uri.parse(list.get(1)));
        }else {
            userIcon2.setVisibility(View.GONE);
        }
        if(!list.get(2).equals("")){
            userIcon3.setVisibility(View.VISIBLE);
            userIcon3.setImageURI(Uri.parse(list.get(2)));
        }else {
            userIcon3.setVisibility(View.GONE);
        }


        // Each bind builds a fresh layout manager and inner adapter for the nested list, because
        // the holder may be reused for a different entry.
        RecyclerView bargain_shop = (RecyclerView) holder.getView(R.id.recy_shop_bargain);
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        bargain_shop.setLayoutManager(linearLayoutManager);
         List<MyBargainBean.ResultBean.ListBean.ShopCouponInfoVoListBean> shopCouponInfoVoList = new ArrayList<>();
        // Only coupons with isCut 1 are listed; a null coupon list leaves the inner list empty.
        if(listBean.getShopCouponInfoVoList()!=null) {
            for(int i=0;i<listBean.getShopCouponInfoVoList().size();i++){
                if(listBean.getShopCouponInfoVoList().get(i).getIsCut()==1){
                    shopCouponInfoVoList.add(listBean.getShopCouponInfoVoList().get(i));
                }
            }
     }
        ShopBargainAdapter shopBargainAdapter = new ShopBargainAdapter(R.layout.bargain_shop_item, shopCouponInfoVoList);
        bargain_shop.setAdapter(shopBargainAdapter);
        // The listener captures this bind's listBean, so shop id, name and image come from the
        // outer entry while the coupon comes from the tapped inner row.
        shopBargainAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MyBargainBean.ResultBean.ListBean.ShopCouponInfoVoListBean data = (MyBargainBean.ResultBean.ListBean.ShopCouponInfoVoListBean) adapter.getData().get(position);
                int id = view.getId();
                int type = data.getType();
                switch (id) {
                    // buy and allowbuy lead to the same screens: type 0 goes to DjqActivity, any
                    // other type to TcqActivity. The coupon id is passed as a string, e.g. 42
                    // becomes "42".
                    case R.id.buy:
                        if (type == 0 ) {
                            Intent intent = new Intent(mContext, DjqActivity.class);
                            intent.putExtra("shopid", listBean.getShopId());
                            intent.putExtra("shopname", listBean.getShopName());
                            intent.putExtra("shopurl", listBean.getImg());
                            intent.putExtra("couponId", "" + (data.getCouponId()));
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, TcqActivity.class);
                            intent.putExtra("shopid", listBean.getShopId());
                            intent.putExtra("shopname", listBean.getShopName());
                            intent.putExtra("shopurl", listBean.getImg());
                            intent.putExtra("couponId", "" + (data.getCouponId()));
                            mContext.startActivity(intent);
                        }
                        break;
                    case R.id.allowbuy:
                        if (type == 0 ) {
                            Intent intent = new Intent(mContext, DjqActivity.class);
                            intent.putExtra("shopid", listBean.getShopId());
                            intent.putExtra("shopname", listBean.getShopName());
                            intent.putExtra("shopurl", listBean.getImg());
                            intent.putExtra("couponId", "" + (data.getCouponId()));
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, TcqActivity.class);
                            intent.putExtra("shopid", listBean.getShopId());
                            intent.putExtra("shopname", listBean.getShopName());
                            intent.putExtra("shopurl", listBean.getImg());
                            intent.putExtra("couponId", "" + (data.getCouponId()));
                            mContext.startActivity(intent);
                        }
                        break;
                    case R.id.speed:
                        // The popup is handed the static MyBargainActivity.activity, so that field
                        // has to be set before a speed button is tapped.
                        BaraginSharePopWindowUtil baraginSharePopWindowUtil=new BaraginSharePopWindowUtil(mContext,MyBargainActivity.activity);
                        baraginSharePopWindowUtil.SharePopWindow(listBean.getShopId(),data.getCouponId());
                        break;

                }
            }
        });
    }

}
