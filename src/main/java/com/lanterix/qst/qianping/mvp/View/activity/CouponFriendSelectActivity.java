/*
 * Shows a paged list of coupon entries loaded from the server, filtered by a business-district
 * choice and three toggleable sort tabs. onCreate copies location values from CheapFragmentNew's
 * static fields and the title from the intent, wires every listener in initAction, then asks for
 * page 1. Every request goes through getCheap, which posts the query asynchronously and forwards
 * the reply or failure to the main-thread handler. The handler appends results to couponList,
 * updates paging state and shows the empty or retry view. The fields cbdid, filter and jftype hold
 * the current query, so each listener that changes one of them must then request page 1 again.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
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
import com.lanterix.qst.qianping.adapter.CBDFriendSelectAdapter;
import com.lanterix.qst.qianping.adapter.CheapFriendAdapter;
import com.lanterix.qst.qianping.adapter.CouponFriendAreaAdapter;
import com.lanterix.qst.qianping.bean.CBDBean;
import com.lanterix.qst.qianping.bean.CheapFriendBean;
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

/**
 * Activity that lists coupons for one category title and lets the user narrow them by district and
 * sort order.
 */
public class CouponFriendSelectActivity extends AppCompatActivity {

    private RadioGroup rg_youhui;
    private RadioButton ra_fujin, rb_yh, rb_jf, rb_xl;
    private LinearLayout top_liner;
    private ImageView imageView;
    private LinearLayout zhezhao;
    private String liveCity;
    private LinearLayoutManager linearLayoutManager, linearLayoutManager1;
    private View view;
    private View v;
    private ImageView footer;
    private Button btn_try;
    private ImageView state_img;
    private LinearLayout state_lin;
    private TextView title;
    /**
     * Static so it can be reached without an instance of this activity; onDestroy sets it back to
     * null.
     */
    public static CBDFriendSelectAdapter cbdAdapter;

    public CouponFriendAreaAdapter areaAdapter;
    /**
     * Holds the three sort tabs in the order jf, yh, xl. The nearby tab is not included, so only
     * these three have their text colour reset on each tab change.
     */
    private RadioButton[] rabs = new RadioButton[3];
    /**
     * Toggle flags for the sort tabs: 0 means the next tap applies that sort, and 1 means it is
     * active and the next tap returns to filter 1.
     */
    private int disatance_sel = 0;
    private int youhui_sel = 0;
    private int xiaoliang_sel = 0;
    private LoadingDialog loadingDialog;
    /**
     * Collects the items of every successful response. The handler hands the whole accumulated
     * list to the adapter, not just the newest page.
     */
    private List<CheapFriendBean.ResultBean.ListBean> couponList = new ArrayList<>();
    private List<CBDBean.ResultBean> selectList;
    private PopupWindow popupWindow;
    private LRecyclerViewAdapter cheap_adapter;
    private LRecyclerView cheap_recy;
    private LinearLayoutManager cheapLinearlaoutManager;
    private CheapFriendAdapter cheapFriendAdapter;
    private String city, name;
    private int classify;
    private String province;
    private String liveProvince;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, keeps it awake, and pairs the light-status-bar flag with a
        // white bar so the status icons are drawn dark.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.coupon_select_layout);
        rg_youhui = (RadioGroup) findViewById(R.id.rg_youhui);
        ra_fujin = (RadioButton) findViewById(R.id.rb_fj);
        rb_yh = (RadioButton) findViewById(R.id.rb_yh);
        rb_jf = (RadioButton) findViewById(R.id.rb_jf);
        rb_xl = (RadioButton) findViewById(R.id.rb_xl);
        top_liner = (LinearLayout) findViewById(R.id.fenlei_top);
        imageView = (ImageView) findViewById(R.id.imageView);
        zhezhao = (LinearLayout) findViewById(R.id.zhezhao);
        cheap_recy = findViewById(R.id.coupon_select_recy);
        state_lin = (LinearLayout) findViewById(R.id.state_include);
        btn_try = findViewById(R.id.btn_try);
        state_img = findViewById(R.id.state_image);
        title = findViewById(R.id.title);
        // Fills rabs with the sort tabs so onCheckedChanged can reset all three colours in one
        // loop.
        rabs[0] = rb_jf;
        rabs[1] = rb_yh;
        rabs[2] = rb_xl;
        // Copied once at creation, so later reassignments of these static fields do not reach this
        // activity.
        city = CheapFragmentNew.city;
        province = CheapFragmentNew.province;
        liveCity = CheapFragmentNew.liveCity;
        liveProvince = CheapFragmentNew.liveProvince;
        Intent intent = getIntent();
        // classify defaults to 0 when the "id" extra is missing.
        classify = intent.getIntExtra("id", 0);
        name = getIntent().getStringExtra("name");
        initAction();
        // First load: page 1 with 6 items per page. cbdid, filter and jftype still hold their
        // field defaults 0, 1 and 1, because field initializers run at construction, before
        // onCreate.
        getCheap((String) SPUtils.get(this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince);
    }

    private void initAction() {
        title.setText(name);
        selectList = new ArrayList<>();
        // Replaces the new list with MainActivity.areaList itself, so areaAdapter works on that
        // shared list.
        selectList = MainActivity.areaList;
        areaAdapter = new CouponFriendAreaAdapter(this, selectList);
        cbdAdapter = new CBDFriendSelectAdapter(this);
        // Registers a static callback for picks in the district list. onDestroy passes null here
        // to drop it again.
        CBDFriendSelectAdapter.select(new CBDFriendSelectAdapter.select() {
            @Override
            public void cbd(String name, int id) {
                // The chosen district id becomes part of every later request, including load-more
                // and refresh, until another district is picked.
                cbdid = id;
                Log.e("cbdid", cbdid + "");
                // Empties the adapter before the new first page is requested, so the new
                // district's results are not shown after the old ones.
                cheapFriendAdapter.clearData();
                getCheap((String) SPUtils.get(CouponFriendSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince);
                popupWindow.dismiss();
                // Shows the picked district's name on the nearby tab in place of its label.
                ra_fujin.setText(name);
                isrefersh = 1;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //优惠
        cheapFriendAdapter = new CheapFriendAdapter(CouponFriendSelectActivity.this, getWindow(), CouponFriendSelectActivity.this, null);
        // Wraps the adapter so the LRecyclerView can add a footer and drive pull-to-refresh and
        // load-more.
        cheap_adapter = new LRecyclerViewAdapter(cheapFriendAdapter);
        cheapLinearlaoutManager = new LinearLayoutManager(CouponFriendSelectActivity.this, LinearLayoutManager.VERTICAL, false);
        cheap_recy.setItemAnimator(null);
        cheap_recy.setLayoutManager(cheapLinearlaoutManager);
        // The footer is inflated once and reused. The refresh listener adds this same view again.
        v = LayoutInflater.from(CouponFriendSelectActivity.this).inflate(R.layout.footer_view, null);
        footer = v.findViewById(R.id.footer);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Members go to MyVipWebActivity when isMember is 1. Any other value opens
                // AdOneActivity.
                if(CheapFragmentNew.isMember==1){
                    Intent intent = new Intent(CouponFriendSelectActivity.this, MyVipWebActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(CouponFriendSelectActivity.this, AdOneActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Kept invisible until a response with items reports page 1; the handler then makes it
        // visible.
        footer.setVisibility(View.INVISIBLE);
        cheap_adapter.addFooterView(v);
        cheap_recy.setAdapter(cheap_adapter);
        //点击重试
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the page-1 request with the current district, filter and jftype.
                getCheap((String) SPUtils.get(CouponFriendSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince);
            }
        });

        cheap_recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("isLastPage", isLastPage + "");
                // isLastPage comes from the latest non-empty response. For example, after page 2
                // arrives with isLastPage false, pagenum is 2 and this requests page 3.
                if (isLastPage) {
                    cheap_recy.setNoMore(true);
                } else {
                    getCheap((String) SPUtils.get(CouponFriendSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, (pagenum + 1), 6, jftype, province, liveCity, liveProvince);
                }
            }
        });
        cheap_recy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the footer and empties the adapter so the refreshed first page replaces
                // what was shown.
                footer.setVisibility(View.INVISIBLE);
                cheapFriendAdapter.clearData();
                // Pull refresh stays disabled until the handler receives a reply and turns it back
                // on. This keeps a second refresh from starting while the first is in flight.
                cheap_recy.setPullRefreshEnabled(false);
                getCheap((String) SPUtils.get(CouponFriendSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince);
                // The request above is asynchronous, so this ends the pull indicator without
                // waiting for the reply.
                cheap_recy.refreshComplete(6);
                cheap_adapter.notifyDataSetChanged();
                cheap_adapter.addFooterView(v);
                isrefersh = 1;
            }
        });
        // Every tab change first closes any open popup, then resets jftype to 0 and clears the
        // no-more state so load-more works again for the new query.
        rg_youhui.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                jftype = 0;
                cheap_recy.setNoMore(false);
                // Resets all three sort tabs to black. The branches below colour only the tab that
                // became active.
                for (int i = 0; i < rabs.length; i++) {
                    rabs[i].setTextColor(getResources().getColor(R.color.black));
                }
                switch (checkedId) {
                    // The nearby tab loads no data itself. It opens a popup with an area list and
                    // a district list, and the district callback registered in initAction does the
                    // reload.
                    case R.id.rb_fj:
                        footer.setVisibility(View.INVISIBLE);
                        view = showFilterPopup(R.layout.pop_recycler_cbd_layout);
                        // New layout managers are needed because each popup inflates fresh
                        // RecyclerViews.
                        linearLayoutManager = new LinearLayoutManager(CouponFriendSelectActivity.this, LinearLayoutManager.VERTICAL, false);
                        linearLayoutManager1 = new LinearLayoutManager(CouponFriendSelectActivity.this, LinearLayoutManager.VERTICAL, false);
                        RecyclerView recy_1 = view.findViewById(R.id.province_recy);
                        recy_1.setLayoutManager(linearLayoutManager);
                        recy_1.setItemAnimator(null);
                        recy_1.setAdapter(areaAdapter);
                        RecyclerView recycleView2 = (RecyclerView) view.findViewById(R.id.city_recy);
                        recycleView2.setLayoutManager(linearLayoutManager1);
                        recycleView2.setAdapter(cbdAdapter);
                        // Back button inside the popup. Dismissing it also hides the mask and
                        // unchecks the nearby tab through the dismiss listener.
                        Button cancelBtn = view.findViewById(R.id.btn_pop_back);
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                        break;
                    case R.id.rb_jf:
                        footer.setVisibility(View.INVISIBLE);
                        // A new loading dialog per tap. The handler dismisses it on failure, on an
                        // empty result or when page 1 arrives.
                        loadingDialog = new LoadingDialog(CouponFriendSelectActivity.this, "加载中", R.mipmap.ic_dialog_loading);
                        loadingDialog.show();
                        // First tap: filter 4 with jftype 0, and the other two flags are cleared
                        // so their next tap applies their own sort. Second tap: filter 1, jftype
                        // 1, and the tab goes back to black.
                        if (disatance_sel == 0) {
                            filter = 4;
                            cheapFriendAdapter.clearData();
                            getCheap((String) SPUtils.get(CouponFriendSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince);
                            isrefersh = 1;
                            rb_jf.setTextColor(getResources().getColor(R.color.fujin_sel));
                            disatance_sel = 1;
                            youhui_sel = 0;
                            xiaoliang_sel = 0;
                        } else {
                            filter = 1;
                            jftype = 1;
                            cheapFriendAdapter.clearData();
                            getCheap((String) SPUtils.get(CouponFriendSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince);
                            isrefersh = 1;
                            disatance_sel = 0;
                            rb_jf.setTextColor(getResources().getColor(R.color.black));
                        }
                        break;
                    case R.id.rb_xl:
                        footer.setVisibility(View.INVISIBLE);
                        loadingDialog = new LoadingDialog(CouponFriendSelectActivity.this, "加载中", R.mipmap.ic_dialog_loading);
                        loadingDialog.show();
                        // Same toggle as the jf tab, but with filter 3. Turning it off also resets
                        // filter to 1 and jftype to 1.
                        if (xiaoliang_sel == 0) {
                            cheapFriendAdapter.clearData();
                            filter = 3;
                            getCheap((String) SPUtils.get(CouponFriendSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince);
                            isrefersh = 1;
                            xiaoliang_sel = 1;
                            disatance_sel = 0;
                            youhui_sel = 0;
                            rb_xl.setTextColor(getResources().getColor(R.color.fujin_sel));
                        } else {
                            cheapFriendAdapter.clearData();
                            filter = 1;
                            jftype = 1;
                            getCheap((String) SPUtils.get(CouponFriendSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince);
                            isrefersh = 1;
                            xiaoliang_sel = 0;
                            rb_xl.setTextColor(getResources().getColor(R.color.black));
                        }
                        break;
                    case R.id.rb_yh:
                        footer.setVisibility(View.INVISIBLE);
                        loadingDialog = new LoadingDialog(CouponFriendSelectActivity.this, "加载中", R.mipmap.ic_dialog_loading);
                        loadingDialog.show();
                        // Same toggle again with filter 2, tracked by youhui_sel.
                        if (youhui_sel == 0) {
                            cheapFriendAdapter.clearData();
                            filter = 2;
                            getCheap((String) SPUtils.get(CouponFriendSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince);
                            isrefersh = 1;
                            youhui_sel = 1;
                            disatance_sel = 0;
                            xiaoliang_sel = 0;
                            rb_yh.setTextColor(getResources().getColor(R.color.fujin_sel));
                        } else {
                            cheapFriendAdapter.clearData();
                            filter = 1;
                            jftype = 1;
                            getCheap((String) SPUtils.get(CouponFriendSelectActivity.this, "usertoken", ""), cbdid, city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6, jftype, province, liveCity, liveProvince);
                            isrefersh = 1;
                            youhui_sel = 0;
                            rb_yh.setTextColor(getResources().getColor(R.color.black));
                        }
                        break;
                    default:
                        break;
                }
                RadioButtonRestoreUtils.restoredRadioButton(checkedId, group, this, CouponFriendSelectActivity.this);
            }
        });

    }

    /**
     * Clears the static adapter and callback so those statics no longer refer to objects created
     * by this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cbdAdapter = null;
        CBDFriendSelectAdapter.select(null);
    }

    /**
     * Current query state, shared by every request path: district id (0 until one is picked),
     * jftype and filter.
     */
    private int cbdid = 0;
    private int jftype = 1;
    private int filter = 1;
    private int isrefersh = 0;
    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views. What 1 carries a response body; what 1000 marks a failed request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    // The body is parsed with Gson, and pull refresh is re-enabled whatever the
                    // result.
                    String response = (String) msg.obj;
                    Gson gson = new Gson();
                    Log.e("js", response);
                    CheapFriendBean bean = gson.fromJson(response, CheapFriendBean.class);
                    cheap_recy.setPullRefreshEnabled(true);
                    // Appends this page's items to the accumulated list rather than replacing it.
                    for (int i = 0; i < bean.getResult().getList().size(); i++) {
                        couponList.add(bean.getResult().getList().get(i));
                    }
                    // Empty only when no response so far has returned any item. It then shows the
                    // no-coupon image 150 px below the top edge and hides the retry button, since
                    // the request itself succeeded.
                    if (couponList.size() == 0) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        state_lin.setVisibility(View.VISIBLE);
                        state_lin.setBackgroundColor(getResources().getColor(R.color.state_back));
                        btn_try.setVisibility(View.GONE);
                        state_img.setImageResource(R.mipmap.no_cheap);
                        LayoutMargins.setMargins(state_img, 0, 150, 0, 0);
                        state_lin.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    } else {
                        state_lin.setVisibility(View.GONE);
                        // Paging state comes from the server's reply. These values drive the next
                        // load-more call.
                        pagenum = bean.getResult().getPageNum();
                        isLastPage = bean.getResult().isLastPage();
                        // Page 1 hides the loading dialog, shows the footer and enables both
                        // refresh and load-more.
                        if (pagenum == 1) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            footer.setVisibility(View.VISIBLE);
                            state_lin.setVisibility(View.GONE);
                            // Passes the full accumulated list together with the current jftype
                            // and the server's message text.
                            cheapFriendAdapter.setCouponList(couponList, jftype, bean.getMsg());
                            cheap_recy.setPullRefreshEnabled(true);
                            cheap_recy.setLoadMoreEnabled(true);
                        } else {
                            // Later pages stop the load-more indicator and refresh the wrapper so
                            // the appended rows appear.
                            cheapFriendAdapter.setCouponList(couponList, jftype, bean.getMsg());
                            cheap_recy.refreshComplete(6);
                            cheap_adapter.notifyDataSetChanged();
                        }

                    }

                    break;

                // Failure: hides the dialog, re-enables pull refresh and stops the indicator. The
                // retry view appears only when nothing is on screen.
                case 1000:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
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
     * Updated only from responses that returned at least one item.
     */
    private boolean isLastPage;
    private int pagenum;

    /**
     * Inflates the given layout into a full-width popup anchored below the top bar, shows the dim
     * mask, and returns the inflated view so the caller can fill it.
     */
    private View showFilterPopup(int res) {
        LayoutInflater inflater = LayoutInflater.from(CouponFriendSelectActivity.this);
        View view = inflater.inflate(res, null);
        view.bringToFront();
        // The constructor makes the popup focusable, but setFocusable(false) below turns that off
        // again.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // The shaped background is set before showing, then replaced with a transparent
        // ColorDrawable; update() applies the change to the popup already on screen.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_shape));
        popupWindow.showAsDropDown(top_liner);
        ColorDrawable dw1 = new ColorDrawable(0);
        // 把透明的背景设置给popwindow
        popupWindow.setBackgroundDrawable(dw1);
        zhezhao.setVisibility(View.VISIBLE);
        popupWindow.update();
        //监听pop的消失
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hides the mask and unchecks the nearby tab, so the tab is not left selected once
                // the popup closes.
                zhezhao.setVisibility(View.GONE);
                //取消选中附近按钮
                ra_fujin.setChecked(false);
            }
        });
        return view;
    }

    /**
     * Builds the query and posts it asynchronously to getCouponIndexFriend. All values are sent as
     * strings, and a null city or province becomes the text "null" through string concatenation.
     */
    private void getCheap(String token, int cbdId, String city, int filter, double lat, double lng, int pagenum, int pageSize, int jftype, String province, String liveCity, String liveProvince) {
        // A ConcurrentSkipListMap keeps the parameters sorted by key.
        Map params = new ConcurrentSkipListMap<>();
        params.put("cbdId", cbdId + "");
        params.put("lat", lat + "");
        params.put("lng", lng + "");
        params.put("city", city + "");
        params.put("province", province + "");
        params.put("liveCity", liveCity + "");
        params.put("liveProvince", liveProvince + "");
        params.put("filter", filter + "");
        params.put("pageNum", pagenum + "");
        params.put("pageSize", pageSize + "");
        // classify and type are always sent as "0", whatever classify was read from the intent.
        params.put("classify", "0");
        params.put("type", "0");
        Log.e("map", params.toString());

        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getCouponIndexFriend, params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read inside the callback, and only the string is handed to the
                // handler, which does the view work on the main thread.
                String fenlei = response.body().string();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = fenlei;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
                // Failure posts what 1000 with no payload; the handler reacts only to the code.
                Message msg = new Message();
                msg.what = 1000;
                handler.sendMessage(msg);
            }
        });
    }
}
