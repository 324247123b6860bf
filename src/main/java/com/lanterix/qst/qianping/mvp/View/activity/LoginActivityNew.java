/*
 * Binds a phone number to the WeChat session token taken from the intent. request() posts every
 * call with that token and routes the reply to the handler by message number: 1 for the SMS code,
 * 2 for the bind, and 3 for the profile update. Only message 2 with code "100" writes the session
 * to SP, resets the static login markers, broadcasts WXLoginUtils.reload_action and finishes with
 * RESULT_OK.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.mvp.View.fragment.fragment_my_new;
import com.lanterix.qst.qianping.MyActivityLifecycle;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.WXLoginUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;


/**
 * Binds a phone number after a WeChat login that has none. The session is stored only once the
 * number is bound; a first login also sends the WeChat name, gender and avatar to the profile.
 */
public class LoginActivityNew extends AppCompatActivity {
    private EditText et_phone;
    private EditText et_code;
    private String token;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        // The token is kept only in this field until the bind succeeds, so leaving the screen
        // earlier stores nothing in SP.
        token = getIntent().getStringExtra("usertoken");
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        findViewById(R.id.bind_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_getcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new ConcurrentSkipListMap<>();
                map.put("phone", et_phone.getText().toString());
                request(ApiUrl.GetCode, map, 1);
            }
        });
        findViewById(R.id.tv_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is captured when the bind is sent, and the handler saves this value.
                // Editing the field while the request is pending does not change what is stored.
                phone = et_phone.getText().toString();
                Map<String, String> map = new ConcurrentSkipListMap<>();
                map.put("phone", phone);
                map.put("code", et_code.getText().toString());
                request(ApiUrl.bindphone, map, 2);
            }
        });
    }

    private void request(String url, Map<String, String> map, int what) {
        NetUtils.getInstance().postDataAsynToNet(token, url, map, new NetUtils.ToHandler(handler, what));
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                Toast.makeText(LoginActivityNew.this, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // Message 3 is the profile update sent after binding. Its reply is dropped so it shows
            // no toast and cannot reach the bind branch again.
            if (msg.what == 3) {
                return;
            }
            // Every reply other than 1000 and 3 toasts the server's msg, so a failed code request
            // or bind reports itself here and the screen stays open.
            BaseBean bean = new Gson().fromJson((String) msg.obj, BaseBean.class);
            Toast.makeText(LoginActivityNew.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
            if (msg.what == 2 && "100".equals(bean.getCode())) {
                // isFirst defaults to 0, so the profile is pushed only when the caller set it to
                // 1. A missing name, gender or iconurl extra turns into the text "null" through +
                // "".
                if (getIntent().getIntExtra("isFirst", 0) == 1) {
                    Map<String, String> map = new ConcurrentSkipListMap<>();
                    map.put("nickname", getIntent().getStringExtra("name") + "");
                    map.put("gender", getIntent().getStringExtra("gender") + "");
                    map.put("icon", getIntent().getStringExtra("iconurl") + "");
                    // The activity finishes right after this request. Its reply is still posted to
                    // this handler, where the message 3 check ignores it.
                    request(ApiUrl.updateUserInfo, map, 3);
                }
                SPUtils.put(LoginActivityNew.this, "usertoken", token);
                SPUtils.put(LoginActivityNew.this, "isLogin", true);
                SPUtils.put(LoginActivityNew.this, "phoneNum", phone);
                SPUtils.put(LoginActivityNew.this, "first_select", true);
                SPUtils.put(LoginActivityNew.this, "loginTime", System.currentTimeMillis());
                // Both statics are set before the broadcast below, so receivers that react to
                // reload_action already see the new login time and hasLoad 0.
                MyActivityLifecycle.starttime = System.currentTimeMillis();
                fragment_my_new.hasLoad = 0;
                sendBroadcast(new Intent(WXLoginUtils.reload_action));
                setResult(RESULT_OK);
                finish();
            }
        }
    };
}
