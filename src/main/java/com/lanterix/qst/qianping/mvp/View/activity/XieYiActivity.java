/*
 * Shows the user agreement as a local HTML page in a WebView, under a white status bar with dark
 * icons.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.lanterix.qst.qianping.R;

public class XieYiActivity extends AppCompatActivity {

    WebView webView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Dark status bar icons keep them visible on the white bar set next.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.xieyi_layout);

        webView = findViewById(R.id.xieyi_web);
        // The agreement page is loaded straight from the asset path.
        webView.loadUrl("file:///android_asset/xieyi.html");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView with the screen frees its resources.
        webView.destroy();
    }
}
