/*
 * Tests the coupon list screens opened from the home icons. The @Before sets the MainActivity and
 * CheapFragmentNew statics that the home tab would leave behind. icon builds an Intent with the
 * icon's id and name. rows waits until an expected shop heads the list and then reads the names
 * through shops. Each test checks which of the SHOPS appear and in what order, for a category, the
 * sales sort, nearby, cheapest, share-to-earn and the friends list.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.view.View;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The coupon lists the home icons open (category, nearby, cheapest, share-to-earn, friends'). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class CouponSelectActivityTest {

    /** What the home tab leaves behind for the lists it opens: the place, from MainActivity. */
    @Before
    public void homeWasShown() {
        // The Intents built here carry no place, so city, province and coordinates are set as
        // statics before each test. isMember is reset to 0 so every test starts alike.
        MainActivity.city = CheapFragmentNew.city = CheapFragmentNew.liveCity = "青岛市";
        MainActivity.province = CheapFragmentNew.province = CheapFragmentNew.liveProvince = "山东省";
        MainActivity.latitude = Host.LAT;
        MainActivity.longitude = Host.LNG;
        CheapFragmentNew.isMember = 0;
    }

    static Intent icon(Class<?> screen, int id, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id).putExtra("name", name);
    }

    /**
     * The shop names the server's data holds, and the only names shops reports.
     */
    public static final List<String> SHOPS = java.util.Arrays.asList("海边烧烤", "老街咖啡", "台东小馆", "丽达火锅", "辽宁路甜品", "泉城面馆");

    /** The shop names in the list, top to bottom, once the first one expected shows. */
    static List<String> rows(View screen, int listId, String first) {
        View list = screen.findViewById(listId);
        // The wait's outcome is ignored. If the expected shop never heads the list within eight
        // seconds, the current rows are returned and the caller's assertions fail on them.
        Host.waitFor(() -> shops(list).indexOf(first) == 0, 8000);
        return shops(list);
    }

    public static List<String> shops(View list) {
        List<String> out = new java.util.ArrayList<>();
        // Each text is matched by substring against every known name, and a name is added once at
        // its first appearance. For example, texts "海边烧烤 ...", "海边烧烤 ..." and "老街咖啡 ..." give the
        // list [海边烧烤, 老街咖啡], which keeps the top-to-bottom order without repeats.
        for (String t : Host.texts(list))
            for (String s : SHOPS) if (t.contains(s) && !out.contains(s)) out.add(s);
        return out;
    }

    @Test
    public void categoryListShowsOnlyThatCategorysShopsInTheCity() {
        // Category id 4 must bring exactly three of the six known shops.
        CouponSelectActivity a = Robolectric.buildActivity(CouponSelectActivity.class, icon(CouponSelectActivity.class, 4, "美食")).setup().get();
        List<String> shops = rows(a.getWindow().getDecorView(), R.id.coupon_select_recy, "海边烧烤");
        assertEquals(3, shops.size());
        assertTrue(shops.containsAll(java.util.Arrays.asList("海边烧烤", "台东小馆", "丽达火锅")));
        assertTrue(Host.texts(a.findViewById(R.id.title)).contains("美食"));
    }

    @Test
    public void salesSortPutsTheBestSellerFirstAndASecondTapUndoesIt() {
        CouponSelectActivity a = Robolectric.buildActivity(CouponSelectActivity.class, icon(CouponSelectActivity.class, 0, "全部")).setup().get();
        assertEquals("海边烧烤", rows(a.getWindow().getDecorView(), R.id.coupon_select_recy, "海边烧烤").get(0));
        // The first tap on rb_xl sorts by sales so that 辽宁路甜品 leads. The second tap must restore
        // the default order headed by 海边烧烤.
        a.findViewById(R.id.rb_xl).performClick();
        assertEquals("辽宁路甜品", rows(a.getWindow().getDecorView(), R.id.coupon_select_recy, "辽宁路甜品").get(0));
        a.findViewById(R.id.rb_xl).performClick();
        assertEquals("海边烧烤", rows(a.getWindow().getDecorView(), R.id.coupon_select_recy, "海边烧烤").get(0));
    }

    @Test
    public void nearbyListKeepsShopsWithinReachNearestFirst() {
        CouponFujinSelectActivity a = Robolectric.buildActivity(CouponFujinSelectActivity.class, icon(CouponFujinSelectActivity.class, 3, "附近优惠")).setup().get();
        // The nearby list must start with 老街咖啡 and leave 泉城面馆 out, relative to Host's coordinates
        // set in the @Before.
        List<String> shops = rows(a.getWindow().getDecorView(), R.id.coupon_select_recy, "老街咖啡");
        assertEquals("老街咖啡", shops.get(0));
        assertFalse(shops.contains("泉城面馆"));
    }

    @Test
    public void cheapestListStartsWithTheLowestPrice() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MostCheapActivity.class).putExtra("name", "最便宜");
        MostCheapActivity a = Robolectric.buildActivity(MostCheapActivity.class, i).setup().get();
        // Five of the six known shops must appear, with 老街咖啡 first.
        List<String> shops = rows(a.getWindow().getDecorView(), R.id.coupon_select_recy, "老街咖啡");
        assertEquals(5, shops.size());
        assertEquals("老街咖啡", shops.get(0));
    }

    @Test
    public void shareToEarnSortWorksAgainAfterTheNearbyTab() {
        // The sales sort must work again after a detour through the nearby tab, and the nearby tab
        // must restore 台东小馆 as the first shop.
        CouponGMSelectActivity a = Robolectric.buildActivity(CouponGMSelectActivity.class, icon(CouponGMSelectActivity.class, 10, "分享赚钱")).setup().get();
        View screen = a.getWindow().getDecorView();
        assertEquals(5, rows(screen, R.id.coupon_select_recy, "台东小馆").size());
        a.findViewById(R.id.rb_xl).performClick();
        assertEquals("辽宁路甜品", rows(screen, R.id.coupon_select_recy, "辽宁路甜品").get(0));
        a.findViewById(R.id.rb_fj).performClick();
        assertEquals("台东小馆", rows(screen, R.id.coupon_select_recy, "台东小馆").get(0));
        a.findViewById(R.id.rb_xl).performClick();
        assertEquals("辽宁路甜品", rows(screen, R.id.coupon_select_recy, "辽宁路甜品").get(0));
    }

    @Test
    public void friendsListNeedsTheUserAndShowsShopsTheirFriendsLike() {
        // The friends list needs a logged-in user. It must hold 海边烧烤 and 丽达火锅 but not 辽宁路甜品.
        Host.login("tok-1");
        CouponFriendSelectActivity a = Robolectric.buildActivity(CouponFriendSelectActivity.class, icon(CouponFriendSelectActivity.class, 2, "好友推荐")).setup().get();
        List<String> shops = rows(a.getWindow().getDecorView(), R.id.coupon_select_recy, "海边烧烤");
        assertTrue(shops.contains("海边烧烤") && shops.contains("丽达火锅"));
        assertFalse(shops.contains("辽宁路甜品"));
        assertTrue(Host.texts(a.findViewById(R.id.coupon_select_recy)).contains("海鲜现烤"));
        // With isMember set to 0 in the setup, the footer must be visible, and tapping it must
        // open AdOneActivity.
        View footer = a.findViewById(R.id.footer);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        assertEquals(AdOneActivity.class.getName(), org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
