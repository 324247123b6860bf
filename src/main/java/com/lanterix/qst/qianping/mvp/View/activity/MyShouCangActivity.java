/*
 * Shows the signed-in user's saved items as one of six paged lists. A spinner picks the 浅评
 * category or the other one, and a radio group picks all, by distance or by star count. Each of
 * six loader methods sends a GET with the stored token, the coordinates held in MainActivity and a
 * page number, then posts the raw JSON to the shared handler under its own what code from 1 to 6,
 * or 1000 on failure. The handler parses the JSON with Gson. Page 1 replaces the adapter data, and
 * later pages are appended, with the page number and last-page flag recorded for that list.
 * refresh_type holds the list the user chose and drives retry and pull-to-refresh, while type
 * holds the list whose response was last shown and drives load-more.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.ShouCang_RecylAdapter;
import com.lanterix.qst.qianping.bean.JingXuanBean;
import com.lanterix.qst.qianping.bean.ShouCangListBean;
import com.lanterix.qst.qianping.bean.ShoucangBean;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.LayoutMargins;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 这个界面主要显示用户的 收藏 界面
 */
public class MyShouCangActivity extends AppCompatActivity {
    /**
     * Log tag under which the handler prints each raw response body after it has been applied.
     */
    private static final String TAG = "fragment_shoucang";
    /**
     * Page size sent with every request and also the count handed to refreshComplete, so each URL
     * carries pageSize=10.
     */
    private static final int REQUEST_COUNT = 10;
    private RadioGroup shoucang_rg;
    private RadioButton sc_rb_all, sc_rb_distance, sc_rb_starnum;
    private Spinner spinner;
    private LRecyclerView recyclerView;
    private ShouCang_RecylAdapter shouCangRecylAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private Gson gson;
    private List<ShouCangListBean> userBeanList;
    public static int isStar = 0;
    private LoadingDialog loadingDialog;
    private LinearLayout state_lin;
    private ImageView state_image;
    private LinearLayout lin_all;
    private Button btn_try;
    private ImageView im_back;
    /**
     * These hold the last page received for each of the six lists. They start at 1 because every
     * list is first loaded as page 1.
     */
    private int qp_all_pn = 1, qp_distance_pn = 1, qp_star_pn = 1, jx_all_pn = 1, jx_distance_pn = 1, jx_star_pn = 1;
    private LinearLayout shoucang_thmb;
    /**
     * Last-page flags for the three 浅评 lists, copied from isLastPage of each accepted response.
     * When the flag of the list named by type is true, load-more marks no more items instead of
     * sending a request.
     */
    private boolean all_isLastpage = false, dis_isLastpage = false, max_isLastpage = false;
    /**
     * The same flags for the three lists of the other spinner category, in the order all,
     * distance, star count.
     */
    private boolean jx_all_isLastpage = false, jx_dis_isLastpage = false, jx_max_isLastpage = false;
    private int id;
    /**
     * Spinner text read when the radio selection changes. Only an exact match with 浅评 selects the
     * 浅评 loaders, and any other text selects the others.
     */
    String sp_value;
    /**
     * Values 0 to 5 map to QpAll, getNearQp, getMaxQp, getJX, getNearJX and getMaxJX. Only the
     * handler writes it, after a response passes its check, so it names the list last shown rather
     * than the list last chosen.
     */
    int type = 0;//上拉加载时判断加载哪个接口的依据
    /**
     * Uses the same 0 to 5 mapping, but the radio and spinner listeners write it the moment a list
     * is chosen. Retry, refresh and the handler's stale-page check read it. It starts at 0, which
     * matches the QpAll load made in initData.
     */
    int refresh_type = 0;//下拉刷新功能所需要的

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays the content out under the status bar and asks for dark status-bar icons, which stay
        // readable on the white bar color set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(0xffffffff);
        setContentView(R.layout.myshoucang_layout);
        loadingDialog = new LoadingDialog(this, "加载中", R.mipmap.ic_dialog_loading);
        loadingDialog = new LoadingDialog(this, "正在加载..", R.mipmap.ic_dialog_loading);
        // The state layout holds the image used for the empty and failed states. setThmb and the
        // handler's 1000 case switch between it and the list.
        state_lin = (LinearLayout) findViewById(R.id.state_include);
        state_image = (ImageView) findViewById(R.id.state_image);
        recyclerView = (LRecyclerView) findViewById(R.id.recy_shoucang);
        shoucang_rg = (RadioGroup) findViewById(R.id.shoucang_group);
        sc_rb_all = (RadioButton) findViewById(R.id.sc_rb_all);
        sc_rb_distance = (RadioButton) findViewById(R.id.sc_rb_distance);
        sc_rb_starnum = (RadioButton) findViewById(R.id.sc_rb_starnum);
        spinner = (Spinner) findViewById(R.id.sc_sp);
        btn_try = (Button) findViewById(R.id.btn_try);
        im_back = (ImageView) findViewById(R.id.im_back);
        lin_all = (LinearLayout) findViewById(R.id.shoucang_all);
        // initData starts the first QpAll request before initAction creates gson and the adapter.
        // This order works because the handler belongs to the main looper and cannot process the
        // response until onCreate has returned, by which time initAction has run.
        initData();
        initAction();
    }

    private void initAction() {
        /**
         * 加载失败后重试的点击事件
         */
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads page 1 of the list that is currently selected.
                String token = (String) SPUtils.get(MyShouCangActivity.this, "usertoken", "");
                // refresh_type is still 0 if no listener has fired, so the default branch retries
                // the initial QpAll load. Every branch asks for page 1, so a retry after a failed
                // load-more restarts the list rather than asking for the missing page.
                switch (refresh_type) {
                    case 1:
                        getNearQp(token, MainActivity.latitude, MainActivity.longitude, 1, REQUEST_COUNT);
                        break;
                    case 2:
                        getMaxQp(token, MainActivity.latitude, MainActivity.longitude, 1, REQUEST_COUNT);
                        break;
                    case 3:
                        getJX(token, MainActivity.latitude, MainActivity.longitude, 1, REQUEST_COUNT);
                        break;
                    case 4:
                        getNearJX(token, MainActivity.latitude, MainActivity.longitude, 1, REQUEST_COUNT);
                        break;
                    case 5:
                        getMaxJX(token, MainActivity.latitude, MainActivity.longitude, 1, REQUEST_COUNT);
                        break;
                    default:
                        QpAll(token, MainActivity.latitude, MainActivity.longitude, 1, REQUEST_COUNT);
                        break;
                }
            }
        });
        // One Gson instance serves the handler for all six response types. It must exist before
        // the first message is handled.
        gson = new Gson();
        /**
         * RadioGroup group 的监听
         */
        shoucang_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The id read from the group equals checkedId here. The switch has no default, so
                // an id outside the three buttons loads nothing and leaves refresh_type as it was.
                int checkedRadioButtonId = group.getCheckedRadioButtonId();
                sp_value = spinner.getSelectedItem().toString();
                switch (checkedRadioButtonId) {
                    case R.id.sc_rb_all:
                        // Each branch loads page 1 and clears the no-more footer so load-more can
                        // fire for the new list. It then records the choice in refresh_type, which
                        // lets the handler drop a late later-page response from the list left
                        // behind.
                        if (sp_value.equals("浅评")) {
                            QpAll((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, 1, REQUEST_COUNT);
                            recyclerView.setNoMore(false);
                            refresh_type = 0;
                        } else {
                            getJX((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, 1, REQUEST_COUNT);
                            recyclerView.setNoMore(false);
                            refresh_type = 3;
                        }
                        break;
                    case R.id.sc_rb_distance:
                        if (sp_value.equals("浅评")) {
                            getNearQp((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity
                                    .longitude, 1, REQUEST_COUNT);
                            recyclerView.setNoMore(false);
                            refresh_type = 1;
                        } else {
                            getNearJX((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity
                                    .longitude, 1, REQUEST_COUNT);
                            recyclerView.setNoMore(false);
                            refresh_type = 4;
                        }
                        break;
                    case R.id.sc_rb_starnum:
                        if (sp_value.equals("浅评")) {
                            getMaxQp((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity
                                    .longitude, 1, REQUEST_COUNT);
                            recyclerView.setNoMore(false);
                            refresh_type = 2;
                        } else {
                            getMaxJX((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity
                                    .longitude, 1, REQUEST_COUNT);
                            recyclerView.setNoMore(false);
                            refresh_type = 5;
                        }
                        break;
                }
            }
        });
        /**
         * Spinner 的监听
         */
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label is looked up in R.array.state by position, so that array must list its
                // entries in the same order as the spinner.
                String[] state = getResources().getStringArray(R.array.state);
                if (state[position].equals("浅评")) {
                    // These three checks are separate ifs. With one button of the group checked,
                    // exactly one runs. With none checked, nothing loads and refresh_type keeps
                    // its old value.
                    if (sc_rb_all.isChecked()) {
                        QpAll((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, 1, REQUEST_COUNT);
                        recyclerView.setNoMore(false);
                        refresh_type = 0;
                    }
                    if (sc_rb_distance.isChecked()) {
                        getNearQp((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity
                                .longitude, 1, REQUEST_COUNT);
                        recyclerView.setNoMore(false);
                        refresh_type = 1;
                    }
                    if (sc_rb_starnum.isChecked()) {
                        getMaxQp((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity
                                .longitude, 1, REQUEST_COUNT);
                        recyclerView.setNoMore(false);
                        refresh_type = 2;
                    }
                } else {
                    if (sc_rb_all.isChecked()) {
                        getJX((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, 1, REQUEST_COUNT);
                        recyclerView.setNoMore(false);
                        refresh_type = 3;
                    }
                    if (sc_rb_distance.isChecked()) {
                        getNearJX((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity
                                .longitude, 1, REQUEST_COUNT);
                        recyclerView.setNoMore(false);
                        refresh_type = 4;
                    }
                    if (sc_rb_starnum.isChecked()) {
                        getMaxJX((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity
                                .longitude, 1, REQUEST_COUNT);
                        recyclerView.setNoMore(false);
                        refresh_type = 5;
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LRecyclerView.VERTICAL, false));
        /**
         * 加载了ShouCang_RecylAdapter适配器
         */
        shouCangRecylAdapter = new ShouCang_RecylAdapter(this);
        // The wrapper lets LRecyclerView handle pull-to-refresh and load-more around the data
        // adapter. New data goes into shouCangRecylAdapter, while onRefresh notifies the wrapper.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(shouCangRecylAdapter);
        recyclerView.setAdapter(mLRecyclerViewAdapter);
        /**
         * 上拉加载的方法监听
         */
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // type, not refresh_type, picks the list here, so load-more continues whichever
                // list's response was shown last. Each block either marks no more items when that
                // list's last-page flag is set, or requests the page after the one it last
                // recorded.
                if (type == 0) //确定是上啦哪个接口的数据
                {
                    if (all_isLastpage)//是否是最后一页
                    {
                        recyclerView.setNoMore(true);
                    } else//如果不是调用接口
                    {
                        // Example: after page 1 arrives, qp_all_pn is 1, so this asks for page 2.
                        // When page 2 arrives the handler stores 2, and the next load-more asks
                        // for page 3.
                        QpAll((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity
                                .longitude, qp_all_pn + 1, REQUEST_COUNT);
                        // The counter moves forward when the page arrives, not when the request
                        // is sent, so a failed request asks for the same page again. The handler
                        // sets it back to 1 when a page-1 response for this list comes in.
                    }
                }
                // The remaining blocks repeat the pattern with their own counter and flag. type
                // holds one value at a time, so at most one block runs per call.
                if (type == 1) {
                    if (dis_isLastpage) {
                        recyclerView.setNoMore(true);
                    } else {
                        getNearQp((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity
                                .longitude, qp_distance_pn + 1, REQUEST_COUNT);
                    }
                }
                if (type == 2) {
                    if (max_isLastpage) {
                        recyclerView.setNoMore(true);
                    } else {
                        getMaxQp((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity
                                .longitude, qp_star_pn + 1, REQUEST_COUNT);
                    }
                }
                if (type == 3) //确定是上啦哪个接口的数据
                {
                    if (jx_all_isLastpage)//是否是最后一页
                    {
                        recyclerView.setNoMore(true);
                    } else//如果不是调用接口
                    {
                        getJX((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, jx_all_pn + 1, REQUEST_COUNT);
                    }
                }
                if (type == 4) {
                    if (jx_dis_isLastpage) {
                        recyclerView.setNoMore(true);
                    } else {
                        getNearJX((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity
                                .longitude, jx_distance_pn + 1, REQUEST_COUNT);
                    }
                }
                if (type == 5) {
                    if (jx_max_isLastpage) {
                        recyclerView.setNoMore(true);
                    } else {
                        getMaxJX((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity
                                .longitude, jx_star_pn + 1, REQUEST_COUNT);
                    }
                }
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            // Each block asks for page 1 of the chosen list, then ends the refresh animation and
            // notifies the wrapper at once, without waiting. The shown items change only later,
            // when the handler receives page 1 and calls setQpData or setJxData. refresh_type is
            // only ever set to 0 through 5 here, so exactly one block runs.
            @Override
            public void onRefresh() {
                /**
                 * 下拉刷新的代码
                 */
                if (refresh_type == 0) {
                    QpAll((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, 1, REQUEST_COUNT);
                    recyclerView.refreshComplete(REQUEST_COUNT);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }
                if (refresh_type == 1) {
                    getNearQp((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, 1, REQUEST_COUNT);
                    recyclerView.refreshComplete(REQUEST_COUNT);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }
                if (refresh_type == 2) {
                    getMaxQp((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity
                            .longitude, 1, REQUEST_COUNT);
                    recyclerView.refreshComplete(REQUEST_COUNT);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }
                if (refresh_type == 3) {
                    getJX((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, 1, REQUEST_COUNT);
                    recyclerView.refreshComplete(REQUEST_COUNT);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }
                if (refresh_type == 4) {
                    getNearJX((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, 1, REQUEST_COUNT);
                    recyclerView.refreshComplete(REQUEST_COUNT);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }
                if (refresh_type == 5) {
                    getMaxJX((String) SPUtils.get(MyShouCangActivity.this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, 1, REQUEST_COUNT);
                    recyclerView.refreshComplete(REQUEST_COUNT);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        });
        /**
         * 返回的点击事件
         */
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 进入页面时默认加载全部浅评收藏
     */
    private void initData() {
        // Starts with page 1 of all 浅评 items, which matches refresh_type's initial value of 0. No
        // UI state is touched here, so the first response alone fills the list.
        QpAll((String) SPUtils.get(this, "usertoken", ""), MainActivity.latitude, MainActivity.longitude, 1, REQUEST_COUNT);
    }

    /**
     * 全部浅评收藏的加载方法
     *
     * @param token
     * @param latitude
     * @param longitude
     * @param pagenum
     * @param pageSize
     */
    private void QpAll(String token, final double latitude, final double longitude, final int pagenum, final int pageSize) {
        // QpAll builds its own OkHttp request rather than going through NetUtils. For that reason
        // its headers are set here: the stored token as Authorization, plus X-Requested-With and
        // loginType.
        OkHttpClient okHttpClient = new OkHttpClient();
        // The URL is the endpoint base followed by query parameters. For page 2 it ends with
        // pageNum=2&pageSize=10&userId=-1, and the coordinates are written by Java's
        // double-to-string conversion.
        Request request = new Request.Builder().addHeader("Authorization", token).addHeader("X-Requested-With", "XMLHttpRequest").addHeader("loginType", "QianPing").url(ApiUrl.qpAll + "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pagenum + "&pageSize=" + pageSize + "&userId=-1").build();
        Log.e("shoucang_url", request.toString());
        Call call = okHttpClient.newCall(request);
        // enqueue runs the callbacks on an OkHttp worker thread, which is why results reach the
        // views only through handler messages.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure", "请求失败");
                Message message = new Message();
                // 1000 is the shared failure code. The handler's 1000 case shows the retry state
                // whichever list failed.
                message.what = 1000;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A successful response that has a body posts its data. Any other response is
                // closed and reported as a failure.
                if (response.body() != null && response.isSuccessful()) {
                    Log.d("onSuccess", "请求成功");
                    // A response body can be read only once, so the string is taken here and
                    // carried to the main thread as message.obj.
                    String s = response.body().string();
                    Message message = new Message();
                    message.obj = s;
                    // Code 1 routes this body to the handler branch that parses ShoucangBean for
                    // the all-浅评 list.
                    message.what = 1;
                    handler.sendMessage(message);
                } else {
                    if (response.body() != null) {
                        response.body().close();
                    }
                    Message message = new Message();
                    message.what = 1000;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 附近的浅评调用接口的方法
     *
     * @param token
     * @param latitude
     * @param longitude
     * @param pagenum
     * @param pageSize
     */
    public void getNearQp(String token, double latitude, double longitude, int pagenum, int pageSize) {
        // Builds the same query string as QpAll but sends it through NetUtils with the token.
        // success posts the body under code 2, and failed posts 1000.
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getNearQp + "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pagenum + "&pageSize=" + pageSize + "&userId=-1", new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = result;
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
     * 星数最多的浅评调用接口的方法
     *
     * @param token
     * @param latitude
     * @param longitude
     * @param pagenum
     * @param pageSize
     */
    public void getMaxQp(String token, double latitude, double longitude, int pagenum, int pageSize) {
        // Same shape as getNearQp against the star-count endpoint. Its body is posted under code
        // 3, which the handler pairs with refresh_type 2 and qp_star_pn.
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getMaxQp + "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pagenum + "&pageSize=" + pageSize + "&userId=-1", new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message message = new Message();
                message.what = 3;
                message.obj = result;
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
     * 全部精选调用接口的方法
     *
     * @param token
     * @param latitude
     * @param longitude
     * @param pagenum
     * @param pageSize
     */
    public void getJX(String token, double latitude, double longitude, int pagenum, int pageSize) {
        // Loads all items of the other category. Code 4 makes the handler parse the body as
        // JingXuanBean instead of ShoucangBean.
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.dpAll + "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pagenum + "&pageSize=" + pageSize + "&userId=-1", new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message message = new Message();
                message.what = 4;
                message.obj = result;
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
     * 附近的精选调用接口的方法
     *
     * @param token
     * @param latitude
     * @param longitude
     * @param pagenum
     * @param pageSize
     */
    public void getNearJX(String token, double latitude, double longitude, int pagenum, int pageSize) {
        // Distance-sorted list of the other category. It posts under code 5, which the handler
        // pairs with refresh_type 4 and jx_distance_pn.
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getNearDp + "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pagenum + "&pageSize=" + pageSize + "&userId=-1", new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message message = new Message();
                message.what = 5;
                message.obj = result;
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
     * 星数最多的精选调用接口的方法
     *
     * @param token
     * @param latitude
     * @param longitude
     * @param pagenum
     * @param pageSize
     */
    public void getMaxJX(String token, double latitude, double longitude, int pagenum, int pageSize) {
        // Star-count list of the other category. It posts under code 6, which the handler pairs
        // with refresh_type 5 and jx_star_pn.
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getMaxDp + "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pagenum + "&pageSize=" + pageSize + "&userId=-1", new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message message = new Message();
                message.what = 6;
                message.obj = result;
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
     * 没有数据的时候显示空状态的设置
     *
     * @param number
     */
    public void setThmb(int number) {
        // Called with the item count of each response the handler shows. A count of 0 turns the
        // state layout into the empty view: its image gets a top margin of 150 through
        // LayoutMargins, the retry button is hidden and the list becomes invisible. Any other
        // count hides the state layout and shows the list.
        if (number == 0) {
            state_lin.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list's space in the layout while the empty view
            // is up.
            recyclerView.setVisibility(View.INVISIBLE);
            state_lin.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            state_lin.setBackgroundColor(getResources().getColor(R.color.state_back));
            LayoutMargins.setMargins(state_image, 0, 150, 0, 0);
            state_image.setImageResource(R.mipmap.no_intertst);
            btn_try.setVisibility(View.GONE);
        } else {
            state_lin.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            btn_try.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 用户收藏的数据的获取的handle
     */
    Handler handler = new Handler() {
        // Runs on the main thread and is the only place the list state changes. Each success code
        // parses its JSON and drops a later page of a list that is no longer chosen. It then
        // updates the last-page flag, type, the empty view and the adapter.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    final String s = (String) msg.obj;
                    final ShoucangBean shoucangBean = gson.fromJson(s, ShoucangBean.class);
                    // A later page is dropped unless refresh_type still names this list, while
                    // page 1 always passes. Example: with distance chosen (refresh_type 1), a late
                    // page-3 QpAll response fails this test. It only completes the load-more
                    // footer, leaving qp_all_pn and the list unchanged.
                    if (shoucangBean.getResult().getPageNum() != 1 && refresh_type != 0) {
                        recyclerView.refreshComplete(REQUEST_COUNT);
                        break;
                    }
                    // The state layout is hidden first. setThmb may then show it again as the
                    // empty view if this page's list is empty.
                    state_lin.setVisibility(View.GONE);
                    all_isLastpage = shoucangBean.getResult().isLastPage;
                    // From here type names this list, so the next load-more continues it.
                    type = 0;
                    int pageNums = shoucangBean.getResult().getPageNum();
                    setThmb(shoucangBean.getResult().getList().size());
                    // Page 1 replaces the adapter's data, scrolls to the top and resets the
                    // counter. A later page is appended and its number recorded, so the next
                    // load-more asks for the page after it.
                    if (pageNums == 1) {
                        shouCangRecylAdapter.setQpData(shoucangBean, 0);
                        recyclerView.scrollToPosition(0);
                        qp_all_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreQpData(shoucangBean, 0);
                        qp_all_pn = pageNums;
                        // Only the append path completes the footer here. For page 1, onRefresh
                        // already called refreshComplete itself.
                        recyclerView.refreshComplete(REQUEST_COUNT);
                    }
                    Log.e("result", shoucangBean.getResult().isLastPage + "");
                    Log.e(TAG, s);
                    break;
                case 2:
                    String s1 = (String) msg.obj;
                    final ShoucangBean shoucangBean1 = gson.fromJson(s1, ShoucangBean.class);
                    // Same steps as code 1 for the distance-sorted 浅评 list, using refresh_type 1,
                    // type 1 and qp_distance_pn. Reading the page number before the check gives
                    // the same result as in code 1.
                    int pageNums1 = shoucangBean1.getResult().getPageNum();
                    if (pageNums1 != 1 && refresh_type != 1) {
                        recyclerView.refreshComplete(REQUEST_COUNT);
                        break;
                    }
                    state_lin.setVisibility(View.GONE);
                    dis_isLastpage = shoucangBean1.getResult().isLastPage;
                    type = 1;
                    setThmb(shoucangBean1.getResult().getList().size());
                    if (pageNums1 == 1) {
                        shouCangRecylAdapter.setQpData(shoucangBean1, 0);
                        recyclerView.scrollToPosition(0);
                        qp_distance_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreQpData(shoucangBean1, 0);
                        qp_distance_pn = pageNums1;
                        recyclerView.refreshComplete(REQUEST_COUNT);
                    }
                    Log.e(TAG, s1);
                    break;
                case 3:
                    String s2 = (String) msg.obj;
                    final ShoucangBean shoucangBean2 = gson.fromJson(s2, ShoucangBean.class);
                    // Same steps for the star-count 浅评 list, using refresh_type 2, type 2 and
                    // qp_star_pn.
                    int pageNums2 = shoucangBean2.getResult().getPageNum();
                    if (pageNums2 != 1 && refresh_type != 2) {
                        recyclerView.refreshComplete(REQUEST_COUNT);
                        break;
                    }
                    state_lin.setVisibility(View.GONE);
                    max_isLastpage = shoucangBean2.getResult().isLastPage;
                    type = 2;
                    setThmb(shoucangBean2.getResult().getList().size());
                    if (pageNums2 == 1) {
                        shouCangRecylAdapter.setQpData(shoucangBean2, 0);
                        recyclerView.scrollToPosition(0);
                        qp_star_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreQpData(shoucangBean2, 0);
                        qp_star_pn = pageNums2;
                        recyclerView.refreshComplete(REQUEST_COUNT);
                    }
                    Log.e(TAG, s2);
                    break;
                case 4:
                    String s3 = (String) msg.obj;
                    // Codes 4 to 6 parse JingXuanBean and hand it to setJxData or setMoreJxData
                    // with 1 as the second argument, where the 浅评 cases pass 0. The check, flags
                    // and counters otherwise follow the same steps.
                    final JingXuanBean jingXuanBean3 = gson.fromJson(s3, JingXuanBean.class);
                    int pageNums3 = jingXuanBean3.getResult().getPageNum();
                    if (pageNums3 != 1 && refresh_type != 3) {
                        recyclerView.refreshComplete(REQUEST_COUNT);
                        break;
                    }
                    state_lin.setVisibility(View.GONE);
                    jx_all_isLastpage = jingXuanBean3.getResult().isLastPage;
                    type = 3;
                    setThmb(jingXuanBean3.getResult().getList().size());
                    if (pageNums3 == 1) {
                        shouCangRecylAdapter.setJxData(jingXuanBean3, 1);
                        recyclerView.scrollToPosition(0);
                        jx_all_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreJxData(jingXuanBean3, 1);
                        jx_all_pn = pageNums3;
                        recyclerView.refreshComplete(REQUEST_COUNT);
                    }
                    Log.e(TAG, s3);
                    break;
                case 5:
                    String s4 = (String) msg.obj;
                    final JingXuanBean jingXuanBean4 = gson.fromJson(s4, JingXuanBean.class);
                    // Distance-sorted list of the other category, using refresh_type 4, type 4 and
                    // jx_distance_pn.
                    int pageNums4 = jingXuanBean4.getResult().getPageNum();
                    if (pageNums4 != 1 && refresh_type != 4) {
                        recyclerView.refreshComplete(REQUEST_COUNT);
                        break;
                    }
                    state_lin.setVisibility(View.GONE);
                    jx_dis_isLastpage = jingXuanBean4.getResult().isLastPage;
                    type = 4;
                    setThmb(jingXuanBean4.getResult().getList().size());
                    if (pageNums4 == 1) {
                        shouCangRecylAdapter.setJxData(jingXuanBean4, 1);
                        recyclerView.scrollToPosition(0);
                        jx_distance_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreJxData(jingXuanBean4, 1);
                        jx_distance_pn = pageNums4;
                        recyclerView.refreshComplete(REQUEST_COUNT);
                    }
                    Log.e(TAG, s4);
                    break;
                case 6:
                    String s5 = (String) msg.obj;
                    final JingXuanBean jingXuanBean5 = gson.fromJson(s5, JingXuanBean.class);
                    // Star-count list of the other category, using refresh_type 5, type 5 and
                    // jx_star_pn.
                    int pageNums5 = jingXuanBean5.getResult().getPageNum();
                    if (pageNums5 != 1 && refresh_type != 5) {
                        recyclerView.refreshComplete(REQUEST_COUNT);
                        break;
                    }
                    state_lin.setVisibility(View.GONE);
                    jx_max_isLastpage = jingXuanBean5.getResult().isLastPage;
                    type = 5;
                    setThmb(jingXuanBean5.getResult().getList().size());
                    if (pageNums5 == 1) {
                        shouCangRecylAdapter.setJxData(jingXuanBean5, 1);
                        recyclerView.scrollToPosition(0);
                        jx_star_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreJxData(jingXuanBean5, 1);
                        jx_star_pn = pageNums5;
                        recyclerView.refreshComplete(REQUEST_COUNT);
                    }
                    Log.e(TAG, s5);
                    break;
                case 1000:
                    // This shows the state layout with the retry button, keeping the image that
                    // setThmb set last, and completes any pending load-more. No counter changes.
                    state_lin.setVisibility(View.VISIBLE);
                    btn_try.setVisibility(View.VISIBLE);
                    recyclerView.refreshComplete(REQUEST_COUNT);
                    // The same message is shown for every failure, including a QpAll response that
                    // is not successful or has no body.
                    Toast.makeText(MyShouCangActivity.this, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
