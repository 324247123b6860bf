/*
 * Screen for withdrawing money in fixed amounts from a balance passed in by the caller. The
 * "isFirst" extra decides which of two radio-button groups is shown: a five-option first-time
 * group or a four-option regular group. Each option's listener writes money_amount and hands
 * control to checkoff or checkoff_first, which keep a single option checked and enable the
 * withdraw button. On click, the balance string is compared with money_amount: too little shows a
 * popup from Message, enough posts the request through getMoney, whose response reaches the
 * Handler for parsing. The popup can open a rules page in the WebView, and the WebViewClient hides
 * it again when the page asks.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.mvp.View.fragment.AllowRewardFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.ShouYeFragment;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class GetMoneyActivity extends AppCompatActivity {
    private WebView myWebView;
    /**
     * Amount in yuan of the option checked last, written only by the option listeners and read by
     * the withdraw button; it stays 0 until an option is checked.
     */
    private int money_amount;
    private RadioButton ra_100;
    private RadioButton ra_200;
    private RadioButton ra_500;
    private RadioButton ra_1000;
    /**
     * Regular options in the order 100, 200, 500, 1000; an option's position here is the index its
     * listener passes to checkoff.
     */
    private RadioButton[] radioButtons = new RadioButton[4];
    private Button getMoney_btn;
    private RadioButton ra_first_30;
    private RadioButton ra_first_100;
    private RadioButton ra_first_200;
    private RadioButton ra_first_500;
    private RadioButton ra_first_1000;
    /**
     * First-time options in the order 30, 100, 200, 500, 1000; the positions match the indexes
     * passed to checkoff_first.
     */
    private RadioButton[] radioButtons1 = new RadioButton[5];

    private String isFirst;
    private TextView tv_allow;
    /**
     * Balance text from the "amount" extra, shown in tv_allow and parsed with Double.valueOf on
     * every withdraw click.
     */
    private String amount;
    private ImageView getMoney_back;
    private RelativeLayout getmoney_rela;
    private RelativeLayout first_getmoney_rela;
    /**
     * Kept in a field so the listeners built inside Message can dismiss it; each call to Message
     * replaces it with a new window.
     */
    private PopupWindow popupWindow;
    /**
     * Broadcast action sent after a successful withdrawal; it is public so receivers in other
     * classes can register for it.
     */
    public static final String action = "qp.boradcast.gengxin";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait, keeps the screen on, and pairs a white status bar with the
        // light-status-bar flag so the status icons draw dark.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.getmoney_layout);

        ra_100 = (RadioButton) findViewById(R.id.ra_100);
        ra_200 = (RadioButton) findViewById(R.id.ra_200);
        ra_500 = (RadioButton) findViewById(R.id.ra_500);
        ra_1000 = (RadioButton) findViewById(R.id.ra_1000);

        ra_first_30 = (RadioButton) findViewById(R.id.ra_first_30);
        ra_first_100 = (RadioButton) findViewById(R.id.ra_first_100);
        ra_first_200 = (RadioButton) findViewById(R.id.ra_first_200);
        ra_first_500 = (RadioButton) findViewById(R.id.ra_first_500);
        ra_first_1000 = (RadioButton) findViewById(R.id.ra_first_1000);
        first_getmoney_rela = (RelativeLayout) findViewById(R.id.first_getmoney_rela);
        getmoney_rela = (RelativeLayout) findViewById(R.id.getmoney_rela);

        tv_allow = (TextView) findViewById(R.id.money_amount);
        getMoney_back = (ImageView) findViewById(R.id.allow_back);
        getMoney_btn = (Button) findViewById(R.id.btn_get);
        myWebView = (WebView) findViewById(R.id.mywebview);
        web_zhezhao = (LinearLayout) findViewById(R.id.web_zhezhao);

        Intent intent = getIntent();
        amount = intent.getStringExtra("amount");
        isFirst = getIntent().getStringExtra("isFirst");
        // "0" shows only the first-time group; any other value shows only the regular group, so
        // only one group's buttons can be checked by the user.
        if (isFirst.equals("0")) {
            first_getmoney_rela.setVisibility(View.VISIBLE);
            getmoney_rela.setVisibility(View.GONE);
        } else {
            getmoney_rela.setVisibility(View.VISIBLE);
            first_getmoney_rela.setVisibility(View.GONE);
        }

        // The button stays unclickable until checkoff or checkoff_first enables it, so no request
        // is sent before an option has set money_amount.
        initEvents();
        getMoney_btn.setClickable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources along with the activity.
        myWebView.destroy();
    }

    /**
     * Must run after the views are found in onCreate, because every step here uses those fields.
     */
    private void initEvents() {
        // 界面加载提现额度
        tv_allow.setText(amount);

        radioButtons[0] = ra_100;
        radioButtons[1] = ra_200;
        radioButtons[2] = ra_500;
        radioButtons[3] = ra_1000;
        // Each regular option follows one pattern: when checked it stores its amount and calls
        // checkoff, and only after checkoff returns does it apply the red text and selected
        // background, so the highlight is applied last; when unchecked it goes back to grey text
        // and the plain background.
        ra_100.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    money_amount = 100;
                    checkoff(0);
                    ra_100.setText(Html.fromHtml("<font color='#F46B5F'>提现100元</font>"));
                    ra_100.setBackground(getResources().getDrawable(R.drawable.getmoney_choose));
                } else {
                    ra_100.setText(Html.fromHtml("<font color='#A9A9A9'>提现100元</font>"));
                    ra_100.setBackground(getResources().getDrawable(R.drawable.getmoney_back));
                }
            }
        });
        ra_200.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    money_amount = 200;
                    checkoff(1);
                    ra_200.setText(Html.fromHtml("<font color='#F46B5F'>提现200元</font>"));
                    ra_200.setBackground(getResources().getDrawable(R.drawable.getmoney_choose));
                } else {
                    ra_200.setText(Html.fromHtml("<font color='#A9A9A9'>提现200元</font>"));
                    ra_200.setBackground(getResources().getDrawable(R.drawable.getmoney_back));
                }
            }
        });
        ra_500.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    money_amount = 500;
                    checkoff(2);
                    ra_500.setText(Html.fromHtml("<font color='#F46B5F'>提现500元</font>"));
                    ra_500.setBackground(getResources().getDrawable(R.drawable.getmoney_choose));
                } else {
                    ra_500.setText(Html.fromHtml("<font color='#A9A9A9'>提现500元</font>"));
                    ra_500.setBackground(getResources().getDrawable(R.drawable.getmoney_back));
                }
            }
        });
        ra_1000.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkoff(3);
                    money_amount = 1000;
                    ra_1000.setText(Html.fromHtml("<font color='#F46B5F'>提现1000元</font>"));
                    ra_1000.setBackground(getResources().getDrawable(R.drawable.getmoney_choose));
                } else {
                    ra_1000.setText(Html.fromHtml("<font color='#A9A9A9'>提现1000元</font>"));
                    ra_1000.setBackground(getResources().getDrawable(R.drawable.getmoney_back));
                }
            }
        });

        // Fills radioButtons1 before any listener can fire, since checkoff_first walks the whole
        // array.
        radioButtons1[0] = ra_first_30;
        radioButtons1[1] = ra_first_100;
        radioButtons1[2] = ra_first_200;
        radioButtons1[3] = ra_first_500;
        radioButtons1[4] = ra_first_1000;
        // Same pattern as the regular group, but through checkoff_first; the 30 option exists only
        // in this group.
        ra_first_30.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    money_amount = 30;
                    checkoff_first(0);
                    ra_first_30.setText(Html.fromHtml("<font color='#F46B5F'>提现30元</font>"));
                    ra_first_30.setBackground(getResources().getDrawable(R.drawable.getmoney_choose));
                } else {
                    ra_first_30.setText(Html.fromHtml("<font color='#A9A9A9'>提现30元</font>"));
                    ra_first_30.setBackground(getResources().getDrawable(R.drawable.getmoney_back));
                }
            }
        });
        ra_first_100.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    money_amount = 100;
                    checkoff_first(1);
                    ra_first_100.setText(Html.fromHtml("<font color='#F46B5F'>提现100元</font>"));
                    ra_first_100.setBackground(getResources().getDrawable(R.drawable.getmoney_choose));
                } else {
                    ra_first_100.setText(Html.fromHtml("<font color='#A9A9A9'>提现100元</font>"));
                    ra_first_100.setBackground(getResources().getDrawable(R.drawable.getmoney_back));
                }
            }
        });
        ra_first_200.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    money_amount = 200;
                    checkoff_first(2);
                    ra_first_200.setText(Html.fromHtml("<font color='#F46B5F'>提现200元</font>"));
                    ra_first_200.setBackground(getResources().getDrawable(R.drawable.getmoney_choose));
                } else {
                    ra_first_200.setText(Html.fromHtml("<font color='#A9A9A9'>提现200元</font>"));
                    ra_first_200.setBackground(getResources().getDrawable(R.drawable.getmoney_back));
                }
            }
        });
        ra_first_500.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    money_amount = 500;
                    checkoff_first(3);
                    ra_first_500.setText(Html.fromHtml("<font color='#F46B5F'>提现500元</font>"));
                    ra_first_500.setBackground(getResources().getDrawable(R.drawable.getmoney_choose));
                } else {
                    ra_first_500.setText(Html.fromHtml("<font color='#A9A9A9'>提现500元</font>"));
                    ra_first_500.setBackground(getResources().getDrawable(R.drawable.getmoney_back));
                }
            }
        });
        ra_first_1000.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkoff_first(4);
                    money_amount = 1000;
                    ra_first_1000.setText(Html.fromHtml("<font color='#F46B5F'>提现1000元</font>"));
                    ra_first_1000.setBackground(getResources().getDrawable(R.drawable.getmoney_choose));
                } else {
                    ra_first_1000.setText(Html.fromHtml("<font color='#A9A9A9'>提现1000元</font>"));
                    ra_first_1000.setBackground(getResources().getDrawable(R.drawable.getmoney_back));
                }
            }
        });

        // 提现
        getMoney_btn.setOnClickListener(new View.OnClickListener() {
            // Compares the balance with the chosen amount. With amount "50" and 100 chosen, 50.0 <
            // 100, so Message(50.0, 100) shows the popup; with "150", getMoney runs with the
            // stored "usertoken", or "" if none is stored.
            @Override
            public void onClick(View v) {
                if (Double.valueOf(amount) < money_amount) {
                    Message(Double.valueOf(amount), money_amount);
                } else {
                    getMoney((String) SPUtils.get(GetMoneyActivity.this, "usertoken", ""), money_amount);
                }
            }
        });

        // JavaScript is enabled so the rules page can run its scripts, including the navigation
        // that asks to close it.
        myWebView.setWebChromeClient(new WebChromeClient());
        //设置webview支持javascript
        myWebView.getSettings().setJavaScriptEnabled(true);
        //按API版本选择对应的URL拦截方法，拦截规则页的关闭请求
        if (Build.VERSION.SDK_INT <= 24) {
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    // A URL with scheme "js", authority "webview" and query method "couponRule"
                    // hides the WebView and its overlay, and returning true keeps the WebView from
                    // loading it; any other URL gets the default handling.
                    if (uri.getScheme().equals("js") && uri.getAuthority().equals("webview")
                            && uri.getQueryParameter("method").equals("couponRule")) {
                        myWebView.setVisibility(View.GONE);
                        web_zhezhao.setVisibility(View.GONE);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        } else {
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // The same close rule as the branch above, read from the request's Uri instead
                    // of a parsed string.
                    Uri uri = request.getUrl();
                    if (uri.getScheme().equals("js") && uri.getAuthority().equals("webview")
                            && uri.getQueryParameter("method").equals("couponRule")) {
                        myWebView.setVisibility(View.GONE);
                        web_zhezhao.setVisibility(View.GONE);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
        }

        // Leaves without setting a result.
        getMoney_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Unchecks all four regular options, including the one being checked, and then checks index j,
     * so exactly one option stays checked without relying on any grouping; j must be 0 to 3. It
     * also makes the withdraw button clickable and switches it to the selected background.
     */
    private void checkoff(int j) {
        for (int i = 0; i < radioButtons.length; i++) {
            RadioButton radioButton = radioButtons[i];
            radioButton.setChecked(false);
        }
        radioButtons[j].setChecked(true);
        getMoney_btn.setClickable(true);
        getMoney_btn.setBackground(getResources().getDrawable(R.drawable.getmoney_btnbg_sel));
    }

    /**
     * Five-option counterpart of checkoff for the first-time group; j must be 0 to 4.
     */
    private void checkoff_first(int j) {
        for (int i = 0; i < radioButtons1.length; i++) {
            RadioButton radioButton = radioButtons1[i];
            radioButton.setChecked(false);
        }
        radioButtons1[j].setChecked(true);
        getMoney_btn.setClickable(true);
        getMoney_btn.setBackground(getResources().getDrawable(R.drawable.getmoney_btnbg_sel));

    }

    /**
     * Shared with the network callbacks, which dismiss it on both success and failure.
     */
    private LoadingDialog loadingDialog;

    /**
     * Shows a loading dialog, builds the form parameters and posts them with the caller's token.
     * The result is not handled here: success goes through the Handler and failure ends with a
     * toast.
     */
    private void getMoney(String userToken, int money_amount) {
        loadingDialog = new LoadingDialog(this, "正在提现...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        // ConcurrentSkipListMap keeps its keys sorted, so "amount" always comes before "city" when
        // the map is iterated.
        final Map<String, String> params = new ConcurrentSkipListMap<>();

        // The amount is sent as an integer string, for example 500 becomes "500"; the city comes
        // from MainActivity's static field.
        params.put("amount", money_amount + "");
        params.put("city", MainActivity.city);
        NetUtils.getInstance().postDataAsynToNet(userToken, ApiUrl.getMoney, params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // Reads the body once as a string and wraps it in a what=1 Message, so parsing and
                // all UI work happen in the Handler rather than in this callback.
                String s = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = s;
                handler.sendMessage(message);
                loadingDialog.dismiss();
            }

            @Override
            public void failed(Call call, IOException e) {
                // Network failure: the dialog is closed and a retry toast is shown, and the
                // activity stays open so the user can try again.
                loadingDialog.dismiss();
                Toast.makeText(GetMoneyActivity.this, "提现失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Created as a field, so it is bound to the thread that builds the activity. Only what=1 is
     * handled: the body is parsed into a BaseBean, and code "100" counts as success while any
     * other code shows the server's message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String info = (String) msg.obj;
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson(info, BaseBean.class);
                    if (baseBean.getCode().equals("100")) {
                        Toast.makeText(GetMoneyActivity.this, "提现成功", Toast.LENGTH_SHORT).show();
                        // On success it returns result code 2 to the caller, sends the
                        // AllowRewardFragment.updateaction broadcast and then this class's action,
                        // writes "1" to the static VoucherListActivity.isFirst, and closes the
                        // screen.
                        setResult(2);
                        Intent intent = new Intent(AllowRewardFragment.updateaction);
                        sendBroadcast(intent);
                        Intent myIntent = new Intent(action);
                        sendBroadcast(myIntent);
                        VoucherListActivity.isFirst = "1";
                        GetMoneyActivity.this.finish();
                    } else {
                        Toast.makeText(GetMoneyActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        }
    };

    /**
     * Overlay shown and hidden together with the WebView, both when the rules page opens and when
     * the couponRule URL closes it.
     */
    private LinearLayout web_zhezhao;

    /**
     * Builds and shows the popup for a balance that is too low, with two modes split at 19. A
     * balance of 25 with 100 chosen hides the red corner, shows the coupon text and a
     * non-clickable rules line, and sets the button to "去使用". A balance of 10 instead shows
     * "您的抵用金不足100元" and keeps the rules line clickable.
     */
    private void Message(final double amount, final int money_amount) {
        View message = LayoutInflater.from(this).inflate(R.layout.getmoneymessage, null);
        TextView tv_message = message.findViewById(R.id.tv_message);
        TextView title = message.findViewById(R.id.title);
        TextView iknow = message.findViewById(R.id.iknow);
        final TextView tv_webview = message.findViewById(R.id.web_tv);
        ImageView close = message.findViewById(R.id.im_close);
        ImageView dconer = message.findViewById(R.id.red_dconer);
        if (amount >= 19) {
            dconer.setVisibility(View.GONE);
            tv_message.setText("使用抵用金购买优惠券");
            tv_webview.setText("立返10%现金");
            tv_webview.setTextColor(getResources().getColor(R.color.huihei));
            tv_webview.setClickable(false);
            iknow.setText("去使用");
            title.setText("低佣金不足");
        } else {
            tv_message.setText("您的抵用金不足" + money_amount + "元  ");
        }

        // All dismissal paths, whether the close icon, the main button, the rules line or an
        // outside touch, end in the OnDismissListener below, which undoes the dimming.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        iknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below 19 the button only closes the popup. Otherwise it selects the home tab
                // through MainActivity's static radio button, moves ShouYeFragment's static pager
                // to page 1, returns result code 3 and finishes.
                if (amount < 19) {
                    popupWindow.dismiss();
                } else {
                    MainActivity.rb_shouye.setChecked(true);
                    ShouYeFragment.vp.setCurrentItem(1);
                    setResult(3);
                    popupWindow.dismiss();
                    GetMoneyActivity.this.finish();
                }
            }
        });
        tv_webview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the rules page and shows it above the screen with its overlay; the
                // WebViewClient installed in initEvents hides both again.
                myWebView.loadUrl("http://app.example/static/app/html/rule.html");
                myWebView.setVisibility(View.VISIBLE);
                web_zhezhao.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });


        // setOnClickListener marks a view clickable, which cancels the setClickable(false) above,
        // so clickability is set again here: clickable only when the balance is below 19.
        tv_webview.setClickable(amount < 19);
        // Focusable together with outside-touchable and a background drawable lets a touch outside
        // the popup, or the back key, dismiss it.
        popupWindow = new PopupWindow(message, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false lets every touch go on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.qrcode_pop_shape));
        // Shown centered on the screen; the view passed in only supplies the window token for
        // showAtLocation.
        popupWindow.showAtLocation(message, Gravity.CENTER, 0, 0);

        // After showing, the background is swapped for a fully transparent one, and the update()
        // call below applies it to the visible window.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Dims the activity window to 0.8 alpha while the popup is open; the dismiss listener
        // restores 1.0.
        layoutParams.alpha = 0.8f;
        getWindow().setAttributes(layoutParams);

        // An animation style set while the popup is showing only takes effect through update() or
        // the next show, so update() is called right after.
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.update();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1.0f;// 0.0-1.0
                getWindow().setAttributes(layoutParams);

            }
        });
    }
}
