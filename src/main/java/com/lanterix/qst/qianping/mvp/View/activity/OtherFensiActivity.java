/*
 * Shows a paged, vertically scrolling list of entries fetched for another user, whose ID arrives
 * in the launching Intent. onCreate requests page 1 with ten items, then wires LRecyclerView's
 * pull-to-refresh and load-more listeners to getFensi. getFensi sends the request through NetUtils
 * and hands the JSON body, or a failure, to the handler as a Message with what 1 or 2. The handler
 * parses the reply with Gson on the main thread, appends the items to the shared list, records the
 * paging state and ends the loading dialog and refresh state.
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
import com.lanterix.qst.qianping.adapter.OtherFensiAdapter;
import com.lanterix.qst.qianping.bean.FensiBean;
import com.lanterix.qst.qianping.bean.FensiListBean;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class OtherFensiActivity extends AppCompatActivity {

    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private OtherFensiAdapter fensiAdapter;
    /**
     * Holds the items of every successful page; the whole list is handed to the adapter again
     * after each reply.
     */
    private List<FensiListBean> fensiListBean = new ArrayList<>();

    private LoadingDialog loadingDialog;
    /**
     * Page number reported in the last successful reply; load-more asks for this value plus one.
     */
    private int pageNum;
    /**
     * Set from the last successful reply; once it is true, load-more stops requesting and shows
     * the no-more footer instead.
     */
    private boolean isLastPage;
    private ImageView back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.fensi_layout);
        loadingDialog = new LoadingDialog(OtherFensiActivity.this, "正在加载..", R.mipmap.ic_dialog_loading);
        loadingDialog.show();

        //获取传过来的用户ID
        Intent intent = getIntent();
        // Falls back to user ID 1 when the Intent has no "userid" extra.
        final int userid = intent.getIntExtra("userid",1);

        //获取缓存的token（最后一个参数是默认值，若无）然后请求网络
        final String token = (String) SPUtils.get(OtherFensiActivity.this,"usertoken","");
        // The request starts before the RecyclerView and adapter exist, but its reply is handled
        // through the main-thread handler only after onCreate returns, so they are set up by then.
        getFensi(token,1,10,userid);

        recyclerView = (LRecyclerView) findViewById(R.id.fensi_recy);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OtherFensiActivity.this, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        fensiAdapter = new OtherFensiAdapter(OtherFensiActivity.this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(fensiAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);

        //上拉加载数据
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: after the page-1 reply gives pageNum 1 and isLastPage false, this asks
                // for page 2, reading the token from SPUtils again.
                if (isLastPage){
                    //没有更多了
                    recyclerView.setNoMore(true);

                }else {
                    //还有数据,继续请求
                    getFensi((String) SPUtils.get(OtherFensiActivity.this,"usertoken",""),pageNum+1,10,userid);
                }
            }
        });
        //下拉刷新
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the adapter, then reloads page 1; refreshComplete runs as soon as the
                // request is started, not when its reply arrives.
                fensiAdapter.clearData();//清除数据
                getFensi((String) SPUtils.get(OtherFensiActivity.this,"usertoken",""),1,10,userid);//网络重新请求
                recyclerView.refreshComplete(10);//刷新完毕
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        });

        back = (ImageView) findViewById(R.id.fensi_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    //异步请求网络
    public void getFensi(String token, int pageNum, int pageSize,final int userid){
        // The query parameters go straight after the base URL, with no separator added here, e.g.
        // pageNum=2&pageSize=10&otheruserId=5.
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getOtherFS+"pageNum="+pageNum
                +"&pageSize="+pageSize+"&otheruserId="+userid, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read inside the callback, so only the text travels to the handler in
                // the Message.
                String json_str = response.body().string();
                //用Hindler发送消息到主线程,更新UI
                Message message = new Message();
                message.what = 1;
                message.obj = json_str;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                // A what of 2 carries no payload; the handler only reports the failure.
                message.what = 2;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * Created while the activity is constructed on the main thread, so it uses that thread's
     * Looper and may update views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                loadingDialog.dismiss();
                String json_str = (String) msg.obj;
                Gson gson = new Gson();
                FensiBean fensiBean = gson.fromJson(json_str, FensiBean.class);
                // Only code "100" changes the list and paging state; any other code just closes
                // the dialog and ends the loading state.
                if (fensiBean.getCode().equals("100")){
                    for (int i=0;i<fensiBean.getResult().getList().size();i++){
                        fensiListBean.add(fensiBean.getResult().getList().get(i));
                    }
                    pageNum = fensiBean.getResult().getPageNum();
                    isLastPage = fensiBean.getResult().isLastPage();

                    fensiAdapter.setData(fensiListBean);
                    fensiAdapter.notifyDataSetChanged();
                    loadingDialog.dismiss();
                    // Ends the load-more state only for pages after the first: a reply with
                    // pageNum 2 calls refreshComplete, while the first page-1 reply does not.
                    if (pageNum>1){
                        recyclerView.refreshComplete(10);//刷新完毕
                    }
                    loadingDialog.dismiss();
                } else {
                    recyclerView.refreshComplete(10);
                }

            }

            // On failure, closes the dialog, ends any pull or load state and shows a timeout
            // toast.
            if (msg.what == 2){
                loadingDialog.dismiss();
                recyclerView.refreshComplete(10);
                Toast.makeText(OtherFensiActivity.this,"网络连接超时请重试",Toast.LENGTH_SHORT).show();
            }
        }
    };



}
