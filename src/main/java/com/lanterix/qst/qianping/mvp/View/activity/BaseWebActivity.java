package com.lanterix.qst.qianping.mvp.View.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanterix.qst.qianping.R;

/**
 * Web page for the "url" extra. QrCodeActivity passes only the menu code at the end of a scanned
 * menu link, so a code is opened on that menu site.
 */
public class BaseWebActivity extends AppCompatActivity {
    private static final String MENU_URL = "http://new.scanmenu.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);
        String url = getIntent().getStringExtra("url") + "";
        if (!url.startsWith("http")) {
            url = MENU_URL + url;
        }
        WebView webView = findViewById(R.id.base_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
