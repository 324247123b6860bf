/*
 * Shows the signed-in user's coupons in a paged list, filtered by a type code and fetched six at a
 * time. Every load reads the "usertoken" preference and calls getCoupon. getCoupon posts type,
 * pageNum and pageSize asynchronously and hands the response body to the handler as a message with
 * what 1. The handler parses the JSON, appends the entries to couponList, records the page number
 * and last-page flag that load-more uses, and either shows the empty-state layout or gives the
 * list to the adapter. Radio buttons, pull-to-refresh and a callback from YHQInfoActivity all
 * restart from page 1 with the current type; the first automatic load is gated by isPrepared,
 * visibility and mHasLoadedOnce.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.CouponAdapter;
import com.lanterix.qst.qianping.bean.CouponBean;
import com.lanterix.qst.qianping.mvp.View.activity.YHQInfoActivity;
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

public class MyCouponFragment extends BaseFragment {
    private RadioGroup yhq_rg;
    private LinearLayout state_lin;
    private ImageView state_img;
    private Button btn_try;
    private LRecyclerView couponRecy;

    private LRecyclerViewAdapter  lRecyclerViewAdapter;
    private CouponAdapter couponAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Accumulates every coupon the handler receives across pages; the adapter is always handed
     * this whole list, not only the newest page.
     */
    private List<CouponBean.Result.CouponList> couponList = new ArrayList<>();
    /**
     * Page number from the latest non-empty response; load-more asks for pagenum + 1, so after
     * page 2 arrives the next request is for page 3.
     */
    private int pagenum;
    /**
     * Set from the latest non-empty response; while it is true, load-more sends no request and
     * marks the list as having no more items.
     */
    private boolean isLastPage;
    /**
     * Type code sent as "type": rb_all sets 3, rb_ygq 2, rb_ysy 1 and rb_dsy 0; it starts at 3,
     * the same code rb_all sets.
     */
    private int yhq_type = 3;

    /**
     * Becomes true on the first successful response, after which initData no longer starts a load
     * by itself.
     */
    private boolean mHasLoadedOnce;
    /**
     * Set by onCreateView after initView, so initData only loads once the views the handler writes
     * into exist.
     */
    private boolean isPrepared;


    @Override
    public View initView() {
        // The inflated root is kept in the inherited field v, which onCreateView returns; this
        // method itself returns null.
        v = View.inflate(getActivity(), R.layout.yhq_layout, null);
        yhq_rg = v.findViewById(R.id.rg_yhq);
        state_lin = v.findViewById(R.id.state_include);
        state_img = v.findViewById(R.id.state_image);
        btn_try = v.findViewById(R.id.btn_try);

        couponRecy = v.findViewById(R.id.yhq_recy);
        couponAdapter = new CouponAdapter(getActivity(), this.getActivity().getWindow(), getActivity());
        lRecyclerViewAdapter = new LRecyclerViewAdapter(couponAdapter);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);
        couponRecy.setItemAnimator(null);
        couponRecy.setLayoutManager(linearLayoutManager);

        couponRecy.setAdapter(lRecyclerViewAdapter);
        couponRecy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                if (isLastPage) {
                    couponRecy.setNoMore(true);
                } else {
                    String token = (String) SPUtils.get(getActivity(), "usertoken", "");
                    getCoupon(token, yhq_type, pagenum + 1, 6);

                }

            }
        });

        couponRecy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The adapter data is cleared and the refresh marked complete at once; the request
                // finishes later, and the handler then refills the adapter from the response.
                couponAdapter.clearData();
                String token = (String) SPUtils.get(getActivity(), "usertoken", "");
                getCoupon(token, yhq_type, 1, 6);
                couponRecy.refreshComplete(6);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        });


        yhq_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each tab first stores its type code in yhq_type, so later load-more and refresh
                // calls keep filtering by it, and then reloads page 1 the same way a
                // pull-to-refresh does.
                switch (checkedId) {
                    case R.id.rb_all:
                        yhq_type = 3;
                        couponAdapter.clearData();
                        String token = (String) SPUtils.get(getActivity(), "usertoken", "");
                        getCoupon(token, yhq_type, 1, 6);
                        couponRecy.refreshComplete(6);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        break;


                    case R.id.rb_ygq:
                        yhq_type = 2;
                        couponAdapter.clearData();
                        String token1 = (String) SPUtils.get(getActivity(), "usertoken", "");
                        getCoupon(token1, yhq_type, 1, 6);
                        couponRecy.refreshComplete(6);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case R.id.rb_ysy:
                        yhq_type = 1;
                        couponAdapter.clearData();
                        String token2 = (String) SPUtils.get(getActivity(), "usertoken", "");
                        getCoupon(token2, yhq_type, 1, 6);
                        couponRecy.refreshComplete(6);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case R.id.rb_dsy:
                        yhq_type = 0;
                        couponAdapter.clearData();
                        String token3 = (String) SPUtils.get(getActivity(), "usertoken", "");
                        getCoupon(token3, yhq_type, 1, 6);
                        couponRecy.refreshComplete(6);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        break;

                }
            }
        });

        // Registered on YHQInfoActivity so that activity can make this list reload page 1 of the
        // current type.
        YHQInfoActivity.setCallBackListener(new YHQInfoActivity.ICallBackListener() {
            @Override
            public void refersh() {
                couponAdapter.clearData();
                String token2 = (String) SPUtils.get(getActivity(), "usertoken", "");
                getCoupon(token2, yhq_type, 1, 6);
                couponRecy.refreshComplete(6);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        });



        return null;
    }

    @Override
    public void initData() {
        // Loads page 1 only when the views exist, the inherited isVisible flag is true and nothing
        // has loaded yet; both lazyLoad and onCreateView come through here, so whichever first
        // meets all three conditions starts the load.
        if (isPrepared&&isVisible&&!mHasLoadedOnce){
            String token = (String) SPUtils.get(getActivity(), "usertoken", "");
            getCoupon(token, yhq_type, 1, 6);
        }else {
            return;
        }

    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before isPrepared is set and initData is called, because the handler
        // writes into the views that initView finds.
        initView();
        isPrepared = true;
        initData();
        // A view can have only one parent, so v is detached from any existing parent before it is
        // returned.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    /**
     * Created without a looper argument, so it binds to the thread that constructs the fragment,
     * and messages from the network callbacks are handled there, where views can be changed. Only
     * what 1 is acted on; the 10000 sent on failure passes through with no effect.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (!mHasLoadedOnce) {
                    mHasLoadedOnce = true;
                }
                String s = (String) msg.obj;
                CouponBean bean = new Gson().fromJson(s, CouponBean.class);
                for (int i = 0; i < bean.getResult().getList().size(); i++) {
                    couponList.add(bean.getResult().getList().get(i));
                }
                // Tests the accumulated list, so the empty state appears only when no coupons have
                // arrived at all; in this branch pagenum and isLastPage keep their earlier values.
                if (couponList.size() == 0) {
                    state_lin.setVisibility(View.VISIBLE);
                    state_lin.setBackgroundColor(state_lin.getResources().getColor(R.color.state_back));
                    btn_try.setVisibility(View.GONE);
                    state_img.setImageResource(R.mipmap.user_nocoupon);
                    // Places the no-coupon image 150 below the top of the state layout, whose
                    // content is aligned to the top.
                    LayoutMargins.setMargins(state_img, 0, 150, 0, 0);
                    state_lin.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                } else {
                    pagenum = bean.getResult().getPageNum();
                    isLastPage = bean.getResult().isLastPage();
                    // A first page hides any empty state left from before; later pages also end
                    // the load-more footer with refreshComplete(6).
                    if (pagenum == 1) {
                        state_lin.setVisibility(View.GONE);
                        couponAdapter.setCouponList(couponList);
                    } else {
                        couponAdapter.setCouponList(couponList);
                        couponRecy.refreshComplete(6);
                    }
                }
            }
        }
    };


    /**
     * The yhq_type and pagenum parameters shadow the fields of the same names, so each request
     * sends exactly the values passed in.
     */
    private void getCoupon(final String token, int yhq_type, final int pagenum, final int pagesize) {

        // ConcurrentSkipListMap keeps its keys sorted, so the parameters are ordered pageNum,
        // pageSize, type.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("type", yhq_type + "");
        map.put("pageNum", pagenum + "");
        map.put("pageSize", pagesize + "");
        NetUtils netUtils = NetUtils.getInstance();
        netUtils.postDataAsynToNet(token, ApiUrl.getConpon, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // A response body can be read only once; its text travels as message.obj and is
                // parsed by the handler.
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
}
