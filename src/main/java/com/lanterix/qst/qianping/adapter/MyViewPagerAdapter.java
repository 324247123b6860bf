/*
 * Feeds a caller-supplied list of fragments to a ViewPager, one page per element, in list order.
 */
package com.lanterix.qst.qianping.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages the given fragments in order.
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list itself is kept, not a copy, so later changes to it change what getItem and
     * getCount return.
     */
    private final ArrayList<Fragment> fragments;

    public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
