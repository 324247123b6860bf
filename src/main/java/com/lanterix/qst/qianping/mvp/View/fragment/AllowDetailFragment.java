/*
 * Shows a paged list of allowance detail records in a list that supports pull-to-refresh and
 * load-more. onCreateView builds the list, requests page 1 with 8 items, and wires both refresh
 * and load-more to getAllowDetail. Each request posts its raw response body to handler. The
 * handler parses it with Gson, records the returned page number and last-page flag, appends the
 * page to allowDetailBeans, and hands that accumulated list to the adapter. Load-more relies on
 * pagenum and islastpage, which only the handler sets, so the paging state comes entirely from the
 * latest response.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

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
import com.lanterix.qst.qianping.adapter.AllowDetailAdapter;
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

public class AllowDetailFragment extends Fragment{
    private LinearLayoutManager linearLayoutManager;
    private LRecyclerViewAdapter ladapter;

    private LRecyclerView detail_recy;
    /**
     * Holds every parsed page in arrival order; the handler appends to it and passes the whole
     * list to the adapter on each response.
     */
    private List<AllowBean.Result.AllowDetailBean> allowDetailBeans= new ArrayList<>();
    private AllowDetailAdapter allowDetailAdapter;
    /**
     * Page number reported by the latest response; load-more asks for pagenum+1, and the value
     * stays 0 until a response arrives.
     */
    private int pagenum;
    /**
     * Set from the latest response; once it is true, load-more stops sending requests and marks
     * the list as having no more items.
     */
    private boolean islastpage;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recyclerbase_layout,null);
        detail_recy = (LRecyclerView) view.findViewById(R.id.baserecycler);
        linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        detail_recy.setLayoutManager(linearLayoutManager);
        allowDetailAdapter = new AllowDetailAdapter(getActivity());
        ladapter = new LRecyclerViewAdapter(allowDetailAdapter);
        detail_recy.setAdapter(ladapter);
        // Initial load asks for page 1 with 8 items, using the stored "usertoken" value, or an
        // empty string if none was saved.
        getAllowDetail((String) SPUtils.get(getActivity(),"usertoken",""),1,8);
        detail_recy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                allowDetailAdapter.clearData();
                getAllowDetail((String) SPUtils.get(getActivity(),"usertoken",""),1,8);
                // This runs right after the request is queued, so the refresh indicator ends
                // without waiting for the response; 8 matches the page size.
                detail_recy.refreshComplete(8);
                ladapter.notifyDataSetChanged();
            }
        });
        detail_recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (islastpage){
                    detail_recy.setNoMore(true);
                }else {
                    // For example, after the server reports pageNum 2, this requests page 3 with 8
                    // items.
                    getAllowDetail((String) SPUtils.get(getActivity(),"usertoken",""),pagenum+1,8);
                }
            }
        });
        return view;
    }
    private void getAllowDetail(String usertoken,int num,int size){
        // The sorted map iterates its keys as pageNum and then pageSize; both values are sent as
        // strings.
        Map map = new ConcurrentSkipListMap();
        map.put("pageNum",num+"");
        map.put("pageSize",size+"");
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.allowDetail, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read on the callback's thread and handed over as text, so that
                // parsing and adapter updates run on the handler's thread.
                String resdata = response.body().string();
                Message message = new Message();
                message.what=1;
                message.obj=resdata;
                handler.sendMessage(message);
            }
            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }
    /**
     * Created without a Looper, so it handles messages on the thread that constructed the
     * fragment; what 1 carries one JSON response body.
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
                // Page 1 only sets the adapter data. Later pages also call refreshComplete to end
                // the load-more state.
                if (pagenum==1){
                    allowDetailAdapter.setDatas(allowDetailBeans);
                }else {
                    allowDetailAdapter.setDatas(allowDetailBeans);
                    detail_recy.refreshComplete(8);
                }

            }
        }
    };
}
