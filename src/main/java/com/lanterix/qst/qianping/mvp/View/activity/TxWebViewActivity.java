/*
 * Opens the URL from the "web_url" extra in an X5WebView, full screen and locked to portrait. The
 * back image finishes the activity at once, while the hardware back key has to be pressed twice
 * within two seconds. exitTime holds the time of the last back press that showed the prompt.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.utils.X5WebView;

public class TxWebViewActivity extends AppCompatActivity{
    /**
     * Shown as a toast on the first back press.
     */
    public static final String EXIT_PROMPT = "确定退出当前页面吗？";

    private ImageView imageView;
    /**
     * Starts at 0, so the first back press always shows the prompt, because the current time is
     * far more than 2000 ms after 0.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        X5WebView x5WebView = (X5WebView) findViewById(R.id.x5webview);
        imageView = (ImageView) findViewById(R.id.web_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TxWebViewActivity.this.finish();
            }
        });
        // Loads whatever the "web_url" extra holds.
        x5WebView.loadUrl(getIntent().getStringExtra("web_url"));

        full(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    //需在2秒内连按两次返回键才退出页面，防止误操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For example, a press at 10000 ms with exitTime 0 shows the toast and sets exitTime to
        // 10000. A second press at 11500 is only 1500 ms later, so the activity finishes; a press
        // at 12500 would show the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
                KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(TxWebViewActivity.this, EXIT_PROMPT, Toast.LENGTH_SHORT).show();
                // 记录当前时间
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the default handling does not finish the
            // activity on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void full(boolean enable) {
        if (enable) {
            //设置当前窗体为全屏显示
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // FLAG_FULLSCREEN hides the status bar, and setAttributes is needed for the changed
            // params to take effect on the window.
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Clears the same two flags that the enable branch sets.
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}
