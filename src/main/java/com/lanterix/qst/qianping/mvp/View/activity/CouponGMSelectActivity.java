/*
 * Shows a paged, pull-to-refresh list of entries fetched from one server endpoint, with a title
 * taken from the launching intent and four radio buttons that pick the filter value sent with each
 * request. Control runs from onCreate through initAction, which wires the listeners, to getCheap,
 * which posts the request. The network callbacks forward the raw body or a failure code to the
 * handler as a Message. The handler parses the JSON with Gson, appends the rows to couponList and
 * passes that list to CheapGMAdapter, which LRecyclerViewAdapter wraps for the LRecyclerView. The
 * listeners and the handler share filter, pagenum, isLastPage, couponList and loadingDialog.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanterix.qst.qianping.adapter.CBDAdapter;
import com.lanterix.qst.qianping.adapter.CheapGMAdapter;
import com.lanterix.qst.qianping.adapter.YouhuiAreaAdapter;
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

/**
 * Page size is fixed at 6 in every request, and the same 6 is passed to refreshComplete.
 */
public class CouponGMSelectActivity extends AppCompatActivity {
    private View view;
    private LinearLayoutManager linearLayoutManager, linearLayoutManager1, cheapLinearlaoutManager;
    private RadioGroup rg_youhui;
    private RadioButton ra_fujin, rb_yh, rb_jf, rb_xl;
    /**
     * Indexed 0 fujin, 1 jf, 2 yh, 3 xl; the checked-change listener loops over all four to reset
     * their text to black before highlighting the chosen one.
     */
    private RadioButton[] rabs = new RadioButton[4];
    private LinearLayout top_liner;
    private ImageView imageView;
    private LinearLayout zhezhao;
    private LRecyclerView cheap_recy;
    private CheapGMAdapter cheapAdapter;
    public YouhuiAreaAdapter areaAdapter;
    public static CBDAdapter cbdAdapter;
    private LRecyclerViewAdapter cheap_adapter;
    /**
     * Toggle flags for rb_jf, rb_yh and rb_xl: 1 means that button's filter is active, so the next
     * press of that button falls back to filter 1.
     */
    private int disatance_sel = 0, youhui_sel = 0, xiaoliang_sel = 0;
    private int isrefersh = 0;
    private int cbdid = 0;
    private int jftype = 0;
    /**
     * Value sent as "filter": 1 for rb_fj and for any toggle turned off, 2 for rb_yh, 3 for rb_xl,
     * 4 for rb_jf.
     */
    private int filter = 1;
    private LinearLayout state_lin;
    private Button btn_try;
    private ImageView state_img;
    private TextView title;
    private String name;
    /**
     * Page number echoed by the last successful non-empty response; load-more asks for pagenum +
     * 1.
     */
    private int pagenum;
    /**
     * Taken from the last non-empty response; while true, load-more stops requesting and shows the
     * no-more footer.
     */
    private boolean isLastPage;
    private LoadingDialog loadingDialog;
    private String city;

    /**
     * The city comes from the static field CheapFragmentNew.city and the coordinates from
     * MainActivity's static fields, so those must already be set; the first request is page 1 with
     * filter 1.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.coupon_gmselect_layout);
        rg_youhui = (RadioGroup) findViewById(R.id.rg_youhui);
        ra_fujin = (RadioButton) findViewById(R.id.rb_fj);
        rb_yh = (RadioButton) findViewById(R.id.rb_yh);
        rb_jf = (RadioButton) findViewById(R.id.rb_jf);
        rb_xl = (RadioButton) findViewById(R.id.rb_xl);
        top_liner = (LinearLayout) findViewById(R.id.fenlei_top);
        imageView = (ImageView) findViewById(R.id.imageView);
        zhezhao = (LinearLayout) findViewById(R.id.zhezhao);
        cheap_recy = (LRecyclerView) findViewById(R.id.coupon_select_recy);
        state_lin = (LinearLayout) findViewById(R.id.state_include);
        btn_try = (Button) findViewById(R.id.btn_try);
        state_img = (ImageView) findViewById(R.id.state_image);
        title=(TextView)findViewById(R.id.title);
        rabs[0] = ra_fujin;
        rabs[1] = rb_jf;
        rabs[2] = rb_yh;
        rabs[3] = rb_xl;
        city = CheapFragmentNew.city;
        // A missing "name" extra gives null, which leaves the title empty.
        name=getIntent().getStringExtra("name");
        initAction();
        // The token is read from SPUtils under "usertoken" with "" as the default, so a request is
        // still sent when no token is stored.
        getCheap((String) SPUtils.get(this, "usertoken", ""), city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);

    }

    /**
     * Wires the back button, the recycler, the retry button, paging and the filter radio group; it
     * must run before the first getCheap so the adapter exists when the handler delivers data.
     */
    private void initAction() {
        title.setText(name);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cheapAdapter = new CheapGMAdapter(CouponGMSelectActivity.this, getWindow(), CouponGMSelectActivity.this, null);
        cheap_adapter = new LRecyclerViewAdapter(cheapAdapter);
        cheapLinearlaoutManager = new LinearLayoutManager(CouponGMSelectActivity.this, LinearLayoutManager.VERTICAL, false);
        cheap_recy.setItemAnimator(null);
        cheap_recy.setLayoutManager(cheapLinearlaoutManager);
        cheap_recy.setAdapter(cheap_adapter);
        // The retry button is shown only by the failure branch of the handler when nothing has
        // loaded yet, and it re-requests page 1 with the current filter.
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCheap((String) SPUtils.get(CouponGMSelectActivity.this, "usertoken", ""), city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
            }
        });
        // Paging relies on the server's page data: after page 2 arrives, pagenum is 2, so the next
        // scroll to the end requests page 3 unless isLastPage was true.
        cheap_recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("isLastPage", isLastPage + "");
                if (isLastPage) {
                    cheap_recy.setNoMore(true);
                } else {
                    getCheap((String) SPUtils.get(CouponGMSelectActivity.this, "usertoken", ""), city, filter, MainActivity.latitude, MainActivity.longitude, pagenum + 1, 6);

                }
            }
        });
        // Pull refresh stays disabled until a handler branch turns it back on, after a response or
        // a failure.
        cheap_recy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                cheapAdapter.clearData();
                /**
                 * 由于每次加载数据的过程中不可以再次加载
                 *  所以在加载前设置为false
                 */
                cheap_recy.setPullRefreshEnabled(false);
                getCheap((String) SPUtils.get(CouponGMSelectActivity.this, "usertoken", ""), city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
                // Called right after the asynchronous request is queued, so the refresh header
                // finishes before the new data arrives.
                cheap_recy.refreshComplete(6);
                cheap_adapter.notifyDataSetChanged();
                isrefersh = 1;
            }
        });
        // Each branch clears the adapter and requests page 1 again with the new filter, so
        // switching filters never mixes pages from two filters.
        rg_youhui.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Resetting no-more lets load-more run again for the new filter even if the
                // previous one reached its last page.
                cheap_recy.setNoMore(false);
                for (int i = 0; i < rabs.length; i++) {
                    rabs[i].setTextColor(getResources().getColor(R.color.black));
                }
                switch (checkedId) {
                    case R.id.rb_fj:
                        filter = 1;
                        cheapAdapter.clearData();
                        getCheap((String) SPUtils.get(CouponGMSelectActivity.this, "usertoken", ""), city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
                        isrefersh = 1;
                        disatance_sel = 0;
                        youhui_sel = 0;
                        xiaoliang_sel = 0;
                        ra_fujin.setTextColor(getResources().getColor(R.color.fujin_sel));
                        break;
                    case R.id.rb_jf:
                        // The dialog is created per press and dismissed by the handler when page
                        // 1, an empty result or a failure arrives; rb_fj shows none.
                        loadingDialog = new LoadingDialog(CouponGMSelectActivity.this, "加载中", R.mipmap.ic_dialog_loading);
                        loadingDialog.show();
                        // Selecting any toggle, or rb_fj, clears the other flags, so at most one
                        // flag is 1 at a time.
                        if (disatance_sel == 0) {
                            // First press of rb_jf: switch to filter 4 and mark it as the only
                            // active toggle.
                            filter = 4;
                            cheapAdapter.clearData();
                            getCheap((String) SPUtils.get(CouponGMSelectActivity.this, "usertoken", ""), city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
                            isrefersh = 1;
                            rb_jf.setTextColor(getResources().getColor(R.color.fujin_sel));
                            disatance_sel = 1;
                            youhui_sel = 0;
                            xiaoliang_sel = 0;
                        } else {
                            // Second press of rb_jf: revert to filter 1 and clear its own flag.
                            filter = 1;
                            cheapAdapter.clearData();
                            getCheap((String) SPUtils.get(CouponGMSelectActivity.this, "usertoken", ""), city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
                            isrefersh = 1;
                            disatance_sel = 0;
                            rb_jf.setTextColor(getResources().getColor(R.color.black));
                        }
                        break;
                    case R.id.rb_yh:
                        loadingDialog = new LoadingDialog(CouponGMSelectActivity.this, "加载中", R.mipmap.ic_dialog_loading);
                        loadingDialog.show();
                        if (youhui_sel == 0) {
                            cheapAdapter.clearData();
                            filter = 2;
                            getCheap((String) SPUtils.get(CouponGMSelectActivity.this, "usertoken", ""), city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
                            isrefersh = 1;
                            youhui_sel = 1;
                            disatance_sel = 0;
                            xiaoliang_sel = 0;
                            rb_yh.setTextColor(getResources().getColor(R.color.fujin_sel));
                        } else {
                            cheapAdapter.clearData();
                            filter = 1;
                            getCheap((String) SPUtils.get(CouponGMSelectActivity.this, "usertoken", ""), city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
                            isrefersh = 1;
                            youhui_sel = 0;
                            rb_yh.setTextColor(getResources().getColor(R.color.black));
                        }
                        break;
                    case R.id.rb_xl:
                        loadingDialog = new LoadingDialog(CouponGMSelectActivity.this, "加载中", R.mipmap.ic_dialog_loading);
                        loadingDialog.show();
                        if (xiaoliang_sel == 0) {
                            cheapAdapter.clearData();
                            filter = 3;
                            getCheap((String) SPUtils.get(CouponGMSelectActivity.this, "usertoken", ""), city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
                            isrefersh = 1;
                            xiaoliang_sel = 1;
                            disatance_sel = 0;
                            youhui_sel = 0;
                            rb_xl.setTextColor(getResources().getColor(R.color.fujin_sel));
                        } else {
                            cheapAdapter.clearData();
                            filter = 1;
                            getCheap((String) SPUtils.get(CouponGMSelectActivity.this, "usertoken", ""), city, filter, MainActivity.latitude, MainActivity.longitude, 1, 6);
                            isrefersh = 1;
                            xiaoliang_sel = 0;
                            rb_xl.setTextColor(getResources().getColor(R.color.black));
                        }
                        break;
                }

                // Runs after the filter switch, whichever button was chosen.
                RadioButtonRestoreUtils.restoredRadioButton(checkedId, group, this, CouponGMSelectActivity.this);
            }
        });
    }

    /**
     * Builds the form fields and posts them with the user token; the callbacks do no UI work and
     * only forward to the handler, since they may not run on the UI thread. The latitude and
     * longitude parameters are given MainActivity's values by every caller.
     */
    private void getCheap(String usertoken, String city, int menuid, double latitude, double longitue, int page, int num) {
        // A ConcurrentSkipListMap keeps keys sorted, so the fields go out as city, filter, lat,
        // lng, pageNum, pageSize; all values are strings, and a null city becomes the text "null"
        // through string concatenation.
        Map map = new ConcurrentSkipListMap<>();
        map.put("lat", latitude + "");
        map.put("lng", longitue + "");
        map.put("city", city + "");
        map.put("filter", menuid + "");
        map.put("pageNum", page + "");
        map.put("pageSize", num + "");
        Log.e("map", map.toString());
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.getConponEarnMoney, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read here, off the handler, and travels as message.obj for what ==
                // 1.
                String body = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = body;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                // Failure carries no payload; code 1000 only tells the handler to restore the UI.
                message.what = 1000;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Accumulates rows from every response handled, and the whole list is handed to the adapter
     * each time.
     */
    private List<CheapBean.Result.CouponListBean> couponList = new ArrayList<>();
    /**
     * Created as an activity field, so it is bound to the thread that builds the activity and runs
     * the parsing and view updates there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String result = (String) msg.obj;
                Gson gson = new Gson();
                Log.e("js", result);
                CheapBean cheapBean = gson.fromJson(result, CheapBean.class);
                // Appends this page's rows; an empty page adds nothing and leads to the
                // empty-state branch only if no earlier rows were kept.
                for (int i = 0; i < cheapBean.getResult().getList().size(); i++) {
                    couponList.add(cheapBean.getResult().getList().get(i));
                }
                // With no rows at all, the state panel shows the empty image 150 px below the top
                // and hides the retry button, since the request itself succeeded.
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
                    cheap_recy.setPullRefreshEnabled(true);
                } else {
                    state_lin.setVisibility(View.GONE);
                    // Read only when rows exist, so an empty response leaves the previous paging
                    // state in place.
                    pagenum = cheapBean.getResult().getPageNum();
                    isLastPage = cheapBean.getResult().isLastPage();
                    // Page 1 comes from onCreate, a filter change, a retry or a refresh; it
                    // dismisses any loading dialog and enables both refresh and load-more.
                    if (pagenum == 1) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        state_lin.setVisibility(View.GONE);
                        cheapAdapter.setCouponList(couponList);
                        cheap_recy.setPullRefreshEnabled(true);
                        cheap_recy.setLoadMoreEnabled(true);
                    } else {
                        // Later pages come from load-more, so the footer is closed with
                        // refreshComplete and the wrapper is notified to redraw.
                        cheapAdapter.setCouponList(couponList);
                        cheap_recy.refreshComplete(6);
                        cheap_adapter.notifyDataSetChanged();
                    }
                }
            } else if (msg.what == 1000) {
                // Failure must also re-enable pull refresh, since onRefresh disabled it before
                // sending.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                cheap_recy.setPullRefreshEnabled(true);
                // With nothing shown, the retry button lets the user resend page 1; otherwise the
                // existing rows stay and only the refresh or load-more indicator is closed.
                if (couponList.size() == 0) {
                    state_lin.setVisibility(View.VISIBLE);
                    btn_try.setVisibility(View.VISIBLE);
                } else {
                    cheap_recy.refreshComplete(6);
                }
            }
        }
    };
}
