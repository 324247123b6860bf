/*
 * Shows a paged list fetched from the ApiUrl.getMyGZ endpoint, with pull-to-refresh, load-more and
 * an empty or offline state panel. get_guanzhu sends an asynchronous request with the token stored
 * under "usertoken". Its callbacks do no view work: they pass the body (what 1) or a failure (what
 * 2) to handler. handleMessage parses the body with Gson and appends the items to guanzhu_list. It
 * also records pageNum and isLastPage, which the load-more listener uses to choose the next page
 * or to stop.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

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
import com.lanterix.qst.qianping.adapter.GuanzhuAdapter;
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

public class GuanZhuActivity extends AppCompatActivity {
    private GuanzhuAdapter guanzhuAdapter;
    /**
     * Holds every item received so far across pages, because each response is appended rather than
     * replacing it; the adapter gets this whole list through setData. Only the retry button clears
     * it.
     */
    private List<GuanzhuListBean> guanzhu_list = new ArrayList<>();
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Both values come from the last successful response; load-more reads them to decide whether
     * to stop or which page to ask for next.
     */
    private boolean isLastPage;
    private  int pageNum;
    private LinearLayout state_lin;
    private ImageView state_img;
    private Button btn_try;
    private LoadingDialog loadingDialog;
    private ImageView back;
    /**
     * This field is initialized while the activity is built on the main thread, so handleMessage
     * runs there and may touch views; what 1 carries a response body and what 2 marks a failed
     * request.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                loadingDialog.dismiss();
                String data = (String) msg.obj;
                Gson gson = new Gson();
                    GuanzhuBean guanzhuBean = gson.fromJson(data,GuanzhuBean.class);
                    // Only code "100" updates the list; any other code leaves the list and panels
                    // unchanged, with the dialog already dismissed.
                    if (guanzhuBean.getCode().equals("100")) {
                        for (int i = 0; i < guanzhuBean.getResult().getList().size(); i++) {
                            guanzhu_list.add(guanzhuBean.getResult().getList().get(i));
                        }
                        // An empty list after appending means the server has no items at all, so
                        // the empty-state image is shown with the retry button hidden.
                        if (guanzhu_list.size() == 0) {
                            state_lin.setVisibility(View.VISIBLE);
                            btn_try.setVisibility(View.GONE);
                            state_img.setImageResource(R.mipmap.guanzhu_state);
                            loadingDialog.dismiss();
                        } else {
                            // For example, a response with pageNum 2 makes the next load-more
                            // request page 3.
                            pageNum = guanzhuBean.getResult().getPageNum();
                            isLastPage = guanzhuBean.getResult().isLastPage();
                            state_lin.setVisibility(View.GONE);
                            guanzhuAdapter.setData(guanzhu_list);
                            guanzhuAdapter.notifyDataSetChanged();
                            loadingDialog.dismiss();
                            // The first page is not a load-more, so the footer is only completed
                            // for later pages.
                            if (pageNum > 1) {
                                recyclerView.refreshComplete(10);
                            }
                        }
                }

            }
            // A failure shows the offline image and the retry button, and ends any pending refresh
            // or load-more footer.
            if (msg.what == 2){
                loadingDialog.dismiss();
                state_img.setImageResource(R.mipmap.no_internet);
                btn_try.setVisibility(View.VISIBLE);
                state_lin.setVisibility(View.VISIBLE);
                recyclerView.refreshComplete(10);
                Toast.makeText(GuanZhuActivity.this,"网络连接超时请重试",Toast.LENGTH_SHORT).show();
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.guanzhu_layout);
        loadingDialog =new LoadingDialog(this,"正在加载..",R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        state_lin = findViewById(R.id.state_include);
        state_img = findViewById(R.id.state_image);
        btn_try = findViewById(R.id.btn_try);
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry clears the accumulated items first so that page 1 is not appended after
                // stale data.
                state_lin.setVisibility(View.GONE);
                loadingDialog.show();
                guanzhu_list.clear();
                get_guanzhu((String) SPUtils.get(GuanZhuActivity.this,"usertoken",""),1,10);
            }
        });


        // This request is sent before recyclerView and guanzhuAdapter are assigned. That works
        // because the reply is delivered through handler on the main thread, which can only
        // process it after onCreate returns.
        get_guanzhu((String) SPUtils.get(this,"usertoken",""),1,10);
        recyclerView = findViewById(R.id.guanzhu_recy);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        guanzhuAdapter = new GuanzhuAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(guanzhuAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once the last response reported the final page, no request is made and the
                // footer shows that there is nothing more.
                if (isLastPage) {
                    recyclerView.setNoMore(true);
                } else {
                    get_guanzhu((String) SPUtils.get(GuanZhuActivity.this,"usertoken",""), pageNum +1, 10);
                }
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the adapter, then requests page 1 with page size 10 again.
                guanzhuAdapter.clearData();
                get_guanzhu((String) SPUtils.get(GuanZhuActivity.this,"usertoken",""),1, 10);
                recyclerView.refreshComplete(10);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        });
        back = findViewById(R.id.guanzhu_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * Builds the query by appending pageNum and pageSize to ApiUrl.getMyGZ, so page 2 with size 10
     * becomes "pageNum=2&pageSize=10".
     */
    public void get_guanzhu( String token, int pageNum, int pageSize){
        NetUtils.getInstance().getDataAsynFromNet(token,ApiUrl.getMyGZ + "pageNum=" + pageNum +
                "&pageSize=" + pageSize, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read as a string here, off the handler, and only that string crosses
                // to the main thread.
                String data = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = data;
                handler.sendMessage(message);
            }
            @Override
            public void failed(Call call, IOException e) {
                // The failure message carries no obj; the what code alone selects the offline
                // branch.
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        });

    }
}
