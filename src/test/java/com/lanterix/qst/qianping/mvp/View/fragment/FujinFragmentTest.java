package com.lanterix.qst.qianping.mvp.View.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;
import com.lanterix.qst.qianping.mvp.View.activity.SYphotoInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FujinFragmentTest {

    static List<String> shops(RecyclerView grid) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.tv_shopname);
            if (t != null) l.add(t.getText().toString());
        }
        return l;
    }

    @Test
    public void nearbyTabListsNearPosts_filtersByDistance_andOpensOne() {
        Host.giveLocation();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> MainActivity.city != null, 10000));
        activity.findViewById(R.id.rb_fujin).performClick();
        View page = TuijianFragmentTest.ShouYeFragmentOf(activity).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FujinFragment).findFirst().get().getView();
        RecyclerView grid = page.findViewById(R.id.fujinfragment_recy);
        assertTrue(Host.waitFor(() -> !shops(grid).isEmpty(), 10000));
        assertEquals("[老街咖啡, 辽宁路甜品, 台东小馆, 台东小馆]", shops(grid).toString());

        page.findViewById(R.id.rb_distance).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.onekm).performClick();
        assertTrue(Host.waitFor(() -> shops(grid).size() == 1, 5000));
        assertEquals("老街咖啡", shops(grid).get(0));
        assertEquals("1km", ((TextView) page.findViewById(R.id.rb_distance)).getText().toString());

        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.fujin_item).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SYphotoInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("qpid", 0));
    }
}
