/*
 * Tests choosing a city. MainActivity is started with a device location, and its city label opens
 * CityChangeActivity. Picking the second entry returns result 291 with the city, and feeding that
 * result back must update the label and reload the area list for the new city. A freshly built
 * MainActivity must then keep the chosen city and list only that city's shop.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityChangeActivityTest {

    @Test
    public void pickingACitySetsTheHomeCityLabel_andIsBrowsedOnReopening() {
        Host.giveLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The area list is a static on MainActivity that fills asynchronously. Waiting for it
        // means the home data has loaded before the picker is opened.
        assertTrue(Host.waitFor(() -> MainActivity.areaList != null && !MainActivity.areaList.isEmpty(), 10000));
        TextView label = main.findViewById(R.id.tv_location);
        label.performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        CityChangeActivity cities = Robolectric.buildActivity(CityChangeActivity.class, request).setup().get();
        RecyclerView list = cities.findViewById(R.id.city_recy);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 2, 10000));
        // The list is measured and laid out by hand at 1080x1920, so that its rows get bound and
        // findViewHolderForAdapterPosition can return a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("济南市", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_city)).getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_city).performClick();
        assertTrue(cities.isFinishing());
        assertEquals(291, shadowOf(cities).getResultCode());
        // Robolectric does not pass results between activities on its own, so receiveResult hands
        // the picker's result to MainActivity.
        shadowOf(main).receiveResult(request, 291, shadowOf(cities).getResultIntent());
        assertEquals("济南市", label.getText().toString());
        assertTrue(Host.waitFor(() -> "历下区".equals(MainActivity.areaList.get(0).getArea()), 10000));

        // Clearing the static means the later wait can only pass once the new MainActivity has
        // loaded areas for the stored city.
        MainActivity.areaList = null;
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("济南市", ((TextView) again.findViewById(R.id.tv_location)).getText().toString());
        assertTrue(Host.waitFor(() -> CouponSelectActivityTest.shops(again.findViewById(R.id.youhui_recycler)).equals(Arrays.asList("泉城面馆")), 10000));
        assertTrue(Host.waitFor(() -> MainActivity.areaList != null && "历下区".equals(MainActivity.areaList.get(0).getArea()), 10000));
    }
}
