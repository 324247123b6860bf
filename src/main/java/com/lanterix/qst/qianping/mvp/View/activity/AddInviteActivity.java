/*
 * Two-step screen for binding an inviter by code. The user types a code into the entry panel;
 * getInviterMessage looks it up, and handler with what 1 switches to a confirm panel showing the
 * code, nickname and masked phone. Confirming calls postInviter with the same code, and on code
 * "100" handler with what 2 returns result 10086 with the code as extra "id", then finishes. The
 * field id carries the code from the lookup to the confirm step and into that result, and
 * commit_back returns to the entry panel.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseStringBean;
import com.lanterix.qst.qianping.bean.InviteUserBean;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class AddInviteActivity extends AppCompatActivity {
    private RelativeLayout addlayout;
    private EditText et_id;
    private Button addid_btn;
    private RelativeLayout commitlayout;
    private TextView tv_id;
    private TextView tv_name;
    private TextView tv_phone;
    private Button commitid_btn;
    private String nickname;
    private String phone;
    /**
     * Code captured when the add button is pressed; the confirm step sends this value, not
     * whatever is in et_id at that moment.
     */
    private String id;
    private ImageView commit_back;
    private ImageView add_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_invite_layout);
        addlayout = findViewById(R.id.adduser_layout);
        commitlayout = findViewById(R.id.commituser_layout);
        et_id = findViewById(R.id.et_id);
        addid_btn = findViewById(R.id.addid_btn);
        commitid_btn = findViewById(R.id.commitid_btn);
        tv_id = findViewById(R.id.tv_id);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        add_back = findViewById(R.id.add_back);
        commit_back = findViewById(R.id.commit_back);
        initAction();
    }
    private void initAction() {
        et_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The add button is highlighted and clickable only while the field holds at least
                // one character, so once typed text is cleared an empty code cannot be looked up
                // by tapping.
                if (s.toString().length() > 0) {
                    addid_btn.setBackgroundColor(getResources().getColor(R.color.fujin_sel));
                    addid_btn.setClickable(true);
                } else {
                    addid_btn.setBackgroundColor(getResources().getColor(R.color.gray));
                    addid_btn.setClickable(false);
                }
            }
        });
        addid_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                id = et_id.getText().toString();
                String usertoken = (String) SPUtils.get(AddInviteActivity.this, "usertoken", "");
                getInviterMessage(usertoken, id);
            }
        });
        commitid_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String usertoken= (String) SPUtils.get(AddInviteActivity.this, "usertoken", "");
                postInviter(usertoken,id);
            }
        });
        add_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commit_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the entry panel and clears the confirm fields; et_id and id keep
                // their values.
                addlayout.setVisibility(View.VISIBLE);
                commitlayout.setVisibility(View.INVISIBLE);
                tv_id.setText("");
                tv_name.setText("");
                tv_phone.setText("");
            }
        });
    }
    /**
     * Runs on the main thread and handles replies from both requests: what 1 is the lookup, what 2
     * the bind, what 10000 a network failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                String obj = (String) msg.obj;
                InviteUserBean inviteUserBean = new Gson().fromJson(obj, InviteUserBean.class);
                if (inviteUserBean.getCode().equals("100")){
                    // A "100" reply with a null result means the code matched nobody, and only a
                    // toast is shown; a reply with any other code changes nothing here.
                    if (inviteUserBean.getResult()!=null){
                        addlayout.setVisibility(View.INVISIBLE);
                        commitlayout.setVisibility(View.VISIBLE);
                        nickname = inviteUserBean.getResult().getNickname();
                        // Masks the middle four of eleven digits, so 12345678901 becomes
                        // 123****8901; a phone with no run of eleven digits is shown unchanged.
                        phone = inviteUserBean.getResult().getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                        tv_id.setText(id);
                        tv_name.setText(nickname);
                        tv_phone.setText(phone);
                    }else {
                        Toast.makeText(AddInviteActivity.this, "邀请码无效，请重新输入！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            if (msg.what==2){
                String obj = (String) msg.obj;
                Log.e("js",obj);
                BaseStringBean baseStringBean = new Gson().fromJson(obj, BaseStringBean.class);
                if (baseStringBean.getCode().equals("100")){
                    Toast.makeText(AddInviteActivity.this,baseStringBean.getMsg(),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("id",id);
                    // The calling activity receives result code 10086 and the extra "id" holding
                    // the bound code.
                    setResult(10086,intent);
                    finish();
                }else{
                    Toast.makeText(AddInviteActivity.this,baseStringBean.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }
            if (msg.what==10000){
                Toast.makeText(AddInviteActivity.this, "网络连接超时，请重试！", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Looks up the user behind an invite code and forwards the raw reply as what 1, or sends what
     * 10000 on failure.
     */
    private void getInviterMessage(String token, String id){
        NetUtils netUtils =  NetUtils.getInstance();
        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("inviteCode",id);
        netUtils.postDataAsynToNet(token, ApiUrl.getUserByInvite, params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String rtn = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj =rtn;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 10000;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Binds the code to the current user; the reply goes to handler as what 2, and a failure as
     * what 10000.
     */
    private void postInviter(String token, String id) {
        NetUtils netUtils =  NetUtils.getInstance();
        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("inviteCode",id);
        netUtils.postDataAsynToNet(token, ApiUrl.bundleInvite, params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String rtn = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj =rtn;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 10000;
                handler.sendMessage(message);
            }
        });
    }
}
