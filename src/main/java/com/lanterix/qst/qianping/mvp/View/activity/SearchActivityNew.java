/*
 * Shows a two-tab search screen, with shop results and experience results in a ViewPager, above a
 * list of recommended coupons that is paged from the server. Search text from the search button or
 * the keyboard's done action goes to both tab fragments through the static listener fields. Those
 * fields must be set through SearchListener and SearchListener1 before any search runs. For the
 * coupon list, getCheap posts the request and its callbacks send messages to handler. The handler
 * parses the JSON, appends to couponList and stores pagenum and isLastPage, which the load-more
 * listener reads to ask for the next page. onCreate asks for page 1.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.CheapAdapter;
import com.lanterix.qst.qianping.adapter.MyViewPagerAdapter;
import com.lanterix.qst.qianping.bean.CheapBean;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;
import com.lanterix.qst.qianping.mvp.View.fragment.SearchShopFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.SearchTiyanFragment;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 搜索页
 */

public class SearchActivityNew extends AppCompatActivity {

    private TabLayout search_tab;
    private ViewPager search_pager;
    private EditText et_search;
    private ImageView search_back,im_search;
    private ArrayList<Fragment> mFragments;
    /**
     * Indexed in parallel with pics and with the order of mFragments, so position 0 is the shop
     * tab and position 1 is the experience tab.
     */
    private String[] titles = {"商家", "体验"};//文字
    private int[] pics = {R.mipmap.search_shop, R.mipmap.search_tiyan};//图片
    /**
     * Defaults to false, so load-more is allowed until the first response sets it.
     */
    private boolean isLastPage;
    /**
     * Holds the page number the server reported in its last successful response, not the number
     * requested. The next load-more asks for pagenum + 1.
     */
    private int pagenum;
    private LRecyclerViewAdapter tj_adapter;
    private CheapAdapter cheapAdapter;
    private LinearLayoutManager searchShopLM;
    /**
     * Collects every page received. It is never cleared here, so each page is appended after the
     * earlier ones and the whole list is given to the adapter each time.
     */
    private List<CheapBean.Result.CouponListBean> couponList = new ArrayList<>();
    /**
     * Shared by the first-page load and the keyboard search path. The handler dismisses whichever
     * dialog was assigned last.
     */
    private LoadingDialog loadingDialog;
    private LRecyclerView tj_recy;
    private LinearLayout tjliner;

    /**
     * Static so the fragments can register without holding this activity. Every search calls both
     * listeners with the same text.
     */
    public static SearchListenerInterface ref_listener_fj;
    public static SearchListenerInterface1 ref_listener_fj1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait and keeps it on. A light status bar on a white background
        // keeps the status bar icons dark and readable.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.search_layout_new);
        search_tab = (TabLayout) findViewById(R.id.search_tab);
        search_pager = (ViewPager) findViewById(R.id.search_pager);
        mFragments = new ArrayList<>();
        SearchShopFragment searchShopFragment = new SearchShopFragment();
        SearchTiyanFragment searchTiyanFragment = new SearchTiyanFragment();
        mFragments.add(searchShopFragment);
        mFragments.add(searchTiyanFragment);
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(getSupportFragmentManager(), mFragments);
        search_pager.setAdapter(adapter);
        // setupWithViewPager builds tabs from the adapter. They are then removed so that
        // setCustomIcon can add tabs that carry custom icon-and-text views.
        search_tab.setupWithViewPager(search_pager);
        search_tab.removeAllTabs();
        setCustomIcon();
        tj_recy = (LRecyclerView) findViewById(R.id.search_tj_recy);
        // Only the load-more footer at the bottom is used. Pull-to-refresh is off.
        tj_recy.setPullRefreshEnabled(false);
        cheapAdapter = new CheapAdapter(SearchActivityNew.this, getWindow(), this, null);
        tj_adapter = new LRecyclerViewAdapter(cheapAdapter);
        searchShopLM = new LinearLayoutManager(SearchActivityNew.this, LinearLayoutManager.VERTICAL, false);
        tj_recy.setItemAnimator(null);
        tj_recy.setLayoutManager(searchShopLM);
        tj_recy.setAdapter(tj_adapter);
        tj_recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("isLastPage", isLastPage+"");
                // Once the server has reported the last page, the footer shows "no more" instead
                // of sending another request.
                if (isLastPage) {
                    tj_recy.setNoMore(true);
                } else {
                    // Page size is 6. For example, after page 2 has arrived pagenum is 2, so page
                    // 3 is requested. City and location are read from static fields of
                    // CheapFragmentNew and MainActivity at the moment of the call.
                    getCheap((String) SPUtils.get(SearchActivityNew.this, "usertoken", ""),
                            0, CheapFragmentNew.city, 1, MainActivity.latitude, MainActivity.longitude, pagenum + 1, 6, 1, CheapFragmentNew.province, CheapFragmentNew.liveCity, CheapFragmentNew.liveProvince);
                }
            }
        });
        et_search=(EditText)findViewById(R.id.et_search);
        search_back=(ImageView)findViewById(R.id.search_back);
        im_search=(ImageView)findViewById(R.id.im_search);
        tjliner=(LinearLayout)findViewById(R.id.main_line);

        //返回键关闭当前页面
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivityNew.this.finish();
            }
        });
        //搜索按钮搜索功能
        im_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected. Text made of spaces is searched.
                if (et_search.getText().toString().equals("")){
                    Toast.makeText(SearchActivityNew.this,"请输入搜索内容！",Toast.LENGTH_SHORT).show();
                }else{
                    // Hides the recommendation block so the tab results take its place. Nothing in
                    // this class shows it again.
                    tjliner.setVisibility(View.GONE);
                    // Both listener fields must be non-null at this point, because they are called
                    // without a check.
                    ref_listener_fj.refersh(et_search.getText().toString());
                    ref_listener_fj1.refersh(et_search.getText().toString());
                    hideKeyboard(im_search);
                }
            }
        });
        //软键盘搜索功能触发
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE runs a search. Returning false leaves the default DONE
                // handling to TextView, which hides the soft keyboard.
                switch (actionId){
                    case EditorInfo.IME_ACTION_DONE:
                        if (et_search.getText().toString().equals("")){
                            Toast.makeText(SearchActivityNew.this,"请输入搜索内容！",Toast.LENGTH_SHORT).show();
                        }else{
                            // The refersh calls run synchronously between show and dismiss, so the
                            // dialog stays up only while they run.
                            loadingDialog = new LoadingDialog(SearchActivityNew.this, "请稍等..", R.mipmap.ic_dialog_loading);
                            loadingDialog.show();
                            tjliner.setVisibility(View.GONE);
                            ref_listener_fj.refersh(et_search.getText().toString());
                            ref_listener_fj1.refersh(et_search.getText().toString());
                            loadingDialog.dismiss();
                        }
                       break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Initial load of page 1, which also shows the loading dialog. The stored token defaults
        // to "" when none is saved.
        getCheap((String) SPUtils.get(SearchActivityNew.this, "usertoken", ""),
                0, CheapFragmentNew.city, 1, MainActivity.latitude, MainActivity.longitude, 1, 6, 1, CheapFragmentNew.province, CheapFragmentNew.liveCity, CheapFragmentNew.liveProvince);
    }

    //TabLayout for循环添加
    private void setCustomIcon() {
        // All tabs are added first, then each gets its custom view. getTabAt(i) therefore exists
        // for every i below titles.length.
        for (int i = 0; i < titles.length; i++) {
            search_tab.addTab(search_tab.newTab());
        }
        for (int i = 0; i < titles.length; i++) {
            search_tab.getTabAt(i).setCustomView(makeTabView(i));
        }
        // Tab 0 is selected when it is added, before the listener below is registered. Its colour
        // is set here because onTabSelected never fires for it.
        View view1 = search_tab.getTabAt(0).getCustomView();
        TextView tv = (TextView) view1.findViewById(R.id.text);
        tv.setTextColor(getResources().getColor(R.color.search_select));//切换颜色
        /**滑动切换监听器**/
        search_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab switches its label to search_select, and unselecting it returns
                // the label to black.
                View view1 = tab.getCustomView();
                TextView tv = (TextView) view1.findViewById(R.id.text);
                tv.setTextColor(getResources().getColor(R.color.search_select));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view1 = tab.getCustomView();
                TextView tv = (TextView) view1.findViewById(R.id.text);
                tv.setTextColor(getResources().getColor(R.color.black));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    //设置Tab文字和图片
    private View makeTabView(int position) {
        // position must be a valid index into both titles and pics.
        View view = LayoutInflater.from(this).inflate(R.layout.seach_item, null);
        TextView tv = (TextView) view.findViewById(R.id.text);
        ImageView img = (ImageView) view.findViewById(R.id.icon);
        tv.setText(titles[position]);
        img.setImageResource(pics[position]);
        return view;
    }
    /**
     * 隐藏软键盘
     *
     */
    public void hideKeyboard(View view) {
        // Any view attached to the window works, because only its window token is used.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A later registration replaces the earlier one, since there is one slot per interface.
     */
    public static void SearchListener(SearchListenerInterface ref_listener){
        ref_listener_fj = ref_listener;
    }
    public static void SearchListener1(SearchListenerInterface1 ref_listener){
        ref_listener_fj1 = ref_listener;
    }

    /**
     * The two interfaces are identical so that each tab fragment can have its own static slot.
     */
    public interface SearchListenerInterface {
        void refersh(String search);
    }
    public interface SearchListenerInterface1 {
        void refersh(String search);
    }
    //推荐看的加载方法
    private void getCheap(String token, int cbdId, String city, int filter, double lat, double lng, int pageNum, int numCount, int saleStatus, String province, String liveCity, String liveProvince) {
        // Only the first page shows the blocking dialog. Later pages rely on the list's load-more
        // footer.
        if (pageNum == 1) {
            loadingDialog = new LoadingDialog(this, "请稍等..", R.mipmap.ic_dialog_loading);
            loadingDialog.show();
        }
        // Keys are kept in sorted order, so the logged string lists parameters alphabetically. The
        // "" + prefix turns a null city or province into the text "null", so the map, which
        // rejects null values, never gets one.
        Map<String, String> cheapmaps = new ConcurrentSkipListMap<>();
        cheapmaps.put("cbdId", "" + cbdId);
        cheapmaps.put("lat", "" + lat);
        cheapmaps.put("lng", "" + lng);
        cheapmaps.put("city", "" + city);
        cheapmaps.put("province", "" + province);
        cheapmaps.put("liveCity", "" + liveCity);
        cheapmaps.put("liveProvince", "" + liveProvince);
        cheapmaps.put("filter", "" + filter);
        cheapmaps.put("pageNum", "" + pageNum);
        cheapmaps.put("pageSize", "" + numCount);
        cheapmaps.put("type", "" + saleStatus);
        cheapmaps.put("classify", "0");
        Log.e("map",cheapmaps.toString());
        // The callbacks only build messages. Parsing and view updates happen in handler.
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getConponIndex, cheapmaps, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // what 1 carries the raw JSON body. what 1000 marks a failed request and carries
                // no payload.
                final String str = response.body().string();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = str;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 1000;
                handler.sendMessage(msg);
            }
        });
    }
    /**
     * Created while the activity is constructed, so it runs messages on the main thread and can
     * touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String js = (String) msg.obj;
                    Gson gson = new Gson();
                    Log.e("js", js);
                    CheapBean cheapBean = gson.fromJson(js, CheapBean.class);
                    // Each page's items are appended to the running list, so page 1 with 6 items
                    // and page 2 with 6 items give 12 entries.
                    for (int i = 0; i < cheapBean.getResult().getList().size(); i++) {
                        couponList.add(cheapBean.getResult().getList().get(i));
                    }
                    pagenum = cheapBean.getResult().getPageNum();
                    // pagenum and isLastPage are updated before the branch below, so load-more
                    // sees the new values.
                    isLastPage = cheapBean.getResult().isLastPage();
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                    // On page 1, load-more is switched on. On later pages, refreshComplete(6) ends
                    // the footer's loading state using the same page size as the request.
                    if (pagenum == 1) {
                        cheapAdapter.setCouponList(couponList, 1, cheapBean.getMsg());
                        tj_recy.setLoadMoreEnabled(true);
                    } else {
                        cheapAdapter.setCouponList(couponList, 1, cheapBean.getMsg());
                        tj_recy.refreshComplete(6);
                        tj_adapter.notifyDataSetChanged();
                    }
                    break;
                case 1000:
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                    // A failure leaves pagenum and isLastPage unchanged, so the next load-more
                    // requests the same page again.
                    tj_recy.refreshComplete(6);
                    break;
            }
        }
    };
}
