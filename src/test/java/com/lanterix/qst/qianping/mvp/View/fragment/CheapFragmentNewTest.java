package com.lanterix.qst.qianping.mvp.View.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheapFragmentNewTest {

    @Test
    public void explore() {
        Host.giveLocation();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.youhui_recycler);
        RecyclerView icons = a.findViewById(R.id.main_recy);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2 && icons.getAdapter().getItemCount() > 0, 10000));
        Host.settle(500);
        System.out.println("LIST " + list.getAdapter().getItemCount() + " " + list.getChildCount() + " " + Host.texts(list));
        System.out.println("ICONS " + icons.getAdapter().getItemCount() + " " + icons.getChildCount() + " " + Host.texts(icons));
        System.out.println("ALL " + Host.texts(a.getWindow().getDecorView()));
    }
}
