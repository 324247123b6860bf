/*
 * Shows one shop's header and a paged list of its entries, with back, share-dialog and call
 * buttons. The shop id comes from the "shopid" intent extra and defaults to 1. send fetches the
 * header and first page with OkHttp. Both request methods read the body on the OkHttp callback
 * thread and pass it as a message to handler, which parses it with Gson on the main thread and
 * updates the views. Load-more asks for the page after pageNum, eight items at a time, until
 * isLastPage is set; only load-more replies update those two fields.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.Shop_RecylAdapter;
import com.lanterix.qst.qianping.bean.ShopBean;
import com.lanterix.qst.qianping.mvp.View.fragment.Item_shop_fenxiang_ListDialogFragment;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ShopActivity extends AppCompatActivity{
    private ImageView shangjia_back,shop_fenxiang,shop_call;
    private LRecyclerView shop_recy;
    private Shop_RecylAdapter shop_recylAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private TextView tv_shop_address,tv_shop_name,tv_shop_renjun,tv_shop_num;
    private FragmentManager fm;
    private LinearLayout shop_line;
    private int shop_id;
    /**
     * Stays zero until a load-more reply arrives, because the first-page reply does not set it;
     * the first load-more therefore asks for page 1, and a reply with pageNum 1 makes the next one
     * ask for page 2.
     */
    private int pageNum;
    /**
     * Set only from load-more replies; once true, further load-more triggers only show the no-more
     * footer.
     */
    private boolean isLastPage;
    private Item_shop_fenxiang_ListDialogFragment item_shop_frag;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_layout);
        shop_id = getIntent().getIntExtra("shopid",1);
        tv_shop_address = (TextView) findViewById(R.id.shop_address);
        tv_shop_name = (TextView) findViewById(R.id.shop_name);
        tv_shop_renjun = (TextView) findViewById(R.id.shop_renjun);
        shop_recy = (LRecyclerView) findViewById(R.id.shop_recy);
        tv_shop_num = (TextView) findViewById(R.id.shop_number);
        shop_line = (LinearLayout) findViewById(R.id.shop_line);
        shangjia_back = (ImageView) findViewById(R.id.shangjia_back);
        shop_fenxiang = (ImageView) findViewById(R.id.shop_fenxiang);
        fm = getSupportFragmentManager();
        shop_call = (ImageView) findViewById(R.id.shop_call);
        shop_call.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("MissingPermission")
            public void onClick(View v) {
                // Dials a fixed number rather than one taken from the shop response.
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + "13900000000");
                intent.setData(data);
                startActivity(intent);
            }
        });
        shangjia_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shop_fenxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog fragment is created on every tap.
                item_shop_frag = new Item_shop_fenxiang_ListDialogFragment();
                item_shop_frag.show(fm,"aaaa");
            }
        });
        shop_recy.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        shop_recylAdapter = new Shop_RecylAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(shop_recylAdapter);
        shop_recy.setAdapter(lRecyclerViewAdapter);
        // Pull-to-refresh is off, so only the load-more footer triggers further requests.
        shop_recy.setPullRefreshEnabled(false);
        shop_recy.setLoadMoreEnabled(true);
        shop_recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isLastPage){
                    shop_recy.setNoMore(true);
                }else {
                    getMoreShopInfo(pageNum+1,8);
                }

            }
        });
        send();
    }
    /**
     * The no-argument Handler binds to the looper of the creating thread, here the main thread, so
     * the view updates in handleMessage run on the UI thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 carries the shop header and first page. what 2 carries one further page, and
            // what 3 ends the load-more footer after a failed one.
            if (msg.what==3){
                shop_recy.refreshComplete(8);
            }
            if (msg.what==1){
                String json = (String) msg.obj;
                ShopBean bean = new Gson().fromJson(json,ShopBean.class);
                tv_shop_name.setText(bean.getResult().getShop().getShopName());
                // The address joins province, area, city and street address in that order, with no
                // separators.
                String province = bean .getResult().getShop().getProvice() +bean.getResult().getShop().getArea()
                        +bean.getResult().getShop().getCity() + bean.getResult().getShop().getAddress();
                tv_shop_address.setText(province);
                double renjun = bean.getResult().getShop().getPerCapita();
                // Formatted to one decimal place; for example, 38 becomes 人均:¥38.0.
                tv_shop_renjun.setText("人均:¥"+String.format("%.1f",renjun));
                tv_shop_num.setText("("+bean.getResult().getShop().getQpCount()+")");
                shop_recylAdapter.setData(bean.getResult().getList());
                shop_recylAdapter.notifyDataSetChanged();
                // The header container is made visible only once the first response has been
                // displayed.
                shop_line.setVisibility(View.VISIBLE);
            }
            if (msg.what==2){
                String json = (String) msg.obj;
                ShopBean bean = new Gson().fromJson(json,ShopBean.class);
              pageNum =   bean.getResult().getPageNum();
              isLastPage = bean.getResult().isLastPage();
                shop_recylAdapter.setData(bean.getResult().getList());
                // refreshComplete ends the load-more state with the same page size of 8 that the
                // requests use.
                shop_recy.refreshComplete(8);
            }
        }
    };
    private void send() {
        OkHttpClient client = new OkHttpClient();
        // Sends the stored user token as Authorization, or an empty string when none is stored.
        Request request = new Request.Builder().addHeader("Authorization",(String)SPUtils.get(this,"usertoken",""))
                .addHeader("X-Requested-With","XMLHttpRequest")
                .addHeader("loginType","QianPing")
                .url(ApiUrl.getShopInfo+"shopId="+shop_id+"&userId=1")
                .build();
        Log.e("url",""+request.toString());
        // enqueue runs the call on OkHttp's threads, so the callbacks don't touch views and
        // instead post to handler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed first request is only logged, so the header and list are never filled.
                Log.d("onFailure", "请求失败");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null && response.isSuccessful()) {
                    Log.d("onSuccess", "请求成功");
                    // string() reads the body and closes it, which is why only the other branch
                    // closes it explicitly.
                    String body = response.body().string();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = body;
                    handler.sendMessage(message);
                } else if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }
    /**
     * 获取更多商家qp
     */
    private void getMoreShopInfo(int pageNum,int pageSize){
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().addHeader("Authorization",(String)SPUtils.get(this,"usertoken",""))
                .addHeader("X-Requested-With","XMLHttpRequest")
                .addHeader("loginType","QianPing")
                .url(ApiUrl.getMoreShopInfo+"shopId="+shop_id+"&pageNum="+pageNum+"&pageSize="+pageSize)
                .build();
        Log.e("url",""+request.toString());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure", "请求失败");
                handler.sendEmptyMessage(3);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null && response.isSuccessful()) {
                    Log.d("onSuccess", "请求成功");
                    String body = response.body().string();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = body;
                    handler.sendMessage(message);
                } else {
                    if (response.body() != null) {
                        response.body().close();
                    }
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

}
