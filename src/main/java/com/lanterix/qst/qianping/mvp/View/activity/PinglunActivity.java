/*
 * Shows the signed-in user's comments in a paged, pull-to-refresh list. onCreate shows a loading
 * dialog and asks get_pinglun for page 1 of 10. get_pinglun fetches the page asynchronously and
 * posts either the JSON (what 1) or a failure (what 2) to handler. handler parses the reply on the
 * main thread, appends the items to pinglunlist and records pageNum and isLastPage. Load-more then
 * requests pageNum + 1 until the server reports the last page, and refresh clears the adapter and
 * starts again from page 1; an empty result or a failed request switches to a state layout with an
 * image.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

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
import com.lanterix.qst.qianping.adapter.PingLunAdapter;
import com.lanterix.qst.qianping.bean.MyPinglunBean;
import com.lanterix.qst.qianping.bean.MyPinglunBeanList;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class PinglunActivity extends AppCompatActivity {
    private ImageView back,state_img;
    private LRecyclerView  recyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private PingLunAdapter pingLunAdapter;
    /**
     * Every item received so far, in arrival order; each handled response appends to it, and the
     * whole list is handed to the adapter.
     */
    private List<MyPinglunBeanList> pinglunlist = new ArrayList<>();
    private LinearLayout state_lin;
    private LoadingDialog loadingDialog;
    /**
     * Page number from the latest non-empty response, 0 until one arrives; after page 2 is shown
     * it is 2, so load-more asks for page 3.
     */
    private int pageNum;
    private boolean isLastPage;
    private Button btn_try;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinglun_layout);
        //进度条对话框
        loadingDialog = new LoadingDialog(this, "正在加载..", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        state_lin =  findViewById(R.id.state_include);
        state_img =  findViewById(R.id.state_image);
        btn_try =  findViewById(R.id.btn_try);
        // The request goes out before recyclerView is looked up; this works because the reply
        // reaches handler on the main thread, which cannot run until onCreate has returned.
        get_pinglun((String) SPUtils.get(this, "usertoken", ""), 1, 10);
        recyclerView =  findViewById(R.id.pinglun_recy);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        //创建Adapter
        pingLunAdapter = new PingLunAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(pingLunAdapter);

        //设置Adapter
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(isLastPage){
                    // Once the server has flagged the last page, no further request is made and
                    // the list shows its no-more state.
                    recyclerView.setNoMore(true);
                } else {
                    get_pinglun((String) SPUtils.get(PinglunActivity.this, "usertoken", ""), pageNum+1, 10);
                }
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                pingLunAdapter.clearData();
                get_pinglun((String) SPUtils.get(PinglunActivity.this, "usertoken", ""), 1, 10);
                // Redraws right away so the cleared list is shown while page 1 loads.
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        });

        back =  findViewById(R.id.pinglun_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    //我的评论
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 carries the raw JSON string from get_pinglun's success callback.
            if(msg.what == 1){
                loadingDialog.dismiss();
                String jsStr = (String) msg.obj;
                Gson gson = new Gson();
                MyPinglunBean pinglunbean = gson.fromJson(jsStr,MyPinglunBean.class);
                // Items are only used when the response code is "100"; any other code just stops
                // the refresh indicator and leaves the list unchanged.
                if(pinglunbean.getCode().equals("100")){

                    for(int i =0;i<pinglunbean.getResult().getList().size();i++){
                        pinglunlist.add(pinglunbean.getResult().getList().get(i));
                    }
                    // The size is checked after appending, so the empty state appears only when
                    // nothing has been loaded at all, not when a later page comes back empty.
                    if(pinglunlist.size() == 0){
                        state_lin.setVisibility(View.VISIBLE);
                        // The retry button is hidden here because an empty result is not a network
                        // error.
                        btn_try.setVisibility(View.GONE);
                        state_img.setImageResource(R.mipmap.pinglun_state);
                        loadingDialog.dismiss();
                        recyclerView.refreshComplete(10);
                    }else {
                        // Pagination state is taken from the server only when there are items to
                        // show.
                        pageNum = pinglunbean.getResult().getPageNum();
                        isLastPage = pinglunbean.getResult().isLastPage();
                        state_lin.setVisibility(View.GONE);
                        pingLunAdapter.setData(pinglunlist);
                        pingLunAdapter.notifyDataSetChanged();
                        loadingDialog.dismiss();
                        recyclerView.refreshComplete(10);

                    }

                } else {
                    recyclerView.refreshComplete(10);
                }
            }
            // what 2 comes from a failed request; the loaded items stay in the list, and the state
            // layout switches to the no-internet image.
            if(msg.what == 2){
                loadingDialog.dismiss();
                state_img.setImageResource(R.mipmap.no_internet);
                state_lin.setVisibility(View.VISIBLE);
                recyclerView.refreshComplete(10);
                Toast.makeText(PinglunActivity.this,"网络连接超时请重试",Toast.LENGTH_SHORT).show();
            }
        }
    };
    public  void  get_pinglun(String token, int pageNum, int pageSize){
        // The query is appended directly to ApiUrl.getCommentList, e.g. page 2 of 10 gives
        // "...pageNum=2&pageSize=10", so the base URL must already end where parameters can
        // follow.
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getCommentList+"pageNum="+pageNum+"&pageSize="+pageSize, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read inside the callback, and only the resulting string is passed to
                // handler, which does the parsing and view updates.
                String jsStr = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = jsStr;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        });
    }
}
