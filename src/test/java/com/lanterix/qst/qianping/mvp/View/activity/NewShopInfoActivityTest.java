/*
 * Drives the shop detail activity through the routes into it and its tabs. The helpers work as a
 * chain: open builds the activity from an intent and waits until the shop name shows, page
 * resolves the fragment on the pager's current tab, and list waits for a RecyclerView in that
 * fragment to have items and then lays it out. The tests use this chain for starring, guest
 * handling, tab switching, coupon filtering, the map, the share sheet and retry after a failed
 * load. They assert both on the UI and on StubServer.state records.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.fragment.ShopCheapFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.ShopShareFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewShopInfoActivityTest {

    /** Opened as a favourites row or a post opens it: shopid and distance. */
    public static NewShopInfoActivity open(int shopId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewShopInfoActivity.class);
        intent.putExtra("shopid", shopId);
        // The distance extra of 1.5 is what the shop_distance view later shows as "1.5km".
        intent.putExtra("distance", 1.5);
        NewShopInfoActivity a = Robolectric.buildActivity(NewShopInfoActivity.class, intent).setup().get();
        TextView name = a.findViewById(R.id.shop_name);
        // A non-empty shop_name is used as the sign that the shop data has loaded. Callers read
        // the other fields only after this returns.
        assertTrue(Host.waitFor(() -> name.getText().length() > 0, 10000));
        return a;
    }

    public static Fragment page(NewShopInfoActivity a) {
        ViewPager vp = a.findViewById(R.id.vp_shop);
        // Asks the pager's adapter for the item at the current position and casts it to Fragment.
        // Tests compare its class to tell which tab is shown.
        return (Fragment) vp.getAdapter().instantiateItem(vp, vp.getCurrentItem());
    }

    public static RecyclerView list(Fragment f, int id) {
        RecyclerView r = f.getView().findViewById(id);
        // Waits until the adapter exists and has at least one item. An empty list never passes,
        // and the assert fails once the 10000 limit runs out.
        assertTrue(Host.waitFor(() -> r.getAdapter() != null && r.getAdapter().getItemCount() > 0, 10000));
        // Measures and lays the list out at 1080x1920 by hand. Without a layout pass the
        // RecyclerView has no bound children, and findViewHolderForAdapterPosition would return
        // null. Calling list again after the data changes lays out the new rows.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 1920);
        return r;
    }

    @Test
    public void showsShopAndCollectsAndUncollectsIt() {
        Host.login("tok-3");
        NewShopInfoActivity a = open(1);
        assertEquals("海边烧烤", ((TextView) a.findViewById(R.id.shop_name)).getText().toString());
        assertEquals("中山路12号", ((TextView) a.findViewById(R.id.shop_address)).getText().toString());
        assertEquals("¥68.0", ((TextView) a.findViewById(R.id.shop_renjun)).getText().toString());
        assertEquals("1.5km", ((TextView) a.findViewById(R.id.shop_distance)).getText().toString());
        ToggleButton star = a.findViewById(R.id.sc_togole);
        assertFalse(star.isChecked());
        // The star is set pressed before the click, as a real finger tap would leave it.
        star.setPressed(true);
        star.performClick();
        // Checking the star must add a shopStars record for (3, 1) on the stub server, and the
        // second click must remove it again.
        assertTrue(Host.waitFor(() -> StubServer.state.has("shopStars", 3, 1), 5000));
        star.performClick();
        assertTrue(Host.waitFor(() -> !StubServer.state.has("shopStars", 3, 1), 5000));
    }

    @Test
    public void collectedShopShowsCheckedAndGuestCannotCollect() {
        Host.login("tok-1");
        // Under tok-1, shop 1 opens with the star already checked, so the starred state comes from
        // the server.
        assertTrue(open(1).<ToggleButton>findViewById(R.id.sc_togole).isChecked());
        Host.login("");
        // Clears both the token and the isLogin flag so the next screen opens as a guest.
        com.lanterix.qst.qianping.utils.SPUtils.put(RuntimeEnvironment.getApplication(), "isLogin", false);
        NewShopInfoActivity a = open(2);
        ToggleButton star = a.findViewById(R.id.sc_togole);
        star.setPressed(true);
        star.performClick();
        // The settle gives any request time to reach the stub server before the test asserts that
        // no shopStars (0, 2) record was made.
        Host.settle(300);
        assertFalse(star.isChecked());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertFalse(StubServer.state.has("shopStars", 0, 2));
    }

    @Test
    public void tabsOpenIntroSharesAndCoupons_andCouponFilterAndBuy() {
        NewShopInfoActivity a = open(1);
        // The first page is matched by its simple class name, ShopIntroduceFragment.
        assertTrue(page(a).getClass().getSimpleName().equals("ShopIntroduceFragment"));
        a.findViewById(R.id.rb_tuijian).performClick();
        Host.settle(200);
        assertTrue(page(a) instanceof ShopShareFragment);
        RecyclerView posts = list(page(a), R.id.share_recy);
        assertTrue(Host.texts(posts).contains("傍晚的海风配烤扇贝，绝了"));
        // Tapping item_rela on row 1 must pass that adapter position, 1, to ScollShareActivity.
        // Tapping the avatar on row 0 opens the author's profile with userid 2.
        posts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_rela).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ScollShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
        posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_icon).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("userid", 0));

        View couponTab = a.findViewById(R.id.rb_fenlei);
        // The coupon tab must have a width and must end inside its parent, so it is not cut off at
        // the right edge.
        assertTrue(couponTab.getWidth() > 0 && couponTab.getRight() <= ((View) couponTab.getParent()).getWidth());
        couponTab.performClick();
        Host.settle(200);
        assertTrue(page(a) instanceof ShopCheapFragment);
        RecyclerView coupons = list(page(a), R.id.cheap_recy);
        // Shop 1 lists two coupons before filtering. Clicking coupon_tao must leave one.
        assertEquals(2, coupons.getAdapter().getItemCount());
        page(a).getView().findViewById(R.id.coupon_tao).performClick();
        assertTrue(Host.waitFor(() -> coupons.getAdapter().getItemCount() == 1, 5000));
        // Called again only to lay out the filtered list, so that view holder 0 is the remaining
        // 双人烧烤套餐 row.
        list(page(a), R.id.cheap_recy);
        assertTrue(Host.texts(coupons).contains("双人烧烤套餐"));
        coupons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_gwcar).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(TcqActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("shopid", 0));
        // The buy intent carries shopid as an int but couponId as the string "2".
        assertEquals("2", next.getStringExtra("couponId"));
    }

    @Test
    public void withoutIntroTheShareTabOpensSharesAndTheCouponTabCoupons() {
        // Shop 3 has no introduction, so rb_jianjie is hidden. The share and coupon tabs must
        // still reach their own fragments even though the pages have shifted by one.
        NewShopInfoActivity a = open(3);
        assertEquals(View.GONE, a.findViewById(R.id.rb_jianjie).getVisibility());
        a.findViewById(R.id.rb_fenlei).performClick();
        Host.settle(200);
        assertTrue(page(a) instanceof ShopCheapFragment);
        a.findViewById(R.id.rb_tuijian).performClick();
        Host.settle(200);
        assertTrue(page(a) instanceof ShopShareFragment);
    }

    @Test
    public void addressOpensMap() {
        NewShopInfoActivity a = open(2);
        a.findViewById(R.id.shop_address).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("老街咖啡", map.getStringExtra("shopname"));
        assertEquals("东海西路8号", map.getStringExtra("address"));
        // The latitude is compared with a tolerance of 1e-6, since it arrives as a double.
        assertEquals(36.0604, map.getDoubleExtra("shoplat", 0), 1e-6);
    }

    @Test
    public void shareSheetSharesTheShop_answeredAsWithoutWeChat() {
        NewShopInfoActivity a = open(1);
        a.findViewById(R.id.shop_share).performClick();
        Host.settle(200);
        android.support.v4.app.DialogFragment sheet = (android.support.v4.app.DialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("item_shop_fenxiang_listDialogFragment");
        assertEquals(1, sheet.getArguments().getInt("shopId"));
        assertEquals("海边烧烤", sheet.getArguments().getString("content"));
        sheet.getDialog().findViewById(R.id.share_weixin).performClick();
        Host.settle(200);
        // Tapping WeChat ends with the failure toast, and the sheet is no longer added to the
        // activity afterwards.
        assertEquals("分享失败，请重试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isAdded());
    }

    @Test
    public void unreachableServerShowsRetryWhichLoadsTheShop() throws Exception {
        // The port is read before stopping, so the server can restart on the same address the app
        // still uses.
        int port = java.net.URI.create(StubServer.root()).getPort();
        StubServer.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewShopInfoActivity.class);
        intent.putExtra("shopid", 2);
        NewShopInfoActivity a = Robolectric.buildActivity(NewShopInfoActivity.class, intent).setup().get();
        View retry = a.findViewById(R.id.state_include);
        // With the server stopped, loading shop 2 must show the state_include retry view and a
        // connection-failure toast.
        assertTrue(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
        assertEquals("连接失败，请重试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        StubServer.start(port);
        // After the server restarts on the same port, btn_try must reload. The retry view hides
        // and the shop name 老街咖啡 appears.
        a.findViewById(R.id.btn_try).performClick();
        assertTrue(Host.waitFor(() -> retry.getVisibility() == View.GONE, 10000));
        assertEquals("老街咖啡", ((TextView) a.findViewById(R.id.shop_name)).getText().toString());
    }
}
