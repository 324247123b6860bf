/*
 * Shows the saved items of the user whose id comes in the arguments as a paged, pull-to-refresh
 * list in six modes. The spinner picks 浅评 or the other kind, and sc_rb_all, sc_rb_distance or
 * sc_rb_starnum picks the ordering. User actions call one of six fetch methods for page 1 and
 * record the chosen mode in refresh_type. Each fetch posts its JSON to the handler with a code
 * from 1 to 6, or 1000 on failure. The handler drops list replies for other modes, fills the
 * adapter and updates that mode's page counter, last-page flag and type, which load-more then
 * reads.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetch callbacks touch no view or counter and only post messages, so the listeners, the lifecycle
 * methods and the handler are what read and write the fields below.
 */
public class OtherShoucangFragment extends BaseFragment {
    /**
     * Holds the empty or error panel; setThmb shows it with an image for an empty page, and the
     * handler shows it for a failed request.
     */
    private LinearLayout state_lin;
    private ImageView state_image;
    private LRecyclerView recyclerView;
    private List<ShouCangListBean> userBeanList;
    /**
     * Receives every accepted page from the handler: first pages go through setQpData or
     * setJxData, and later pages go through the setMore variants.
     */
    private ShouCang_RecylAdapter shouCangRecylAdapter;
    private RadioGroup shoucang_rg;
    private RadioButton sc_rb_all, sc_rb_distance, sc_rb_starnum;
    private Spinner spinner;
    private static final String TAG = "fragment_shoucang";
    /**
     * Parses every reply body. It is created in initView before any listener that sends a request
     * is registered.
     */
    private Gson gson;
    // 分页参数
    private int qp_all_pn = 1;
    private int qp_distance_pn = 1;
    private int qp_star_pn = 1;
    private int jx_all_pn = 1;
    private int jx_distance_pn = 1;
    private int jx_star_pn = 1;
    /**
     * Copied from each reply's isLastPage for its mode. While it is true, load-more for that mode
     * only turns on the no-more footer and sends nothing.
     */
    private boolean all_isLastpage = false;  //判断是否是最后一页
    private boolean dis_isLastpage = false;
    private boolean max_isLastpage = false;
    private boolean jx_all_isLastpage = false;  //判断是否是最后一页
    private boolean jx_dis_isLastpage = false;
    private boolean jx_max_isLastpage = false;
    /**
     * Mode whose list is on screen, from 0 to 5. Values 0 to 2 are 浅评 under sc_rb_all,
     * sc_rb_distance and sc_rb_starnum, and 3 to 5 are the other kind in the same order. It starts
     * at 0 and is written only by the handler.
     */
    int type=0;
    /**
     * Mode the user last selected, on the same 0 to 5 scale as type. It is written right after
     * each page-1 request and read by the handler's filter, pull-to-refresh and the retry button.
     */
    int refresh_type=0;
    //处理分页中的recyclerview
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    /**
     * Spinner text as last read by the radio listener, onResume or onHiddenChanged; it is compared
     * with 浅评 to pick the request family.
     */
    String sp_value;
    private Button btn_try;
    private LoadingDialog loadingDialog;
    private LinearLayout lin_all;
    private LinearLayout shoucang_thmb;
    /**
     * Sent as the userId query parameter on every request; it is read once in initView.
     */
    private int userid;
    private int id;
    /**
     * Set true in onCreateView once the views exist, which lets initData's guard pass.
     */
    private boolean isPrepared;
    /**
     * Read only by initData's guard; the handler sets it.
     */
    private boolean mHasLoadedOnce;

    @Override
    public View initView() {
        loadingDialog = new LoadingDialog(getActivity(), "正在加载..", R.mipmap.ic_dialog_loading);
        // The inflated root is kept in v, which onCreateView returns; initView itself returns
        // null.
        v = View.inflate(getActivity(), R.layout.fragment_shoucang, null);
        state_lin=v.findViewById(R.id.state_include);
        state_image=v.findViewById(R.id.state_image);
        recyclerView = v.findViewById(R.id.recy_shoucang);
        shoucang_rg = v.findViewById(R.id.shoucang_group);
        sc_rb_all = v.findViewById(R.id.sc_rb_all);
        sc_rb_distance = v.findViewById(R.id.sc_rb_distance);
        sc_rb_starnum = v.findViewById(R.id.sc_rb_starnum);
        spinner = v.findViewById(R.id.sc_sp);
        // Needs fragment arguments to be set, because getArguments() is dereferenced here; a
        // missing userid falls back to 1.
        userid=getArguments().getInt("userid",1);
        btn_try = v.findViewById(R.id.btn_try);
        // The token is re-read from shared preferences on each click, with an empty string when
        // none is stored. The coordinates come from the arguments and are 0.0 if absent.
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads page 1 of the mode that refresh_type names, and does not change
                // refresh_type.
                if (refresh_type==0){
                    QpAll((String) SPUtils.get(getActivity(), "usertoken", ""),
                            getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                }
                if (refresh_type==1){
                    getNearQp((String) SPUtils.get(getActivity(), "usertoken", ""),
                            getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                }
                if (refresh_type==2){
                    getMaxQp((String) SPUtils.get(getActivity(), "usertoken", ""),
                            getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                }
                if (refresh_type==3){
                    getJX((String) SPUtils.get(getActivity(), "usertoken", ""),
                            getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                }
                if (refresh_type==4){
                    getNearJX((String) SPUtils.get(getActivity(), "usertoken", ""),
                            getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                }
                if (refresh_type==5){
                    getMaxJX((String) SPUtils.get(getActivity(), "usertoken", ""),
                            getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                }
            }
        });
        lin_all = v.findViewById(R.id.shoucang_all);
        // The content container is made visible whatever the stored isLogin flag is; that flag is
        // only logged.
        Log.e("img_thmb", ((boolean)SPUtils.get(getActivity(), "isLogin", false)) + "");
        lin_all.setVisibility(View.VISIBLE);
        Log.e("img_thmb", ((boolean)SPUtils.get(getActivity(), "isLogin", false)) + "");
        gson = new Gson();
        

        // Changing the ordering reloads page 1 in the new ordering for whichever kind the spinner
        // currently shows.
        shoucang_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // This local reads the checked button from the group and hides the field of the
                // same name.
                int id = radioGroup.getCheckedRadioButtonId();
                sp_value = spinner.getSelectedItem().toString();
                switch (id) {
                    case R.id.sc_rb_all:
                        // Any spinner value other than 浅评 sends the JX-family request for the same
                        // ordering.
                        if (sp_value.equals("浅评")) {
                            QpAll((String) SPUtils.get(getActivity(), "usertoken", ""),
                                    getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                            // Clears a no-more footer left by an earlier mode, so load-more can
                            // fire again for this one.
                            recyclerView.setNoMore(false);
                            // refresh_type is set after the request goes out. The reply arrives as
                            // a later handler message, so when the handler runs on this thread the
                            // new value is already in place for its filter.
                            refresh_type = 0;
                        } else {
                            getJX((String) SPUtils.get(getActivity(), "usertoken", ""),
                                    getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                            recyclerView.setNoMore(false);
                            refresh_type = 3;
                        }
                        break;
                    case R.id.sc_rb_distance:
                        if (sp_value.equals("浅评")) {
                            getNearQp((String) SPUtils.get(getActivity(), "usertoken", ""),
                                    getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                            recyclerView.setNoMore(false);
                            refresh_type = 1;
                        } else {
                            getNearJX((String) SPUtils.get(getActivity(), "usertoken", ""),
                                    getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                            recyclerView.setNoMore(false);
                            refresh_type = 4;
                        }
                        break;
                    case R.id.sc_rb_starnum:
                        if (sp_value.equals("浅评")) {
                            getMaxQp((String) SPUtils.get(getActivity(), "usertoken", ""),
                                    getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                            recyclerView.setNoMore(false);
                            refresh_type = 2;
                        } else {
                            getMaxJX((String) SPUtils.get(getActivity(), "usertoken", ""),
                                    getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                            recyclerView.setNoMore(false);
                            refresh_type = 5;
                        }
                        break;
                }
            }
        });
        // Changing the kind reloads page 1 for the checked ordering. Here the text is looked up in
        // R.array.state by position, while the other paths read the selected item's text.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String state = getResources().getStringArray(R.array.state)[i];
                if (state.equals("浅评")) {
                    // The three checks are independent: each checked button triggers its own load,
                    // and with none checked nothing is requested and refresh_type stays as it was.
                    if (sc_rb_all.isChecked()) {
                        QpAll((String) SPUtils.get(getActivity(), "usertoken", ""),
                                getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                        recyclerView.setNoMore(false);
                        refresh_type = 0;
                    }
                    if (sc_rb_distance.isChecked()) {
                        getNearQp((String) SPUtils.get(getActivity(), "usertoken", ""),
                                getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                        recyclerView.setNoMore(false);
                        refresh_type = 1;
                    }
                    if (sc_rb_starnum.isChecked()) {
                        getMaxQp((String) SPUtils.get(getActivity(), "usertoken", ""),
                                getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                        recyclerView.setNoMore(false);
                        refresh_type = 2;
                    }
                } else {
                    if (sc_rb_all.isChecked()) {
                        getJX((String) SPUtils.get(getActivity(), "usertoken", ""),
                                getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                        recyclerView.setNoMore(false);
                        refresh_type = 3;
                    }
                    if (sc_rb_distance.isChecked()) {
                        getNearJX((String) SPUtils.get(getActivity(), "usertoken", ""),
                                getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                        recyclerView.setNoMore(false);
                        refresh_type = 4;
                    }
                    if (sc_rb_starnum.isChecked()) {
                        getMaxJX((String) SPUtils.get(getActivity(), "usertoken", ""),
                                getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                        recyclerView.setNoMore(false);
                        refresh_type = 5;
                    }
                }
            }

            // An empty selection leaves the current list and mode unchanged.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        shouCangRecylAdapter = new ShouCang_RecylAdapter(getActivity());
        //使用LRecyclerViewAdapter封装Adapter，封装后的Adapter即具备原Adapter的功能，又具备了添加头部底部、点击事件、刷新、各种状态的功能。
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(shouCangRecylAdapter);
        //为RecyclerView指定适配器
        recyclerView.setAdapter(mLRecyclerViewAdapter);
        //为RecyclerView指定加载更多监听器
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more follows type, the mode on screen, not refresh_type. Example: the user
                // picks mode 1 while type is still 0 and qp_all_pn is 3. Load-more sends QpAll for
                // page 4, and its code-1 reply gives 0, not 1, so the handler drops it.
                if (type==0) {
                    if (all_isLastpage){
                        // The last page is already reached, so only the footer changes and no
                        // request is sent.
                        recyclerView.setNoMore(true);
                    }else {
                        QpAll((String) SPUtils.get(getActivity(), "usertoken", ""),getArguments().getDouble("latitude"),
                                getArguments().getDouble("longitude"), qp_all_pn + 1, 10);
                        // The counter moves on when the reply for that page is handled, not when
                        // the request is sent. It goes back to 1 when a reply with pageNum 1 is handled.
                    }
                }
                if (type==1){
                    if (dis_isLastpage){
                        recyclerView.setNoMore(true);
                    }else {
                        getNearQp((String)SPUtils.get(getActivity(),"usertoken",""),getArguments().getDouble("latitude")
                                ,getArguments().getDouble("longitude"),qp_distance_pn + 1,10);
                    }
                }
                if (type==2){
                    if (max_isLastpage){
                        recyclerView.setNoMore(true);
                    }else {
                        getMaxQp((String)SPUtils.get(getActivity(),"usertoken",""),getArguments().getDouble("latitude")
                                ,getArguments().getDouble("longitude"),qp_star_pn + 1,10);
                    }
                }
                if (type==3) {
                    if (jx_all_isLastpage){
                        recyclerView.setNoMore(true);
                    }else {
                        getJX((String)SPUtils.get(getActivity(),"usertoken",""),getArguments().getDouble("latitude")
                                ,getArguments().getDouble("longitude"),jx_all_pn + 1,10);
                    }
                }
                if (type==4){
                    if (jx_dis_isLastpage){
                        recyclerView.setNoMore(true);
                    }else {
                        getNearJX((String)SPUtils.get(getActivity(),"usertoken",""),getArguments().getDouble("latitude")
                                ,getArguments().getDouble("longitude"),jx_distance_pn + 1,10);
                    }
                }
                if (type==5){
                    if (jx_max_isLastpage){
                        recyclerView.setNoMore(true);
                    }else {
                        getMaxJX((String)SPUtils.get(getActivity(),"usertoken",""),getArguments().getDouble("latitude")
                                ,getArguments().getDouble("longitude"),jx_star_pn + 1,10);
                    }
                }

            }
        });
        //为RecyclerView指定刷新监听器
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 of refresh_type, so the list resets to the first
                // page of the selected mode, not of the mode in type.
                if (refresh_type==0){
                    QpAll((String) SPUtils.get(getActivity(), "usertoken", ""),getArguments().getDouble("latitude"),
                            getArguments().getDouble("longitude"), 1, 10);
                    // The pull indicator closes and the adapter redraws its current rows at once;
                    // the page-1 reply replaces them later through the handler.
                    recyclerView.refreshComplete(10);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }
                if (refresh_type==1){
                    getNearQp((String)SPUtils.get(getActivity(),"usertoken",""),getArguments().getDouble("latitude")
                            ,getArguments().getDouble("longitude"),1,10);
                    recyclerView.refreshComplete(10);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }
                if (refresh_type==2){
                    getMaxQp((String)SPUtils.get(getActivity(),"usertoken","")
                            ,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                    recyclerView.refreshComplete(10);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }
                if (refresh_type==3) {
                    getJX((String)SPUtils.get(getActivity(),"usertoken","")
                            ,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                    recyclerView.refreshComplete(10);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }
                if (refresh_type==4){
                    getNearJX((String)SPUtils.get(getActivity(),"usertoken",""),getArguments().getDouble("latitude")
                            ,getArguments().getDouble("longitude"),1,10);
                    recyclerView.refreshComplete(10);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }
                if (refresh_type==5){
                    getMaxJX((String)SPUtils.get(getActivity(),"usertoken",""),getArguments().getDouble("latitude")
                            ,getArguments().getDouble("longitude"),1,10);
                    recyclerView.refreshComplete(10);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        });
        // Returns null; onCreateView returns v instead.
        return null;
    }

    @Override
    public void initData() {
       // Sends one 浅评 all-ordering request, matching the initial refresh_type of 0. It does so
       // only when the views are built, isVisible holds and no message has been handled yet;
       // otherwise it returns without effect.
       if (isPrepared && isVisible && !mHasLoadedOnce) {
            QpAll((String) SPUtils.get(getActivity(), "usertoken", ""),
                    getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
        } else {
           return;
       }
    }

    @Override
    protected void lazyLoad() {
        // Delegates to initData, so the same three-part guard decides whether anything loads.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView has to run first, because it creates v and every view that the listeners and
        // the handler use.
        initView();
       // isPrepared is raised before initData so that its guard can pass on this first call.
       isPrepared = true;
      initData();
        // v is detached from any current parent before it is returned, since Android throws when a
        // view that already has a parent is added to another.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    /**
     * Moves each reply from the network thread onto the looper of the thread that built the
     * fragment, where views and fields are changed. Codes 1 to 6 carry list JSON for modes 0 to 5,
     * and 1000 marks a failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message marks the first load as done, even a failure or a reply dropped just
            // below.
            if (!mHasLoadedOnce){
                mHasLoadedOnce = true;
            }
            // A list reply for a mode other than the selected one is stale and is dropped.
            if (msg.what != 1000 && msg.what - 1 != refresh_type) {
                return;
            }
            // Example: with refresh_type 1, a code-2 reply gives 2 − 1 = 1 and is shown. A late
            // code-1 reply gives 0 and is dropped, and code 1000 always gets through.
            switch (msg.what) {
                case 1:
                    // The error panel is hidden first; setThmb below shows it again if the page is
                    // empty.
                    state_lin.setVisibility(View.GONE);
                    String json_list = (String) msg.obj;
                    // Codes 1 to 3 parse as ShoucangBean and codes 4 to 6 as JingXuanBean.
                    ShoucangBean shoucangBean = gson.fromJson(json_list, ShoucangBean.class);
                    all_isLastpage = shoucangBean.getResult().isLastPage;
                    // type always equals msg.what minus one (1..6 become 0..5). It is set only
                    // here, when a reply for the selected mode arrives, so load-more continues the
                    // mode most recently picked.
                    type=0;
                    int pageNum_all = shoucangBean.getResult().getPageNum();
                    // setThmb runs for every page, so an appended page with no items also hides
                    // the list and shows the empty image.
                    setThmb(shoucangBean.getResult().getList().size());
                    // Page 1 replaces what the list shows and scrolls to the top; any later page
                    // is appended.
                    if (pageNum_all == 1) {
                        shouCangRecylAdapter.setQpData(shoucangBean,0);
                        recyclerView.scrollToPosition(0);
                        // Resetting the counter to 1 makes the next load-more ask for page 2.
                        qp_all_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreQpData(shoucangBean,0);
                        // The counter takes the page number from the reply, not from the request,
                        // so a failed load-more leaves it alone. With qp_all_pn at 2, if page 3
                        // fails, the next load-more asks for page 3 again.
                        qp_all_pn = pageNum_all;
                        // Ends the loading state that load-more started for this page.
                        recyclerView.refreshComplete(10);
                    }
                    Log.e("result", shoucangBean.getResult().isLastPage + "");
                    Log.e(TAG, json_list);
                    break;
                // Codes 2 to 6 repeat case 1 for their own mode, each with its own counter and
                // last-page flag, so paging in one mode never moves another mode's counter.
                case 2:
                    state_lin.setVisibility(View.GONE);
                    String json_list_dis = (String) msg.obj;
                    ShoucangBean shoucangBean_dis = gson.fromJson(json_list_dis, ShoucangBean.class);
                    dis_isLastpage = shoucangBean_dis.getResult().isLastPage;
                    type=1;
                    int pageNum_dis = shoucangBean_dis.getResult().getPageNum();
                    setThmb(shoucangBean_dis.getResult().getList().size());
                    if (pageNum_dis == 1) {
                        shouCangRecylAdapter.setQpData(shoucangBean_dis,0);
                        recyclerView.scrollToPosition(0);
                        qp_distance_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreQpData(shoucangBean_dis,0);
                        qp_distance_pn = pageNum_dis;
                        recyclerView.refreshComplete(10);
                    }
                    Log.e(TAG, json_list_dis);
                    break;
                case 3:
                    state_lin.setVisibility(View.GONE);
                    String json_list_max = (String) msg.obj;
                    ShoucangBean shoucangBean_max = gson.fromJson(json_list_max, ShoucangBean.class);
                    max_isLastpage = shoucangBean_max.getResult().isLastPage;
                    type=2;
                    int pageNum_max = shoucangBean_max.getResult().getPageNum();
                    setThmb(shoucangBean_max.getResult().getList().size());
                    if (pageNum_max == 1) {
                        shouCangRecylAdapter.setQpData(shoucangBean_max,0);
                        recyclerView.scrollToPosition(0);
                        qp_star_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreQpData(shoucangBean_max,0);
                        qp_star_pn = pageNum_max;
                        recyclerView.refreshComplete(10);
                    }
                    Log.e(TAG, json_list_max);
                    break;
                case 4:
                    state_lin.setVisibility(View.GONE);
                    String json_jx_all = (String) msg.obj;
                    // The JX kind goes to setJxData and setMoreJxData with a second argument of 1,
                    // where the 浅评 cases pass 0.
                    JingXuanBean jingXuanBean_all = gson.fromJson(json_jx_all, JingXuanBean.class);
                    jx_all_isLastpage = jingXuanBean_all.getResult().isLastPage;
                    type=3;
                    int jx_pageNum_all = jingXuanBean_all.getResult().getPageNum();
                    setThmb(jingXuanBean_all.getResult().getList().size());
                    if (jx_pageNum_all == 1) {
                        shouCangRecylAdapter.setJxData(jingXuanBean_all, 1);
                        recyclerView.scrollToPosition(0);

                        jx_all_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreJxData(jingXuanBean_all,1);
                        jx_all_pn = jx_pageNum_all;
                        recyclerView.refreshComplete(10);
                    }
                    Log.e(TAG, json_jx_all);
                    break;
                case 5:
                    state_lin.setVisibility(View.GONE);
                    String json_jx_dis = (String) msg.obj;
                    JingXuanBean jingXuanBean_dis = gson.fromJson(json_jx_dis, JingXuanBean.class);
                    jx_dis_isLastpage = jingXuanBean_dis.getResult().isLastPage;
                    type=4;
                    int jx_pageNum_dis = jingXuanBean_dis.getResult().getPageNum();
                    setThmb(jingXuanBean_dis.getResult().getList().size());
                    if (jx_pageNum_dis == 1) {
                        shouCangRecylAdapter.setJxData(jingXuanBean_dis,1);
                        recyclerView.scrollToPosition(0);
                        jx_distance_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreJxData(jingXuanBean_dis,1);
                        jx_distance_pn = jx_pageNum_dis;
                        recyclerView.refreshComplete(10);
                    }
                    Log.e(TAG, json_jx_dis);
                    break;
                case 6:
                    state_lin.setVisibility(View.GONE);
                    String json_jx_max = (String) msg.obj;
                    JingXuanBean jingXuanBean_max = gson.fromJson(json_jx_max, JingXuanBean.class);
                    jx_max_isLastpage =jingXuanBean_max.getResult().isLastPage;
                    type=5;
                    int jx_pageNum_max = jingXuanBean_max.getResult().getPageNum();
                    setThmb(jingXuanBean_max.getResult().getList().size());
                    if (jx_pageNum_max == 1) {
                        shouCangRecylAdapter.setJxData(jingXuanBean_max,1);
                        recyclerView.scrollToPosition(0);
                        jx_star_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreJxData(jingXuanBean_max,1);
                        jx_star_pn = jx_pageNum_max;
                        recyclerView.refreshComplete(10);
                    }
                    Log.e(TAG, json_jx_max);
                    break;
                // A failure from any fetch shows the error panel and closes any open refresh or
                // loading state. The retry button keeps the visibility setThmb last gave it.
                case 1000:
                    state_lin.setVisibility(View.VISIBLE);
                    recyclerView.refreshComplete(10);
                    Toast.makeText(state_lin.getContext().getApplicationContext(), "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    //浅评收藏列表
    private void QpAll(String token, double latitude, double longitude, int pageNum, int pageSize) {
        // Sends the 浅评 all-ordering request with its own OkHttpClient, adding the token as the
        // Authorization header plus two fixed headers. Query parameters are appended straight to
        // ApiUrl.qpAll: latitude 31.2, longitude 121.5, page 2, size 10 and userid 7 add
        // lat=31.2&lng=121.5&pageNum=2&pageSize=10&userId=7.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Authorization", token)  //添加请求头
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("loginType", "QianPing")
                .url(ApiUrl.qpAll + "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pageNum + "&pageSize=" + pageSize+"&userId="+userid)
                .build();
        Log.e("shoucang_url",request.toString());
        // enqueue runs these callbacks on an OkHttp worker thread, which is why results go through
        // the handler instead of touching views.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network or connection failure reaches the UI as code 1000.
                Log.d("onFailure", "请求失败");
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A successful response with a body posts its list. Any other response is closed
                // and posts the failure code.
                if (response.body() != null && response.isSuccessful()) {
                    Log.d("onSuccess", "请求成功");
                    // string() reads the whole body and closes it, so this path needs no separate
                    // close.
                    String responseBody = response.body().string();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = responseBody;
                    handler.sendMessage(message);
                } else {
                    if (response.body() != null) {
                        response.close();
                    }
                    Message message = new Message();
                    message.what = 1000;
                    handler.sendMessage(message);
                }
            }
        });
    }

    //分页获取附近的收藏浅评列表
    public void getNearQp(String usertoken, double latitude, double longitude, int pageNum, int pageSize) {
        // Requests the distance-ordered 浅评 page through the shared NetUtils instance, using the
        // same query layout as QpAll on ApiUrl.getNearQp. Whatever reaches success is read as list
        // JSON and posted as code 2; failed posts 1000.
        NetUtils.getInstance().getDataAsynFromNet(usertoken, ApiUrl.getNearQp + "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pageNum + "&pageSize=" + pageSize+"&userId="+userid, new NetUtils.MyNetCall() {

            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read on the callback's thread, and only the string crosses to the
                // handler.
                String responseBody = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = responseBody;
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

    //分页获取评分最高的收藏浅评列表
    public void getMaxQp(String usertoken, double latitude, double longitude, int pageNum, int pageSize) {
        // Requests the sc_rb_starnum-ordered 浅评 page on ApiUrl.getMaxQp with the same query
        // layout, posting code 3 on success and 1000 on failure.
        NetUtils.getInstance().getDataAsynFromNet(usertoken, ApiUrl.getMaxQp + "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pageNum + "&pageSize=" + pageSize+"&userId="+userid, new NetUtils.MyNetCall() {

            @Override
            public void success(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                Message message = new Message();
                message.what = 3;
                message.obj = responseBody;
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

    //分页获取精选收藏列表
    public void getJX(String usertoken, double latitude, double longitude, int pageNum, int pageSize) {

        // Requests the other kind's all-ordering page on ApiUrl.dpAll and posts it as code 4,
        // which case 4 parses as JingXuanBean.
        NetUtils.getInstance().getDataAsynFromNet(usertoken, ApiUrl.dpAll + "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pageNum + "&pageSize=" + pageSize+"&userId="+userid, new NetUtils.MyNetCall() {

            @Override
            public void success(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                Message message = new Message();
                message.what = 4;
                message.obj = responseBody;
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

    //分页获取附近的精选收藏列表
    public void getNearJX(String usertoken, double latitude, double longitude, int pageNum, int pageSize) {
        // Requests the other kind's distance-ordered page on ApiUrl.getNearDp, posting code 5 on
        // success and 1000 on failure.
        NetUtils.getInstance().getDataAsynFromNet(usertoken, ApiUrl.getNearDp + "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pageNum + "&pageSize=" + pageSize+"&userId="+userid, new NetUtils.MyNetCall() {

            @Override
            public void success(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                Message message = new Message();
                message.what = 5;
                message.obj = responseBody;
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

    //分页获取评分最高的精选收藏列表
    public void getMaxJX(String usertoken, double latitude, double longitude, int pageNum, int pageSize) {
        // Requests the other kind's sc_rb_starnum-ordered page on ApiUrl.getMaxDp, posting code 6
        // on success and 1000 on failure.
        NetUtils.getInstance().getDataAsynFromNet(usertoken, ApiUrl.getMaxDp + "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pageNum + "&pageSize=" + pageSize+"&userId="+userid, new NetUtils.MyNetCall() {

            @Override
            public void success(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                Message message = new Message();
                message.what = 6;
                message.obj = responseBody;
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
     * Switches between the list and the empty panel by item count. A count of 0 shows the panel
     * with the no_intertst image and hides the list and the retry button; any other count hides
     * the panel and shows both. It is called with the size of every accepted page.
     */
    public void setThmb(int num){
        if (num==0){
            state_lin.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            state_image.setImageResource(R.mipmap.no_intertst);
            btn_try.setVisibility(View.GONE);
        }else {
            state_lin.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            btn_try.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, page 1 of the mode picked by the checked button and
        // the spinner is reloaded and recorded in refresh_type, just as in onResume.
        super.onHiddenChanged(hidden);
        if (!hidden){
            // The spinner text is read afresh here, so a change made while the fragment was hidden
            // is honoured.
            sp_value = spinner.getSelectedItem().toString();
            if (sc_rb_all.isChecked()) {
                if (sp_value.equals("浅评")) {
                    QpAll((String) SPUtils.get(getActivity(), "usertoken", ""),
                            getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                    recyclerView.setNoMore(false);
                    refresh_type = 0;
                } else {
                    getJX((String) SPUtils.get(getActivity(), "usertoken", ""),
                            getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                    recyclerView.setNoMore(false);
                    refresh_type = 3;
                }
            }
            if (sc_rb_distance.isChecked()) {
                if (sp_value.equals("浅评")) {
                    getNearQp((String) SPUtils.get(getActivity(), "usertoken", ""),
                            getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                    recyclerView.setNoMore(false);
                    refresh_type = 1;
                } else {
                    getNearJX((String) SPUtils.get(getActivity(), "usertoken", ""),
                            getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                    recyclerView.setNoMore(false);
                    refresh_type = 4;
                }
            }
            if (sc_rb_starnum.isChecked()) {
                if (sp_value.equals("浅评")) {
                    getMaxQp((String) SPUtils.get(getActivity(), "usertoken", ""),
                            getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                    recyclerView.setNoMore(false);
                    refresh_type = 2;
                } else {
                    getMaxJX((String) SPUtils.get(getActivity(), "usertoken", ""),
                            getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                    recyclerView.setNoMore(false);
                    refresh_type = 5;
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Every resume reloads page 1 of the selected mode, so returning to the screen discards
        // pages loaded by load-more. On first display this runs in addition to any request from
        // initData.
        super.onResume();
        sp_value = spinner.getSelectedItem().toString();
        // The three checks are independent: each checked button sends its own request, and the
        // last branch that runs sets refresh_type.
        if (sc_rb_all.isChecked()) {
            if (sp_value.equals("浅评")) {
                QpAll((String) SPUtils.get(getActivity(), "usertoken", ""),
                        getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                recyclerView.setNoMore(false);
                refresh_type = 0;
            } else {
                getJX((String) SPUtils.get(getActivity(), "usertoken", ""),
                        getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                recyclerView.setNoMore(false);
                refresh_type = 3;
            }
        }
        if (sc_rb_distance.isChecked()) {
            if (sp_value.equals("浅评")) {
                getNearQp((String) SPUtils.get(getActivity(), "usertoken", ""),
                        getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                recyclerView.setNoMore(false);
                refresh_type = 1;
            } else {
                getNearJX((String) SPUtils.get(getActivity(), "usertoken", ""),
                        getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                recyclerView.setNoMore(false);
                refresh_type = 4;
            }
        }
        if (sc_rb_starnum.isChecked()) {
            if (sp_value.equals("浅评")) {
                getMaxQp((String) SPUtils.get(getActivity(), "usertoken", ""),
                        getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                recyclerView.setNoMore(false);
                refresh_type = 2;
            } else {
                getMaxJX((String) SPUtils.get(getActivity(), "usertoken", ""),
                        getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                recyclerView.setNoMore(false);
                refresh_type = 5;
            }
        }
    }
}
