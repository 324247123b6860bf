package com.lanterix.qst.qianping.mvp.View.fragment;

import android.support.v7.widget.RecyclerView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TuijianFragmentTest {

    @Test
    public void recommendTabShowsFeed() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Host.giveLocation();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> MainActivity.city != null, 10000));
        activity.findViewById(R.id.rb_tuijian).performClick();
        Host.settle(500);
        RecyclerView recy = activity.findViewById(R.id.tuijian_recy);
        assertTrue(Host.waitFor(() -> recy.getAdapter() != null && recy.getAdapter().getItemCount() > 0, 10000));
        System.out.println("ITEMS " + recy.getAdapter().getItemCount());
        System.out.println(Host.texts(recy));
    }
}
