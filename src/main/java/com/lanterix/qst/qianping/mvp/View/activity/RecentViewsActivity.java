/*
 * Shows the user's recently viewed coupons as a paged list with pull-to-refresh and load-more.
 * Each page is requested through getRecentViews with the saved user token, MainActivity's static
 * latitude and longitude, and a page size of 6. The network callback does not touch views; it
 * posts the JSON body (what 1) or a failure (what 1000) to handler. The handler parses the body
 * with Gson, appends the items to couponList and either shows the empty state or hands the whole
 * list to the adapter. pagenum and isLastPage, taken from the server's response, decide what
 * load-more asks for next.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.CheapAdapter;
import com.lanterix.qst.qianping.bean.CheapBean;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.LayoutMargins;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class RecentViewsActivity extends AppCompatActivity {
    private ImageView im_back;
    /**
     * Items from every page are appended here in arrival order. The whole list is passed to the
     * adapter each time, and its size decides whether the empty or retry state is shown.
     */
    private List<CheapBean.Result.CouponListBean> couponList=new ArrayList<CheapBean.Result.CouponListBean>();
    private CheapAdapter cheapAdapter;
    private LRecyclerViewAdapter cheap_adapter;
    private LinearLayoutManager cheapLinearlaoutManager;
    private LRecyclerView cheap_recy;
    /**
     * Page number last reported by the server. Load-more requests pagenum + 1, so after a page-2
     * response the next request is for page 3. It is only updated when the accumulated list is
     * non-empty.
     */
    private int pagenum;
    private int jftype=0;
    private LinearLayout state_lin;
    private Button btn_try;
    private ImageView state_img;
    private LoadingDialog loadingDialog;

    private int isrefersh;//下拉刷新后置为1
    private boolean isLastPage;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is laid out under the status bar, and the light-status-bar flag gives dark icons
        // so they stay visible on the white bar set next.
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.recentviews_layout);
        cheap_recy=(LRecyclerView)findViewById(R.id.coupon_select_recy);
        state_lin=(LinearLayout)findViewById(R.id.state_include);
        btn_try=(Button) findViewById(R.id.btn_try);
        state_img=(ImageView)findViewById(R.id.state_image);
        im_back=(ImageView)findViewById(R.id.im_back);
        cheapAdapter=new CheapAdapter(this,getWindow(),this,null);
        // The list view gets the LRecyclerViewAdapter wrapper, not cheapAdapter, so data-change
        // notifications go through cheap_adapter.
        cheap_adapter=new LRecyclerViewAdapter(cheapAdapter);
        cheapLinearlaoutManager = new LinearLayoutManager(RecentViewsActivity.this, LinearLayoutManager.VERTICAL, false);
        cheap_recy.setItemAnimator(null);
        cheap_recy.setLayoutManager(cheapLinearlaoutManager);
        cheap_recy.setAdapter(cheap_adapter);
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the initial request: page 1, page size 6, with the token read
                // fresh at click time.
                getRecentViews((String) SPUtils.get(RecentViewsActivity.this,"usertoken",""),MainActivity.latitude,MainActivity.longitude,1,6);
            }
        });
        cheap_recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("isLastPage",""+isLastPage);
                // Once the server has flagged the last page, the footer is switched to no-more and
                // no request is sent.
                if (isLastPage) {
                    cheap_recy.setNoMore(true);
                }
                else
                    {
                    getRecentViews((String) SPUtils.get(RecentViewsActivity.this,"usertoken",""),MainActivity.latitude,MainActivity.longitude, pagenum + 1, 6);
                }

            }
        });
        cheap_recy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                cheapAdapter.clearData();
                // Pull-refresh is disabled until the handler re-enables it, on a page-1 success or
                // on failure, so a second pull cannot start another page-1 request meanwhile.
                cheap_recy.setPullRefreshEnabled(false);
                getRecentViews((String) SPUtils.get(RecentViewsActivity.this,"usertoken",""),MainActivity.latitude,MainActivity.longitude,1, 6);
                // The refresh header is closed right away; the page-1 data arrives later through
                // the handler.
                cheap_recy.refreshComplete(6);
                cheap_adapter.notifyDataSetChanged();
                isrefersh=1;
            }
        });
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getRecentViews((String) SPUtils.get(RecentViewsActivity.this,"usertoken",""),MainActivity.latitude,MainActivity.longitude,1, 6);
    }

    /**
     * The handler is created with the activity on the main thread, so posting messages to it moves
     * the view updates onto that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    String js=(String) msg.obj;
                    Gson gson=new Gson();
                    Log.e("js",js);
                    CheapBean cheapBean=gson.fromJson(js,CheapBean.class);
                    // This page's items are appended rather than replacing the list, so pages
                    // accumulate in couponList.
                    for (int i = 0; i <cheapBean.getResult().getList().size() ; i++) {
                        couponList.add(cheapBean.getResult().getList().get(i));
                    }
                    // The list is empty here only if no response so far has delivered any item.
                    // The retry button is hidden because the request itself succeeded.
                    if(couponList.size()==0){
                        state_lin.setVisibility(View.VISIBLE);
                        state_lin.setBackgroundColor(getResources().getColor(R.color.state_back));
                        btn_try.setVisibility(View.GONE);
                        state_img.setImageResource(R.mipmap.no_cheap);
                        LayoutMargins.setMargins(state_img,0,150,0,0);
                        state_lin.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        if(loadingDialog!=null){loadingDialog.dismiss();};
                    }
                    else{
                        state_lin.setVisibility(View.GONE);
                        // The server's page number and last-page flag are stored only when there
                        // is data; after an empty first response, load-more would still request
                        // page 1.
                        pagenum=cheapBean.getResult().getPageNum();
                        isLastPage= cheapBean.getResult().isLastPage();
                        // Page 1 ends the loading dialog and turns on pull-refresh (disabled in
                        // onRefresh) and load-more.
                        if(pagenum==1){
                            if(loadingDialog!=null){loadingDialog.dismiss();};
                            state_lin.setVisibility(View.GONE);
                            cheapAdapter.setCouponList(couponList,jftype,cheapBean.getMsg());
                            cheap_recy.setPullRefreshEnabled(true);
                            cheap_recy.setLoadMoreEnabled(true);
                        }
                        else{
                            // For later pages, the footer is completed and the wrapper is notified
                            // so the newly appended items appear.
                            cheapAdapter.setCouponList(couponList,jftype,cheapBean.getMsg());
                            cheap_recy.refreshComplete(6);
                            cheap_adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 1000:
                    // On failure the retry state is shown only when nothing has loaded yet;
                    // otherwise the items already shown stay. Pull-refresh is re-enabled so the
                    // user can try again.
                    if(loadingDialog!=null){loadingDialog.dismiss();};
                    if(couponList.size()==0){
                        state_lin.setVisibility(View.VISIBLE);
                        btn_try.setVisibility(View.VISIBLE);
                    }
                    cheap_recy.setPullRefreshEnabled(true);
                    cheap_recy.refreshComplete(6);
                    break;
            }
        }
    };
    /**
     * 获取浏览历史的网络请求
     */
    private void getRecentViews(String usertoken,double lat,double lng,final int pageNum,int pageSize){
        // Only the first page shows the dialog, so load-more does not block the screen. Each
        // page-1 call creates a new dialog, and the handler dismisses the one stored in
        // loadingDialog.
        if(pageNum==1){
            loadingDialog=new LoadingDialog(this,"加载中",R.mipmap.ic_dialog_loading);//调用对话框
            loadingDialog.show();
        }
        // The query string is built by concatenation. For example, lat 30.5, lng 114.3 and page 2
        // give ?lat=30.5&lng=114.3&pageNum=2&pageSize=6, and the token is passed separately.
        NetUtils.getInstance().getDataAsynFromNet(usertoken, ApiUrl.getRecentViews+"?lat="+lat+"&lng="+lng+"&pageNum="+pageNum+"&pageSize="+pageSize, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The whole body is read as a string on the callback's thread and only then handed
                // to the handler.
                String js=response.body().string();
                Message message=new Message();
                message.what=1;
                message.obj=js;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message=new Message();
                message.what=1000;
                handler.sendMessage(message);
            }
        });
    }
}
