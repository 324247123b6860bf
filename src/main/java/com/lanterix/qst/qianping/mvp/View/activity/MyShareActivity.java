/*
 * Shows the user's own posts as a three-column grid with paging and pull-to-refresh, and reloads
 * it whenever a qp.boradcast.fabu broadcast arrives. Every load goes through get_myInfo, which
 * issues a GET with the page number and size in the URL. It hands the reply body to the Handler as
 * message 1, or sends message 2 on failure. The handler reads pageNum and isLastPage, appends each
 * post's thumbnail URL, star count, id and file type to four parallel lists, and passes them to
 * the grid adapter. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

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
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class MyShareActivity extends AppCompatActivity {
    private ImageView im_back;
    private LRecyclerView recy;
    private GirdRecyclerAdapter gra;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * url_list, likenum, qpidlist and typelist are parallel: entry i of each describes the same
     * post, and all four grow together across replies.
     */
    private List<String> url_list = new ArrayList<>();
    private List<Integer> likenum = new ArrayList<>();
    private List<Integer> qpidlist = new ArrayList<>();
    private List<Integer> typelist = new ArrayList<>();
    private int pagenum;
    private LoadingDialog loadingDialog;
    private BroadcastReceiver broadcastReceiver1;
    private boolean isLastPage = false;
    /**
     * Static count of posts in the most recent reply, not the total loaded.
     */
    public static int listsize;
    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate; without it the receiver would stay
        // registered after the activity is gone.
        unregisterReceiver(broadcastReceiver1);
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dark status-bar icons on a white bar, with the layout drawn behind the status bar.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        this.getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.myshare_layout);
        broadcastReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("refresh","进入刷新");
                // gra and lRecyclerViewAdapter are set together by the first reply, so a broadcast
                // arriving before that reply is ignored instead of calling clearData on null.
                if (recy != null && lRecyclerViewAdapter != null) {
                    gra.clearData();
                    get_myInfo(((String) SPUtils.get(MyShareActivity.this, "usertoken", "")), 1, 15);
                }
            }
        };
        IntentFilter intentFilter1 = new IntentFilter("qp.boradcast.fabu");
        registerReceiver(broadcastReceiver1, intentFilter1);
        // Created before any get_myInfo call, which shows it for page 1.
        loadingDialog = new LoadingDialog(this, "加载中", R.mipmap.ic_dialog_loading);
        recy = findViewById(R.id.fenxiang_recy);
        im_back = findViewById(R.id.im_back);
        GridLayoutManager manager = new GridLayoutManager(this,3);
        recy.setLayoutManager(manager);
        recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isLastPage){
                    recy.setNoMore(true);
                }else {
                    // pagenum is the page number from the last reply, so this requests the next
                    // page of 15.
                    get_myInfo(((String) SPUtils.get(MyShareActivity.this, "usertoken", "")), pagenum + 1, 15);
                }
            }
        });
        recy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                gra.clearData();
                get_myInfo(((String) SPUtils.get(MyShareActivity.this,"usertoken","")), 1, 15);
                // Runs right after the request is sent, not when its reply arrives, so the refresh
                // header closes at once.
                recy.refreshComplete(15);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        });
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        get_myInfo(((String)SPUtils.get(this,"usertoken","")), 1, 15);
    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                String json = (String) msg.obj;
                Log.e("js",json);
                Gson gson = new Gson();
                UserShareBean bean = gson.fromJson(json,UserShareBean.class);
                pagenum = bean.getResult().getPageNum();
                isLastPage = bean.getResult().isLastPage();
                // A new grid adapter and wrapper are built and set on every reply, so gra always
                // refers to the adapter from the latest reply.
                gra = new GirdRecyclerAdapter(MyShareActivity.this);
                listsize = bean.getResult().getList().size();
                lRecyclerViewAdapter = new LRecyclerViewAdapter(gra);
                recy.setAdapter(lRecyclerViewAdapter);
                recy.setLoadMoreEnabled(true);
                // An empty page returns before setData; the toast appears only if the dialog was
                // still showing, as it is for page 1.
                if (bean.getResult().getList().size()==0){
                    if (loadingDialog!=null&&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                        Toast.makeText(MyShareActivity.this,"暂无发布！",Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                if (bean.getResult().getList().size()!=0){
                    for (int i = 0; i < bean.getResult().getList().size(); i++) {
                        // Each post uses the URL of its first file, so its file list must not be
                        // empty; type 1 uses the URL as is, and any other type gets the query
                        // suffix appended.
                        if (bean.getResult().getList().get(i).getFileType() == 1){
                            url_list.add(bean.getResult().getList().get(i).getFileList().get(0).getUrl());
                        }else {
                            url_list.add(bean.getResult().getList().get(i).getFileList().get(0).getUrl()+"?vframe/jpg/offset/0");
                        }
                        likenum.add(bean.getResult().getList().get(i).getStarCount());
                        qpidlist.add(bean.getResult().getList().get(i).getId());
                        typelist.add(bean.getResult().getList().get(i).getFileType());
                    }
                }
                // Page 1 closes the dialog opened in get_myInfo; later pages close the load-more
                // footer instead.
                if (pagenum==1){
                    loadingDialog.dismiss();
                    gra.setData(url_list,likenum,qpidlist,typelist);
                }else {
                    gra.setData(url_list,likenum,qpidlist,typelist);
                    recy.refreshComplete(15);
                }
            }
            // A failed request closes the page-1 dialog and the load-more footer, and says so.
            if (msg.what == 2) {
                loadingDialog.dismiss();
                recy.refreshComplete(15);
                Toast.makeText(MyShareActivity.this, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };
    public void get_myInfo(String uesrtoken,int pagenum,int pagesize){
        // Only page 1 shows the dialog; later pages rely on the load-more footer.
        if (pagenum==1){
            loadingDialog.show();
        }
        NetUtils netUtils = NetUtils.getInstance();
        // Paging goes in the query string, e.g. page 2 gives ApiUrl.getMyShare followed by
        // pageNum=2&pageSize=15.
        netUtils.getDataAsynFromNet(uesrtoken, ApiUrl.getMyShare + "pageNum=" + pagenum + "&pageSize=" + pagesize, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                    String string = response.body().string();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = string;
                    handler.sendMessage(msg);
            }
            @Override
            public void failed(Call call, IOException e) {
                // Message 2 carries no error detail, so the handler treats every failure the same
                // way.
                handler.sendEmptyMessage(2);
            }
        });
    }
}
