/*
 * Loads and shows, a page at a time, a list fetched for another user, whose ID comes from the
 * launching Intent. onCreate requests page 1 with ten items, then lets LRecyclerView's
 * pull-to-refresh and load-more listeners call get_guanzhu with a token read fresh from SPUtils.
 * get_guanzhu sends the request through NetUtils and passes the JSON text, or a failure, to the
 * handler as a Message with what 1 or 2. The handler parses the reply with Gson on the main
 * thread, grows the shared list, stores pageNum and isLastPage for the next load-more, and closes
 * the dialog and loading state.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.lanterix.qst.qianping.adapter.OtherGuanzhuAdapter;
import com.lanterix.qst.qianping.bean.GuanzhuBean;
import com.lanterix.qst.qianping.bean.GuanzhuListBean;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class OtherGuanZhuActivity extends AppCompatActivity {

    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private OtherGuanzhuAdapter guanzhuAdapter;
    private ImageView back;

    /**
     * Page number from the last successful reply; the next load-more requests this value plus one.
     */
    private int pageNum;
    /**
     * Once a successful reply marks the last page, load-more shows the no-more footer and sends no
     * further request.
     */
    private boolean isLastPage;
    private LoadingDialog loadingDialog;

    /**
     * Gathers the items of every successful page; the adapter receives the whole list after each
     * reply.
     */
    private List<GuanzhuListBean> guanzhu_list = new ArrayList<>();
    /**
     * Kept as a field so that the refresh and load-more listeners can reuse it without calling the
     * Intent again.
     */
    private int userid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.guanzhu_layout);
        loadingDialog = new LoadingDialog(OtherGuanZhuActivity.this,"正在加载..",R.mipmap.ic_dialog_loading);
        loadingDialog.show();

        //获取传过来的用户ID
        Intent intent = getIntent();
        // Defaults to 1 when the Intent carries no "userid" extra.
        userid = intent.getIntExtra("userid",1);
        //获取到缓存的token
        String token = (String) SPUtils.get(OtherGuanZhuActivity.this,"usertoken","");
        //请求网络
        get_guanzhu(token,1,10,userid);

        // The page-1 request is already in flight, but its reply reaches the handler only after
        // onCreate returns, so these views exist by then.
        recyclerView = (LRecyclerView) findViewById(R.id.guanzhu_recy);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OtherGuanZhuActivity.this,OrientationHelper.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);

        guanzhuAdapter = new OtherGuanzhuAdapter(OtherGuanZhuActivity.this);

        lRecyclerViewAdapter = new LRecyclerViewAdapter(guanzhuAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);

        // Pull-to-refresh and load-more are both switched on before their listeners are attached.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);

        back = (ImageView) findViewById(R.id.guanzhu_back);
        //加载更多的实现
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: with pageNum 1 and isLastPage false from the first reply, this requests
                // page 2 with ten items.
                if (isLastPage){
                    //没有更多数据了
                    recyclerView.setNoMore(true);
                }else {
                    get_guanzhu((String) SPUtils.get(OtherGuanZhuActivity.this,"usertoken",""),pageNum+1,10,userid);
                }
            }
        });

        //下拉刷新的实现
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                //清空数据
                guanzhuAdapter.clearData();
                //进行网络请求，获取数据 重新请求的时候使用的加载更多里面请求网络的token和用户ID
                get_guanzhu((String) SPUtils.get(OtherGuanZhuActivity.this,"usertoken",""),1,10,userid);
                // Runs as soon as the page-1 request starts, not when its reply comes back.
                recyclerView.refreshComplete(10);//刷新完毕
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    //网络请求数据
    public void get_guanzhu(String token, int pageNum, int pageSize,final int userid){
        // Parameters are appended directly after the base URL with no separator added here, e.g.
        // pageNum=3&pageSize=10&otheruserId=7.
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getOtherGZ+"pageNum="+pageNum
                +"&pageSize="+pageSize+"&otheruserId="+userid, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read in the callback, and only the resulting text is handed on in
                // the Message.
                String json_str = response.body().string();
                //使用Handler发送消息给主线程
                Message message = new Message();
                message.what = 1;
                message.obj = json_str;
                handler.sendMessage(message);

            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                // Failure sends what 2 with no payload, so the handler only shows a message.
                message.what = 2;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * Built during activity construction on the main thread, so messages run on the main Looper,
     * where views and the adapter may be touched.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                loadingDialog.dismiss();
                String json_str = (String) msg.obj;
                // Logs the raw JSON at error level under tag "js" before parsing.
                Log.e("js",json_str);
                Gson gson = new Gson();
                GuanzhuBean guanzhuBean = gson.fromJson(json_str, GuanzhuBean.class);
                // Only code "100" appends items and updates paging; other codes only close the
                // dialog and end the loading state.
                if (guanzhuBean.getCode().equals("100")){
                    for (int i=0;i<guanzhuBean.getResult().getList().size();i++){
                        guanzhu_list.add(guanzhuBean.getResult().getList().get(i));
                    }
                    pageNum = guanzhuBean.getResult().getPageNum();//获取请求的页数
                    isLastPage = guanzhuBean.getResult().isLastPage();//获取是否有下一页

                    //更新数据到RecyclerView
                    guanzhuAdapter.setData(guanzhu_list);
                    guanzhuAdapter.notifyDataSetChanged();
                    //关闭dialog
                    loadingDialog.dismiss();
                    // Only replies for page 2 or later end the load-more state here; the first
                    // page-1 reply leaves it as is.
                    if (pageNum>1){
                        recyclerView.refreshComplete(10);//刷新完毕
                    }

                } else {
                    recyclerView.refreshComplete(10);
                }
            }

            // On failure, closes the dialog, shows a timeout toast and ends any pending pull or
            // load state.
            if (msg.what==2){
                loadingDialog.dismiss();
                Toast.makeText(OtherGuanZhuActivity.this,"网络连接超时请重试",Toast.LENGTH_SHORT).show();
                recyclerView.refreshComplete(10);
            }
        }
    };
}
