/*
 * Pages a list of ready-made Views in a ViewPager, using each View itself as its page key.
 */
package com.lanterix.qst.qianping.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BannerViewAdapter extends PagerAdapter
{
    private List<View> listBean;
    public BannerViewAdapter(List<View> listBean)
    {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.listBean=listBean==null?new ArrayList<View>():listBean;
    }
    public void setDataList(List<View> listBean)
    {
        // Null or empty lists are ignored and the current pages stay; a new list shows only after
        // notifyDataSetChanged, which this method does not call.
        if(listBean!=null&&listBean.size()>0)
        {
            this.listBean=listBean;
        }
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View child=listBean.get(position);
        // A View can have only one parent, so each listed View must not already be attached
        // elsewhere.
        container.addView(child);
        return child;
    }

    @Override
    public int getCount()
    {
        return listBean.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View)object);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes the pager drop and re-create every page on each data change, so
        // swapped Views appear.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}
