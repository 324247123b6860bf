/*
 * Tests the favorites screen. Liked posts load first, and the spinner switches the list to
 * collected shops. The distance button reorders the shops by distance from the fixed location set
 * before each test, and a row opens its shop. laidOut forces a layout so that rows exist to read
 * texts from.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyShouCangActivityTest {

    @Before
    public void located() {
        // Fixed coordinates keep the shown shop distances, such as 5.91km, the same on every run.
        MainActivity.latitude = Host.LAT;
        MainActivity.longitude = Host.LNG;
    }

    /**
     * Measures and lays out the list at exactly 1080 by 4000 pixels, so that it binds enough rows
     * for Host.texts to read. It returns the same list.
     */
    static RecyclerView laidOut(RecyclerView r) {
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 4000);
        return r;
    }

    @Test
    public void listsLikedPostsThenCollectedShopsAndOpensOne() {
        Host.login("tok-1");
        MyShouCangActivity a = Robolectric.buildActivity(MyShouCangActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recy_shoucang);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 3, 10000));
        assertTrue(Host.texts(laidOut(list)).contains("傍晚的海风配烤扇贝，绝了"));

        ((Spinner) a.findViewById(R.id.sc_sp)).setSelection(1);
        assertTrue(Host.waitFor(() -> Host.texts(laidOut(list)).contains("丽达火锅"), 10000));
        assertEquals(2, list.getAdapter().getItemCount());
        // No new layout is needed here, since the previous wait has just laid the list out.
        assertTrue(Host.texts(list).contains("海边烧烤"));

        a.findViewById(R.id.sc_rb_distance).performClick();
        assertTrue(Host.waitFor(() -> {
            List<String> t = Host.texts(laidOut(list));
            return t.contains("5.91km") && t.indexOf("海边烧烤") < t.indexOf("丽达火锅");
        }, 10000));
        // After sorting by distance, position 0 must be shop 1.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.shoucang_rela).performClick();
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(NewShopInfoActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("shopid", 0));
    }
}
