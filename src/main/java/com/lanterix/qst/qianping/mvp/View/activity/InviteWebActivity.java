/*
 * Shows an invite share page in a WebView and opens ShareImageActivity with the user's share data.
 * The "cheap" extra and the stored token choose the data source. With cheap 0, values come from
 * static fields of fragment_my_new and MyInviteActivity; with cheap 1, they come from a get_myInfo
 * response; without a token, the page loads with an empty id. isSaleCity posts the current city
 * and keeps the server's result for the share bundle. A receiver for WXLoginUtils.reload_action
 * fetches the user info again, and the page reloads from it; the receiver is registered in
 * initAction and unregistered in onDestroy.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.MyInfoBean;
import com.lanterix.qst.qianping.mvp.View.fragment.fragment_my_new;
import com.lanterix.qst.qianping.utils.ClipUtils;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.WXLoginUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class InviteWebActivity extends AppCompatActivity {
    private WebView webView;
    private TextView textView;
    /**
     * Filled either from static fields or from the user-info response, then forwarded to
     * ShareImageActivity when the share text is tapped.
     */
    private String peopleNum,invite_code,ShareUrl,icon;
    private  int id,isSaleCity;
    private ImageView imageView;
    /**
     * Set to 1 when the login popup opens from the share button; nothing in this class resets it.
     */
    public static int userLogin;
    private ReloadBroadCastREceiver reload_broad;
    /**
     * Runs on the main thread: what 1 holds the user-info JSON, what 1000 a failed user-info
     * request, and what 3 the sale-city JSON.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                String data = (String) msg.obj;
                Log.e("js",data);
                Gson gson = new Gson();
                MyInfoBean myInfoBean = gson.fromJson(data,MyInfoBean.class);
                // For example, a userId of 5 gives peopleNum "30005".
                peopleNum =""+(myInfoBean.getResult().getUserInfo().getUserId()+30000);
                icon = myInfoBean.getResult().getUserInfo().getIcon();
                ShareUrl = myInfoBean.getResult().getInviteUrl();
                invite_code = myInfoBean.getResult().getInviteCode();
                // The page is reloaded with the invite code from the response as its id parameter.
                webView.loadUrl("http://share.app.example/static/app/html/share.html?id="+invite_code);
            }
            if (msg.what == 1000){
                Toast.makeText(InviteWebActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
            }
            if (msg.what == 3){
                String data = (String) msg.obj;
                Log.e("js",data);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(data,BaseBean.class);
                // Stays 0 until this response arrives, so tapping share earlier sends 0 in the
                // bundle.
                isSaleCity = baseBean.getResult();

            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_web_layout);
        webView = findViewById(R.id.invite_web);
        textView = findViewById(R.id.tv_myinvite);
        imageView = findViewById(R.id.imageView);
        // Defaults to 0 when the extra is absent, which selects the static-field branch for a
        // logged-in user.
        int cheap = getIntent().getIntExtra("cheap",0);
        // Issued for every launch, whether or not the user is logged in.
        isSaleCity(MainActivity.city);
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Devices at N or below use the string-URL callback, and newer ones use the
        // WebResourceRequest callback; both handle copy requests the same way.
        if (Build.VERSION.SDK_INT<= Build.VERSION_CODES.N) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String js) {
                    Uri uri = Uri.parse(js);
                    if ("js".equals(uri.getScheme()) && "webview".equals(uri.getAuthority())) {
                        String method = uri.getQueryParameter("method");
                        if ("copy".equals(method)) {
                            String data = uri.getQueryParameter("text");
                            ClipUtils.copyText(InviteWebActivity.this, data, "复制成功！");
                            return true;
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, js);
                }
            });
        }else {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri uri = request.getUrl();
                    if ("js".equals(uri.getScheme()) && "webview".equals(uri.getAuthority())) {
                        String method = uri.getQueryParameter("method");
                        if ("copy".equals(method)) {
                            String data = uri.getQueryParameter("text");
                            ClipUtils.copyText(InviteWebActivity.this, data, "复制成功！");
                            return true;
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
        }
        // With cheap 1, the page is loaded only after get_myInfo answers, through what 1 in the
        // handler.
        if (cheap == 0 && !SPUtils.get(InviteWebActivity.this,"usertoken","").equals("")){
            icon = fragment_my_new.userIcon;
            ShareUrl = MyInviteActivity.shareUrl;
            peopleNum = "" + (fragment_my_new.id + 30000);
            invite_code = fragment_my_new.MyInviteId;
            webView.loadUrl("http://share.app.example/static/app/html/share.html?id="+invite_code);
        }else if (cheap == 1 && !SPUtils.get(InviteWebActivity.this,"usertoken","").equals("")){
            String userToken = (String) SPUtils.get(InviteWebActivity.this,"usertoken","");
            get_myInfo(userToken);
        }
        else {
            // A logged-out user sees the page with an empty id.
            webView.loadUrl("http://share.app.example/static/app/html/share.html?id=");
        }
        initAction();
    }
    /**
     * Registers the reload receiver here; onDestroy unregisters it.
     */
    private void initAction(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WXLoginUtils.reload_action);
        reload_broad = new ReloadBroadCastREceiver();
        registerReceiver(reload_broad,intentFilter);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String token = (String) SPUtils.get(InviteWebActivity.this,"usertoken","");
                // An empty token means logged out, so a login popup is shown instead of starting
                // the share screen.
                if (token.equals("")){
                    LoginPopUtils loginPopUtils = new LoginPopUtils("您还未登录暂时不能分享",
                            InviteWebActivity.this,getWindow(), InviteWebActivity.this);
                    loginPopUtils.ShowPopWindow();
                    userLogin = 1;

                }else {
                    Intent intent = new Intent(InviteWebActivity.this, ShareImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("isSaleCity",isSaleCity);
                    bundle.putString("icon",icon);
                    bundle.putString("shareUrl",ShareUrl);
                    bundle.putString("peopleNum",peopleNum);
                    // ShareImageActivity receives every value inside one Bundle under the key
                    // "message".
                    intent.putExtra("message",bundle);
                    startActivity(intent);
                }

            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The token goes to NetUtils for the ApiUrl.getMyInfo request; success posts the body as what
     * 1, and failure posts what 1000, which only shows a toast.
     */
    public void get_myInfo(String token){
        NetUtils netUtils = NetUtils.getInstance();
        netUtils.getDataAsynFromNet(token, ApiUrl.getMyInfo, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = json;
                handler.sendMessage(message);
            }
            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * The city is concatenated into a string, so a null city is sent as "null" and the map never
     * receives a null value. The request is posted with an empty token.
     */
    public void isSaleCity(String city){
        NetUtils netUtils = NetUtils.getInstance();
        Map<String,String> map = new ConcurrentSkipListMap<>();
        map.put("city",""+city);
        netUtils.postDataAsynToNet("", ApiUrl.getSaleCity, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message message = new Message();
                message.obj = json;
                message.what = 3;
                handler.sendMessage(message);
            }
            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                // No branch in handleMessage handles 10000, so a failure leaves isSaleCity at its
                // earlier value.
                message.what = 10000;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(reload_broad);
        // The receiver is unregistered before the WebView is destroyed, so a reload broadcast
        // received later cannot start another fetch from this activity.
        webView.destroy();
    }

    /**
     * After a reload broadcast, it reads the current token and calls get_myInfo; the reply reloads
     * the page and refreshes the share fields through what 1.
     */
    private  class  ReloadBroadCastREceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String userToken = (String) SPUtils.get(InviteWebActivity.this,"usertoken","");
            get_myInfo(userToken);
        }
    }
}
