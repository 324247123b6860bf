/*
 * Builds ViewPager pages from fragments registered one at a time through addItem, each paired with
 * the title its tab shows.
 */
package com.lanterix.qst.qianping.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages fragments added with their tab titles.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * fragments and titles are parallel lists: index i of each belongs to page i. addItem keeps
     * them aligned by appending to both together, and getPageTitle relies on that.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addItem(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
