/*
 * Sends two POSTs through post(), which reads the stored token on each call and routes the reply
 * by message number. Message 1 asks for an SMS code for the typed number, and message 2 submits
 * the number with the code. Every reply except 1000 is parsed and its msg toasted. Only message 2
 * with code "100" writes SP and finishes.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.annotation.SuppressLint;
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
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;


/**
 * Changes the bound phone with a code sent to the new number; on success SP phoneNum holds it
 * and the result is 998.
 */
public class UpdatePhoneActivity extends AppCompatActivity {
    private EditText et_phone;
    private EditText et_code;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        findViewById(R.id.phone_back).setOnClickListener(new View.OnClickListener() {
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
                post(ApiUrl.GetCode, map, 1);
            }
        });
        findViewById(R.id.tv_phone_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured at submit time, so the number saved on success is the one sent, not the
                // field's text when the reply arrives.
                phone = et_phone.getText().toString();
                Map<String, String> map = new ConcurrentSkipListMap<>();
                map.put("phone", phone);
                map.put("code", et_code.getText().toString());
                post(ApiUrl.UpdatePhone, map, 2);
            }
        });
    }

    private void post(String url, Map<String, String> map, int what) {
        // The token is read from SP on each call rather than cached, with "" when no session is
        // stored.
        NetUtils.getInstance().postDataAsynToNet((String) SPUtils.get(this, "usertoken", ""), url, map, new NetUtils.ToHandler(handler, what));
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                Toast.makeText(UpdatePhoneActivity.this, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // A code-request reply is parsed and toasted like the others but never finishes the
            // screen, whatever its code.
            BaseBean bean = new Gson().fromJson((String) msg.obj, BaseBean.class);
            Toast.makeText(UpdatePhoneActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
            if (msg.what == 2 && "100".equals(bean.getCode())) {
                SPUtils.put(UpdatePhoneActivity.this, "phoneNum", phone);
                // No data intent is set, so the caller has to check for result code 998 rather
                // than RESULT_OK.
                setResult(998);
                finish();
            }
        }
    };
}
