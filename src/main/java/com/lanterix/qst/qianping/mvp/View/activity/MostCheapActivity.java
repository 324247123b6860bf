/*
 * Lists the cheapest coupons near the user in an LRecyclerView with pull-to-refresh and load-more,
 * six per page. onCreate reads city and province from static fields of CheapFragmentNew, the
 * location from MainActivity's statics, and the title from the "name" intent extra. initAction
 * then wires the list and its listeners, and the first getCheap call asks for page 1. getCheap
 * sends the query through NetUtils and forwards the reply, or a failure code, to handler. The
 * handler parses the JSON, appends the page to couponList and pushes the whole list into
 * CheapAdapter. A state panel covers the list when nothing has been loaded, showing an image for
 * an empty result or a retry button after a failure.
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
import com.lanterix.qst.qianping.bean.CheapBean;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.LayoutMargins;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class MostCheapActivity extends AppCompatActivity{
    private String city, liveCity, province, liveProvince, name;
    private ImageView imageView;
    private CheapAdapter cheapAdapter;
    private LRecyclerView cheap_recy;
    private LRecyclerViewAdapter cheap_adapter;
    private TextView title;
    private LinearLayoutManager cheapLinearlaoutManager;
    /**
     * jftype stays 0 here and is passed to every setCouponList call.
     */
    private int jftype = 0,isrefersh = 0;
    public CouponFujinAreaAdapter areaAdapter;
    private View view;
    public static CBDFujinSelectAdapter cbdAdapter;
    /**
     * Collects every item received across pages; the handler always hands the whole list to the
     * adapter, not just the new page.
     */
    private List<CheapBean.Result.CouponListBean> couponList = new ArrayList<>();
    private LinearLayout state_lin;
    private Button btn_try;
    /**
     * Page number from the last reply that left couponList non-empty; load-more asks for pagenum +
     * 1.
     */
    private  int pagenum;
    private boolean isLastPage;
    private ImageView state_img;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait and keeps it on while this screen is visible.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.coupon_cheap_layout);
        imageView = (ImageView) findViewById(R.id.imageView);
        cheap_recy = (LRecyclerView) findViewById(R.id.coupon_select_recy);
        state_lin = (LinearLayout) findViewById(R.id.state_include);
        btn_try = (Button) findViewById(R.id.btn_try);
        state_img = (ImageView) findViewById(R.id.state_image);
        title = (TextView) findViewById(R.id.title);
        // These values are copied once, at creation. Retry, refresh and load-more all reuse the
        // copies even if the statics change later.
        city = CheapFragmentNew.city;
        province = CheapFragmentNew.province;
        liveCity = CheapFragmentNew.liveCity;
        liveProvince = CheapFragmentNew.liveProvince;
        name = getIntent().getStringExtra("name");
        title.setText(name);
        initAction();
        // Page 1, page size 6. The same size is used for every request on this screen.
        getCheap((String) SPUtils.get(this,"usertoken",""), city, liveCity, province, liveProvince, MainActivity.latitude,MainActivity.longitude,1,6);
    }

    private void initAction() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The LRecyclerView gets the wrapping LRecyclerViewAdapter, so change notices go through
        // cheap_adapter, while the data lives in cheapAdapter.
        cheapAdapter = new CheapAdapter(this, getWindow(),this,null);
        cheap_adapter = new LRecyclerViewAdapter(cheapAdapter);
        cheapLinearlaoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        // A null item animator turns off item animations for add and change updates.
        cheap_recy.setItemAnimator(null);
        cheap_recy.setLayoutManager(cheapLinearlaoutManager);
        cheap_recy.setAdapter(cheap_adapter);
        // Retry asks again for page 1 with the same location and region values.
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCheap((String) SPUtils.get(MostCheapActivity.this,"usertoken",""), MostCheapActivity.this.city, MostCheapActivity.this.liveCity, MostCheapActivity.this.province, liveProvince, MainActivity.latitude,MainActivity.longitude,1,6);
            }
        });
        cheap_recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("isLastPage",""+isLastPage);
                // On the last page, no request is sent; setNoMore marks the footer instead.
                // Otherwise the next page is fetched, for example page 3 after a reply reporting
                // page 2.
                if (isLastPage){
                    cheap_recy.setNoMore(true);
                }else{
                    getCheap((String) SPUtils.get(MostCheapActivity.this,"usertoken",""), city, liveCity, province, liveProvince, MainActivity.latitude,MainActivity.longitude,pagenum+1,6);
                }

            }
        });
        cheap_recy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-refresh is disabled until the handler gets the reply or the failure and
                // turns it back on.
                cheapAdapter.clearData();
                cheap_recy.setPullRefreshEnabled(false);
                getCheap((String) SPUtils.get(MostCheapActivity.this,"usertoken",""), city, liveCity, province, liveProvince, MainActivity.latitude,MainActivity.longitude,1,6);
                // The pull header is closed right after the request is sent, not when its reply
                // arrives.
                cheap_recy.refreshComplete(6);
                cheap_adapter.notifyDataSetChanged();
                isrefersh = 1;
            }
        });
    }


    /**
     * Every value is sent as a string built by concatenation, so a null city or province goes out
     * as the text "null".
     */
    private void getCheap(String token, String city, String liveCity, String province, String liveProvince, double lat, double lng, int pagenum, int PageSize) {

        Map map = new ConcurrentSkipListMap();
        map.put("lat", "" + lat);
        map.put("lng", "" + lng);
        map.put("city", "" + city);
        map.put("liveCity", "" + liveCity);
        map.put("province", "" + province);
        map.put("liveProvince", "" + liveProvince);
        map.put("pageNum", "" + pagenum);
        map.put("pageSize", "" + PageSize);
        Log.e("map", map.toString());
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getMostCheap, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String str = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = str;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                // 1000 marks a failed request. The handler closes the loading states and, when
                // nothing has been loaded, shows the panel with its retry button.
                message.what = 1000;
                handler.sendMessage(message);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                String str = (String) msg.obj;
                Gson gson = new Gson();
                Log.e("js", str);
                CheapBean cheapBean = gson.fromJson(str, CheapBean.class);
                // Each item of the reply is appended to couponList in the order received.
                for (int i = 0; i < cheapBean.getResult().getList().size(); i++) {
                    couponList.add(cheapBean.getResult().getList().get(i));
                }
                // Empty after appending means this reply and every earlier one held no items. The
                // panel then shows the no-result image 150 px from the top, with the retry button
                // hidden, and pull-refresh is turned back on.
                if (couponList.size() == 0) {
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    cheap_recy.setPullRefreshEnabled(true);
                    state_lin.setVisibility(View.VISIBLE);
                    state_lin.setBackgroundColor(getResources().getColor(R.color.state_back));
                    btn_try.setVisibility(View.GONE);
                    state_img.setImageResource(R.mipmap.no_cheap);
                    LayoutMargins.setMargins(state_img, 0,150,0,0);
                    state_lin.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                }else{
                    state_lin.setVisibility(View.GONE);
                    // The page number and last-page flag are updated only on this branch. Once
                    // items exist, an empty later page takes this branch too and still updates
                    // them.
                    pagenum = cheapBean.getResult().getPageNum();
                    isLastPage = cheapBean.getResult().isLastPage();
                    // After page 1, both pull-refresh and load-more are enabled, so paging starts
                    // only once the first page has arrived.
                    if (pagenum ==1){
                        if (loadingDialog!=null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        state_lin.setVisibility(View.GONE);
                        cheapAdapter.setCouponList(couponList, jftype, cheapBean.getMsg());
                        cheap_recy.setPullRefreshEnabled(true);
                        cheap_recy.setLoadMoreEnabled(true);
                    }else{
                        // For later pages, refreshComplete closes the load-more footer and the
                        // wrapper is told that the data set changed.
                        cheapAdapter.setCouponList(couponList, jftype, cheapBean.getMsg());
                        cheap_recy.refreshComplete(6);
                        cheap_adapter.notifyDataSetChanged();
                    }
                }
            } else if (msg.what == 1000) {
                // The failure path ends any running refresh or load-more and turns pull-refresh
                // back on, since onRefresh switched it off.
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                cheap_recy.refreshComplete(6);
                cheap_recy.setPullRefreshEnabled(true);
                // The retry panel appears only when nothing has been loaded; otherwise the items
                // already shown stay in place.
                if (couponList.size() == 0) {
                    state_lin.setVisibility(View.VISIBLE);
                    btn_try.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
