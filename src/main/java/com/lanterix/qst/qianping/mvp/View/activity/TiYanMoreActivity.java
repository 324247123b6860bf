package com.lanterix.qst.qianping.mvp.View.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.WXLoginUtils;

public class TiYanMoreActivity extends AppCompatActivity{
    private ImageView tiyan_back;
    private WebView tiyan_web;
    private int shopId;
    private String token;
    private ReloadBroadCastREceiver reload_broad;
    /**
     * Set to 1 when the page asks for a login; it is static, so it is shared by every instance and
     * outlives this activity.
     */
    public static int userLogin = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tiyanmore_layout);
        tiyan_back = findViewById(R.id.tiyan_back);
        tiyan_web = findViewById(R.id.tiyan_web);
        // Falls back to 0 when the starting intent has no "shopid" extra, and the page is then
        // loaded with id=0.
        shopId = getIntent().getIntExtra("shopid",0);

        tiyan_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TiYanMoreActivity.this.finish();
            }
        });

        WebSettings webSettings = tiyan_web.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Reads the "usertoken" preference, with an empty string as the default; an empty value
        // makes initAction load the page without a token parameter.
        token = (String) SPUtils.get(this,"usertoken","");

        // Must run after shopId and token are set, because initAction builds the page URL from
        // both.
        initAction();
    }

    private void initAction() {
        //注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        //添加监听Action
        intentFilter.addAction(WXLoginUtils.reload_action);
        // Kept in a field so that onDestroy can unregister this same receiver instance.
        reload_broad = new ReloadBroadCastREceiver();
        //注册
        registerReceiver(reload_broad,intentFilter);

        // At SDK 24 and below the String-URL callback is installed; above 24 the
        // WebResourceRequest overload is used instead. Both clients carry the same logic, so a
        // change to one must be made in the other.
        if(Build.VERSION.SDK_INT <= 24){
            tiyan_web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri parse = Uri.parse(url);
                    if(parse.getScheme().equals("js")){
                        if(parse.getAuthority().equals("webview")){
                            String method = parse.getQueryParameter("method");
                            if(method.equals("shallowPlay")){
                                String id = parse.getQueryParameter("id");
                                String shallowId = parse.getQueryParameter("shallowId");
                                Intent intent = new Intent(TiYanMoreActivity.this,VideoImageActivity.class);
                                // Integer.valueOf throws NumberFormatException when id or
                                // shallowId is not a decimal number.
                                intent.putExtra("shopid",Integer.valueOf(id));
                                intent.putExtra("qpid",Integer.valueOf(shallowId));
                                String queryParameter = parse.getQueryParameter("position");
                                if(queryParameter != null){
                                    // position is passed as a String, not an int, and is added
                                    // only when the query holds it.
                                    intent.putExtra("position",parse.getQueryParameter("position"));
                                }
                                TiYanMoreActivity.this.startActivity(intent);
                                // Returning true stops the WebView from trying to load the js: URL
                                // itself.
                                return true;
                            } else if(method.equals("userLogin")){
                                new LoginPopUtils("您还未登录暂时不能收藏",TiYanMoreActivity.this,TiYanMoreActivity.this.getWindow(),TiYanMoreActivity.this).ShowPopWindow();
                                userLogin = 1;
                                return true;
                            }

                        }
                    }
                    // Any other scheme, authority or method reaches the default client, which
                    // returns false, so the WebView loads the URL as usual.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        }else{
            tiyan_web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri parse = request.getUrl();
                    if(parse.getScheme().equals("js")){
                        if(parse.getAuthority().equals("webview")){
                            String method = parse.getQueryParameter("method");
                            if(method.equals("shallowPlay")){
                                String id = parse.getQueryParameter("id");
                                String shallowId = parse.getQueryParameter("shallowId");
                                Intent intent = new Intent(TiYanMoreActivity.this,VideoImageActivity.class);
                                intent.putExtra("shopid",Integer.valueOf(id));
                                intent.putExtra("qpid",Integer.valueOf(shallowId));
                                String queryParameter = parse.getQueryParameter("position");
                                if(queryParameter != null){
                                    intent.putExtra("position",parse.getQueryParameter("position"));
                                }
                                TiYanMoreActivity.this.startActivity(intent);
                                return true;
                            } else if(method.equals("userLogin")){
                                new LoginPopUtils("您还未登录暂时不能收藏",TiYanMoreActivity.this,TiYanMoreActivity.this.getWindow(),TiYanMoreActivity.this).ShowPopWindow();
                                userLogin = 1;
                                return true;
                            }
                        }
                    }
                    // Unhandled requests fall through to the default behaviour, as in the older
                    // client.
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
        }


        // For example, with shopId 7 and token "abc" the query becomes ?id=7&token=abc; with no
        // stored token it is just ?id=7.
        if(token.equals("")){
            tiyan_web.loadUrl("https://app.example/static/app/html/shallow.html?id="+ shopId);
        }else{
            tiyan_web.loadUrl("https://app.example/static/app/html/shallow.html?id=" + shopId + "&token=" + token);
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onResume() {
        super.onResume();
        tiyan_web.onResume();
        // JavaScript is switched on again on every resume, as well as once in onCreate.
        tiyan_web.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        tiyan_web.onPause();
        tiyan_web.getSettings().setLightTouchEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in initAction; after this call, reload broadcasts no
        // longer reach this activity.
        unregisterReceiver(reload_broad);
        tiyan_web.destroy();
    }

    private class ReloadBroadCastREceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("UpdateUi","进入UpdateUi");
            // Reads the token again so the reloaded page carries whatever token was saved after
            // the login.
            token = (String) SPUtils.get(TiYanMoreActivity.this,"usertoken","");
            if(token.equals("")){
                tiyan_web.loadUrl("https://app.example/static/app/html/shallow.html?id="+ shopId);
            }else{
                tiyan_web.loadUrl("https://app.example/static/app/html/shallow.html?id=" + shopId + "&token=" + token);
            }
        }
    }
}
