/*
 * Shows a shop's vouchers as a horizontal list that moves one page at a time. Nothing is loaded
 * here. The adapter receives ChepInfoActivity.vouchersList plus ShopYohuiTupianActivity.shopname
 * and shop_url, which are static fields, so they have to be set before this view is created. The
 * adapter also receives the host activity and its window.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.adapter.DJQAdapter;
import com.lanterix.qst.qianping.adapter.ViewPagerLayoutManager;
import com.lanterix.qst.qianping.mvp.View.activity.ChepInfoActivity;
import com.lanterix.qst.qianping.mvp.View.activity.ShopYohuiTupianActivity;

public class DJQFragemnt extends Fragment {
    private RecyclerView djq_recycler;
    private ViewPagerLayoutManager djq_manager;
    private DJQAdapter djqAdapter;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.youhuiquan_layout,null,false);
        djq_recycler = (RecyclerView) view.findViewById(R.id.yhq_item_recy);
        // Horizontal and not reversed, so vouchers run left to right in list order.
        djq_manager = new ViewPagerLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        djq_recycler.setLayoutManager(djq_manager);
        djqAdapter = new DJQAdapter(getActivity(), ChepInfoActivity.vouchersList, ShopYohuiTupianActivity.shopname,ShopYohuiTupianActivity.shop_url,getActivity().getWindow(),getActivity());
        djq_recycler.setAdapter(djqAdapter);
        // Removing the item animator means item changes are redrawn directly, without the default
        // change animations.
        djq_recycler.setItemAnimator(null);
        return view;
    }
}
