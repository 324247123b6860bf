/*
 * Shows one month of points records for a given account status as a paged list that loads more as
 * the user scrolls. The constructor sets the current month, and a DateMessageEvent from EventBus
 * replaces it and reloads from page 1. getVoucherList builds each request from isFirst, pageNum
 * and dateLong, and its callback runs on a network thread. That callback hands all list and UI
 * changes to mHandler, which runs them in order on the main thread. The load-more listener reads
 * the last parsed page, voucherBean, to decide whether to ask for another page or end paging.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.VoucherAdapter;
import com.lanterix.qst.qianping.bean.VoucherBean;
import com.lanterix.qst.qianping.eventbus.DateMessageEvent;
import com.lanterix.qst.qianping.mvp.View.activity.VoucherListActivity;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherFragment extends Fragment {
    private RecyclerView recyclerView;
    private VoucherAdapter voucherAdapter;
    /**
     * Backs the adapter directly, so getVoucherList's clear and the success callback's addAll
     * change what is shown once the adapter is notified.
     */
    private List<VoucherBean.ResultBean.UserJifenRecordListBean.ListBean> data = new ArrayList<>();
    /**
     * Holds the most recently parsed page, which the load-more listener reads for getPageNum and
     * getLastPage.
     */
    VoucherBean.ResultBean.UserJifenRecordListBean voucherBean;
    /**
     * While true, the next getVoucherList starts again at page 1 with an empty list; the first
     * successful response sets it back to false.
     */
    private boolean isFirst = true;
    private int pageNum = 1;
    /**
     * Seconds since the epoch, not milliseconds; it is sent as the startTime request parameter.
     */
    private long dateLong=0;//月份时间戳

    public VoucherFragment() {
        // Integer division by 1000 converts to seconds and drops the milliseconds that
        // monthTimeInMillis leaves unchanged.
        dateLong = monthTimeInMillis()/1000;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DateMessageEvent event) {
        // Resetting isFirst makes the reload below clear the list and ask for page 1 of the chosen
        // month.
        isFirst=true;
        dateLong = event.getLongDate()/1000;
        Log.e("date", String.valueOf(dateLong));
        // The event time arrives in milliseconds and is divided to seconds to match the
        // constructor's value.
        getVoucherList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_voucher, null);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // This runs before onViewCreated creates voucherAdapter, so getVoucherList must handle a
        // null adapter on the first call.
        getVoucherList();
        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_voucher);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        voucherAdapter = new VoucherAdapter(data);
        recyclerView.setAdapter(voucherAdapter);
        voucherAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Paging stops when there is only one page, or when the last loaded page
                        // is the last one; e.g. pageNum 3 with lastPage 3 ends, while pageNum 2
                        // with lastPage 3 loads page 3.
                        if (voucherBean.getLastPage()==1 || voucherBean.getPageNum()==voucherBean.getLastPage()){
                            voucherAdapter.loadMoreEnd();
                        }else {
                            getVoucherList();//加载更多
                            voucherAdapter.loadMoreComplete();
                        }
                    }
                },300);
            }
        },recyclerView);
    }

    //获取积分列表
    private void getVoucherList() {
        // The first or reset call loads page 1 from an empty list; any later call asks for the
        // next page.
        if (isFirst){
            pageNum=1;
            data.clear();
            if (voucherAdapter != null) {
                voucherAdapter.notifyDataSetChanged();
            }
        }else {
            pageNum++;
        }
        // The body carries the status from the fragment arguments, the page number, a fixed page
        // size of 8 and the month start in seconds; the token comes from SPUtils with an
        // empty-string default.
        NetUtils.getInstance().postDataAsynToNet((String) SPUtils.get(getActivity(),"usertoken", ""), ApiUrl.getVoucherList, new ConcurrentSkipListMap<String, String>() {{
            put("accountStatus", getArguments().getString("status"));
            put("pageNum",pageNum+"");
            put("pageSize","8");
            put("startTime", String.valueOf(dateLong));
        }}, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                if (isFirst){
                    isFirst=false;
                }
                String json_bills = response.body().string();
                try {
                    Gson gson=new Gson();
                    JSONObject jsonObject = new JSONObject(json_bills);
                    JSONObject list = new JSONObject(jsonObject.get("result").toString());
                    Log.e("js",jsonObject.get("result").toString());
                    // The page sits two levels down, under result and then UserJifenRecordList,
                    // while the income and spending totals are read from the result level.
                    JSONObject list_lunci = new JSONObject(list.get("UserJifenRecordList").toString());
                    voucherBean = gson.fromJson(list_lunci.toString(), VoucherBean.ResultBean.UserJifenRecordListBean.class);
                    //所有收入总和，所有支出总和
                    final double inIntegral = list.getDouble("inIntegral");
                    final double outIntegral = list.getDouble("outIntegral");
                    // The totals go to the host activity only while the fragment is still
                    // attached; the cast requires that host to be a VoucherListActivity.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ((VoucherListActivity) getActivity()).setInOut(inIntegral, outIntegral);
                            }
                        }
                    });

                    final VoucherBean.ResultBean.UserJifenRecordListBean bean = voucherBean;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the list already holds the total, paging ends; otherwise the page
                            // is appended. For example, with total 20 and 16 items held, page 3
                            // adds its 4 items.
                            if (bean.getTotal()==data.size()){
                                mHandler.sendEmptyMessage(2);
                            } else if (bean.getTotal()>data.size()){
                                data.addAll(bean.getList());
                            }
                            Log.e("item数量",data.size()+"");
                        }
                    });

                    // This message is queued after the two posted runnables on the same handler,
                    // so the refresh in case 1 runs after the append.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = json_bills;
                    mHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                // A failure also clears isFirst and steps pageNum back, so the next call asks for
                // the same page number again, and marks the load-more as failed.
                isFirst=false;
                pageNum--;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        voucherAdapter.loadMoreFail();
                    }
                });
            }
        });
    }


    /**
     * Message 1 refreshes the list after a page is appended, and message 2 ends paging once all
     * records are held.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    recyclerView.getAdapter().notifyDataSetChanged();
                    break;
                //已加载全部数据
                case 2:
                    voucherAdapter.loadMoreEnd();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreateView, so events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    //获取当前月份的时间戳
    private Long monthTimeInMillis(){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 0);
        calendar.add(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        return calendar.getTimeInMillis();
    }
}
