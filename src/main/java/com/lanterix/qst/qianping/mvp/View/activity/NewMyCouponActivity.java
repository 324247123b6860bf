/*
 * Lists the user's coupons in a paged, pull-to-refresh list, filtered by a radio-button group.
 * Every fetch goes through getCoupon, which posts type, pageNum and pageSize (6 in every call)
 * with the saved token. The reply reaches the handler, which appends the items to couponList and
 * gives that list to CouponAdapter. Tab changes, pull-to-refresh and the YHQInfoActivity callback
 * each clear the adapter and request page 1. Load-more requests pagenum + 1 until the server
 * reports the last page, so paging relies on values from a previous successful reply.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.CouponAdapter;
import com.lanterix.qst.qianping.bean.CouponBean;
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

public class NewMyCouponActivity extends AppCompatActivity {

    private RadioGroup yhq_rg;
    private LinearLayout state_lin;
    private ImageView state_img,im_bcak;
    private Button btn_try;
    private CouponAdapter couponAdapter;
    private LRecyclerView couponRecy;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Grows across replies because the handler appends to it; the same list is passed to the
     * adapter on every reply.
     */
    private List<CouponBean.Result.CouponList> couponList = new ArrayList<>();
    private LoadingDialog loadingDialog;
    /**
     * Type code sent to the server: 0, 1, 2 or 3 by selected tab. 3 is the starting value,
     * matching rb_all.
     */
    private int yhq_type = 3;
    /**
     * Page number echoed by the last non-empty reply; load-more asks for the next one.
     */
    private int pagenum;
    /**
     * Set from the last non-empty reply; while true, load-more only marks the list as finished.
     */
    private boolean isLastPage;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.mycoupon_layout);

        yhq_rg = (RadioGroup) findViewById(R.id.rg_yhq);
        state_lin = (LinearLayout) findViewById(R.id.state_include);
        state_img = (ImageView) findViewById(R.id.state_image);
        btn_try = (Button) findViewById(R.id.btn_try);
        couponRecy = (LRecyclerView) findViewById(R.id.yhq_recy);
        im_bcak = (ImageView) findViewById(R.id.im_back);

        couponAdapter = new CouponAdapter(this,getWindow(),this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(couponAdapter);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // With no item animator, the full notifyDataSetChanged redraws below happen without change
        // animations.
        couponRecy.setItemAnimator(null);
        couponRecy.setLayoutManager(linearLayoutManager);
        couponRecy.setAdapter(lRecyclerViewAdapter);

        couponRecy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isLastPage) {
                    couponRecy.setNoMore(true);
                } else {
                    // Example: after a reply with pageNum 2, this requests page 3 with 6 items.
                    getCoupon((String) SPUtils.get(NewMyCouponActivity.this, "usertoken",""),yhq_type,pagenum+1,6);
                }
            }
        });
        //添加下拉刷新
        couponRecy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                couponAdapter.clearData();
                getCoupon((String) SPUtils.get(NewMyCouponActivity.this, "usertoken",""),yhq_type,1,6);
                // Called right after the request starts, so the refresh spinner stops before the
                // reply arrives.
                couponRecy.refreshComplete(6);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }

        });

        yhq_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every tab repeats the same steps with its own type code: clear the adapter, then
                // request page 1 of 6.
                switch (checkedId){
                    case R.id.rb_dsy:
                        yhq_type = 0;
                        couponAdapter.clearData();
                        getCoupon((String) SPUtils.get(NewMyCouponActivity.this, "usertoken",""), yhq_type,1,6);
                        couponRecy.refreshComplete(6);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case R.id.rb_ysy:
                        yhq_type = 1;
                        couponAdapter.clearData();
                        getCoupon((String) SPUtils.get(NewMyCouponActivity.this, "usertoken",""), yhq_type,1,6);
                        couponRecy.refreshComplete(6);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case R.id.rb_ygq:
                        yhq_type = 2;
                        couponAdapter.clearData();
                        getCoupon((String) SPUtils.get(NewMyCouponActivity.this, "usertoken", ""),  yhq_type,1,6);
                        couponRecy.refreshComplete(6);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case R.id.rb_all:
                        yhq_type = 3;
                        couponAdapter.clearData();
                        getCoupon((String) SPUtils.get(NewMyCouponActivity.this, "usertoken", ""),  yhq_type,1,6);
                        couponRecy.refreshComplete(6);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;


                }
            }
        });

        im_bcak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The listener is stored statically in YHQInfoActivity. Returning from there can therefore
        // reload page 1 of the current tab.
        YHQInfoActivity.setCallBackListener(new YHQInfoActivity.ICallBackListener() {
            @Override
            public void refersh() {
                couponAdapter.clearData();
                getCoupon((String) SPUtils.get(NewMyCouponActivity.this, "usertoken", ""), yhq_type, 1,6);
                couponRecy.refreshComplete(6);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        });

        // First load uses the starting type 3.
        getCoupon((String) SPUtils.get(this, "usertoken", ""),yhq_type,1,6);

    }

    @Override
    protected void onDestroy() {
        // Clearing the static listener keeps YHQInfoActivity from holding on to this destroyed
        // activity.
        YHQInfoActivity.setCallBackListener(null);
        super.onDestroy();
    }


    private void getCoupon(String token,int type,int pageNum,int pageSize){
        // Created lazily on the first fetch and reused after that.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中", R.mipmap.ic_dialog_loading);
        }
        // Only page-1 fetches block with the dialog; load-more pages rely on the list's footer
        // instead.
        if (pageNum == 1){
            loadingDialog.show();
        }
        // The skip-list map keeps keys in sorted order: pageNum, pageSize, type.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("type",""+type);
        map.put("pageNum",""+pageNum);
        map.put("pageSize",""+pageSize);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getConpon, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = string;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 10000;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * Runs on the main thread, so view changes here are allowed. Code 1 carries the JSON reply and
     * code 10000 a network failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String string = (String) msg.obj;
                Log.e("js", string);

                Gson gson = new Gson();
                CouponBean couponBean = gson.fromJson(string, CouponBean.class);

                // Items are appended, never replaced, so page 2 adds its 6 items after page 1's.
                for (int i = 0; i < couponBean.getResult().getList().size(); i++) {
                    couponList.add(couponBean.getResult().getList().get(i));
                }
                // The empty state depends on the total list, not the latest page. It shows an
                // image pushed 150 px from the top, and the retry button is hidden.
                if (couponList.size() == 0) {

                    state_lin.setVisibility(View.VISIBLE);
                    state_lin.setBackgroundColor(getResources().getColor(R.color.state_back));
                    btn_try.setVisibility(View.GONE);
                    loadingDialog.dismiss();
                    state_img.setImageResource(R.mipmap.user_nocoupon);
                    LayoutMargins.setMargins(state_img, 0, 150, 0, 0);
                    state_lin.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                } else {

                    // pagenum and isLastPage change only when the list is non-empty.
                    pagenum = couponBean.getResult().getPageNum();
                    isLastPage = couponBean.getResult().isLastPage();
                    // Page 1 hides the empty state and closes the dialog. Later pages only end the
                    // load-more indicator.
                    if (pagenum == 1){

                        state_lin.setVisibility(View.GONE);
                        loadingDialog.dismiss();
                        couponAdapter.setCouponList(couponList);

                    }else {
                        couponAdapter.setCouponList(couponList);
                        couponRecy.refreshComplete(6);

                    }

                }
            } else if (msg.what == 10000) {
                // Failure closes the dialog, stops any refresh or load-more indicator and shows a
                // timeout toast.
                loadingDialog.dismiss();
                couponRecy.refreshComplete(6);
                Toast.makeText(NewMyCouponActivity.this, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };
    
}
