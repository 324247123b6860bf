/*
 * Loads the logged-in user's follower list from the server page by page and shows it in a list
 * with pull-to-refresh and load-more. The request uses a token read from SPUtils. getFensi sends
 * an asynchronous request, and its callback posts a Message to handler. The handler parses the
 * JSON on the main thread and updates the accumulated list, the page number, the last-page flag
 * and the empty or no-network state panel. The first load, retry, refresh and load-more all go
 * through getFensi.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.FensiAdapter;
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

public class FensiActivity extends AppCompatActivity{
    private ImageView back;
    /**
     * Holds the items from every page received so far. The handler appends each response's list
     * here and passes the whole list to the adapter, so retry clears it before reloading page 1.
     */
    private List<FensiListBean> fensiListBean = new ArrayList<>();
    private FensiAdapter fensiAdapter;
    /**
     * Page number from the last non-empty successful response. Load-more asks for the next one:
     * after page 2 arrives, scrolling down requests page 3.
     */
    private int pageNum;
    /**
     * Set from the server's last-page flag. Once it is true, load-more only shows the no-more
     * footer and sends no request.
     */
    private boolean isLastPage;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private LoadingDialog loadingDialog;
    private LinearLayout state_lin;
    private ImageView state_img;
    //重试按钮
    private Button btn_try;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.fensi_layout);
        // Shown before the first request; the handler dismisses it on both success and failure.
        loadingDialog = new LoadingDialog(this,"正在加载..",R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        state_lin = findViewById(R.id.state_include);
        state_img = findViewById(R.id.state_image);
        btn_try = findViewById(R.id.btn_try);
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                state_lin.setVisibility(View.GONE);
                loadingDialog.show();
                fensiListBean.clear();
                // Reloads from page 1 with 10 items, using the token read fresh from preferences.
                getFensi((String) SPUtils.get(FensiActivity.this,"usertoken",""),1,10);
            }
        });
        String token = (String) SPUtils.get(FensiActivity.this,"usertoken","");
        // The first request goes out before the list is built. Its reply reaches the handler
        // through the main thread's queue only after onCreate returns, so the adapter already
        // exists by then.
        getFensi(token,1,10);
        recyclerView = findViewById(R.id.fensi_recy);
        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        fensiAdapter = new FensiAdapter(this);
        // Wraps FensiAdapter so the list can host the refresh header and load-more footer.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(fensiAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Decides between ending paging and fetching pageNum+1 with the same page size of
                // 10.
                if (isLastPage){
                    recyclerView.setNoMore(true);
                }else {
                    String token = (String) SPUtils.get(FensiActivity.this,"usertoken","");
                    getFensi(token,pageNum+1,10);
                }
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the adapter's data and requests page 1 again.
                fensiAdapter.clearData();
                String token = (String) SPUtils.get(FensiActivity.this,"usertoken","");
                getFensi(token,1,10);
                recyclerView.refreshComplete(10);
                lRecyclerViewAdapter.notifyDataSetChanged();

            }
        });
        back = findViewById(R.id.fensi_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public void getFensi(String usertoken,int pageNum,int pageSize){
        NetUtils netUtils = NetUtils.getInstance();
        // The query string is appended to ApiUrl.getMyFS, for example pageNum=2&pageSize=10. The
        // callbacks do not touch views; they hand results to the handler instead.
        netUtils.getDataAsynFromNet(usertoken,ApiUrl.getMyFS+"pageNum="+pageNum+"&pageSize="+pageSize, new NetUtils.MyNetCall() {
            @Override

            public void success(Call call, Response response) throws IOException {
                // what = 1 carries the response body text; reading it here keeps the parsing and
                // view updates in handleMessage.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = response.body().string();
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
                // what = 2 carries no payload; the handler only needs to know that the request
                // failed.
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
    }
    /**
     * Runs on the thread that created the activity, so every view update for network results
     * happens here.
     */
    @SuppressLint("HandlerLeak")
    Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                loadingDialog.dismiss();
                String json = (String) msg.obj;
                Gson gson = new Gson();
                FensiBean fensiBean = gson.fromJson(json,FensiBean.class);
                //粉丝列表
                if (fensiBean.getCode().equals("100")){
                    for (int i=0;i<fensiBean.getResult().getList().size();i++){
                        fensiListBean.add(fensiBean.getResult().getList().get(i));
                    }
                    // The accumulated list being empty after appending means the user has no
                    // followers, so the follower image is shown without the retry button.
                    if (fensiListBean.size()==0){
                        state_lin.setVisibility(View.VISIBLE);
                        btn_try.setVisibility(View.GONE);
                        state_img.setImageResource(R.mipmap.fensi);
                        loadingDialog.dismiss();
                    }else {
                        state_lin.setVisibility(View.GONE);
                        // Paging state is saved only when there are items, so an empty result
                        // leaves pageNum and isLastPage as they were.
                        pageNum= fensiBean.getResult().getPageNum();
                        isLastPage = fensiBean.getResult().isLastPage();
                        fensiAdapter.setData(fensiListBean);
                        fensiAdapter.notifyDataSetChanged();
                        loadingDialog.dismiss();
                        // For any page after the first, this ends the load-more footer's loading
                        // state.
                        if (pageNum>1) {

                            recyclerView.refreshComplete(10);
                        }
                        loadingDialog.dismiss();
                    }
                }
            }
            if (msg.what == 2){
                loadingDialog.dismiss();
                // A failure shows the no-network image with the retry button and ends any
                // pending load-more.
                state_img.setImageResource(R.mipmap.no_internet);
                btn_try.setVisibility(View.VISIBLE);
                state_lin.setVisibility(View.VISIBLE);
                recyclerView.refreshComplete(10);
                Toast.makeText(FensiActivity.this,"网络连接超时请重试",Toast.LENGTH_SHORT).show();
            }
        }
    };
}
