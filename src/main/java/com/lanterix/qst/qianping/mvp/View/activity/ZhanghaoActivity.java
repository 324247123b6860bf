/*
 * Account settings screen that shows the stored phone number with a +86 prefix and opens the
 * password and phone-number change screens for a result. Only the phone-number screen's result is
 * checked: when it reports success, the number is read again from SPUtils.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.utils.SPUtils;

public class ZhanghaoActivity extends AppCompatActivity {

    private LinearLayout xiugai_sjh;
    private LinearLayout xiugai_line;
    private ImageView zhanghao_back;
    private TextView textView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhanghao_setting_layout);
        textView = findViewById(R.id.set_phonum);
        xiugai_sjh = findViewById(R.id.xiugai_sjh);
        zhanghao_back = findViewById(R.id.zhanghao_back);
        zhanghao_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        xiugai_line = findViewById(R.id.xiugaipwd_line);
        xiugai_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZhanghaoActivity.this, UpdatePwdAcivity.class);
                // Request code 80; this screen does not check its result.
                startActivityForResult(intent,80);
            }
        });

        // With no stored "phoneNum" the default "123456" is shown, giving "+86123456".
        textView.setText("+86"+SPUtils.get(this,"phoneNum","123456"));

        xiugai_sjh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZhanghaoActivity.this, UpdatePhoneActivity.class);
                // The result comes back in onActivityResult under request code 999.
                startActivityForResult(intent,999);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 999 finishing with result code 998 refreshes the label; any other result,
        // such as a cancel, keeps the old number.
        if (requestCode==999&&resultCode==998){
            textView.setText("+86"+SPUtils.get(this,"phoneNum","123456"));
        }
    }
}
