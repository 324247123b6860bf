/*
 * Collects feedback text and posts it with the stored user token, showing a loading dialog until
 * the reply is judged accepted or not. suggestionCommit turns the network result into message 1 or
 * 2 for handler, which dismisses the dialog and shows a toast, closing the page only on 1.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseStringBean;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Feedback page: sends the typed text and closes once the server accepts it (code "100").
 */
public class SuggestionActivity extends AppCompatActivity {

    private ImageView sug_back;
    private TextView sug_commit;
    private EditText sug_edit;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once here and reused for every submit.
        loadingDialog = new LoadingDialog(this, "正在提交...", R.mipmap.ic_dialog_loading);

        View decorView = getWindow().getDecorView();
        // Light status bar flag with a white bar, so the status icons are drawn dark.
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        getWindow().setStatusBarColor(Color.WHITE);
        //初始化控件
        setContentView(R.layout.suggestion);
        sug_back = (ImageView) findViewById(R.id.sug_back);
        sug_commit = (TextView) findViewById(R.id.sug_commit);
        sug_edit = (EditText) findViewById(R.id.sug_edit);

        sug_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving asks for confirmation first; 是 finishes the page, while 否 has no
                // listener and just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(SuggestionActivity.this);
                builder.setTitle("提示");
                builder.setMessage("确认离开吗？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton("否", null);
                AlertDialog dilog = builder.create();
                dilog.show();
            }
        });

        sug_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is sent as typed, even when empty; the dialog is shown right after the
                // request starts and is dismissed only by handler.
                String wz = sug_edit.getText().toString();
                suggestionCommit((String) SPUtils.get(SuggestionActivity.this,"usertoken",""),"",wz);
                loadingDialog.show();
            }
        });

    }


    public void suggestionCommit(String usertoken, String contact, String content){
        // ConcurrentSkipListMap keeps keys sorted, so the form holds contact before content.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("contact", "");
        map.put("content", content);
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.suggestionCommit, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = response.body().string();
                Message message = new Message();
                BaseStringBean bean = null;
                // Malformed JSON leaves bean null instead of throwing, so the reply becomes
                // message 2 and the dialog still closes.
                try {
                    bean = new Gson().fromJson(string, BaseStringBean.class);
                } catch (JsonSyntaxException ignored) {
                }
                // Accepted only when the HTTP status is 2xx, the body parses and code is exactly
                // "100"; e.g. a 200 reply with code "101" becomes message 2.
                message.what = response.isSuccessful() && bean != null && "100".equals(bean.getCode()) ? 1 : 2;
                message.obj = string;
                handler.sendMessage(message);
            }
            @Override
            public void failed(Call call, IOException e) {
                // A network failure sends message 2 with no obj, which handler does not read.
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Created with the activity, so its messages run on the main thread; message 2 shows the
     * timeout toast for any rejected or failed submit and keeps the page open with the text intact
     * for a retry.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                loadingDialog.dismiss();
                Toast.makeText(SuggestionActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }
            if (msg.what == 2) {
                loadingDialog.dismiss();
                Toast.makeText(SuggestionActivity.this, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

}
