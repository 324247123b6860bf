package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class MyVipWebActivity extends AppCompatActivity {

    /**
     * Created in onPostCreate; onDestroy releases it if it was ever set.
     */
    private WebView vipWebView;
    private ImageView imageView;
    private TextView myvip_btn, myvoucher;
    private LoadingDialog loadingDialog;
    /**
     * Saved login token. It is sent with the user-info request and appended to the page URL.
     */
    private String token;
    private String icon;
    private String invite_code;
    private String ShareUrl;
    /**
     * Sale-city flag from the second request. It stays 0 until that reply arrives, so a share
     * started earlier carries 0.
     */
    private int isSaleCity;
    /**
     * String form of the user id plus 30000, built when the user-info reply is handled.
     */
    private String peopleNum;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread. Network callbacks therefore hand their results here before any view is
     * touched. Codes: 1 is user info, 1000 is user-info failure, 3 is the sale-city result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                loadingDialog.dismiss();
                String string = (String) msg.obj;
                Log.e("js",string);
                Gson gson = new Gson();
                MyInfoBean myInfoBean = gson.fromJson(string, MyInfoBean.class);
                // Worked example: a userId of 12 gives 12 + 30000 = 30012, stored as "30012".
                peopleNum = ""+(myInfoBean.getResult().getUserInfo().getUserId() + 30000);
                icon = myInfoBean.getResult().getUserInfo().getIcon();
                ShareUrl = myInfoBean.getResult().getInviteUrl();
                invite_code = myInfoBean.getResult().getInviteCode();

                // The page is loaded here and not in onPostCreate, so its links only appear after
                // icon, ShareUrl and peopleNum are set.
                vipWebView.loadUrl("https://new.shop.example/static/app/html/user.html?token="+token);

            }
            if (msg.what == 1000) {
                loadingDialog.dismiss();
                // Failure only dismisses the dialog and shows a toast; the page is not loaded in
                // this case.
                Toast.makeText(MyVipWebActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == 3){
                String string = (String) msg.obj;
                Log.e("js",string);
                Gson gson = new Gson();
                BaseBean bean = gson.fromJson(string, BaseBean.class);
                // The result integer is read straight into isSaleCity and is passed on later
                // through the share Bundle.
                isSaleCity = bean.getResult();
            }
        }
    };

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Lets the layout draw under a transparent status bar, so the web content starts at the
        // top of the screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // The content view is set in onPostCreate, and every findViewById below depends on this
        // line running first.
        setContentView(R.layout.myvip_layout);

        // Must exist before get_myInfo runs, because that method shows the dialog at once.
        loadingDialog = new LoadingDialog(this, "加载中", R.mipmap.ic_dialog_loading);
        vipWebView = (WebView) findViewById(R.id.vip_web);
        myvoucher = (TextView) findViewById(R.id.myvoucher);
        vipWebView.setWebChromeClient(new WebChromeClient());
        vipWebView.getSettings().setJavaScriptEnabled(true);
        // API 24 and below get the String-URL overload; newer versions get the WebResourceRequest
        // overload. Both branches route links the same way.
        if (Build.VERSION.SDK_INT <= 24) {
            vipWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if (uri.getScheme().equals("js")) {
                        if (uri.getAuthority().equals("webview")) {
                            String method = uri.getQueryParameter("method");
                            if (method.equals("noVip")) {
                                Intent intent = new Intent(MyVipWebActivity.this, AdOneActivity.class);
                                startActivity(intent);
                                return true;
                            } else if (method.equals("invite")) {
                                Intent intent = new Intent(MyVipWebActivity.this, ShareImageActivity.class);
                                Bundle bundle = new Bundle();
                                // Same Bundle keys as the share button in initAction, so
                                // ShareImageActivity receives the same data from either entry
                                // point.
                                bundle.putInt("isSaleCity", isSaleCity);
                                bundle.putString("icon", icon);
                                bundle.putString("shareUrl", ShareUrl);
                                bundle.putString("peopleNum", peopleNum);
                                intent.putExtra("message", bundle);
                                startActivity(intent);
                                return true;
                            } else if (method.equals("money")) {
                                Intent intent = new Intent(MyVipWebActivity.this, VoucherListActivity.class);
                                startActivity(intent);
                                return true;
                            } else {
                                return super.shouldOverrideUrlLoading(view, url);
                            }
                        }
                    }else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });

        } else {
            vipWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri uri = request.getUrl();
                    // Same routing as the API 24 branch, with the URI taken from the request
                    // object.
                    if (uri.getScheme().equals("js")) {
                        if (uri.getAuthority().equals("webview")) {
                            String method = uri.getQueryParameter("method");
                            if (method.equals("noVip")) {
                                Intent intent = new Intent(MyVipWebActivity.this, AdOneActivity.class);
                                startActivity(intent);
                                return true;
                            } else if (method.equals("invite")) {
                                Intent intent = new Intent(MyVipWebActivity.this, ShareImageActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("isSaleCity", isSaleCity);
                                bundle.putString("icon", icon);
                                bundle.putString("shareUrl", ShareUrl);
                                bundle.putString("peopleNum", peopleNum);
                                intent.putExtra("message", bundle);
                                startActivity(intent);
                                return true;
                            } else if (method.equals("money")) {
                                Intent intent = new Intent(MyVipWebActivity.this, VoucherListActivity.class);
                                startActivity(intent);
                                return true;
                            } else {
                                return super.shouldOverrideUrlLoading(view, request);
                            }
                        }
                    }else {
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
        }

        imageView = (ImageView) findViewById(R.id.im_back);
        myvip_btn = (TextView) findViewById(R.id.myvip_btn);

        // Reads "usertoken" with "" as the default, so a missing login sends an empty token rather
        // than null.
        token = (String) SPUtils.get(this, "usertoken", "");
        get_myInfo(token);
        // Uses the city held statically in MainActivity; that value is sent as-is to the sale-city
        // query.
        isSaleCity(MainActivity.city);
        initAction();
    }


    private void initAction() {

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myvip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyVipWebActivity.this, ShareImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("isSaleCity", isSaleCity);
                bundle.putString("icon", icon);
                bundle.putString("shareUrl", ShareUrl);
                bundle.putString("peopleNum", peopleNum);
                intent.putExtra("message", bundle);
                startActivity(intent);

            }
        });

        // INVISIBLE keeps the voucher button's space in the layout for non-members; only an
        // isMember value of exactly 1 shows it.
        if (CheapFragmentNew.isMember != 1) {
            myvoucher.setVisibility(View.INVISIBLE);
        }

        myvoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyVipWebActivity.this, VoucherSelectActivity.class);
                intent.putExtra("use", 1);
                // Opens the voucher picker with "use" set to 1. onActivityResult reacts to the
                // returned result code, not to this request code 2.
                startActivityForResult(intent, 2);

            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 33 switches MainActivity to its home tab through the static radio button,
        // then closes this screen. Any other code leaves the screen open.
        if (resultCode == 33) {
            MainActivity.rb_shouye.setChecked(true);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the WebView here frees its resources when the activity ends.
        if (vipWebView != null) vipWebView.destroy();
    }



    /**
     * 获取用户信息
     *
     * @param tocken
     */
    public void get_myInfo(String tocken) {
        // Shown here and dismissed by the handler on code 1 or code 1000.
        loadingDialog.show();
        NetUtils.getInstance().getDataAsynFromNet(tocken, ApiUrl.getMyInfo, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read on the network callback thread, and only the string crosses to
                // the handler.
                String string = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = string;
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
     * 查询该城市是否为销售城市
     *
     * @param cityId
     */
    public void isSaleCity(String cityId) {

        Map<String, String> map = new ConcurrentSkipListMap<>();
        // The "" + prefix turns a null city into the text "null" rather than throwing.
        map.put("city", "" + cityId);
        // Sent with an empty token; only the city goes in the form map.
        NetUtils.getInstance().postDataAsynToNet("", ApiUrl.getSaleCity, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = response.body().string();
                Message message = new Message();
                message.obj = string;
                message.what = 3;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                // Failure posts code 10000. handleMessage has no branch for that code, so
                // isSaleCity keeps its current value.
                message.what = 10000;
                handler.sendMessage(message);
            }
        });
    }

}
