/*
 * Starts from MainActivity's search icon and drives SearchActivityNew. The test checks the
 * recommended list, then searches and reads the shop and post results on the pager's tabs 0 and 1.
 * It checks which screen each result opens, and that a second query replaces the results. An empty
 * query is refused with a toast, and a query with no match shows the empty state on both tabs.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityNewTest {

    /** From the start: the home screen's search icon opens the search screen. */
    static SearchActivityNew openFromHome() {
        // A location is given before MainActivity starts. The helper then waits until the static
        // areaList has entries, so the home screen has loaded before its search icon is tapped.
        Host.giveLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> MainActivity.areaList != null && !MainActivity.areaList.isEmpty(), 10000));
        main.findViewById(R.id.im_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivityNew.class.getName(), intent.getComponent().getClassName());
        // The search screen is built from the intent MainActivity started, so it gets the same
        // extras the app passes.
        return Robolectric.buildActivity(SearchActivityNew.class, intent).setup().get();
    }

    /**
     * Waits up to 10000 ms for an adapter with at least one item, then measures and lays out at
     * 1080 by 4000 so that several rows get created and bound.
     */
    static RecyclerView shown(View root, int id) {
        RecyclerView r = root.findViewById(id);
        assertTrue(Host.waitFor(() -> r.getAdapter() != null && r.getAdapter().getItemCount() > 0, 10000));
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 4000);
        return r;
    }

    /**
     * Gets the fragment for tab i from the pager's adapter and returns its root view; these tests
     * use tab 0 for shops and tab 1 for posts.
     */
    static View page(SearchActivityNew a, int i) {
        ViewPager vp = a.findViewById(R.id.search_pager);
        return ((Fragment) vp.getAdapter().instantiateItem(vp, i)).getView();
    }

    @Test
    public void recommendsThenFindsShopsAndPostsByName() {
        SearchActivityNew a = openFromHome();
        RecyclerView recommended = shown(a.getWindow().getDecorView(), R.id.search_tj_recy);
        assertTrue(String.join("|", Host.texts(recommended)).contains("海边烧烤"));

        ((EditText) a.findViewById(R.id.et_search)).setText("咖啡");
        a.findViewById(R.id.im_search).performClick();
        // Once a search runs, main_line is hidden so the result pages show.
        assertEquals(View.GONE, a.findViewById(R.id.main_line).getVisibility());
        RecyclerView shops = shown(page(a, 0), R.id.base_recy);
        // The query gives exactly one shop.
        assertEquals(1, shops.getAdapter().getItemCount());
        assertTrue(String.join("|", Host.texts(shops)).contains("老街咖啡"));
        RecyclerView posts = shown(page(a, 1), R.id.base_recy);
        assertTrue(Host.texts(posts).contains("手冲咖啡一百分，环境安静"));

        // Shop row 0 opens NewShopInfoH5 with shopid 2, and post row 0 opens VideoImageActivity
        // with qpid 3.
        shops.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.youhui_item).performClick();
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(NewShopInfoH5.class.getName(), shop.getComponent().getClassName());
        assertEquals(2, shop.getIntExtra("shopid", 0));
        posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tiyan_rela).performClick();
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoImageActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(3, post.getIntExtra("qpid", 0));

        ((EditText) a.findViewById(R.id.et_search)).setText("火锅");
        a.findViewById(R.id.im_search).performClick();
        // The list is looked up again inside the poll, so each check reads the current content of
        // tab 0 after the new query.
        assertTrue(Host.waitFor(() -> String.join("|", Host.texts(shown(page(a, 0), R.id.base_recy))).contains("丽达火锅"), 10000));
        // shops is still the same RecyclerView, so the new query has replaced its content with a
        // single shop.
        assertEquals(1, shops.getAdapter().getItemCount());
    }

    @Test
    public void emptyQueryIsRefusedAndNoHitShowsTheEmptyState() {
        SearchActivityNew a = openFromHome();
        // Tapping search with nothing typed must only show the toast; main_line stays visible
        // because no search ran.
        a.findViewById(R.id.im_search).performClick();
        assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_line).getVisibility());

        ((EditText) a.findViewById(R.id.et_search)).setText("不存在的店");
        a.findViewById(R.id.im_search).performClick();
        // Both tabs must show their own state_include view, which is why tab 1 is checked
        // separately below.
        View state = page(a, 0).findViewById(R.id.state_include);
        assertTrue(Host.waitFor(() -> state.getVisibility() == View.VISIBLE, 10000));
        View state2 = page(a, 1).findViewById(R.id.state_include);
        assertTrue(Host.waitFor(() -> state2.getVisibility() == View.VISIBLE, 10000));
    }
}
