/*
 * Shows a paged list of coupons for one category, taken from the intent's "id" extra, and lets the
 * user narrow it by business district and re-sort it with three toggle buttons. Picking a
 * district, tapping a sort toggle and pulling to refresh each clear the adapter and call getCheap
 * for page 1 with the current cbdid, filter and location. getCheap posts those parameters through
 * NetUtils and hands either the reply body or a failure to handler as message 1 or 1000. The
 * handler runs on the main thread, parses the JSON with Gson, appends the items to couponList and
 * pushes that list into cheapAdapter. The pagenum and isLastPage values from the reply drive the
 * next load-more request, while city, province and coordinates are read from static fields of
 * CheapFragmentNew and MainActivity.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.CBDSelectAdapter;
import com.lanterix.qst.qianping.adapter.CheapAdapter;
import com.lanterix.qst.qianping.adapter.CouponSelectAreaAdapter;
import com.lanterix.qst.qianping.bean.CBDBean;
import com.lanterix.qst.qianping.bean.CheapBean;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.LayoutMargins;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.RadioButtonRestoreUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class CouponSelectActivity extends AppCompatActivity {

    private RadioGroup rg_youhui;
    private RadioButton ra_fujin;
    private RadioButton rb_yh;
    private RadioButton rb_xl;
    private RadioButton rb_jf;
    /**
     * The three sort toggles, in the order rb_jf, rb_yh, rb_xl. Every check change paints all of
     * them black before the chosen one is recoloured; ra_fujin is kept out of this array, so its
     * colour is never reset here.
     */
    private RadioButton[] rabs = new RadioButton[3];
    private LinearLayout top_liner;
    /**
     * Replaced by each showFilterPopup call. The check listener dismisses whichever popup is
     * current before it acts.
     */
    private PopupWindow popupWindow;
    private ImageView imageView, state_img;
    /**
     * Mask layer shown while the district popup is open and hidden again in the popup's dismiss
     * listener.
     */
    private LinearLayout zhezhao;
    /**
     * Created anew on each sort tap, and by getFujinCheap for page 1. The handler dismisses
     * whichever dialog is current when a first page, an empty result or a failure arrives.
     */
    private LoadingDialog loadingDialog;
    private int disatance_sel = 0;//0未选中  1选中
    private int youhui_sel = 0;//0未选中  1选中
    private int xiaoliang_sel = 0;//0未选中  1选中
    private int isrefersh = 0;//0不刷新  1刷新
    /**
     * Sent as cbdId. It is 0 until a district is picked in the popup, and after that every request
     * carries the picked id.
     */
    private int cbdid = 0;
    /**
     * Never reassigned in this class, so it stays 0. It is sent as the "type" parameter and also
     * passed to setCouponList.
     */
    private int jftype = 0;
    /**
     * Sort mode sent as "filter": 1 by default, 2 while rb_yh is on, 3 while rb_xl is on and 4
     * while rb_jf is on. Turning the active toggle off returns it to 1.
     */
    private int filter = 1;
    private View view;
    private List<CBDBean.ResultBean> selectList;//二级列表
    public CouponSelectAreaAdapter areaAdapter;//二级列表适配器
    /**
     * Static, and built with this activity as its context. onDestroy sets it back to null.
     */
    public static CBDSelectAdapter cbdAdapter;//所有商圈列表适配器
    private int classify;
    private LinearLayout state_lin;
    private TextView title;
    private Button btn_try;
    private LRecyclerView cheap_recy;
    /**
     * Page number reported by the last non-empty reply. Load more asks for pagenum + 1.
     */
    private int pagenum;
    /**
     * Taken from the last non-empty reply. When it is true, load more only shows the no-more
     * footer instead of sending a request.
     */
    private boolean isLastPage;
    private CheapAdapter cheapAdapter;
    private LRecyclerViewAdapter cheap_adapter;
    private LinearLayoutManager linearLayoutManager, linearLayoutManager1;
    private String province, city, liveCity, liveProvince, name;
    private LinearLayoutManager cheapLinearlaoutManager;
    /**
     * Items from every parsed reply are appended here, and the handler passes this whole list to
     * cheapAdapter.setCouponList.
     */
    private List<CheapBean.Result.CouponListBean> couponList = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait, keeps the screen on and draws dark status-bar icons over a white bar.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.coupon_select_layout);

        rg_youhui = findViewById(R.id.rg_youhui);
        ra_fujin = findViewById(R.id.rb_fj);
        rb_yh = findViewById(R.id.rb_yh);
        rb_jf = findViewById(R.id.rb_jf);
        rb_xl = findViewById(R.id.rb_xl);
        top_liner = findViewById(R.id.fenlei_top);
        imageView = findViewById(R.id.imageView);
        zhezhao = findViewById(R.id.zhezhao);
        cheap_recy = findViewById(R.id.coupon_select_recy);
        state_lin = findViewById(R.id.state_include);
        btn_try = findViewById(R.id.btn_try);
        state_img = findViewById(R.id.state_image);
        title = findViewById(R.id.title);

        rabs[0] = rb_jf;
        rabs[1] = rb_yh;
        rabs[2] = rb_xl;

        // The location strings are copied from CheapFragmentNew's static fields when the screen
        // opens. Later reassignment of those fields does not reach the requests sent from here.
        city = CheapFragmentNew.city;
        province = CheapFragmentNew.province;

        liveCity = CheapFragmentNew.liveCity;
        liveProvince = CheapFragmentNew.liveProvince;
        // Category id, 0 when the extra is absent. It is sent as classify with every request, and
        // the name extra becomes the title.
        classify = getIntent().getIntExtra("id", 0);
        name = getIntent().getStringExtra("name");

        // Must run first: it creates cheapAdapter and wires the list view that the handler fills
        // when the reply arrives.
        initAction();
        // Initial load: page 1 of 6 items, no district (cbdid 0), default order (filter 1) and
        // type 0. No loading dialog is shown for this request.
        getCheap((String) SPUtils.get(this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince, classify);
    }

    private void initAction() {
        title.setText(name);
        //二级列表赋值
        selectList = new ArrayList<>();
        // selectList ends up referring to MainActivity.areaList itself, and that list feeds the
        // popup's first-level adapter.
        selectList = MainActivity.areaList;
        areaAdapter = new CouponSelectAreaAdapter(this, selectList);

        cbdAdapter = new CBDSelectAdapter(this);
        // Fires when a district is picked in the popup's second list. It stores the id, clears the
        // coupons and reloads page 1 under the current sort, then closes the popup and shows the
        // district name on ra_fujin.
        cbdAdapter.select(new CBDSelectAdapter.select() {
            @Override
            public void cbd(String content, int id) {
                cbdid = id;
                Log.e("cbdid", "" + cbdid);
                cheapAdapter.clearData();
                getCheap((String) SPUtils.get(CouponSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince, classify);
                popupWindow.dismiss();
                ra_fujin.setText(content);
                isrefersh = 1;
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回退出
                finish();
            }
        });

        // cheapAdapter is wrapped so LRecyclerView can add its refresh header and load-more footer
        // around the coupon rows. The item animator is removed so rows are not animated when they
        // change.
        cheapAdapter = new CheapAdapter(this, getWindow(), this, null);
        cheap_adapter = new LRecyclerViewAdapter(cheapAdapter);
        cheapLinearlaoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        cheap_recy.setItemAnimator(null);
        cheap_recy.setLayoutManager(cheapLinearlaoutManager);
        cheap_recy.setAdapter(cheap_adapter);

        // The retry button is made visible only by the failure branch, and only when nothing has
        // been loaded. It asks for page 1 again with the current district and sort, without
        // clearing the adapter.
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCheap((String) SPUtils.get(CouponSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince, classify);
            }
        });
        cheap_recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("isLastPage", isLastPage + "");
                // Example: after a reply with pageNum 2 and lastPage false, the next scroll to the
                // bottom requests page 3. Once a reply says lastPage, scrolling only shows the
                // no-more footer.
                if (isLastPage) {
                    cheap_recy.setNoMore(true);
                } else {
                    getCheap((String) SPUtils.get(CouponSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, pagenum + 1, 6, jftype, province, liveCity, liveProvince, classify);
                }
            }
        });

        cheap_recy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull refresh is switched off until the reply or the failure comes back, when the
                // handler enables it again.
                cheapAdapter.clearData();
                //禁止下拉刷新
                cheap_recy.setPullRefreshEnabled(false);
                getCheap((String) SPUtils.get(CouponSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince, classify);
                // These run right after the request is sent, so the refresh header closes before
                // the reply comes back. The new page is added later by the handler.
                cheap_recy.refreshComplete(6);
                cheap_adapter.notifyDataSetChanged();
                isrefersh = 1;
            }
        });

        //优惠选择监听
        rg_youhui.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                // A popup left open from the district button is closed before any other choice
                // takes effect.
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
                //重置没有更多的状态
                cheap_recy.setNoMore(false);
                // Clears the highlight on all three sort toggles. A branch below recolours only
                // the toggle that is being switched on.
                for (int i = 0; i < rabs.length; i++) {
                    rabs[i].setTextColor(getResources().getColor(R.color.black));
                }
                switch (checkedId) {
                    case R.id.rb_fj://附近
                        // Builds the district popup anew on every check of this button. The left
                        // list shows areaAdapter's areas and the right list shows cbdAdapter's
                        // districts, and a pick in the right list is handled by the callback set
                        // in initAction.
                        view = showFilterPopup(R.layout.pop_recycler_cbd_layout);
                        linearLayoutManager = new LinearLayoutManager(CouponSelectActivity.this, LinearLayoutManager.VERTICAL, false);
                        linearLayoutManager1 = new LinearLayoutManager(CouponSelectActivity.this, LinearLayoutManager.VERTICAL, false);
                        RecyclerView provinceRecy = view.findViewById(R.id.province_recy);
                        provinceRecy.setLayoutManager(linearLayoutManager);
                        provinceRecy.setItemAnimator(null);
                        provinceRecy.setAdapter(areaAdapter);

                        RecyclerView cityRecy = view.findViewById(R.id.city_recy);
                        cityRecy.setLayoutManager(linearLayoutManager1);
                        cityRecy.setAdapter(cbdAdapter);

                        Button btn_back = view.findViewById(R.id.btn_pop_back);
                        btn_back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                        break;
                    case R.id.rb_yh://优惠
                        loadingDialog = new LoadingDialog(CouponSelectActivity.this, "加载中", R.mipmap.ic_dialog_loading);
                        loadingDialog.show();
                        // Example: with youhui_sel 0, a tap switches to filter 2, marks this
                        // toggle on and clears the other two flags. If rb_xl is tapped next, it
                        // sees xiaoliang_sel 0, switches to filter 3 and clears youhui_sel. A
                        // later rb_yh tap therefore turns discount on again instead of off.
                        if (youhui_sel == 0) {
                            cheapAdapter.clearData();
                            filter = 2;
                            getCheap((String) SPUtils.get(CouponSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince, classify);
                            isrefersh = 1;
                            youhui_sel = 1;
                            disatance_sel = 0;
                            xiaoliang_sel = 0;
                            rb_yh.setTextColor(getResources().getColor(R.color.fujin_sel));//改变字体颜色
                        } else {
                            cheapAdapter.clearData();
                            filter = 1;
                            getCheap((String) SPUtils.get(CouponSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince, classify);
                            isrefersh = 1;
                            youhui_sel = 0;
                            rb_yh.setTextColor(getResources().getColor(R.color.black));//改变字体颜色
                        }
                        break;
                    // Same on/off pattern as rb_yh, using filter 4 and the disatance_sel flag.
                    case R.id.rb_jf://距离
                        loadingDialog = new LoadingDialog(CouponSelectActivity.this, "加载中", R.mipmap.ic_dialog_loading);
                        loadingDialog.show();
                        if (disatance_sel == 0) {
                            filter = 4;
                            cheapAdapter.clearData();
                            getCheap((String) SPUtils.get(CouponSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince, classify);
                            isrefersh = 1;
                            rb_jf.setTextColor(getResources().getColor(R.color.fujin_sel));//改变字体颜色
                            disatance_sel = 1;
                            youhui_sel = 0;
                            xiaoliang_sel = 0;
                        } else {
                            filter = 1;
                            cheapAdapter.clearData();
                            getCheap((String) SPUtils.get(CouponSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince, classify);
                            isrefersh = 1;
                            disatance_sel = 0;
                            rb_jf.setTextColor(getResources().getColor(R.color.black));//改变字体颜色

                        }
                        break;
                    // Same on/off pattern as rb_yh, using filter 3 and the xiaoliang_sel flag.
                    case R.id.rb_xl://销量
                        loadingDialog = new LoadingDialog(CouponSelectActivity.this, "加载中", R.mipmap.ic_dialog_loading);
                        loadingDialog.show();
                        if (xiaoliang_sel == 0) {
                            cheapAdapter.clearData();
                            filter = 3;
                            getCheap((String) SPUtils.get(CouponSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince, classify);
                            isrefersh = 1;
                            xiaoliang_sel = 1;
                            disatance_sel = 0;
                            youhui_sel = 0;
                            rb_xl.setTextColor(getResources().getColor(R.color.fujin_sel));//改变字体颜色
                        } else {
                            cheapAdapter.clearData();
                            filter = 1;
                            getCheap((String) SPUtils.get(CouponSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince, classify);
                            isrefersh = 1;
                            xiaoliang_sel = 0;
                            rb_xl.setTextColor(getResources().getColor(R.color.black));//改变字体颜色
                        }
                        break;
                }
                RadioButtonRestoreUtils.restoredRadioButton(checkedId, group, this, CouponSelectActivity.this);
            }
        });
    }

    //popwindow展示
    private View showFilterPopup(int id) {
        // Returns the inflated layout so the caller can look up the two lists and the back button
        // inside the popup.
        View view = LayoutInflater.from(this).inflate(id, null);
        view.bringToFront();
        // Width matches the screen and height wraps the content. The popup is created focusable,
        // but setFocusable(false) below overrides that before it is shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch go on to the popup's normal handling.
                return false;
            }
        });
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // The shaped background is set only while the popup is first shown. A transparent drawable
        // then replaces it, and update() applies that change to the window that is already
        // showing.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_shape));
        // Drops down under the top filter bar.
        popupWindow.showAsDropDown(top_liner);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        zhezhao.setVisibility(View.VISIBLE);
        popupWindow.update();
        // Hides the mask and unchecks ra_fujin when the popup closes, so a later tap can check the
        // button again and reopen the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                zhezhao.setVisibility(View.GONE);
                ra_fujin.setChecked(false);
            }
        });
        return view;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        cbdAdapter = null;
        CBDSelectAdapter.select(null);
    }

    /**
     * Built with the no-argument constructor while the activity is being created, so it is bound
     * to the main thread's looper. Network callbacks post here instead of touching views from
     * their own thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String data = (String) msg.obj;
                    Gson gson = new Gson();
                    Log.e("js", data);
                    // Parses the whole reply with Gson and appends every item of result.list to
                    // couponList before any branch is chosen.
                    final CheapBean cheapBean = gson.fromJson(data, CheapBean.class);
                    for (int i = 0; i < cheapBean.getResult().getList().size(); i++) {
                        couponList.add(cheapBean.getResult().getList().get(i));
                    }
                    // Nothing has been loaded at all. The empty-state layout is shown with the
                    // no-coupon image 150 pixels from the top and without a retry button, and pull
                    // refresh is re-enabled.
                    if (couponList.size() == 0) {
                        if (loadingDialog != null)
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        cheap_recy.setPullRefreshEnabled(true);
                        state_lin.setVisibility(View.VISIBLE);
                        state_lin.setBackgroundColor(getResources().getColor(R.color.state_back));
                        btn_try.setVisibility(View.GONE);
                        state_img.setImageResource(R.mipmap.no_cheap);
                        LayoutMargins.setMargins(state_img, 0, 150, 0, 0);
                        state_lin.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    } else {
                        state_lin.setVisibility(View.GONE);
                        // Paging state is updated only from a non-empty list, and load more relies
                        // on it.
                        pagenum = cheapBean.getResult().getPageNum();
                        isLastPage = cheapBean.getResult().isLastPage();
                        // For page 1, the loading dialog is closed and both pull refresh and load
                        // more are switched on. Later pages only refresh the list and close the
                        // load-more footer, with the 6 matching the page size used in requests.
                        if (pagenum == 1) {
                            if (loadingDialog != null)
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            state_lin.setVisibility(View.GONE);
                            cheapAdapter.setCouponList(couponList, jftype, cheapBean.getMsg());

                            //第一页加载完成后开启下拉刷新和上拉加载
                            cheap_recy.setPullRefreshEnabled(true);
                            cheap_recy.setLoadMoreEnabled(true);

                        } else {
                            cheapAdapter.setCouponList(couponList, jftype, cheapBean.getMsg());
                            cheap_recy.refreshComplete(6);
                            cheap_adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Failure path. It closes the dialog, re-enables pull refresh and ends any refresh
                // in progress. If no coupon is loaded, the state layout is shown with its retry
                // button.
                case 1000:
                    if (loadingDialog != null)
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    cheap_recy.setPullRefreshEnabled(true);
                    cheap_recy.refreshComplete(6);
                    if (couponList.size() == 0) {
                        state_lin.setVisibility(View.VISIBLE);
                        btn_try.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Sends one page request. The argument named type becomes the "filter" key and msgType becomes
     * the "type" key. Each value is turned into text with + "", so a null string is sent as
     * "null", and a latitude of 0 is sent as "0.0".
     */
    private void getCheap(String usertoken, final int cbdId, final String cityName, final int type, double lat, double lng, int pageNum, final int pageSize, int msgType, String province, String liveCity, String liveProvince, int classify) {
        // ConcurrentSkipListMap keeps the keys in sorted order. The logged map and the parameter
        // order are therefore alphabetical: cbdId, city, classify, filter, and so on.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("cbdId", cbdId + "");
        map.put("lat", lat + "");
        map.put("lng", lng + "");
        map.put("city", cityName + "");
        map.put("province", province + "");
        map.put("liveCity", liveCity + "");
        map.put("liveProvince", liveProvince + "");
        map.put("filter", type + "");
        map.put("pageNum", pageNum + "");
        map.put("pageSize", pageSize + "");
        map.put("type", msgType + "");
        map.put("classify", classify + "");
        Log.e("map", map.toString());
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.getConponIndex, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read on the callback's thread, and only the resulting string is
                // passed on to the handler.
                String data = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = data;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                // The exception is dropped. The handler only learns that the request failed.
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
            }
        });
    }


    /**
     * Variant request without the province, liveCity, liveProvince and classify keys. It opens its
     * own loading dialog before a page-1 request, and its reply goes through the same handler
     * messages 1 and 1000.
     */
    private void getFujinCheap(String usertoken, final int cbdId, final String cityName, final int type, double lat, double lng, int pageNum, final int pageSize, int msgType) {
        // 请求网络之前开启加载
        if (pageNum == 1) {
            loadingDialog = new LoadingDialog(this, "正在加载...", R.mipmap.ic_dialog_loading);
            loadingDialog.show();
        }
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("cbdId", cbdId + "");
        map.put("lat", lat + "");
        map.put("lng", lng + "");
        map.put("city", cityName + "");
        map.put("filter", type + "");
        map.put("pageNum", pageNum + "");
        map.put("pageSize", pageSize + "");
        map.put("type", msgType + "");
        Log.e("map", map.toString());
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.getConponIndex, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = data;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
            }
        });
    }
}
