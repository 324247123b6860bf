/*
 * Shows a two-column, paged list of posts filtered by CBD, tag category and time window, sorted by
 * one of two count endpoints, plus a keyword search that swaps that list for a single-column
 * result list. Four radio buttons each open a popup under the search bar through showFilterPopup.
 * A pick in a popup stores its value in cbdid, tags, time or count and reloads page 1 through
 * getFabuCount or getDianzanCount. Network callbacks touch no views; they post Messages to
 * handler, which parses the JSON with Gson: what 1 is a list page, 2 is search results, 3 and 4
 * are failures. pagenum, isLastPage and fujinlist are shared by the scroll listeners and handler,
 * so load-more acts on whatever the last handled page left there.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.FujinQpAdapter;
import com.lanterix.qst.qianping.adapter.SearchAdapter;
import com.lanterix.qst.qianping.adapter.SearchAllAdapter;
import com.lanterix.qst.qianping.adapter.SearchAreaAdapter;
import com.lanterix.qst.qianping.adapter.SearchCBDAdapter;
import com.lanterix.qst.qianping.bean.FujinListBean;
import com.lanterix.qst.qianping.bean.FujinQPBean;
import com.lanterix.qst.qianping.bean.SearchBean;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class SearchActivity extends AppCompatActivity {
    private RecyclerView search_suc_recy;
    private SearchAdapter searchAdapter;
    /**
     * Rebuilt as a new list on each successful search reply and handed to a new SearchAdapter.
     */
    private List<SearchBean.Result> searchlist;
    /**
     * Root view of the most recently opened filter popup; reassigned each time a radio button
     * opens one.
     */
    private View view;

    private LRecyclerViewAdapter seach_adapter;
    private RadioGroup rg_search;
    private EditText et_search;
    private ImageView im_search;
    private RadioButton rb_fujin;
    private RadioButton rb_fenlei;
    private RadioButton rb_count;
    private RadioButton rb_time;
    private LRecyclerView search_recy;
    private LinearLayout search_liner;
    private LinearLayout zhezhao;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayoutManager linearLayoutManager1;
    private StaggeredGridLayoutManager recyclerViewLayoutManager;
    public SearchAreaAdapter areaAdapter;
    /**
     * Static, so this reference outlives the activity unless cleared; onDestroy sets it to null
     * and also clears the listener through the static SearchCBDAdapter.select.
     */
    public static SearchCBDAdapter cbdAdapter;
    public SearchAllAdapter allAdapter;
    /**
     * Empty until the page-1 reply replaces it, so a search or filter pick made before then has a
     * list to clear.
     */
    private FujinQpAdapter fujinQpAdapter = new FujinQpAdapter(this);
    /**
     * Collects the items of every successful list page in arrival order; the handler appends each
     * page and passes the whole list to the adapter.
     */
    private List<FujinListBean> fujinlist = new ArrayList<>();
    private PopupWindow popupWindow;
    /**
     * Overwritten from every successful list reply; onLoadMore reads it before sending, so it
     * reflects the last page handled, not the last page requested.
     */
    private boolean isLastPage;
    /**
     * Last page requested. Load-more bumps it right after sending, so the handler already sees the
     * new value when that page arrives; a page-1 request sets it back to 1.
     */
    private int pagenum = 1;
    /**
     * Category tag sent with every list request; 0 until a pick in the category popup sets it.
     */
    private int tags = 0;
    /**
     * Time window sent as-is with every list request; starts at 5, and the time popup sets it to
     * 0, 7, 30 or 365.
     */
    private int time = 5;
    /**
     * CBD id sent with every list request; 0 until a pick in the CBD popup sets it.
     */
    private int cbdid = 0;
    /**
     * Sort switch read by every reload path: 0 calls getFabuCount and 1 calls getDianzanCount.
     */
    private int count = 0;
    private ImageView search_back;
    private LinearLayout main_line;
    private  LinearLayout state_lin;
    private Button btn_try;
    private LoadingDialog loadingDialog;
    private ImageView state_image;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before setContentView; only the keyword search shows it.
        loadingDialog=new LoadingDialog(this,"请稍等..",R.mipmap.ic_dialog_loading);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The light-status-bar flag draws dark icons, which keeps them visible on the white bar
        // set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.search_layout);
        main_line = (LinearLayout) findViewById(R.id.main_line);
        search_back = (ImageView) findViewById(R.id.search_back);
        search_liner = (LinearLayout) findViewById(R.id.search_liner);
        zhezhao = (LinearLayout) findViewById(R.id.zhezhao);
        rg_search = (RadioGroup) findViewById(R.id.rg_search);
        rb_fujin = (RadioButton) findViewById(R.id.rb_fujin);
        rb_fenlei = (RadioButton) findViewById(R.id.rb_fenlei);
        rb_count = (RadioButton) findViewById(R.id.rb_count);
        rb_time = (RadioButton) findViewById(R.id.rb_time);
        state_lin = (LinearLayout) findViewById(R.id.state_include);
        btn_try = (Button) findViewById(R.id.btn_try);
        state_image = findViewById(R.id.state_image);
        // zhezhao is the overlay that showFilterPopup makes visible and the popup's dismiss
        // listener hides, so a tap on it closes the open popup.
        zhezhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        search_recy = (LRecyclerView) findViewById(R.id.search_recy);
        search_suc_recy = (RecyclerView) findViewById(R.id.search_suc_recy);
        im_search = (ImageView) findViewById(R.id.im_search);
        et_search = (EditText) findViewById(R.id.et_search);
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        im_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = et_search.getText().toString();
                // Only an exactly empty field is refused; a field of spaces is sent as the search
                // key.
                if (s.equals("")) {
                    Toast.makeText(SearchActivity.this, "请输入搜索内容！", Toast.LENGTH_SHORT).show();
                } else {
                    // Dismissed by the handler once the search response is handled, whatever its
                    // code, or when the request fails.
                    loadingDialog.show();
                    // The token defaults to an empty string when none is stored; the coordinates
                    // are read from MainActivity's static fields at tap time.
                    getSearch((String) SPUtils.get(SearchActivity.this,"usertoken",""),MainActivity.latitude,MainActivity.longitude,s);

                }
            }
        });
        // First page of the list: 6 items, no CBD (0), no tag (0), time 5. Its response replaces
        // fujinQpAdapter and creates seach_adapter, which later handlers call.
        getFabuCount((String) SPUtils.get(this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);

        //上拉加载更多
        search_recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Past the last page this only shows the no-more footer and sends no request.
                if (isLastPage) {
                    search_recy.setNoMore(true);
                } else {
                    // Fetches with the current count sort. Asks for page pagenum + 1, then
                    // advances pagenum; e.g. pagenum 1 requests page 2 and leaves pagenum at 2.
                    if (count == 0) {
                        getFabuCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, pagenum + 1, 6, tags,time);
                    } else {
                        getDianzanCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, pagenum + 1, 6, tags,time);
                    }
                    pagenum = pagenum + 1;

                }
            }
        });
        //下拉刷新
        search_recy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                //获取上啦加载信息数据集合  清除数据
                fujinQpAdapter.clearData();
                // Refresh reloads page 1 with the current count sort.
                if (count == 0) {
                    getFabuCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);
                } else {
                    getDianzanCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);
                }

                // Ends the pull indicator as soon as the request is sent, without waiting for the
                // reply; the rows come later through the handler.
                search_recy.refreshComplete(6);
                seach_adapter.notifyDataSetChanged();
            }
        });
        // Each of these three adapters is built once and reused every time its popup opens, rather
        // than rebuilt per popup.
        areaAdapter = new SearchAreaAdapter(this, MainActivity.areaList);
        allAdapter = new SearchAllAdapter(this, MainActivity.tags);
        cbdAdapter = new SearchCBDAdapter(this);
        // clearCheck in the popup's dismiss listener also fires this with checkedId -1, which
        // matches no case, so closing a popup opens nothing; it also lets the same button be
        // tapped again to reopen its popup.
        rg_search.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only one popup exists at a time; showFilterPopup replaces popupWindow, so close
                // the old one first.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                switch (checkedId) {

                    case R.id.rb_fujin:
                        // Area list on the left and CBD list on the right; the chosen CBD comes
                        // back through the cbdAdapter.select callback registered below, not from
                        // this block.
                        view = showFilterPopup(R.layout.pop_recycler_cbd_layout);
                        linearLayoutManager = new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.VERTICAL, false);
                        linearLayoutManager1 = new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.VERTICAL, false);
                        RecyclerView province_recy = view.findViewById(R.id.province_recy);
                        province_recy.setLayoutManager(linearLayoutManager);
                        province_recy.setItemAnimator(null);
                        province_recy.setAdapter(areaAdapter);

                        RecyclerView city_recy = view.findViewById(R.id.city_recy);

                        city_recy.setLayoutManager(linearLayoutManager1);
                        city_recy.setAdapter(cbdAdapter);
                        Button btn_pop_back = (Button) view.findViewById(R.id.btn_pop_back);
                        btn_pop_back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                        break;
                    case R.id.rb_fenlei:
                        // Category list; the chosen tag comes back through the allAdapter.select
                        // callback registered below.
                        view = showFilterPopup(R.layout.pop_all_layout);
                        RecyclerView all_recycler = view.findViewById(R.id.all_recycler);
                        linearLayoutManager = new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.VERTICAL, false);
                        all_recycler.setLayoutManager(linearLayoutManager);
                        all_recycler.setAdapter(allAdapter);
                        break;
                    case R.id.rb_count:
                        // Two sort choices; each sets count before reloading, so later refreshes
                        // and load-mores keep using the same endpoint.
                        view = showFilterPopup(R.layout.pop_count_layout);
                        TextView fabu_count = view.findViewById(R.id.fabu_count);
                        TextView shoucang_count = view.findViewById(R.id.shoucang_count);
                        fabu_count.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                count = 0;
                                // Clearing before the request empties the visible rows while page
                                // 1 is loading.
                                fujinQpAdapter.clearData();
                                getFabuCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);
                                popupWindow.dismiss();
                                rb_count.setText("发布数");
                            }
                        });
                        shoucang_count.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                count = 1;
                                fujinQpAdapter.clearData();
                                getDianzanCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);
                                popupWindow.dismiss();
                                rb_count.setText("收藏数");
                            }
                        });
                        break;
                    case R.id.rb_time:
                        // Four time windows: 默认 sends 0, one week 7, one month 30 and one year
                        // 365; each reloads page 1 with the current sort.
                        view = showFilterPopup(R.layout.pop_time_layout);
                        TextView moren = view.findViewById(R.id.moren);
                        TextView week = view.findViewById(R.id.week);
                        TextView month = view.findViewById(R.id.month);
                        TextView year = view.findViewById(R.id.year);
                        //默认
                        moren.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sets time before the request so the new window is the one sent;
                                // e.g. tapping 一周 with count 1 sends time 7 to getDianzanCount for
                                // page 1.
                                time=0;
                                if (count == 0) {
                                    fujinQpAdapter.clearData();
                                    getFabuCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);
                                } else {
                                    fujinQpAdapter.clearData();
                                    getDianzanCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);
                                }
                                popupWindow.dismiss();
                                rb_time.setText("默认");
                            }
                        });
                        //一周
                        week.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                time=7;
                                if (count == 0) {
                                    fujinQpAdapter.clearData();
                                    getFabuCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);
                                } else {
                                    fujinQpAdapter.clearData();
                                    getDianzanCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);
                                }
                                popupWindow.dismiss();
                                rb_time.setText("1周内");
                            }
                        });
                        //一月
                        month.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                time=30;
                                if (count == 0) {
                                    fujinQpAdapter.clearData();
                                    getFabuCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);
                                } else {
                                    fujinQpAdapter.clearData();
                                    getDianzanCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);
                                }
                                popupWindow.dismiss();
                                rb_time.setText("1月内");
                            }
                        });
                        //一年
                        year.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                time=365;
                                if (count == 0) {
                                    fujinQpAdapter.clearData();
                                    getFabuCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);
                                } else {
                                    fujinQpAdapter.clearData();
                                    getDianzanCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);
                                }
                                popupWindow.dismiss();
                                rb_time.setText("1年内");
                            }
                        });
                        break;
                }
            }
        });
        // CBD pick: stores the id, reloads page 1 with the current sort and shows the CBD name on
        // the button; cbdid must be set before the call because the call reads the field.
        cbdAdapter.select(new SearchCBDAdapter.select() {
            @Override
            public void cbd(String cbd, int id) {
                cbdid=id;
                if (count == 0) {
                    fujinQpAdapter.clearData();
                    getFabuCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);
                } else {
                    fujinQpAdapter.clearData();
                    getDianzanCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);
                }
                popupWindow.dismiss();
                rb_fujin.setText(cbd);
            }
        });
        // Category pick: stores the tag, reloads page 1 with the current sort and shows the
        // category name on the button.
        allAdapter.select(new SearchAllAdapter.select() {
            @Override
            public void text(int tag, String str) {
                tags=tag;
                if (count == 0) {
                    fujinQpAdapter.clearData();
                    getFabuCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);
                } else {
                    fujinQpAdapter.clearData();
                    getDianzanCount((String) SPUtils.get(SearchActivity.this,"usertoken",""),cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, 1, 6, tags,time);
                }
                popupWindow.dismiss();
                rb_fenlei.setText(str);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static adapter reference and its static listener so neither keeps pointing at
        // this activity after it is gone.
        cbdAdapter = null;
        SearchCBDAdapter.select(null);
    }


    /**
     * Builds a new PopupWindow from the given layout each call and stores it in popupWindow,
     * replacing any earlier one, then shows it full width and content height directly under
     * search_liner and returns the inflated root so the caller can wire its views. The touch
     * interceptor returns false, so touches reach the popup's own views. Outside touches are off,
     * so taps outside do not close it; the zhezhao overlay made visible here is what closes it,
     * and the dismiss listener hides the overlay again and clears the radio selection.
     */
    private View showFilterPopup(int id) {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        View popup;
        LayoutInflater inflater = LayoutInflater.from(this);
        popup = inflater.inflate(id, null);
        popup.bringToFront();
        popupWindow = new PopupWindow(popup, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // The pop_shape background is in place when the window is shown; the transparent one set
        // after showing is applied by the update() call below.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_shape));
        popupWindow.showAsDropDown(search_liner);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        zhezhao.setVisibility(View.VISIBLE);
        popupWindow.update();
        // Runs however the popup closes, whether from the overlay, a pick or the back button, so
        // the overlay never stays up after the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                zhezhao.setVisibility(View.GONE);

                rg_search.clearCheck();
            }
        });
        return popup;
    }

    //发布数
    private void getFabuCount(String token,int cbd, String city, double lat, double lng, int pageNum, int pageSize, int tags,int time) {
        // Resetting to 1 here makes the handler treat the reply as a first page and rebuild the
        // list adapter.
        if (pageNum == 1) {
            pagenum = 1;
        }
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("cbd", cbd + "");
        map.put("city", city);
        map.put("lat", lat + "");
        map.put("lng", lng + "");
        map.put("pageNum", pageNum + "");
        map.put("pageSize", pageSize + "");
        map.put("tags", tags + "");
        map.put("time", time + "");
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getFabuconut, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read in the network callback; only the resulting string is passed to
                // handler.
                String string = response.body().string();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = string;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
                // arg1 carries the page that failed; e.g. a failed page 3 leads the handler to set
                // pagenum to 2.
                handler.obtainMessage(3, pageNum, 0).sendToTarget();
            }
        });
    }

    //点赞数
    private void getDianzanCount(String token,int cbd, String city, double lat, double lng, int pageNum, int pageSize, int tags,int time) {
        if (pageNum == 1) {
            pagenum = 1;
        }
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("cbd", cbd + "");
        map.put("city", city);
        map.put("lat", lat + "");
        map.put("lng", lng + "");
        map.put("pageNum", pageNum + "");
        map.put("pageSize", pageSize + "");
        map.put("tags", tags + "");
        map.put("time", time + "");
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getDianzanconut, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = string;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                handler.obtainMessage(3, pageNum, 0).sendToTarget();
            }
        });
    }

    /**
     * Sends only the key and coordinates; the reply is posted as what 2 and a failure as what 4,
     * so it never touches pagenum or the paged list.
     */
    private void getSearch(String token, double lat, double lng, String searchKey) {
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("searchKey", searchKey);
        map.put("lat", lat + "");
        map.put("lng", lng + "");
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getSearch, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = response.body().string();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = string;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
                handler.sendEmptyMessage(4);
            }
        });

    }
    /**
     * Created with the no-argument constructor on the main thread, so it is bound to that thread's
     * Looper and every message below is handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String json = (String) msg.obj;
                Log.e("js", json);
                FujinQPBean fujinQPBean = new Gson().fromJson(json, FujinQPBean.class);
                // Only code "100" is handled; any other code leaves the list and pagenum as they
                // are.
                if (fujinQPBean.getCode().equals("100")) {
                    for (int i = 0; i < fujinQPBean.getResult().getList().size(); i++) {
                        fujinlist.add(fujinQPBean.getResult().getList().get(i));
                    }
                    isLastPage = fujinQPBean.getResult().isLastPage();
                    Log.e("pagenum", pagenum + "");
                    // pagenum is 1 only after a page-1 request, because getFabuCount and
                    // getDianzanCount reset it and load-more always raises it above 1.
                    if (pagenum == 1) {
                        // Replaces the adapter that refresh, filter picks and search clear, so
                        // later clearData calls act on this one.
                        fujinQpAdapter = new FujinQpAdapter(SearchActivity.this);
                        seach_adapter = new LRecyclerViewAdapter(fujinQpAdapter);
                        // Two columns; GAP_HANDLING_NONE keeps items from being moved between
                        // columns to fill gaps.
                        recyclerViewLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                        recyclerViewLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
                        search_recy.setItemAnimator(null);
                        search_recy.setLayoutManager(recyclerViewLayoutManager);
                        fujinQpAdapter.setFujinlist(fujinlist);
                        search_recy.setAdapter(seach_adapter);
                        // Load-more is switched on only once a first page has been shown.
                        search_recy.setLoadMoreEnabled(true);
                    } else {
                        // Later pages pass the same growing list to the existing adapter and close
                        // the load-more footer; 6 matches the page size sent with each request.
                        fujinQpAdapter.setFujinlist(fujinlist);
                        search_recy.refreshComplete(6);

                    }
                }

            }
            if (msg.what == 2) {
                String json = (String) msg.obj;
                Log.e("js", json);
                SearchBean searchBean = new Gson().fromJson(json, SearchBean.class);
                if (searchBean.getCode().equals("100")) {
                    searchlist = new ArrayList<>();
                    for (int i = 0; i < searchBean.getResult().size(); i++) {
                        searchlist.add(searchBean.getResult().get(i));
                    }
                    // No results: shows the state view with the no-result image and hides its
                    // retry button, keeping the paged list on screen.
                    if(searchlist.size()==0){
                        state_lin.setVisibility(View.VISIBLE);
                        btn_try.setVisibility(View.GONE);
                        state_image.setImageResource(R.mipmap.no_sresult);
                        loadingDialog.dismiss();

                    }else{
                        // Results: hides the paged list and main_line, shows search_suc_recy with
                        // a new adapter and closes the dialog.
                        state_lin.setVisibility(View.GONE);
                        LinearLayoutManager manager = new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.VERTICAL, false);
                        search_suc_recy.setItemAnimator(null);
                        search_suc_recy.setLayoutManager(manager);
                        searchAdapter = new SearchAdapter(SearchActivity.this, searchlist);
                        main_line.setVisibility(View.GONE);
                        fujinQpAdapter.clearData();
                        loadingDialog.dismiss();
                        search_suc_recy.setAdapter(searchAdapter);
                        search_recy.setVisibility(View.GONE);
                        search_suc_recy.setVisibility(View.VISIBLE);


                    }





                } else {
                    // Any code other than "100" closes the dialog without showing a message.
                    loadingDialog.dismiss();
                }
            }
            // A failed list page: a load-more gives its page back to the next scroll and ends the
            // footer.
            if (msg.what == 3 && msg.arg1 > 1) {
                // E.g. a failed page 4 sets pagenum to 3, so the next scroll asks for page 4
                // again; a failed page 1 has arg1 1 and is skipped by this check.
                pagenum = msg.arg1 - 1;
                search_recy.refreshComplete(6);
            }
            // A failed keyword search closes the dialog and says so.
            if (msg.what == 4) {
                loadingDialog.dismiss();
                Toast.makeText(SearchActivity.this, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

}
