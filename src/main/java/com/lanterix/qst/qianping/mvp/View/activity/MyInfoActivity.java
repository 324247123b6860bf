/*
 * Loads the profile with a GET that returns as message 1, and saves an edited nickname with a POST
 * that returns as message 2. Both requests use the token read from SP once in onCreate. Only a
 * save reply with code "100" sends the broadcasts and finishes; any other reply just shows its
 * msg.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.MyInfoBean;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.WXLoginUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;


/**
 * Edit profile: shows the avatar and nickname, saves a new nickname and tells the "My" tabs
 * ("qp.boradcast.myinfo" with nickname and icon; UserFragment refetches on WXLoginUtils.reload_action).
 */
public class MyInfoActivity extends AppCompatActivity {
    private EditText et_nickname;
    private SimpleDraweeView info_icon;
    /**
     * Set only from the load reply and sent back unchanged in the broadcast. It stays null if the
     * load fails or if the save reply comes first.
     */
    private String icon;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        // Defaults to "" when no session is stored, and both requests are then sent with it.
        token = (String) SPUtils.get(this, "usertoken", "");
        et_nickname = findViewById(R.id.et_nickname);
        info_icon = findViewById(R.id.info_icon);
        findViewById(R.id.info_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.info_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new ConcurrentSkipListMap<>();
                map.put("nickname", et_nickname.getText().toString());
                // Only the nickname is sent, so the avatar cannot be changed here. An empty field
                // is sent as is.
                NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.changeMyinfo, map, new NetUtils.ToHandler(handler, 2));
            }
        });
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getUserInfo, new NetUtils.ToHandler(handler, 1));
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                MyInfoBean bean = new Gson().fromJson((String) msg.obj, MyInfoBean.class);
                // If the result or userInfo is missing, the field stays blank and icon stays null.
                if (bean.getResult() != null && bean.getResult().getUserInfo() != null) {
                    icon = bean.getResult().getUserInfo().getIcon();
                    et_nickname.setText(bean.getResult().getUserInfo().getNickname());
                    info_icon.setImageURI(Uri.parse(icon == null ? "" : icon));
                }
            }
            if (msg.what == 2) {
                BaseBean bean = new Gson().fromJson((String) msg.obj, BaseBean.class);
                Toast.makeText(MyInfoActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                if ("100".equals(bean.getCode())) {
                    Intent intent = new Intent("qp.boradcast.myinfo");
                    // The field is read when the reply arrives, so text typed while the request
                    // was pending is broadcast even though it was not saved.
                    intent.putExtra("nickname", et_nickname.getText().toString());
                    intent.putExtra("icon", icon);
                    sendBroadcast(intent);
                    sendBroadcast(new Intent(WXLoginUtils.reload_action));
                    finish();
                }
            }
            // Message 1000 only shows a toast. The screen stays open and nothing is retried.
            if (msg.what == 1000) {
                Toast.makeText(MyInfoActivity.this, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
