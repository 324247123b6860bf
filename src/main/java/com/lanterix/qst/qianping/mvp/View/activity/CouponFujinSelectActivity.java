/*
 * Shows a paged list of nearby coupons from a server endpoint, filtered by business district and
 * by one of several sort modes. onCreate reads location and city from static fields of
 * CheapFragmentNew and MainActivity, wires every listener in initAction, then requests page 1.
 * Every request goes through getCheap, whose network callback posts either the raw JSON or a
 * failure code to handler. handler runs on the main thread, appends results to couponList, and
 * updates the list, the loading dialog and the empty/error panel. The state that ties these paths
 * together is cbdid, filter, pagenum, isLastPage and couponList, which each listener reads or
 * resets before asking for page 1 again.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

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
import com.lanterix.qst.qianping.adapter.CBDFujinSelectAdapter;
import com.lanterix.qst.qianping.adapter.CheapAdapter;
import com.lanterix.qst.qianping.adapter.CouponFujinAreaAdapter;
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

public class CouponFujinSelectActivity extends AppCompatActivity {

    private RadioGroup rg_youhui;
    private RadioButton ra_fujin;
    private RadioButton rb_yh;
    private RadioButton rb_jf;
    private RadioButton rb_xl;
    /**
     * Holds the three sort buttons so the radio listener can reset all their text colors to black
     * before highlighting the chosen one.
     */
    private RadioButton rabs[] = new RadioButton[3];
    private View view;
    private PopupWindow popupWindow;
    private String city;
    /**
     * Toggle flags for the three sort buttons, where 1 means that sort is active. Turning one on
     * clears the other two flags, and pressing it again falls back to filter 1.
     */
    private int disatance_sel = 0;
    private int youhui_sel = 0;
    private int xiaoliang_sel = 0;
    private int isrefersh = 0;

    /**
     * Static so it can be reached without this instance. onDestroy nulls it so the finished
     * activity is not kept alive through it.
     */
    public static CBDFujinSelectAdapter cbdAdapter;
    public CouponFujinAreaAdapter areaAdapter;
    private LinearLayoutManager linearLayoutManager, linearLayoutManager1;
    private TextView title;
    private int classify;
    private String name;
    private LinearLayout top_liner, zhezhao;
    private ImageView imageView;
    private List<CBDBean.ResultBean> selectList;
    /**
     * District id sent as cbdId. It stays 0 until a district is picked in the area popup, and
     * later requests keep the last picked id.
     */
    private int cbdid = 0;
    /**
     * Passed to the adapter with every page. Nothing in this class changes it from 0.
     */
    private int jftype = 0;
    /**
     * Sort code sent to the server: 1 by default, 2 for rb_yh, 3 for rb_xl and 4 for rb_jf. A
     * second press on the active button sets it back to 1.
     */
    private int filter = 1;
    private LinearLayoutManager cheapLinearlaoutManager;
    private LRecyclerView cheap_recy;
    private CheapAdapter cheapAdapter;
    private LRecyclerViewAdapter cheap_adapter;
    /**
     * Both come from the most recent non-empty response. Load-more asks for pagenum + 1 unless
     * isLastPage is set.
     */
    private boolean isLastPage;
    private int pagenum;
    /**
     * Accumulates items across pages. The handler appends each page's list here and passes the
     * whole list to the adapter.
     */
    private List<CheapBean.Result.CouponListBean> couponList = new ArrayList<>();
    private LinearLayout state_lin;
    private Button btn_try;
    private ImageView state_img;
    private LoadingDialog loadingDialog;
    private String province;
    private String liveCity;
    private String liveProvince;

    /**
     * Message code 1 carries a page; getCheap posts code 1000 on a failed request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String response = (String) msg.obj;
                Gson gson = new Gson();
                Log.e("js", response);
                // The emptiness test below checks the accumulated list, not just this page. So a
                // later page with 0 items while 6 are already shown goes to the else branch and
                // only updates pagenum and isLastPage.
                CheapBean cheapBean = gson.fromJson(response, CheapBean.class);
                for (int i = 0; i < cheapBean.getResult().getList().size(); i++) {
                    couponList.add(cheapBean.getResult().getList().get(i));
                }
                if (couponList.size() == 0) {
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    cheap_recy.setPullRefreshEnabled(true);
                    state_lin.setVisibility(View.VISIBLE);
                    state_lin.setBackgroundColor(getResources().getColor(R.color.state_back));
                    btn_try.setVisibility(View.GONE);
                    state_img.setImageResource(R.mipmap.no_cheap);
                    // Pushes the "no coupons" image 150 down from the top of the state panel,
                    // which is pinned to top-center just below.
                    LayoutMargins.setMargins(state_img, 0, 150, 0, 0);
                    state_lin.setGravity(Gravity.TOP | Gravity.CENTER);
                } else {
                    state_lin.setVisibility(View.GONE);
                    pagenum = cheapBean.getResult().getPageNum();
                    isLastPage = cheapBean.getResult().isLastPage();
                    // Only a first-page response closes the loading dialog and turns
                    // pull-to-refresh back on. Pull-to-refresh is switched off in onRefresh until
                    // this point, or until the empty branch or a failure turns it back on.
                    if (pagenum == 1) {
                        if (loadingDialog != null) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        state_lin.setVisibility(View.GONE);
                        cheapAdapter.setCouponList(couponList, jftype, cheapBean.getMsg());
                        cheap_recy.setPullRefreshEnabled(true);
                        cheap_recy.setLoadMoreEnabled(true);
                    } else {
                        cheapAdapter.setCouponList(couponList, jftype, cheapBean.getMsg());
                        cheap_recy.refreshComplete(6);
                        cheap_adapter.notifyDataSetChanged();
                    }
                }
            } else if (msg.what == 1000) {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                cheap_recy.setPullRefreshEnabled(true);
                cheap_recy.refreshComplete(6);
                if (couponList.size() == 0) {
                    state_lin.setVisibility(View.VISIBLE);
                    btn_try.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, keeps it on, and uses dark status-bar icons on a white
        // status bar.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(option);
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
        // Location and city are copied once from static fields set elsewhere, so later changes to
        // them are not seen by this screen. Latitude and longitude, by contrast, are read from
        // MainActivity on every request.
        city = CheapFragmentNew.city;
        province = CheapFragmentNew.province;
        liveCity = CheapFragmentNew.liveCity;
        liveProvince = CheapFragmentNew.liveProvince;
        // The intent supplies "id" (default 0) and "name". The name becomes the title in
        // initAction.
        classify = getIntent().getIntExtra("id", 0);
        name = getIntent().getStringExtra("name");
        initAction();
        // The first load asks for page 1 of size 6 with cbdid 0 and filter 1. The token comes from
        // SPUtils and defaults to "" when none is stored.
        getCheap((String) SPUtils.get(CouponFujinSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cbdAdapter = null;
        // Also clears the static district listener registered in initAction, whose callback refers
        // to this activity.
        CBDFujinSelectAdapter.select(null);
    }

    private void initAction() {
        title.setText(name);
        selectList = new ArrayList<>();
        //一级区域
        selectList = MainActivity.areaList;
        areaAdapter = new CouponFujinAreaAdapter(this, selectList);
        //二级商圈
        cbdAdapter = new CBDFujinSelectAdapter(this);
        // A district pick sets cbdid, clears the adapter and reloads page 1 with the current
        // filter. popupWindow is non-null here because the district list is only shown inside the
        // popup built by showFilterPopup.
        cbdAdapter.select(new CBDFujinSelectAdapter.select() {
            @Override
            public void cbd(String sel, final int id) {
                cbdid = id;
                Log.e("cbdid", "" + cbdid);
                cheapAdapter.clearData();
                getCheap((String) SPUtils.get(CouponFujinSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
                popupWindow.dismiss();
                ra_fujin.setText(sel);
                isrefersh = 1;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CouponFujinSelectActivity.this.finish();
            }
        });
        // The coupon adapter is wrapped in LRecyclerViewAdapter, which supplies the pull-refresh
        // header and load-more footer that cheap_recy drives.
        cheapAdapter = new CheapAdapter(this, getWindow(), CouponFujinSelectActivity.this, null);
        cheap_adapter = new LRecyclerViewAdapter(cheapAdapter);
        cheapLinearlaoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        cheap_recy.setItemAnimator(null);
        cheap_recy.setLayoutManager(cheapLinearlaoutManager);
        cheap_recy.setAdapter(cheap_adapter);
        // Retry reloads page 1 with whatever district and filter are current.
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCheap((String) SPUtils.get(CouponFujinSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
            }
        });
        // At the last page the footer is switched to "no more" and nothing is fetched. Otherwise
        // the next page is appended through the handler's later-page branch.
        cheap_recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("isLastPage", "" + isLastPage);
                if (isLastPage) {
                    //如果是最后一页，则不加载
                    cheap_recy.setNoMore(true);
                } else {
                    getCheap((String) SPUtils.get(CouponFujinSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, pagenum + 1, 6);
                }
            }
        });
        cheap_recy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                cheapAdapter.clearData();
                // Refresh stays off until the handler gets the reply or the failure and re-enables it.
                // This keeps repeated pulls from stacking requests.
                cheap_recy.setPullRefreshEnabled(false);
                getCheap((String) SPUtils.get(CouponFujinSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
                // The header is closed right after the request is sent, not when the reply
                // arrives. Re-enabling refresh is left to the handler.
                cheap_recy.refreshComplete(6);
                cheap_adapter.notifyDataSetChanged();
                isrefersh = 1;
            }
        });
        rg_youhui.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, final int i) {
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
                // Clears any "no more" footer state so paging can resume after a filter change
                // sends the list back to page 1.
                cheap_recy.setNoMore(false);
                for (int x = 0; x < rabs.length; x++) {
                    rabs[x].setTextColor(getResources().getColor(R.color.black));
                }
                switch (i) {
                    case R.id.rb_fj:
                        // The popup holds two lists: areas fed by areaAdapter, and districts fed
                        // by cbdAdapter. New layout managers are made on every open because each
                        // open inflates fresh RecyclerViews.
                        view = showFilterPopup(R.layout.pop_recycler_cbd_layout);
                        //linearlyout manager
                        linearLayoutManager = new LinearLayoutManager(CouponFujinSelectActivity.this, LinearLayoutManager.VERTICAL, false);
                        linearLayoutManager1 = new LinearLayoutManager(CouponFujinSelectActivity.this, LinearLayoutManager.VERTICAL, false);
                        RecyclerView pro_recy = view.findViewById(R.id.province_recy);
                        pro_recy.setLayoutManager(linearLayoutManager);
                        pro_recy.setItemAnimator(null);
                        pro_recy.setAdapter(areaAdapter);
                        RecyclerView city_recy = view.findViewById(R.id.city_recy);
                        city_recy.setLayoutManager(linearLayoutManager1);
                        city_recy.setAdapter(cbdAdapter);
                        Button btn = view.findViewById(R.id.btn_pop_back);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popupWindow.dismiss();
                            }
                        });
                        break;
                    // Each sort case opens a new loading dialog, which the handler dismisses on a
                    // first-page reply, an empty result or a failure. Example: rb_yh with
                    // youhui_sel 0 gives filter 2 and page 1, and a second press gives filter 1
                    // again.
                    case R.id.rb_yh:
                        loadingDialog = new LoadingDialog(CouponFujinSelectActivity.this, "加载中", R.mipmap.ic_dialog_loading);
                        loadingDialog.show();
                        if (youhui_sel == 0) {
                            cheapAdapter.clearData();
                            filter = 2;
                            getCheap((String) SPUtils.get(CouponFujinSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
                            isrefersh = 1;
                            youhui_sel = 1;
                            disatance_sel = 0;
                            xiaoliang_sel = 0;
                            rb_yh.setTextColor(getResources().getColor(R.color.fujin_sel));
                        } else {
                            cheapAdapter.clearData();
                            filter = 1;
                            getCheap((String) SPUtils.get(CouponFujinSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
                            isrefersh = 1;
                            youhui_sel = 0;
                            rb_yh.setTextColor(getResources().getColor(R.color.black));
                        }
                        break;
                    // Same toggle as rb_yh, using filter 4 and the disatance_sel flag.
                    case R.id.rb_jf:
                        loadingDialog = new LoadingDialog(CouponFujinSelectActivity.this, "加载中", R.mipmap.ic_dialog_loading);
                        loadingDialog.show();
                        if (disatance_sel == 0) {
                            filter = 4;
                            cheapAdapter.clearData();
                            getCheap((String) SPUtils.get(CouponFujinSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
                            isrefersh = 1;
                            rb_jf.setTextColor(getResources().getColor(R.color.fujin_sel));
                            disatance_sel = 1;
                            youhui_sel = 0;
                            xiaoliang_sel = 0;
                        } else {
                            filter = 1;
                            cheapAdapter.clearData();
                            getCheap((String) SPUtils.get(CouponFujinSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
                            isrefersh = 1;
                            disatance_sel = 0;
                            rb_jf.setTextColor(getResources().getColor(R.color.black));
                        }
                        break;
                    // Same toggle, using filter 3 and the xiaoliang_sel flag.
                    case R.id.rb_xl:
                        loadingDialog = new LoadingDialog(CouponFujinSelectActivity.this, "加载中", R.mipmap.ic_dialog_loading);
                        loadingDialog.show();
                        if (xiaoliang_sel == 0) {
                            cheapAdapter.clearData();
                            filter = 3;
                            getCheap((String) SPUtils.get(CouponFujinSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
                            isrefersh = 1;
                            xiaoliang_sel = 1;
                            disatance_sel = 0;
                            youhui_sel = 0;
                            rb_xl.setTextColor(getResources().getColor(R.color.fujin_sel));
                        } else {
                            cheapAdapter.clearData();
                            filter = 1;
                            getCheap((String) SPUtils.get(CouponFujinSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
                            isrefersh = 1;
                            xiaoliang_sel = 0;
                            rb_xl.setTextColor(getResources().getColor(R.color.black));
                        }
                        break;

                }
                RadioButtonRestoreUtils.restoredRadioButton(i, radioGroup, this, CouponFujinSelectActivity.this);
            }
        });
    }

    /**
     * 展开区域与商圈
     *
     * @param layout
     * @return
     */
    private View showFilterPopup(int layout) {
        // Inflated with no parent, so the popup's own size arguments decide its width and height.
        View view = LayoutInflater.from(this).inflate(layout, null);
        view.bringToFront();
        // Full width, with height wrapping the two lists. Focus and outside touch are switched off
        // just below, so taps outside do not close it.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        // Returning false lets every touch reach the popup's own handling instead of being
        // consumed here.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // The shaped background is set before the popup is shown and replaced with a transparent
        // ColorDrawable right after. update() then applies the change to the visible window.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_shape));
        popupWindow.showAsDropDown(top_liner);
        ColorDrawable cd = new ColorDrawable(0x0000);
        popupWindow.setBackgroundDrawable(cd);
        // zhezhao covers the screen behind the popup while it is open and is hidden again in the
        // dismiss listener.
        zhezhao.setVisibility(View.VISIBLE);
        popupWindow.update();
        // Any path that closes the popup runs this listener: a district pick, the back button, or
        // a new radio selection. Each hides the mask and unchecks the area button.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                zhezhao.setVisibility(View.GONE);
                ra_fujin.setChecked(false);
            }
        });
        return view;

    }

    /**
     * Builds the request for one page and hands the result to handler as message 1 (JSON string)
     * or 1000 (failure). Callers reset the adapter first when they want page 1.
     */
    private void getCheap(String token, int cbdid, String city, int filter, double lat, double lng, int pageNum, int pageSize) {
        // ConcurrentSkipListMap keeps the keys sorted, so the logged map and its iteration order
        // follow key order.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        // Every value becomes a string by concatenation, so a null city is sent as the text
        // "null".
        map.put("cbdId", cbdid + "");
        map.put("lat", lat + "");
        map.put("lng", lng + "");
        map.put("city", city + "");
        map.put("filter", filter + "");
        map.put("pageNum", pageNum + "");
        map.put("pageSize", pageSize + "");
        Log.e("map", map.toString());
        // The callbacks do no UI work themselves. They only post to handler, which was created on
        // the main thread.
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getConponIndexNearBy, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read once as a string here and carried as the message payload.
                String jsResult = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = jsResult;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                // A failure posts code 1000 with no payload. The handler decides between keeping
                // the list and showing the retry panel.
                Message message1 = new Message();
                message1.what = 1000;
                handler.sendMessage(message1);
            }
        });
    }
}
