/*
 * Shows package coupons as a horizontally paged list: inflates the coupon layout, attaches a
 * ViewPagerLayoutManager to its RecyclerView and binds a TCQAdapter. The adapter's data comes from
 * static fields on ChepInfoActivity and ShopYohuiTupianActivity, read once when the view is
 * created, so they must already be filled in by then.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.adapter.TCQAdapter;
import com.lanterix.qst.qianping.adapter.ViewPagerLayoutManager;
import com.lanterix.qst.qianping.mvp.View.activity.ChepInfoActivity;
import com.lanterix.qst.qianping.mvp.View.activity.ShopYohuiTupianActivity;

public class TCQFragment extends Fragment {
    private RecyclerView tcq_recycler;
    private TCQAdapter tcqAdapter;

    private ViewPagerLayoutManager tcq_manager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root layout's own layout parameters are not
        // resolved against any container.
        View view = inflater.inflate(R.layout.youhuiquan_layout,null,false);
        tcq_recycler = view.findViewById(R.id.yhq_item_recy);

        tcq_manager = new ViewPagerLayoutManager(getActivity(), OrientationHelper.HORIZONTAL,false);
        tcq_recycler.setLayoutManager(tcq_manager);
        // The host activity is passed both as context and as its window owner, so getActivity()
        // must be non-null here.
        tcqAdapter = new TCQAdapter(getActivity(),ChepInfoActivity.packageCoupons, ShopYohuiTupianActivity.shopname , ShopYohuiTupianActivity.shop_url,getActivity().getWindow(),getActivity());
        tcq_recycler.setAdapter(tcqAdapter);
        // A null item animator turns off the default add, remove and change animations between
        // pages.
        tcq_recycler.setItemAnimator(null);
        return view;
    }
}
