/*
 * Shows a paged list of allowance reward records with pull-to-refresh and load-more, and reloads
 * it from page 1 whenever a broadcast with updateaction arrives. Requests go through
 * getAllowReward, which posts the raw response to handler. The handler parses it with Gson, stores
 * the page number and last-page flag, appends the items to allowDetailBeans, and gives the
 * accumulated list to the adapter. The receiver is registered on the host activity in onCreateView
 * and unregistered from it in onDestroy, so these two calls stay paired.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.AllowRewaceAdapter;
import com.lanterix.qst.qianping.bean.AllowBean;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class AllowRewardFragment extends Fragment {
    private LinearLayoutManager linearLayoutManager;
    private LRecyclerViewAdapter ladapter;
    private LRecyclerView reward_recy;
    /**
     * Page number from the latest response; load-more requests pagenum+1, and the value is 0
     * before the first response.
     */
    private int pagenum;
    /**
     * Last-page flag from the latest response; while it is true, load-more only shows the no-more
     * state.
     */
    private boolean islastpage;
    private AllowRewaceAdapter allowRewaceAdapter;
    /**
     * Collects every parsed page; each response appends to it, and the full list is handed to the
     * adapter.
     */
    private List<AllowBean.Result.AllowDetailBean> allowDetailBeans=new ArrayList<>();
    private BroadcastReceiver broadcastReceiver2;
    /**
     * Action that other code broadcasts to make this list reload from page 1; because it is public
     * and static, senders need no instance.
     */
    public static String updateaction = "com.qianping.updateallow";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recyclerbase_layout,null);
        reward_recy = (LRecyclerView) view.findViewById(R.id.baserecycler);
        linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        reward_recy.setLayoutManager(linearLayoutManager);
        allowRewaceAdapter = new AllowRewaceAdapter(getActivity());
        ladapter = new LRecyclerViewAdapter(allowRewaceAdapter);
        reward_recy.setAdapter(ladapter);
        // First load asks for page 1 with 8 items, using the saved "usertoken" value, or an empty
        // string if none was saved.
        getAllowReward((String) SPUtils.get(getActivity(),"usertoken",""),1,8);
        reward_recy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                allowRewaceAdapter.clearData();
                getAllowReward((String) SPUtils.get(getActivity(),"usertoken",""),1,8);
                // Runs as soon as the request is queued, so the refresh indicator ends before the
                // response arrives; 8 is the page size.
                reward_recy.refreshComplete(8);
                ladapter.notifyDataSetChanged();
            }
        });
        reward_recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (islastpage){
                    reward_recy.setNoMore(true);
                }else{
                    // For example, once a response reports pageNum 3, scrolling to the end
                    // requests page 4.
                    getAllowReward((String) SPUtils.get(getActivity(),"usertoken",""),pagenum+1,8);
                }
            }
        });
        // 实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(AllowRewardFragment.updateaction);
        broadcastReceiver2 = new UpdateUIBroadcastReceiver();
        // Registered on the activity rather than the fragment, so it stays active until onDestroy
        // unregisters it from that same activity.
        getActivity().registerReceiver(broadcastReceiver2, intentFilter2);
        return view;
    }
    private void getAllowReward(String usertoken,int num,int size){
        // A sorted map, so the parameters iterate as pageNum and then pageSize, each sent as a
        // string.
        Map map = new ConcurrentSkipListMap();
        map.put("pageNum",num+"");
        map.put("pageSize",size+"");
        NetUtils.getInstance().postDataAsynToNet(usertoken,ApiUrl.allowreward,map,new NetUtils.MyNetCall(){
            @Override
            public void success(Call call, Response response) throws IOException {
                String resdata = response.body().string();
                Message message  =new Message();
                message.what=1;
                message.obj=resdata;
                // The body is read here and sent as text, so that Gson parsing and adapter updates
                // run on the handler's thread.
                handler.sendMessage(message);
            }
            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }
    /**
     * Built without an explicit Looper, so messages run on the thread that constructed the
     * fragment; what 1 means one JSON response.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                String data = (String) msg.obj;
                Log.e("js",data);
                AllowBean allowBean = new Gson().fromJson(data,AllowBean.class);
                pagenum = allowBean.getResult().getPageNum();
                islastpage = allowBean.getResult().isLastPage();
                for (int i =0;i < allowBean.getResult().getList().size();i++){
                    allowDetailBeans.add(allowBean.getResult().getList().get(i));
                }
                // Page 1 only sets the adapter data; later pages also call refreshComplete to
                // finish the load-more state.
                if (pagenum==1){
                    allowRewaceAdapter.setDatas(allowDetailBeans);
                }else {
                    allowRewaceAdapter.setDatas(allowDetailBeans);
                    reward_recy.refreshComplete(8);
                }

            }
        }
    };
    /**
     * Reloads the same way as pull-to-refresh: clear the adapter, request page 1 of 8, end the
     * refresh indicator, and notify the wrapping adapter.
     */
    private class UpdateUIBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            allowRewaceAdapter.clearData();
            getAllowReward((String) SPUtils.get(getActivity(),"usertoken",""),1,8);
            reward_recy.refreshComplete(8);
            ladapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity used in onCreateView, which balances that
        // registration.
        getActivity().unregisterReceiver(broadcastReceiver2);
    }
}
