/*
 * A tap on the open button reads usertoken through SPUtils. An empty token sets userLogin to 1 and
 * shows a login popup; otherwise getParent posts the token to ApiUrl.getParentMsg. A receiver for
 * WXLoginUtils.reload_action repeats getParent with the stored token whenever that broadcast
 * arrives. On a what of 1, handler turns the reply into a ParentBean and starts AdTwoActivity; it
 * adds the inviter extras only when the code is "100" and a result is present.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.ParentBean;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.WXLoginUtils;



/**
 * Membership offer for non-members. Opening it needs a login; then the inviter, if any, is
 * looked up and AdTwoActivity takes over with isHave, url and nickname.
 */
public class AdOneActivity extends AppCompatActivity {
    /**
     * 1 while this screen waits for the login it asked for; WXLoginUtils resets it.
     */
    public static int userLogin = 0;
    private BroadcastReceiver reload_broad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_one);
        findViewById(R.id.adone_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.adone_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = (String) SPUtils.get(AdOneActivity.this, "usertoken", "");
                if (token.equals("")) {
                    userLogin = 1;
                    new LoginPopUtils("您还未登录暂时不能开通会员", AdOneActivity.this, getWindow(), AdOneActivity.this).ShowPopWindow();
                } else {
                    getParent(token);
                }
            }
        });
        reload_broad = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver does not check userLogin, so every reload_action broadcast that
                // arrives while this screen exists starts a lookup, including one this screen did
                // not cause.
                getParent((String) SPUtils.get(AdOneActivity.this, "usertoken", ""));
            }
        };
        registerReceiver(reload_broad, new IntentFilter(WXLoginUtils.reload_action));
    }

    private void getParent(String token) {
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getParentMsg, null, new NetUtils.ToHandler(handler, 1));
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // When the code is not "100" or result is null, AdTwoActivity still opens, but
                // without isHave, url or nickname.
                ParentBean bean = new Gson().fromJson((String) msg.obj, ParentBean.class);
                Intent intent = new Intent(AdOneActivity.this, AdTwoActivity.class);
                if ("100".equals(bean.getCode()) && bean.getResult() != null) {
                    intent.putExtra("isHave", 1);
                    // Appending "" turns a null icon into the text "null" instead of a null extra.
                    intent.putExtra("url", bean.getResult().getIcon() + "");
                    intent.putExtra("nickname", bean.getResult().getNickname());
                }
                startActivity(intent);
            }
            if (msg.what == 1000) {
                Toast.makeText(AdOneActivity.this, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This must pair with the registration in onCreate. Without it the receiver leaks with the
        // activity, and unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        unregisterReceiver(reload_broad);
    }
}
