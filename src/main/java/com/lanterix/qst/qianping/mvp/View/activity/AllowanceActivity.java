/*
 * Builds a two-page ViewPager from AllowDetailFragment followed by AllowRewardFragment, and the
 * two header texts jump to those pages by index. The order in which the fragments are added fixes
 * the indexes: tv_allow_detail selects 0 and tv_allow_reward selects 1. Reordering the list
 * without changing the listeners would send each tab to the other page.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.adapter.MyViewPagerAdapter;
import com.lanterix.qst.qianping.mvp.View.fragment.AllowDetailFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.AllowRewardFragment;

import java.util.ArrayList;

/**
 * Allowance records (the "allowance sent" push opens it): the detail list and the reward list.
 */
public class AllowanceActivity extends AppCompatActivity {
    private ViewPager vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allowance);
        vp = findViewById(R.id.allow_vp);
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new AllowDetailFragment());
        fragments.add(new AllowRewardFragment());
        vp.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), fragments));
        findViewById(R.id.allow_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_allow_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single argument, setCurrentItem scrolls smoothly once the pager has been
                // laid out.
                vp.setCurrentItem(0);
            }
        });
        findViewById(R.id.tv_allow_reward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(1);
            }
        });
    }
}
