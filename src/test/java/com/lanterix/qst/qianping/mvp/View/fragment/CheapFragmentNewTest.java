/*
 * Robolectric tests of CheapFragmentNew as shown inside MainActivity, on a 360dp by 3000dp screen
 * so that many rows get laid out. home() gives a location, builds MainActivity and waits until the
 * coupon list shows five shop names. Tests then tap the category icons, the sort and area pickers,
 * the city picker result and the member badge, and check the started intents, toasts, popups and
 * reloaded list. tap() finds a row by its texts, and started() lets posted work run before taking
 * the next started activity.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.AdOneActivity;
import com.lanterix.qst.qianping.mvp.View.activity.CouponSelectActivity;
import com.lanterix.qst.qianping.mvp.View.activity.CouponSelectActivityTest;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MostCheapActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MyVipWebActivity;
import com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoH5;
import com.lanterix.qst.qianping.mvp.View.activity.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class CheapFragmentNewTest {

    /** The app started in Qingdao, its coupon tab's list shown. */
    public static MainActivity home() {
        Host.giveLocation();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait ends only once list() reports five names, which is when the first coupon
        // request has filled the list.
        assertTrue(Host.waitFor(() -> list(a).size() == 5, 10000));
        return a;
    }

    static List<String> list(MainActivity a) {
        return CouponSelectActivityTest.shops(a.findViewById(R.id.youhui_recycler));
    }

    /** Taps the row of a list whose texts hold the given one. */
    static void tap(View list, String text) {
        ViewGroup g = (ViewGroup) list;
        for (int i = 0; i < g.getChildCount(); i++) {
            View row = g.getChildAt(i);
            if (Host.texts(row).contains(text)) {
                // A row that holds a tv_pc view is clicked there, otherwise its root view gets the
                // click; only the first row whose texts contain the given one is tapped, and a
                // missing text fails with all texts of the list.
                View target = row.findViewById(R.id.tv_pc);
                (target != null ? target : row.findViewById(R.id.root)).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in " + Host.texts(list));
    }

    static Intent started(MainActivity a) {
        // The short settle gives click handling time to start the activity. getNextStartedActivity
        // removes the intent it returns, so each call sees only what was started since the
        // previous call, or null.
        Host.settle(100);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void homeListsTheCitysCouponsAndItsIconsOpenTheirLists() {
        MainActivity a = home();
        assertTrue(!list(a).contains("泉城面馆"));
        // At this point the latest popup is one the home screen shows with an ad image; tapping
        // the image must open NewShopInfoH5 with shop id 4.
        PopupWindow ad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(ad.isShowing());
        ad.getContentView().findViewById(R.id.ad_image).performClick();
        Intent shop = started(a);
        assertEquals(NewShopInfoH5.class.getName(), shop.getComponent().getClassName());
        assertEquals(4, shop.getIntExtra("shopid", 0));
        // Leaving the coupon tab and coming back must keep five items, counted in the adapter
        // rather than in laid-out rows.
        a.findViewById(R.id.rb_tuijian).performClick();
        a.findViewById(R.id.rb_fenlei).performClick();
        Host.settle(500);
        assertEquals(5, a.<RecyclerView>findViewById(R.id.youhui_recycler).getAdapter().getItemCount());

        View icons = a.findViewById(R.id.main_recy);
        tap(icons, "最便宜");
        Intent cheapest = started(a);
        assertEquals(MostCheapActivity.class.getName(), cheapest.getComponent().getClassName());
        tap(icons, "美食");
        Intent food = started(a);
        assertEquals(CouponSelectActivity.class.getName(), food.getComponent().getClassName());
        assertEquals(4, food.getIntExtra("id", 0));
        assertEquals("美食", food.getStringExtra("name"));
        tap(icons, "休闲饮品");
        assertEquals(5, started(a).getIntExtra("id", 0));
        tap(icons, "甜品");
        // 甜品 starts no activity and only shows a toast, while 好友推荐 starts nothing and leaves a
        // showing popup.
        assertEquals("该城市暂未开通此功能~", ShadowToast.getTextOfLatestToast());
        tap(icons, "好友推荐");
        assertTrue(started(a) == null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void sortAndAreaPickerReloadTheList() {
        MainActivity a = home();
        assertEquals("海边烧烤", list(a).get(0));
        a.findViewById(R.id.rb_xl).performClick();
        // Sorting by rb_xl keeps five shops but changes the first one from 海边烧烤 to 辽宁路甜品.
        assertTrue(Host.waitFor(() -> list(a).size() == 5 && list(a).get(0).equals("辽宁路甜品"), 5000));

        a.findViewById(R.id.rb_fj).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView areas = picker.findViewById(R.id.province_recy), cbds = picker.findViewById(R.id.city_recy);
        Host.settle(200);
        // The same area is tapped twice with settles between. The check below requires 市北区 to end
        // in the fujin_sel colour, so a second tap on the selected area must not deselect it.
        tap(areas, "市北区");
        Host.settle(200);
        tap(areas, "市北区");
        Host.settle(200);
        assertTrue(Screens.all(areas, R.id.tv_pc).stream().anyMatch(t -> ((TextView) t).getText().toString().equals("市北区")
                && ((TextView) t).getCurrentTextColor() == a.getResources().getColor(R.color.fujin_sel)));
        // Picking 台东 narrows the list to exactly one shop and puts the area name on the rb_fj
        // label.
        tap(cbds, "台东");
        assertTrue(Host.waitFor(() -> list(a).equals(Arrays.asList("台东小馆")), 5000));
        assertEquals("台东", ((TextView) a.findViewById(R.id.rb_fj)).getText().toString());

        a.findViewById(R.id.tv_location).performClick();
        Intent request = shadowOf(a).getNextStartedActivity();
        // The result imitates a city picker returning 济南市 with result code 291. The list must then
        // hold only 泉城面馆 and rb_fj must be reset from 台东 to 附近.
        shadowOf(a).receiveResult(request, 291, new Intent().putExtra("city", "济南市").putExtra("province", "山东省"));
        assertTrue(Host.waitFor(() -> list(a).equals(Arrays.asList("泉城面馆")), 5000));
        assertEquals("附近", ((TextView) a.findViewById(R.id.rb_fj)).getText().toString());
    }

    @Test
    public void memberBadgeLeadsMembersToTheirPageAndOthersToTheOffer() {
        MainActivity a = home();
        // isMember is a static field of CheapFragmentNew. It must reach 0 for a guest and 1 after
        // login plus the reload broadcast, and im_ad leads to AdOneActivity or MyVipWebActivity to
        // match.
        assertTrue(Host.waitFor(() -> CheapFragmentNew.isMember == 0, 5000));
        a.findViewById(R.id.im_ad).performClick();
        assertEquals(AdOneActivity.class.getName(), started(a).getComponent().getClassName());
        Host.login("tok-1");
        a.sendBroadcast(new Intent(com.lanterix.qst.qianping.utils.WXLoginUtils.reload_action));
        assertTrue(Host.waitFor(() -> CheapFragmentNew.isMember == 1, 5000));
        a.findViewById(R.id.im_ad).performClick();
        assertEquals(MyVipWebActivity.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void aCityNotYetOpenIsOfferedQingdaosCoupons() {
        // citypopowindow is static, so it is cleared before the activity is built; the wait below
        // then only passes for a popup shown in this test.
        CheapFragmentNew.citypopowindow = null;
        Host.giveLocation();
        // The first geocoder place is switched to 上海市 after giveLocation, a city with no coupons
        // here. The list stays empty and the popup offers 青岛市, and city_no then loads five
        // coupons.
        com.lanterix.qst.qianping.HostGeocoder.places.get(0).setLocality("上海市");
        com.lanterix.qst.qianping.HostGeocoder.places.get(0).setAdminArea("上海市");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> CheapFragmentNew.citypopowindow != null && CheapFragmentNew.citypopowindow.isShowing(), 10000));
        assertEquals("上海市", MainActivity.city);
        assertTrue(list(a).isEmpty());
        assertTrue(Host.texts(CheapFragmentNew.citypopowindow.getContentView()).contains("青岛市"));
        CheapFragmentNew.citypopowindow.getContentView().findViewById(R.id.city_no).performClick();
        assertTrue(Host.waitFor(() -> list(a).size() == 5, 5000));
    }
}
