/*
 * Lists the user's vouchers page by page from the getRedEnvelope endpoint (classify=0), lets a row
 * expand, and returns a choice to the caller. The first page shows a loading dialog. Later pages
 * are requested by the adapter's load-more callback using pageNum+1, where pageNum is taken from
 * the last response. Network results go through the main-thread handler, which sets each item's
 * isOpen and isSelect from the "id" extra and hands the list to the adapter after 500 ms. A row
 * tap returns result 17 with the voucher id and amount when the static use flag is 0. The use
 * button returns result 33.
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
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.VoucherSelectAdapter;
import com.lanterix.qst.qianping.bean.VoucherBeanNew;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class VoucherSelectActivity extends AppCompatActivity {

    private RecyclerView recy_voucher;
    private ImageView im_back;
    /**
     * The page number the server reported in its last response. It is not the number requested.
     */
    private int pageNum;
    private boolean isErr;
    private boolean isLastPage;
    private VoucherSelectAdapter voucherSelectAdapter ;
    private List<VoucherBeanNew.ResultBean.ListBean> voucherSelectBeans = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private LoadingDialog loadingDialog;
    private int id;
    /**
     * Copied from the "use" extra, default 0. Only 0 lets a row tap return a selection.
     */
    public static int use;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.voucher_layout);
        loadingDialog = new LoadingDialog(this,"加载中",R.mipmap.ic_dialog_loading);
        recy_voucher = (RecyclerView) findViewById(R.id.recy_voucher);
        im_back= (ImageView)findViewById(R.id.im_back);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recy_voucher.setLayoutManager(linearLayoutManager);
        // The adapter starts with an empty list. The handler later replaces or extends its data
        // through setNewData and addData.
        voucherSelectAdapter = new VoucherSelectAdapter(R.layout.voucher_item_new,voucherSelectBeans);
        recy_voucher.setAdapter(voucherSelectAdapter);
        use = getIntent().getIntExtra("use",0);

        voucherSelectAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                VoucherBeanNew.ResultBean.ListBean voucher = (VoucherBeanNew.ResultBean.ListBean) adapter.getData().get(position);
                switch(view.getId()){
                    case R.id.linear1:
                        // Toggles the row's expanded state between 0 and 1. The refresh is
                        // requested first, but the redraw only happens after this handler returns,
                        // so it shows the new value.
                        if(voucher.getIsOpen()==0){
                            voucherSelectAdapter.notifyDataSetChanged();
                            voucher.setIsOpen(1);
                        }else{
                            voucherSelectAdapter.notifyDataSetChanged();
                            voucher.setIsOpen(0);
                        }
                        break;
                    case R.id.tv_use:
                        // Returns code 33 with no data.
                        setResult(33);
                        finish();
                        break;
                }
            }
        });

        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        voucherSelectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // With use 0, the tapped row's id always goes back with code 17.
                if(use==0) {
                    VoucherBeanNew.ResultBean.ListBean voucher = (VoucherBeanNew.ResultBean.ListBean) adapter.getData().get(position);
                    Intent intent = new Intent();
                    intent.putExtra("id", voucher.getId());

                    // The amount is sent as a string only if the row was not already marked
                    // selected. Tapping the selected voucher returns an empty amount.
                    if (voucher.getIsSelect() == 0) {
                        intent.putExtra("amount", ""+voucher.getAmount());

                    } else {
                        intent.putExtra("amount", "");
                    }
                    setResult(17, intent);
                    finish();
                }

            }
        });

        voucherSelectAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the page after the last one the server reported.
                getVoucherList((String) SPUtils.get(VoucherSelectActivity.this,"usertoken",""),VoucherSelectActivity.this.pageNum+1);
            }
        },recy_voucher);
        initData();
    }
    private void initData() {
        getVoucherList((String) SPUtils.get(VoucherSelectActivity.this,"usertoken",""),1);
    }

    private void getVoucherList(String usertoken,int pageNum){
        // Only the first page shows the blocking dialog. Load-more relies on the adapter's footer
        // instead.
        if (pageNum==1){
            loadingDialog.show();
        }

        NetUtils.getInstance().getDataAsynFromNet(usertoken, ApiUrl.getRedEnvelope + "?pageNum=" + pageNum + "&classify=0", new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String result=response.body().string();
                Message message=new Message();
                message.what=1;
                message.obj=result;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                // The failure callback posts to the handler so the dialog, toast and footer are
                // changed on the main thread. loadMoreFail lets the adapter offer a retry.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog!=null&&loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(VoucherSelectActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
                        voucherSelectAdapter.loadMoreFail();
                    }
                });
            }
        });

    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    String json=(String)msg.obj;
                    Log.e("js",json);
                    Gson gson=new Gson();
                    VoucherBeanNew voucherBean=gson.fromJson(json,VoucherBeanNew.class);
                    // The page number and last-page flag come from the response, so the branches
                    // below follow the server's paging.
                    pageNum=voucherBean.getResult().getPageNum();
                    isLastPage=voucherBean.getResult().isLastPage();
                    if (loadingDialog!=null&&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    // Replaces the field with this page's list only. The adapter keeps its own
                    // data, which setNewData or addData updates.
                    voucherSelectBeans=voucherBean.getResult().getList();
                    for(int i=0;i<voucherSelectBeans.size();i++){
                        voucherSelectBeans.get(i).setIsOpen(0);
                        Log.e("id",""+getIntent().getIntExtra("id", -1));
                        // If the caller passed an id, only the matching voucher is set to 1 and
                        // others keep the isSelect parsed from JSON. Without an id, every item is
                        // set to 0.
                        if(getIntent().getIntExtra("id", -1)!=-1){
                        if(voucherSelectBeans.get(i).getId()==getIntent().getIntExtra("id",-1)){
                            voucherSelectBeans.get(i).setIsSelect(1);
                            }
                        }else{
                            voucherSelectBeans.get(i).setIsSelect(0);
                        }
                    }
                    // Page 1 replaces all adapter data. If it is also the last page, loadMoreEnd
                    // stops further requests.
                    if (pageNum==1){
                        recy_voucher.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                voucherSelectAdapter.setNewData(voucherSelectBeans);
                                if (isLastPage){
                                    voucherSelectAdapter.loadMoreEnd();
                                }
                            }
                        },500);
                    }
                    if (pageNum>1){
                        recy_voucher.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // On the last page, rows are appended, the pending load is
                                // completed and the footer is switched to its end state, so no
                                // more pages are requested.
                                if (isLastPage){

                                    voucherSelectAdapter.addData(voucherSelectBeans);
                                    voucherSelectAdapter.loadMoreComplete();
                                    voucherSelectAdapter.loadMoreEnd();


                                }else {
                                    if (!isErr){

                                        voucherSelectAdapter.addData(voucherSelectBeans);
                                        voucherSelectAdapter.loadMoreComplete();


                                    }else {
                                        isErr=true;
                                        Toast.makeText(VoucherSelectActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
                                        voucherSelectAdapter.loadMoreFail();
                                    }
                                }
                            }
                        },500);


                    }



                    break;
            }
        }
    };



}
