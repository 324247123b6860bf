/*
 * Shows the coupons of one shop, with three radio filters that each reload the list from the
 * server. The shop id, name and URL come from this fragment's arguments. They are copied into
 * static fields on the first visible load and again on every resume, so other code reading
 * ShopCheapFragment.shopid sees the shop on screen. Requests are GETs built by appending the id
 * and type to ApiUrl.getShopCoupon; the callback posts the body to the handler, which parses
 * SpCouponBean and gives its result list to the adapter.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.ShopCouponAdapter;
import com.lanterix.qst.qianping.bean.SpCouponBean;
import com.lanterix.qst.qianping.utils.NetUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ShopCheapFragment extends BaseFragment {
    private RecyclerView cheap_recy;
    private RadioGroup cheap_rg;
    private RadioButton ra_all,ra_dai,ra_tao;
    private LinearLayoutManager cheap_manager;
    private boolean isPrepared;
    private boolean mHasLoadedOnce;
    private List<SpCouponBean.Result> spCoupon;
    private ShopCouponAdapter shopCouponAdapter;
    /**
     * Filter code sent as the type query value: 2 for coupon_all, 0 for coupon_dai, 1 for
     * coupon_tao. It starts at 2, so the first load uses the coupon_all filter.
     */
    private int type=2;
    /**
     * These are static, so every instance shares them. onResume sets them back to this
     * fragment's shop, so a shop page shown again after another one closes reads its own shop.
     */
    public static int shopid;
    public static String shopname;
    public static String shopurl;
    @Override
    public View initView() {
        v = View.inflate(getActivity(), R.layout.shopcheap_layout, null);
        cheap_rg=v.findViewById(R.id.coupon_group);
        ra_all=v.findViewById(R.id.coupon_all);
        ra_dai=v.findViewById(R.id.coupon_dai);
        ra_tao=v.findViewById(R.id.coupon_tao);
        cheap_recy=v.findViewById(R.id.cheap_recy);
        cheap_manager=new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        cheap_recy.setLayoutManager(cheap_manager);
        shopCouponAdapter=new ShopCouponAdapter(getActivity(),getActivity());
        cheap_recy.setAdapter(shopCouponAdapter);
        // Clearing first keeps coupons from the old filter off screen while the new request runs.
        // The request uses this fragment's own "shopid" argument.
        cheap_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case stores the new type before requesting, so the field matches the filter
                // currently on screen.
                switch (checkedId){
                    case R.id.coupon_all:
                        type=2;
                        shopCouponAdapter.clearData();
                        getShopCoupons(getArguments().getInt("shopid"),type);
                        break;
                    case R.id.coupon_dai:
                        type=0;
                        shopCouponAdapter.clearData();
                        getShopCoupons(getArguments().getInt("shopid"),type);
                        break;
                    case  R.id.coupon_tao:
                        type=1;
                        shopCouponAdapter.clearData();
                        getShopCoupons(getArguments().getInt("shopid"),type);
                        break;
                }
            }
        });
        return null;
    }

    @Override
    public void initData() {
        // Loads only after onCreateView has marked the view ready and the fragment is visible;
        // lazyLoad runs the same check again.
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            // The statics are filled before the first request, so the page shows this shop's
            // values as soon as it loads.
            shopname=getArguments().getString("shopname");
            shopid=getArguments().getInt("shopid");
            shopurl=getArguments().getString("shopurl");

            getShopCoupons(shopid,type);
        }
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so after a second shop page closes, this one's values are back in
        // the shared fields.
        shopid = getArguments().getInt("shopid");
        shopname = getArguments().getString("shopname");
        shopurl = getArguments().getString("shopurl");
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();
        isPrepared = true;
        // isPrepared is already true here, so this call loads at once if the fragment is visible.
        initData();
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    /**
     * 获取门店优惠券
     */
    private void getShopCoupons(int shopId,int type){
        // For shopId 12 and type 0 the appended text is "shopId=12&type=0". A failure posts
        // nothing, so the handler is not called and the list keeps its current contents.
        NetUtils.getInstance().getDataAsynFromNet("",ApiUrl.getShopCoupon+"shopId="+shopId+"&"+"type="+type, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = response.body().string();
                Message message = new Message();
                // Any completed response, whatever its HTTP status, is posted as what 1 and parsed
                // as JSON.
                message.what=1;
                message.obj=string;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                    String string = (String) msg.obj;
                    Gson gson=new Gson();
                    Log.e("js", string);
                    spCoupon=new ArrayList<>();
                    SpCouponBean bean = gson.fromJson(string, SpCouponBean.class);
                    // The adapter receives the parsed result list as its full contents, replacing
                    // what clearData emptied.
                    spCoupon=bean.getResult();
                    shopCouponAdapter.setData(spCoupon);
            }
        }
    };
}
