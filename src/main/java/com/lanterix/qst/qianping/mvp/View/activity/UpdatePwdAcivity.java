/*
 * Lets the user request a verification code for the phone number stored under phoneNum, then
 * submit that code with a new password. Both buttons build a form map and hand it to post, which
 * sends it with the stored usertoken and tags the reply 1 for the code request or 2 for the
 * password change. The handler shows the server's message for either reply and closes the screen
 * only when the password change returns code "100". A network failure arrives as 1000 and only
 * shows a retry toast.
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
 * Sets a new password, confirmed by a code sent to the bound phone (SP phoneNum).
 */
public class UpdatePwdAcivity extends AppCompatActivity {
    private EditText et_code;
    private EditText et_pwd;
    private EditText et_pwd_again;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        // The "" default makes SPUtils read a string; a missing number leaves phone empty, and it
        // is still sent.
        phone = SPUtils.get(this, "phoneNum", "") + "";
        et_code = findViewById(R.id.et_code);
        et_pwd = findViewById(R.id.et_pwd);
        et_pwd_again = findViewById(R.id.et_pwd_again);
        findViewById(R.id.pwd_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_getcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new ConcurrentSkipListMap<>();
                map.put("phone", phone);
                post(ApiUrl.GetCode, map, 1);
            }
        });
        findViewById(R.id.tv_pwd_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = et_pwd.getText().toString();
                // An empty first field gets the same mismatch toast; the code field is not
                // checked, so an empty code reaches the server.
                if (pwd.equals("") || !pwd.equals(et_pwd_again.getText().toString())) {
                    Toast.makeText(UpdatePwdAcivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> map = new ConcurrentSkipListMap<>();
                map.put("phone", phone);
                map.put("code", et_code.getText().toString());
                map.put("password", pwd);
                post(ApiUrl.UpdatePwd, map, 2);
            }
        });
    }

    /**
     * what travels unchanged to handleMessage, where it tells the two requests apart.
     */
    private void post(String url, Map<String, String> map, int what) {
        NetUtils.getInstance().postDataAsynToNet((String) SPUtils.get(this, "usertoken", ""), url, map, new NetUtils.ToHandler(handler, what));
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1000 is what NetUtils.ToHandler sends on failure; such a message has no obj, so it
            // must not reach the JSON parse.
            if (msg.what == 1000) {
                Toast.makeText(UpdatePwdAcivity.this, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            BaseBean bean = new Gson().fromJson((String) msg.obj, BaseBean.class);
            Toast.makeText(UpdatePwdAcivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
            // A code request keeps the screen open so the user can type the code; only an accepted
            // password change closes it.
            if (msg.what == 2 && "100".equals(bean.getCode())) {
                finish();
            }
        }
    };
}
