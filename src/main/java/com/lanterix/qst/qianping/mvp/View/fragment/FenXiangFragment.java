/*
 * Shows items from the getMyShare endpoint in a three-column grid, fetched twelve per page with
 * the token saved under "usertoken". A first page is requested once the view is built and visible.
 * Later pages come from scrolling to the end, and a full reload from pull-to-refresh or the
 * "qp.boradcast.fabu" broadcast. Every request goes through get_myInfo, whose response reaches
 * handler as a Message. handler parses it, records the page state, attaches a fresh adapter on
 * page 1 and passes the four parallel lists to that adapter.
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
import android.support.v7.widget.GridLayoutManager;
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
import com.lanterix.qst.qianping.adapter.GirdRecyclerAdapter;
import com.lanterix.qst.qianping.bean.FileListBean;
import com.lanterix.qst.qianping.bean.UserShareBean;
import com.lanterix.qst.qianping.bean.UserShareListBean;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class FenXiangFragment extends BaseFragment {


    private LRecyclerView recy;
    /**
     * Parallel lists: index i in each one refers to the same item, so all four must be appended
     * together, as handler does.
     */
    private List<String> url_list=new ArrayList<>();
    private List<Integer> likenum = new ArrayList<>();
    private List<Integer> qpidlist=new ArrayList<>();
    private List<Integer> typelist=new ArrayList<>();
    private GirdRecyclerAdapter gra;
    /**
     * Page number reported by the last response, not the one requested; load-more asks for pagenum
     * + 1.
     */
    private int pagenum;
    /**
     * Set from the last response; once it is true, load-more only shows the no-more footer instead
     * of sending a request.
     */
    private boolean isLastPage;
    public static int listsize=0;//用来判断第一次进入是否有数据
    private LRecyclerViewAdapter lRecyclerViewAdapter;


    /**
     * isPrepared becomes true after initView in onCreateView, and mHasLoadedOnce after the first
     * response arrives; initData needs the first and not the second.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;

    private BroadcastReceiver broadcastReceiver1;

    @Override
    public View initView() {

        v=View.inflate(getActivity(), R.layout.fragment_fenxiang,null);

        recy=v.findViewById(R.id.fenxiang_recy);
        //创建GridLayoutManager对象，并设置每行显示的数量
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        //设置LayoutManager为GridLayoutManager
        recy.setLayoutManager(layoutManager);

        recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: after page 2 arrives with isLastPage false, pagenum is 2 and this
                // requests page 3 with size 12.
                if(isLastPage){
                    recy.setNoMore(true);
                }else {
                    get_myInfo((String) SPUtils.get(getActivity(), "usertoken", ""), pagenum + 1, 12);

                }

            }
        });


        recy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                gra.clearData();
                get_myInfo((String) SPUtils.get(getActivity(), "usertoken", ""), 1, 12);

                // This ends the refresh indicator right after get_myInfo queues the request, since
                // the response is handled later in handler.
                recy.refreshComplete(12);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        });
        // The inflated view is kept in v, which onCreateView returns; this method's own return
        // value is not used there.
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    public void initData() {
        // Called from both onCreateView and lazyLoad; the request goes out only on a call that
        // finds the view prepared and the fragment visible, and stops once a response has set
        // mHasLoadedOnce.
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            //网络请求
            get_myInfo((String) SPUtils.get(getActivity(), "usertoken", ""), 1, 12);

        }
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();
        // Set before initData so the request can go out on this same call if the fragment is
        // already visible.
        isPrepared = true;
        initData();

        //若布局已有父布局，先从中移除
        ViewGroup parent = (ViewGroup) v.getParent();
        if (null != parent) {
            parent.removeView(v);
        }

        broadcastReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("refresh","进入刷新");
                // gra and lRecyclerViewAdapter are created together in handler, so a non-null
                // lRecyclerViewAdapter means gra is set; before the first page arrives, the
                // broadcast does nothing.
                if(recy==null||getActivity()==null||lRecyclerViewAdapter==null){

                }else{
                    gra.clearData();
                    get_myInfo((String) SPUtils.get(getActivity(), "usertoken", ""), 1, 12);
                    fragment_my_new.remind_layout.setVisibility(View.GONE);

                }



            }
        };
        IntentFilter intentFilter = new IntentFilter("qp.boradcast.fabu");
        // The receiver is tied to the application context, not the activity, until
        // onDestroyView.
        getActivity().getApplicationContext().registerReceiver(broadcastReceiver1, intentFilter);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each new view registers its own receiver, so the view's receiver goes with it.
        getActivity().getApplicationContext().unregisterReceiver(broadcastReceiver1);
    }

    /**
     * Builds the query by appending pageNum and pageSize to ApiUrl.getMyShare; for example, page 2
     * with size 12 adds "pageNum=2&pageSize=12". The body is read in the callback and posted as a
     * what=1 Message, so parsing and view updates happen in handler. A failed call posts nothing,
     * so the grid keeps its current state.
     */
    public void get_myInfo(final String token, int pageNum, int pageSize){
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getMyShare+"pageNum="+pageNum+"&pageSize="+pageSize, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String jsonfans =response.body().string();
                Message msg= new Message();
                msg.what = 1;
                msg.obj=jsonfans;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that
     * constructs the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                if (!mHasLoadedOnce) {
                    mHasLoadedOnce = true;
                }
                String json = (String) msg.obj;
                Log.e("js", json);
                UserShareBean userShareBean = new Gson().fromJson(json, UserShareBean.class);
                // This is the server's page number, and it selects both adapter creation and the
                // refreshComplete branch below.
                pagenum = userShareBean.getResult().getPageNum();
                isLastPage = userShareBean.getResult().isLastPage();
                // Public static and set to this page's item count, not the running total: a page 2
                // with 5 items sets it to 5.
                listsize = userShareBean.getResult().getList().size();
                // Page 1 builds a new adapter; later pages go to the one shown, so the list keeps
                // its place. It gets data only through setData below.
                if (pagenum == 1) {
                    gra=new GirdRecyclerAdapter(getActivity());
                    lRecyclerViewAdapter = new LRecyclerViewAdapter(gra);
                    recy.setAdapter(lRecyclerViewAdapter);
                }
                // An empty page returns before setData, so an adapter just attached stays empty.
                if (userShareBean.getResult().getList().size() == 0) {
                    fragment_my_new.remind_layout.setVisibility(View.VISIBLE);
                    return;
                } else if (userShareBean.getResult().getList().size() != 0) {
                    for (int i = 0; i < userShareBean.getResult().getList().size(); i++) {
                        // Only the first file of each item is used, so every item needs a
                        // non-empty file list; fileType 1 uses that URL as it is, and any other
                        // type gets the query suffix appended.
                        if(userShareBean.getResult().getList().get(i).getFileType()==1){
                            url_list.add(userShareBean.getResult().getList().get(i).getFileList().get(0).getUrl());
                        }else {
                            url_list.add(userShareBean.getResult().getList().get(i).getFileList().get(0).getUrl()+"?vframe/jpg/offset/0");//如果是视频就转为封面
                        }

                        likenum.add(userShareBean.getResult().getList().get(i).getStarCount());
                        qpidlist.add(userShareBean.getResult().getList().get(i).getId());
                        typelist.add(userShareBean.getResult().getList().get(i).getFileType());
                    }
                }
                // Both branches pass the whole accumulated lists, not just this page's items; only
                // later pages also end the load-more state with refreshComplete(9).
                if (pagenum == 1) {

                    gra.setData(url_list, likenum, qpidlist,typelist);
                } else {
                    gra.setData(url_list, likenum, qpidlist,typelist);
                    recy.refreshComplete(9);
                }
            }
        }
    };


}
