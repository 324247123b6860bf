/*
 * Starts a WeChat login through WXLoginUtils and finishes with RESULT_OK when WXLoginUtils calls
 * back. The callback goes into WXLoginUtils's static slot in onCreate, before the button can start
 * a login. onDestroy clears that slot only if it still holds this activity's callback, so a
 * callback registered later by another screen is left alone.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.utils.WXLoginUtils;

/**
 * Login screen: the WeChat login of WXLoginUtils; it closes once that login reports back.
 */
public class LoginActivity extends AppCompatActivity {
    private WXLoginUtils.popClose popClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        popClose = new WXLoginUtils.popClose() {
            @Override
            public void select(int close) {
                // The close value is not read, so any call counts as a finished login.
                setResult(RESULT_OK);
                finish();
            }
        };
        WXLoginUtils.setPopClose(popClose);
        findViewById(R.id.login_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WXLoginUtils(LoginActivity.this, LoginActivity.this).WXlogin();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (WXLoginUtils.listener == popClose) {
            WXLoginUtils.setPopClose(null);
        }
    }
}
