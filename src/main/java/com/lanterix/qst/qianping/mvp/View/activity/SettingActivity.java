/*
 * Shows the settings screen: rows open other screens, the current invite code is displayed, image
 * caches can be cleared, and the user can log out. The invite code is read from and written to the
 * static UserFragment.inviteCode. An invite can be added only while none is set, and the new code
 * returns through onActivityResult. Logout reads the stored token, clears the login state and push
 * alias, works out the minutes since MyActivityLifecycle.starttime, posts them with the old token,
 * then finishes with result 203.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lanterix.qst.qianping.MyActivityLifecycle;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;
import com.lanterix.qst.qianping.mvp.View.fragment.UserFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.fragment_my_new;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 设置界面
 */

public class SettingActivity extends AppCompatActivity {

    /**
     * Each layout is a clickable settings row wired in initAction.
     */
    private LinearLayout update_gerenziliao,zhanghao_set,yinsi_set,tongzhi_set,tongyong_set,about_us,huancun_set;
    private TextView tv_logout;
    private ImageView setting_back;

    private LinearLayout fankui_set, xieyi_set, xiugai_yqr;

    private TextView setting_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.setting_layout);
        update_gerenziliao=(LinearLayout)findViewById(R.id.xiugai_gerenziliao);
        zhanghao_set=(LinearLayout)findViewById(R.id.zhanghao_set);
        setting_back=(ImageView)findViewById(R.id.setting_back);
        tv_logout=(TextView) findViewById(R.id.tv_logout);
        yinsi_set=(LinearLayout)findViewById(R.id.yinsi_set);
        tongzhi_set=(LinearLayout)findViewById(R.id.tongzhi_set);
        tongyong_set=(LinearLayout)findViewById(R.id.tongyong_set);
        fankui_set =(LinearLayout)findViewById(R.id.fankui_set);
        xieyi_set =(LinearLayout)findViewById(R.id.xieyi_set);
        about_us =(LinearLayout)findViewById(R.id.about_us);
        huancun_set = (LinearLayout)findViewById(R.id.huancun_set);
        xiugai_yqr = (LinearLayout)findViewById(R.id.xiugai_yaoqingren);
        setting_id = (TextView) findViewById(R.id.setting_id);
        // A null or empty code shows the "not filled" text.
        if(TextUtils.isEmpty(UserFragment.inviteCode)){
            setting_id.setText("未填写");
        }else{
            setting_id.setText(UserFragment.inviteCode);
        }

        initAction();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. 10086 carries the new invite code in the "id" extra,
        // which is stored on UserFragment and shown here.
        if(resultCode==10086){
            String id = data.getStringExtra("id");
            UserFragment.inviteCode =id;
            setting_id.setText(id);
        }
    }

    private void initAction() {
        update_gerenziliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SettingActivity.this,MyInfoActivity.class);
                startActivity(intent);
            }
        });
        zhanghao_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SettingActivity.this,ZhanghaoActivity.class);
                startActivity(intent);
            }
        });
        yinsi_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SettingActivity.this,YinsiActivity.class);
                startActivity(intent);
            }
        });
        tongzhi_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SettingActivity.this,TongzhiActivity.class);
                startActivity(intent);
            }
        });
        tongyong_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SettingActivity.this,TongYongActivity.class);
                startActivity(intent);
            }
        });
        fankui_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SettingActivity.this,SuggestionActivity.class);
                startActivity(intent);
            }
        });

        xieyi_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SettingActivity.this,TxWebViewActivity.class);
                // Opens a bundled asset page through the "web_url" extra.
                intent.putExtra("web_url","file:///android_asset/xieyi.html");
                startActivity(intent);
            }
        });

        xiugai_yqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite relationship can be set only once. When a code already exists, a
                // toast explains that it cannot be changed. Request code 10010 is not checked in
                // onActivityResult.
                if(TextUtils.isEmpty(UserFragment.inviteCode)){
                    Intent intent = new Intent(SettingActivity.this,AddInviteActivity.class);
                    startActivityForResult(intent,10010);
                }else{
                    Toast.makeText(SettingActivity.this,"邀请关系已确立，不可更改",Toast.LENGTH_SHORT).show();
                }
            }
        });

        setting_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SettingActivity.this,AboutUsActivity.class);
                startActivity(intent);
            }
        });
        huancun_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears Fresco's memory and disk image caches. The toast appears right away.
                Fresco.getImagePipeline().clearCaches();
                Toast.makeText(SettingActivity.this,"清理成功",Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void logout() {

        // Nothing is cleared unless the user confirms. The negative button just closes the dialog.
        new AlertDialog.Builder(this).setTitle("退出登录").setMessage("您确定退出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // read the token before it is cleared so the usage time is posted for this user
                        String token = (String) SPUtils.get(SettingActivity.this,"usertoken","");
                        // Clearing the token and the isLogin flag is what marks the user as logged
                        // out for the rest of the app.
                        SPUtils.put(SettingActivity.this, "usertoken", "");
                        SPUtils.put(SettingActivity.this, "isLogin", false);
                        // An empty alias clears the JPush alias, so this device stops receiving
                        // pushes aimed at the user.
                        cancleAlias("");
                        long endtime = System.currentTimeMillis();
                        long time = endtime - MyActivityLifecycle.starttime;
                        // Integer division truncates. For example, 150000 ms of use gives 2
                        // minutes.
                        int mintues = (int) (time / (1000 * 60));
                        CheapFragmentNew.isMember =0;
                        postTime(token,mintues);
                        // Result 203 tells the calling screen that a logout happened.
                        setResult(203);
                        finish();
                    }
                }).setNegativeButton("取消", null).show();
    }


    /**
     * Message code used both for the first alias request and for the delayed retry.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * 停止推送
     */
    private void cancleAlias(String id){
        // Goes through mHandler so the first attempt and the timeout retry follow the same path.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, id));
    }

    private  final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("LoginActivity_tuisong", "Set alias in handler.");
                    // A null tag set leaves the tags unchanged, so only the alias is affected.
                    JPushInterface.setAliasAndTags(SettingActivity.this.getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    Log.i("LoginActivity_tuisong", "Unhandled msg - " + msg.what);
            }
        }
    };

    private  final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i("LoginActivity_tuisong", "Set tag and alias success");
                    break;
                case 6002:
                    Log.i("LoginActivity_tuisong", "Failed to set alias and tags due to timeout. Try again after 60s.");
                    // On a 6002 timeout, the same alias is re-sent after 60 s. This repeats for as
                    // long as 6002 keeps coming back.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    Log.e("LoginActivity_tuisong", "Failed with errorCode = " + code);
            }
        }
    };

    /**
     * Sends the session length in minutes under "times". It runs asynchronously and may finish
     * after this activity has closed.
     */
    private void postTime(String token,int times){
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("times", ""+times);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.postTime, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String str = response.body().string();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = str;
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

}
