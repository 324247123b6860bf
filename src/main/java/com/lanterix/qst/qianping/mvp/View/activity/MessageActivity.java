/*
 * Shows the signed-in user's messages in a paged list. onCreate connects a RecyclerView to
 * MessageAdapter and asks for page 1, using the token stored under "usertoken". Each load-more
 * request asks for the page after the last one the server reported. getMessage posts the page
 * number through NetUtils, and its callbacks only pack the reply body or a failure code into a
 * Message for handler. handleMessage parses the JSON with Gson, records the page number and
 * last-page flag, and after 500 ms either replaces the adapter's data (page 1) or appends to it
 * (later pages).
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.MessageAdapter;
import com.lanterix.qst.qianping.bean.MessageBean;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class MessageActivity extends AppCompatActivity {

    private RecyclerView recy_message;
    private LinearLayoutManager linearLayoutManager;
    private MessageAdapter messageAdapter;
    private boolean isLastPage;
    /**
     * Page number taken from the latest reply, not from the request. Load-more asks for pageNum +
     * 1, so after a reply reporting page 2 the next request is for page 3.
     */
    private int pageNum;
    /**
     * Given to the adapter at construction; the handler later points this field at each reply's
     * page list before handing it to the adapter.
     */
    private List<MessageBean.ResultBean.ListBean> listBeans = new ArrayList<>();
    private LoadingDialog loadingDialog;
    private ImageView im_back;
    private boolean isErr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.mymessage_layout);
        recy_message = (RecyclerView) findViewById(R.id.recy_message);
        im_back = (ImageView) findViewById(R.id.im_back);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        messageAdapter = new MessageAdapter(R.layout.message_item, listBeans);
        recy_message.setLayoutManager(linearLayoutManager);
        recy_message.setAdapter(messageAdapter);
        messageAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The token is read again for every load-more request.
                getMessage((String) SPUtils.get(MessageActivity.this,"usertoken",""),pageNum+1);
            }
        },recy_message);

        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // First request, page 1: the only case where the loading dialog is shown.
        getMessage((String) SPUtils.get(this,"usertoken",""),1);
    }

    private void getMessage(String token, int pageNum) {
        // A new dialog is built on every call but shown only for page 1, so load-more requests run
        // without a blocking dialog. The handler dismisses whatever dialog the field holds at the
        // time it runs.
        loadingDialog = new LoadingDialog(this, "加载中", R.mipmap.ic_dialog_loading);
        if (pageNum==1){
            loadingDialog.show();
        }
        // The page number travels as a string; ConcurrentSkipListMap keeps keys in sorted order.
        Map map = new ConcurrentSkipListMap();
        map.put("pageNum",""+pageNum);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getUserMessage, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read here, inside the callback, and only the resulting string is
                // handed to the handler.
                String str = response.body().string();
                Message message = new Message();
                message.what=1;
                message.obj = str;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                // 10000 marks a failed request. The handler dismisses the dialog for it, marks a
                // pending load-more as failed and leaves the list as it is.
                message.what=10000;
                handler.sendMessage(message);
            }
        });
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                String str = (String) msg.obj;
                Log.e("js",str);
                Gson gson = new Gson();
                MessageBean messageBean = gson.fromJson(str, MessageBean.class);
                // Both values come from the server, so a load-more follows the page the server
                // says it returned.
                pageNum = messageBean.getResult().getPageNum();
                isLastPage = messageBean.getResult().isLastPage();
                if (loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                listBeans = messageBean.getResult().getList();
                // Page 1 replaces all adapter data. If that page is also the last, loadMoreEnd
                // stops the footer from asking for more.
                if (pageNum==1){
                    recy_message.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            messageAdapter.setNewData(listBeans);
                            if (isLastPage){
                                messageAdapter.loadMoreEnd();
                            }
                        }
                    },500);
                }
                // Later pages are appended. On the last page, loadMoreComplete closes the running
                // load and loadMoreEnd then stops further requests.
                if (pageNum>1){
                    recy_message.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isLastPage){
                                messageAdapter.addData(listBeans);
                                messageAdapter.loadMoreComplete();
                                messageAdapter.loadMoreEnd();
                            }else{
                                // This branch decides between appending the page and reporting a
                                // failed load.
                                if (!isErr){
                                    messageAdapter.addData(listBeans);
                                    messageAdapter.loadMoreComplete();
                                }else{
                                    isErr = true;
                                    Toast.makeText(MessageActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
                                    messageAdapter.loadMoreFail();
                                }
                            }
                        }
                    },500);
                }
            }
            if (msg.what==10000){
                if (loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                messageAdapter.loadMoreFail();
            }
        }
    };
}
