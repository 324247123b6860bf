/*
 * Shows the user's voucher cash balance, a tabbed history and a month filter, and starts the
 * withdrawal screen. On create, it fetches the balance and a first-withdrawal flag, builds four
 * VoucherFragment tabs, sets the month label and preloads the rules page in a WebView. Network
 * callbacks never touch views directly. They post a Message to mHandler: what=1 carries the
 * balance, what=2 the monthly in/out totals and what=3 the first-withdrawal flag. A month picked
 * in the picker is broadcast over EventBus as the epoch millis of that month's start. Withdrawal
 * results come back through onActivityResult and either reload the balance or close the screen.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.example.zhouwei.library.CustomPopWindow;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.ViewPagerAdapter;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.CashDetail;
import com.lanterix.qst.qianping.eventbus.DateMessageEvent;
import com.lanterix.qst.qianping.mvp.View.fragment.VoucherFragment;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class VoucherListActivity extends AppCompatActivity{

    /**
     * Static, so it outlives this activity. It stays "" until the isFirstMoney response arrives,
     * and that value is what GetMoneyActivity receives if the user taps withdraw earlier.
     */
    public static String isFirst="";

    private TextView voucherRuleTextView;
    private ImageView backImageView;
    private TextView voucherAvailable;
    private TextView voucherCashSum;
    private TextView voucherCashOut;
    private TextView voucherCashIncome;
    private TextView voucherCashTo;
    private TabLayout tabLayout;
    private Button button;
    private ViewPager viewPager;
    private TextView voucherCashOutcome;
    private CoordinatorLayout coordinatorLayout;
    /**
     * The available integral from the last successful balance response, forwarded as the "amount"
     * extra when withdrawing.
     */
    private double jf_less;
    /**
     * Set true only after a balance response parses with a non-null result. Until then, the
     * withdraw button refetches instead of opening GetMoneyActivity with a zero amount.
     */
    private boolean cashLoaded;
    /**
     * Request code for GetMoneyActivity; onActivityResult only reacts to results carrying this
     * code.
     */
    public static final int REFERSH_ALLOW=1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_list);
        initView();
        initAction();
    }

    private void initView() {
        backImageView=findViewById(R.id.title_bar_back);
        voucherRuleTextView=findViewById(R.id.voucher_rule_textview);
        voucherAvailable=findViewById(R.id.voucher_cash_available);
        voucherCashSum=findViewById(R.id.voucher_cash_sum);
        voucherCashOut=findViewById(R.id.voucher_cash_out);
        voucherCashTo=findViewById(R.id.voucher_cash_to_cash);
        tabLayout=findViewById(R.id.voucher_tablayout);
        button=findViewById(R.id.bt_voucher_date_choose);
        voucherCashIncome=findViewById(R.id.tv_cash_income);
        voucherCashOutcome=findViewById(R.id.tv_cash_outcome);
        viewPager=findViewById(R.id.viewpager);
        coordinatorLayout=findViewById(R.id.coordinator);
        // The balance request is started before the pager is built, but its views are only written
        // later in mHandler, so the order against the tab setup does not matter.
        getCashDetail();
        ViewPagerAdapter adapter=new ViewPagerAdapter(getSupportFragmentManager());
        // Each tab is the same fragment class, told which records to show by the "status"
        // argument: "3", "1", "0" and "2" in tab order. setupWithViewPager then takes tab titles
        // from the titles passed to addItem.
        Bundle bundle1=new Bundle();
        bundle1.putString("status","3");
        VoucherFragment baseFragment1=new VoucherFragment();
        baseFragment1.setArguments(bundle1);
        adapter.addItem(baseFragment1,"全部");

        Bundle bundle2=new Bundle();
        bundle2.putString("status","1");
        VoucherFragment baseFragment2=new VoucherFragment();
        baseFragment2.setArguments(bundle2);
        adapter.addItem(baseFragment2,"已到账");

        Bundle bundle3=new Bundle();
        bundle3.putString("status","0");
        VoucherFragment baseFragment3=new VoucherFragment();
        baseFragment3.setArguments(bundle3);
        adapter.addItem(baseFragment3,"待到账");

        Bundle bundle4=new Bundle();
        bundle4.putString("status","2");
        VoucherFragment baseFragment4=new VoucherFragment();
        baseFragment4.setArguments(bundle4);
        adapter.addItem(baseFragment4,"支出");

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // The label starts on the current month, matching what the fragments show before any month
        // is picked.
        initDate();
        initWebView();
        isFirstGetMoney();
    }

    private void initDate() {
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月");
        String time=simpleDateFormat.format(new Date());
        button.setText(time);
    }

    private void getCashDetail(){
        // POST with the stored user token and no body. On success, the body string is read in the
        // callback and handed to mHandler as what=1. On failure it is only logged, so cashLoaded
        // stays false.
        NetUtils.getInstance().postDataAsynToNet((String) SPUtils.get(VoucherListActivity.this,"usertoken", ""), ApiUrl.getCashDetail, null, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                Message message=new Message();
                message.what=1;
                message.obj=response.body().string();
                mHandler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Log.e("js","getCashDetail failed",e);
            }
        });
    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so it uses
     * the main looper and all three cases update views safely.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    String json=(String)msg.obj;
                    Gson gson=new Gson();
                    Log.e("js",json);
                    CashDetail cashDetail=gson.fromJson(json,CashDetail.class);
                    // A null parse or a missing result leaves the old numbers and cashLoaded
                    // untouched.
                    if (cashDetail==null||cashDetail.getResult()==null){
                        break;
                    }
                    cashLoaded=true;
                    jf_less=cashDetail.getResult().getIntegral();
                    voucherAvailable.setText(""+cashDetail.getResult().getIntegral());
                    // The string resources hold a "####" placeholder that is replaced with the
                    // number; for example, an income of 12.5 fills it with "12.5".
                    voucherCashSum.setText(getResources().getString(R.string.voucher_cash_sum).replace("####",""+cashDetail.getResult().getInIntegral()));
                    voucherCashOut.setText(getResources().getString(R.string.voucher_cash_out).replace("####",""+cashDetail.getResult().getOutIntegral()));
                    break;
                case 2:
                    // The totals come from the Bundle filled by setInOut, read as doubles under
                    // the keys "in" and "out".
                    voucherCashIncome.setText(getResources().getString(R.string.voucher_cash_income).replace("####",""+msg.getData().getDouble("in")));
                    voucherCashOutcome.setText(getResources().getString(R.string.voucher_cash_outcome).replace("####",""+msg.getData().getDouble("out")));
                    break;
                case 3:
                    String result=(String) msg.obj;
                    Log.e("js",result);
                    Gson gson1=new Gson();
                    BaseBean baseBean=gson1.fromJson(result,BaseBean.class);
                    // The result is turned into a string with "" + …, so a null result becomes the
                    // text "null" rather than staying empty.
                    isFirst=""+baseBean.getResult();
                    break;
            }
        }
    };

    private void initAction() {
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        voucherRuleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showCashRule();
            }
        });

        voucherCashTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before the balance has loaded just retries the request. The user must tap
                // again once it arrives.
                if (!cashLoaded){
                    getCashDetail();
                    return;
                }
                Intent intent = new Intent(VoucherListActivity.this,GetMoneyActivity.class);
                intent.putExtra("amount",""+jf_less);
                intent.putExtra("isFirst",isFirst);
                startActivityForResult(intent,REFERSH_ALLOW);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker shows only year and month columns (the first two flags of setType).
                // On confirm, the label is updated and a DateMessageEvent carrying the month's
                // start is posted to every EventBus subscriber.
                TimePickerBuilder myPickerView = new TimePickerBuilder(VoucherListActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {


                        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月");
                        String time=simpleDateFormat.format(date);
                        button.setText(time);
                        DateMessageEvent dateMessageEvent=new DateMessageEvent();
                        dateMessageEvent.setLongDate(getMonthBegin(date));
                        Log.e("date",String.valueOf(getMonthBegin(date)));

                        EventBus.getDefault().post(dateMessageEvent);
                    }
                })
                        .setType(new boolean[]{true, true, false, false, false, false})
                        .setCancelText("取消")
                        .setSubmitText("确定")
                        .isCenterLabel(false);
                myPickerView.build().show();

            }
        });
    }

    /**
     * Keeps year and month and resets the rest to the first day at 00:00:00.000 in the default
     * time zone. For example, day 17 at 15:42:08 becomes day 1 at midnight of the same month,
     * returned as epoch millis.
     */
    public static Long getMonthBegin(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Long longDate = calendar.getTimeInMillis();
        return longDate;
    }
    View contentView;
    private void initWebView(){
        // Inflated once and reused by every popup that showCashRule builds, so the rules page
        // loads a single time per activity.
        contentView= LayoutInflater.from(this).inflate(R.layout.voucher_pop,null);
        WebView webView=(WebView)contentView.findViewById(R.id.voucher_webview);
        webView.loadUrl("http://rules.example/static/app/html/rule.html");
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // API 24 and below use the String-URL callback, newer levels the WebResourceRequest one.
        // Both apply the same interception rule.
        if (Build.VERSION.SDK_INT<=24){
            webView.setWebViewClient(new WebViewClient(){
               @Override
               public boolean shouldOverrideUrlLoading(WebView view, String url) {
                   Uri uri=Uri.parse(url);
                   if (uri.getScheme().equals("js")){
                       if (uri.getAuthority().equals("webview")){
                           String method=uri.getQueryParameter("method");
                            if (method.equals("couponRule")){
                                mCustomPopWindow.dissmiss();
                                return true;
                            }
                       }
                   }
                   return super.shouldOverrideUrlLoading(view, url);
               }
           });
        }else {
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri uri=request.getUrl();
                    if (uri.getScheme().equals("js")){
                        if (uri.getAuthority().equals("webview")){
                            String method=uri.getQueryParameter("method");
                            if (method.equals("couponRule")){
                                // mCustomPopWindow is assigned in showCashRule. This page is only
                                // visible inside that popup, so by the time the link is tapped a
                                // popup exists.
                                mCustomPopWindow.dissmiss();
                                return true;
                            }
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
        }
    }
    CustomPopWindow mCustomPopWindow;
    /**
     * Builds a fresh popup around the shared contentView each time, dims the background to 0.7
     * alpha and centres it over the coordinator layout.
     */
    private void showCashRule(){
        mCustomPopWindow=new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                //显示的布局，还可以通过设置一个View
                .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(0.7f) // 控制亮度
                .create()
                .showAtLocation(coordinatorLayout, Gravity.CENTER, 0, 0);

    }

    /**
     * Public entry for the monthly totals. It goes through mHandler as what=2, so callers on any
     * thread end up updating the text views on the main thread.
     */
    public void setInOut(double in,double out){
        Log.e("inout",""+in);
        Message msg=new Message();
        msg.what=2;
        Bundle bundle=new Bundle();
        bundle.putDouble("in",in);
        bundle.putDouble("out",out);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * GET with the user token. Failures are ignored, which leaves isFirst at its previous value.
     */
    private void isFirstGetMoney(){
        NetUtils.getInstance().getDataAsynFromNet((String) SPUtils.get(VoucherListActivity.this,"usertoken", ""), ApiUrl.isFirstMoney, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String result=response.body().string();
                Message message=new Message();
                message.what=3;
                message.obj=result;
                mHandler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 reloads the balance after a withdrawal, and 3 closes this screen too.
        // Other codes, and a back press that gives RESULT_CANCELED, change nothing.
        if (requestCode==REFERSH_ALLOW){
            if (resultCode==2){
                getCashDetail();
            }
            if (resultCode==3){
                finish();
            }
        }
    }
}
