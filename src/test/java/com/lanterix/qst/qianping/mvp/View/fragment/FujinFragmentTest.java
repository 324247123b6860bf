/*
 * Robolectric tests of FujinFragment, the page reached through rb_fujin inside MainActivity's
 * ShouYeFragment. start() gives a location and waits for MainActivity.city. openNearby() switches
 * to the page and waits for its grid to show names, which shops() reads from the laid-out rows.
 * Tests drive the category, city and distance popups and check the grid, the empty-state view, the
 * distance labels and the intent for a tapped post.
 */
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FujinFragmentTest {

    /**
     * Only laid-out child rows are read, not every adapter item, and rows without a tv_shopname
     * view are skipped; names are kept per row, so duplicates stay, as with the two 台东小馆 entries
     * below.
     */
    public static List<String> shops(RecyclerView grid) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.tv_shopname);
            if (t != null) l.add(t.getText().toString());
        }
        return l;
    }

    /** The app from its start, the user taps the "nearby" label; returns the nearby page. */
    public static View openNearby(MainActivity activity) {
        activity.findViewById(R.id.rb_fujin).performClick();
        // FujinFragment is looked up in ShouYeFragment's child fragment manager, where it sits,
        // and get() throws if none is there.
        View page = TuijianFragmentTest.ShouYeFragmentOf(activity).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FujinFragment).findFirst().get().getView();
        RecyclerView grid = page.findViewById(R.id.fujinfragment_recy);
        assertTrue(Host.waitFor(() -> !shops(grid).isEmpty(), 10000));
        return page;
    }

    static MainActivity start() {
        Host.giveLocation();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> MainActivity.city != null, 10000));
        return activity;
    }

    @Test
    public void categoryWithNoNearbyPostShowsTheEmptyState() {
        View page = openNearby(start());
        RecyclerView grid = page.findViewById(R.id.fujinfragment_recy);
        page.findViewById(R.id.rb_all).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView kinds = pop.getContentView().findViewById(R.id.all_recycler);
        // The category popup must show three entries before the third (index 2) is tapped; that
        // category has no nearby post, so state_include becomes visible and the grid has no rows.
        assertTrue(Host.waitFor(() -> kinds.getChildCount() == 3, 5000));
        kinds.getChildAt(2).findViewById(R.id.tv_pc).performClick();
        View empty = page.findViewById(R.id.state_include);
        assertTrue(Host.waitFor(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertTrue(shops(grid).isEmpty());
    }

    @Test
    public void pickingTheAppsOwnProvinceAndCityListsItsNearbyPosts() {
        View page = openNearby(start());
        RecyclerView grid = page.findViewById(R.id.fujinfragment_recy);
        page.findViewById(R.id.rb_city).performClick();
        // rb_city opens a popup whose tv_othercity opens a second one, so the latest popup is
        // fetched again to reach the province and city lists.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_othercity).performClick();
        View pick = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Host.settle(200);
        CheapFragmentNewTest.tap(pick.findViewById(R.id.province_recy), "山东省");
        Host.settle(200);
        CheapFragmentNewTest.tap(pick.findViewById(R.id.city_recy), "青岛市");
        // idleFor moves the main looper clock 100 ms ahead, so work delayed after the city pick
        // runs before polling starts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(Host.waitFor(() -> "青岛市".equals(((TextView) page.findViewById(R.id.rb_city)).getText().toString()) && !shops(grid).isEmpty(), 5000));
        // At least one text in the first row must be a distance such as "2.5km", that is digits
        // and dots followed by km.
        assertTrue(Host.texts(grid.getChildAt(0)).stream().anyMatch(t -> t.matches("[0-9.]+km")));
    }

    @Test
    public void nearbyTabListsNearPosts_filtersByDistance_andOpensOne() {
        MainActivity activity = start();
        View page = openNearby(activity);
        RecyclerView grid = page.findViewById(R.id.fujinfragment_recy);
        assertEquals("[老街咖啡, 辽宁路甜品, 台东小馆, 台东小馆]", shops(grid).toString());

        page.findViewById(R.id.rb_distance).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The 1 km choice must narrow the four posts to one, 老街咖啡, and rename rb_distance to 1km.
        pop.getContentView().findViewById(R.id.onekm).performClick();
        assertTrue(Host.waitFor(() -> shops(grid).size() == 1, 5000));
        assertEquals("老街咖啡", shops(grid).get(0));
        assertEquals("1km", ((TextView) page.findViewById(R.id.rb_distance)).getText().toString());

        // After filtering, the last child is the only row; tapping it must start
        // SYphotoInfoActivity with qpid 3.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.fujin_item).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SYphotoInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("qpid", 0));
    }
}
