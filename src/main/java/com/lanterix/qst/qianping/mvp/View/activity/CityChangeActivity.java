/*
 * Lists the cities returned by the server and hands the tapped one back to the caller. onCreate
 * attaches the adapter and the selection callback, then starts an async POST. Its reply comes back
 * on the handler as message 1 and fills the adapter only when the code is "100". The callback
 * saves the pick to SP before finishing, so later launches can fall back to it.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.CityChangeAdapter;
import com.lanterix.qst.qianping.bean.CityChangeBean;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;



/**
 * The open cities. A pick is kept as SP oldCity/oldProvince and returned with result 291 and
 * the extras city and province.
 */
public class CityChangeActivity extends AppCompatActivity {
    private CityChangeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_change);
        RecyclerView recy = findViewById(R.id.city_recy);
        recy.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CityChangeAdapter(this);
        recy.setAdapter(adapter);
        findViewById(R.id.city_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The listener goes to a static method of CityChangeAdapter, not to the adapter instance
        // built above, so each new CityChangeActivity sets it again.
        CityChangeAdapter.CitySelect(new CityChangeAdapter.citySelectListener() {
            @Override
            public void getCityMessage(String provice, String city) {
                // MainActivity reads these two keys. onCreate prefers oldCity over the located
                // city when fetching areas, and locate uses both when no city was found.
                SPUtils.put(CityChangeActivity.this, "oldCity", city);
                SPUtils.put(CityChangeActivity.this, "oldProvince", provice);
                Intent intent = new Intent();
                intent.putExtra("city", city);
                intent.putExtra("province", provice);
                setResult(291, intent);
                finish();
            }
        });
        // An empty token and null parameters are passed. ToHandler(handler, 1) makes the reply
        // arrive as message 1 below.
        NetUtils.getInstance().postDataAsynToNet("", ApiUrl.getShopCity, null, new NetUtils.ToHandler(handler, 1));
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // A reply whose code is not "100" leaves the adapter as it was, so the list stays
                // empty on a first load.
                CityChangeBean bean = new Gson().fromJson((String) msg.obj, CityChangeBean.class);
                if ("100".equals(bean.getCode())) {
                    adapter.setData(bean.getResult());
                }
            }
            if (msg.what == 1000) {
                Toast.makeText(CityChangeActivity.this, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
