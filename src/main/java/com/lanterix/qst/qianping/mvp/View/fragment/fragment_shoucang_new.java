/*
 * Shows the signed-in user's collection as one pull-to-refresh, load-more list that can display
 * six feeds: the 浅评 kind and the 精选 kind, each in three orders (all, distance, likes). The radio
 * group chooses the order and the spinner chooses the kind. Each change sends a page-1 request,
 * and load-more sends a request for the next page. Every request runs off the main thread and
 * posts its JSON or a failure code to the shared handler, which parses the reply, fills the
 * adapter and updates the page counters, last-page flags and the type field. Replies for six feeds
 * all come back through that one handler, so it drops later pages that belong to a feed that is no
 * longer shown, and setThmb swaps between the list and an empty-state panel.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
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

public class fragment_shoucang_new extends BaseFragment {

    /**
     * Page-1 replies replace this adapter's rows and later pages are appended to them, so it holds
     * whichever feed was accepted last.
     */
    private ShouCang_RecylAdapter shouCangRecylAdapter;
    private LRecyclerView recyclerView;
    private static final String TAG = "fragment_shoucang";
    private Gson gson;
    private int id;
    private RadioButton sc_rb_all, sc_rb_distance, sc_rb_starnum;
    private List<ShouCangListBean> userBeanList;
    /**
     * Wraps the row adapter for LRecyclerView. The pull-to-refresh listener calls
     * notifyDataSetChanged on this wrapper, not on the inner adapter.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * There is one page counter per list (浅评/精选 by all, distance, likes). A counter holds the last
     * page received for that list. handleMessage resets it to 1 whenever a page-1 response
     * arrives for that list, and stores the page number of each later page that arrives.
     */
    private int qp_all_pn = 1, qp_distance_pn = 1, qp_star_pn = 1, jx_all_pn = 1, jx_distance_pn = 1, jx_star_pn = 1;
    /**
     * There is one flag per feed, in the same order as the page counters. Each is copied from
     * isLastPage of every accepted reply for its feed. Load-more reads only the flag of the
     * current feed, and when it is set it marks the footer as done instead of sending a request.
     */
    private boolean all_isLastpage = false, dis_isLastpage = false, max_isLastpage = false, jx_all_isLastpage = false, jx_dis_isLastpage = false, jx_max_isLastpage = false;
    /**
     * isPrepared becomes true once onCreateView has built the view. The handler sets
     * mHasLoadedOnce on the first message it receives, including a failure message. After that,
     * initData no longer loads anything when the fragment becomes visible again.
     */
    private boolean isPrepared, mHasLoadedOnce;
    private RadioGroup shoucang_rg;
    private LinearLayout lin_all, shoucang_thmb;
    private Spinner spinner;
    /**
     * Holds the spinner's current text, which is read again on every radio change so the new order
     * is paired with the kind already selected.
     */
    String sp_value;
    private LinearLayout state_lin;
    private ImageView state_image;
    private Button btn_try;
    private LoadingDialog loadingDialog;
    /**
     * Static, so it can be set without a reference to this fragment. onVisible treats any nonzero
     * value as a request to reset to the 浅评/all feed and reload it, then sets it back to 0 so this
     * happens once per request.
     */
    public static int isStar;


    @Override
    public View initView() {
        loadingDialog = new LoadingDialog(getActivity(), "正在加载..", R.mipmap.ic_dialog_loading);
        // The inflated layout is kept in v. onCreateView returns v, not the null that initView
        // returns.
        v = View.inflate(getActivity(), R.layout.fragment_shoucang, null);
        state_lin = (LinearLayout) v.findViewById(R.id.state_include);
        state_image = (ImageView) v.findViewById(R.id.state_image);
        recyclerView = (LRecyclerView) v.findViewById(R.id.recy_shoucang);
        shoucang_rg = (RadioGroup) v.findViewById(R.id.shoucang_group);
        sc_rb_all = (RadioButton) v.findViewById(R.id.sc_rb_all);
        sc_rb_distance = (RadioButton) v.findViewById(R.id.sc_rb_distance);
        sc_rb_starnum = (RadioButton) v.findViewById(R.id.sc_rb_starnum);
        spinner = (Spinner) v.findViewById(R.id.sc_sp);
        btn_try = (Button) v.findViewById(R.id.btn_try);
        // The retry button belongs to the state panel. That panel is shown both for an empty first
        // page and after a failure (case 1000).
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads page 1 of the list that refresh_type names, and does not change
                // refresh_type.
                if (refresh_type == 0) {
                    QpAll((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                }
                if (refresh_type == 1) {
                    getNearQp((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                }
                if (refresh_type == 2) {
                    getMaxQp((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                }
                if (refresh_type == 3) {
                    getJX((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                }
                if (refresh_type == 4) {
                    getNearJX((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                }
                if (refresh_type == 5) {
                    getMaxJX((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                }
            }
        });
        lin_all = (LinearLayout) v.findViewById(R.id.shoucang_all);
        Log.e("img_thmb", (boolean) SPUtils.get(getActivity(), "isLogin", false) + "");
        // The controls are wired only when the stored isLogin flag is true. When it is false the
        // whole list area is hidden and no listener, layout manager or adapter is attached to the
        // recycler view.
        if ((boolean) SPUtils.get(getActivity(), "isLogin", false)) {
            lin_all.setVisibility(View.VISIBLE);
            Log.e("img_thmb", (boolean) SPUtils.get(getActivity(), "isLogin", false) + "");
            gson = new Gson();
            shoucang_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // The id is read from the group itself, so the result matches the i argument.
                    // Each of the three ids sends a page-1 request for one of two feeds, depending
                    // on the spinner text.
                    int rb_id = radioGroup.getCheckedRadioButtonId();
                    sp_value = spinner.getSelectedItem().toString();
                    switch (rb_id) {
                        case R.id.sc_rb_all:
                            // Only the exact text 浅评 selects the 浅评 feeds. Any other spinner text
                            // selects the 精选 feed with the same order.
                            if (sp_value.equals("浅评")) {
                                QpAll((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                                // Clears any "no more" state left by the previous feed so
                                // load-more works again. refresh_type is set after the request is
                                // sent, but the reply is handled later on the same main thread, so
                                // the handler never sees the old value.
                                recyclerView.setNoMore(false);
                                refresh_type = 0;

                            } else {
                                getJX((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                                recyclerView.setNoMore(false);
                                refresh_type = 3;
                            }
                            break;
                        case R.id.sc_rb_distance:
                            if (sp_value.equals("浅评")) {
                                getNearQp((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                                recyclerView.setNoMore(false);
                                refresh_type = 1;
                            } else {
                                getNearJX((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                                recyclerView.setNoMore(false);
                                refresh_type = 4;
                            }
                            break;

                        case R.id.sc_rb_starnum:
                            if (sp_value.equals("浅评")) {
                                getMaxQp((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                                recyclerView.setNoMore(false);
                                refresh_type = 2;
                            } else {
                                getMaxJX((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                                recyclerView.setNoMore(false);
                                refresh_type = 5;
                            }
                            break;
                    }
                }
            });
            // A spinner change keeps the current order and switches the kind. Each checked radio
            // button whose test matches sends a page-1 request and updates refresh_type.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Looks up the label at position i in R.array.state and compares it with 浅评.
                    // Any other label selects the 精选 branch.
                    String[] state = getResources().getStringArray(R.array.state);
                    if (state[i].equals("浅评")) {
                        if (sc_rb_all.isChecked()) {
                            QpAll((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                            recyclerView.setNoMore(false);
                            refresh_type = 0;
                        }
                        if (sc_rb_distance.isChecked()) {
                            getNearQp((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                            recyclerView.setNoMore(false);
                            refresh_type = 1;
                        }
                        if (sc_rb_starnum.isChecked()) {
                            getMaxQp((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                            recyclerView.setNoMore(false);
                            refresh_type = 2;
                        }
                    } else {
                        if (sc_rb_all.isChecked()) {
                            getJX((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                            recyclerView.setNoMore(false);
                            refresh_type = 3;
                        }
                        if (sc_rb_distance.isChecked()) {
                            getNearJX((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                            recyclerView.setNoMore(false);
                            refresh_type = 4;
                        }
                        if (sc_rb_starnum.isChecked()) {
                            getMaxJX((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                            recyclerView.setNoMore(false);
                            refresh_type = 5;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The list scrolls vertically and starts at the top (not reversed).
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            shouCangRecylAdapter = new ShouCang_RecylAdapter(getActivity());
            mLRecyclerViewAdapter = new LRecyclerViewAdapter(shouCangRecylAdapter);
            recyclerView.setAdapter(mLRecyclerViewAdapter);
            // Load-more picks the feed from type, which the handler sets when it accepts a reply,
            // not from refresh_type, which is set when a request is sent. For example, after
            // switching from all to distance but before the distance reply arrives, type is still
            // 0, so load-more asks for the next page of the 浅评/all feed.
            recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (type == 0) {
                        if (all_isLastpage) {
                            recyclerView.setNoMore(true);
                        } else {
                            // The request asks for the next page, and the counter is advanced when
                            // the reply arrives, not when the request is sent. For example, with
                            // qp_all_pn at 2 this requests pageNum=3 and stores 3 once it arrives.
                            QpAll((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), qp_all_pn + 1, 10);
                        }
                    }
                    if (type == 1) {
                        if (dis_isLastpage) {
                            recyclerView.setNoMore(true);
                        } else {
                            getNearQp((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), qp_distance_pn + 1, 10);
                        }
                    }
                    if (type == 2) {
                        if (max_isLastpage) {
                            recyclerView.setNoMore(true);
                        } else {
                            getMaxQp((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), qp_star_pn + 1, 10);
                        }
                    }
                    if (type == 3) {
                        if (jx_all_isLastpage) {
                            recyclerView.setNoMore(true);
                        } else {
                            getJX((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), jx_all_pn + 1, 10);
                        }
                    }
                    if (type == 4) {
                        if (jx_dis_isLastpage) {
                            recyclerView.setNoMore(true);
                        } else {
                            getNearJX((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), jx_distance_pn + 1, 10);
                        }
                    }
                    if (type == 5) {
                        if (jx_max_isLastpage) {
                            recyclerView.setNoMore(true);
                        } else {
                            getMaxJX((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), jx_star_pn + 1, 10);
                        }
                    }

                }
            });

            // A pull reloads page 1 of the feed named by refresh_type. refreshComplete and
            // notifyDataSetChanged run right after the request is sent. The rows only change
            // later, when the handler receives page 1 and replaces the adapter's data.
            recyclerView.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (refresh_type == 0) {
                        QpAll((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                        recyclerView.refreshComplete(10);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    if (refresh_type == 1) {
                        getNearQp((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                        recyclerView.refreshComplete(10);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    if (refresh_type == 2) {
                        getMaxQp((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                        recyclerView.refreshComplete(10);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    if (refresh_type == 3) {
                        getJX((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                        recyclerView.refreshComplete(10);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    if (refresh_type == 4) {
                        getNearJX((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                        recyclerView.refreshComplete(10);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    if (refresh_type == 5) {
                        getMaxJX((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
                        recyclerView.refreshComplete(10);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            // When the user is not logged in, only the list area is hidden and the view is still
            // returned as usual.
            lin_all.setVisibility(View.GONE);
        }

        // The caller uses the field v, not this return value.
        return null;
    }

    @Override
    public void initData() {
        // Loads only when the view is built, the fragment is visible and no reply has been handled
        // yet. onCreateView and lazyLoad both call this, so the guard stops a second first load.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // The first load is always page 1 of the 浅评/all feed with 10 items, which matches the all
        // radio button and the first spinner entry.
        QpAll((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
    }

    /**
     * type names the feed whose reply was accepted last and steers load-more. refresh_type names
     * the feed requested last and steers retry and pull-to-refresh. Both use 0–5 for 浅评
     * all/distance/likes and then 精选 all/distance/likes.
     */
    int type = 0, refresh_type = 0;

    /**
     * A Handler built with no looper uses the looper of the thread that constructs the fragment.
     * The network callbacks run on background threads and only post messages here, so all view and
     * adapter changes happen on that thread. what 1–6 carry the JSON for feeds 0–5, and 1000 means
     * a failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Set by the first message of any kind, including 1000, which is what makes initData
            // stop loading.
            if (!mHasLoadedOnce) {
                mHasLoadedOnce = true;
            }
            switch (msg.what) {
                case 1:
                    // Hides the state panel before parsing. setThmb may show it again if page 1 is
                    // empty.
                    state_lin.setVisibility(View.GONE);
                    String all_data = (String) msg.obj;
                    ShoucangBean bean_all = gson.fromJson(all_data, ShoucangBean.class);
                    // Drops stale later pages. A reply whose page is not 1 is used only if this
                    // feed is still the current type. For example, with type 1 (distance) a late
                    // page-3 reply for the 浅评/all feed only ends the footer's loading state and is
                    // discarded. A page-1 reply is always accepted and makes its feed current.
                    if (bean_all.getResult().getPageNum() != 1 && type != 0) {
                        recyclerView.refreshComplete(10);
                        break;
                    }
                    // The last-page flag and type change only after the stale check, so a dropped
                    // reply cannot move load-more to another feed.
                    all_isLastpage = bean_all.getResult().isLastPage;
                    type = 0;
                    int qp_all_pageNum = bean_all.getResult().getPageNum();
                    // The empty-state decision uses only page 1. A later page with no items leaves
                    // the visible list as it is.
                    if (qp_all_pageNum == 1) setThmb(bean_all.getResult().getList().size());
                    if (qp_all_pageNum == 1) {
                        // Page 1 replaces the rows, returns the list to the top and resets this
                        // feed's counter, so the next load-more asks for page 2.
                        shouCangRecylAdapter.setQpData(bean_all, 0);
                        recyclerView.scrollToPosition(0);
                        qp_all_pn = 1;
                    } else {
                        // A later page is appended, its number becomes the counter, and
                        // refreshComplete ends the load-more footer's loading state.
                        shouCangRecylAdapter.setMoreQpData(bean_all, 0);
                        qp_all_pn = qp_all_pageNum;
                        recyclerView.refreshComplete(10);
                    }
                    Log.e("result", bean_all.getResult().isLastPage + "");
                    Log.e(TAG, all_data);
                    break;
                // Same steps as case 1 for the 浅评/distance feed: stale check against type 1, then
                // its own flag and counter.
                case 2:
                    state_lin.setVisibility(View.GONE);
                    String dis_data = (String) msg.obj;
                    ShoucangBean bean_dis = gson.fromJson(dis_data, ShoucangBean.class);
                    if (bean_dis.getResult().getPageNum() != 1 && type != 1) {
                        recyclerView.refreshComplete(10);
                        break;
                    }
                    dis_isLastpage = bean_dis.getResult().isLastPage;
                    type = 1;
                    int qp_distance_pageNum = bean_dis.getResult().getPageNum();
                    if (qp_distance_pageNum == 1) setThmb(bean_dis.getResult().getList().size());
                    if (qp_distance_pageNum == 1) {
                        shouCangRecylAdapter.setQpData(bean_dis, 0);
                        recyclerView.scrollToPosition(0);
                        qp_distance_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreQpData(bean_dis, 0);
                        qp_distance_pn = qp_distance_pageNum;
                        recyclerView.refreshComplete(10);
                    }
                    Log.e(TAG, dis_data);
                    break;
                // Same steps as case 1 for the 浅评/likes feed, checked against type 2.
                case 3:
                    state_lin.setVisibility(View.GONE);
                    String star_data = (String) msg.obj;
                    ShoucangBean star_all = gson.fromJson(star_data, ShoucangBean.class);
                    if (star_all.getResult().getPageNum() != 1 && type != 2) {
                        recyclerView.refreshComplete(10);
                        break;
                    }
                    max_isLastpage = star_all.getResult().isLastPage;
                    type = 2;
                    int qp_star_pageNum = star_all.getResult().getPageNum();
                    if (qp_star_pageNum == 1) setThmb(star_all.getResult().getList().size());
                    if (qp_star_pageNum == 1) {
                        shouCangRecylAdapter.setQpData(star_all, 0);
                        recyclerView.scrollToPosition(0);
                        qp_star_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreQpData(star_all, 0);
                        qp_star_pn = qp_star_pageNum;
                        recyclerView.refreshComplete(10);
                    }
                    Log.e(TAG, star_data);
                    break;
                // 精选 replies are parsed as JingXuanBean and passed to the Jx adapter methods with
                // 1, while the 浅评 cases pass 0. The steps are otherwise those of case 1, checked
                // against type 3.
                case 4:
                    state_lin.setVisibility(View.GONE);
                    String jx_all_data = (String) msg.obj;
                    JingXuanBean jx_bean_all = gson.fromJson(jx_all_data, JingXuanBean.class);
                    if (jx_bean_all.getResult().getPageNum() != 1 && type != 3) {
                        recyclerView.refreshComplete(10);
                        break;
                    }
                    jx_all_isLastpage = jx_bean_all.getResult().isLastPage;
                    type = 3;
                    int jx_all_pageNum = jx_bean_all.getResult().getPageNum();
                    if (jx_all_pageNum == 1) setThmb(jx_bean_all.getResult().getList().size());
                    if (jx_all_pageNum == 1) {
                        shouCangRecylAdapter.setJxData(jx_bean_all, 1);
                        recyclerView.scrollToPosition(0);
                        jx_all_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreJxData(jx_bean_all, 1);
                        jx_all_pn = jx_all_pageNum;
                        recyclerView.refreshComplete(10);
                    }
                    Log.e(TAG, jx_all_data);
                    break;
                // Same as case 4 for the 精选/distance feed, checked against type 4.
                case 5:
                    state_lin.setVisibility(View.GONE);
                    String jx_dis_data = (String) msg.obj;
                    JingXuanBean jx_bean_dis = gson.fromJson(jx_dis_data, JingXuanBean.class);
                    if (jx_bean_dis.getResult().getPageNum() != 1 && type != 4) {
                        recyclerView.refreshComplete(10);
                        break;
                    }
                    jx_dis_isLastpage = jx_bean_dis.getResult().isLastPage;
                    type = 4;
                    int jx_dis_pageNum = jx_bean_dis.getResult().getPageNum();
                    if (jx_dis_pageNum == 1) setThmb(jx_bean_dis.getResult().getList().size());
                    if (jx_dis_pageNum == 1) {
                        shouCangRecylAdapter.setJxData(jx_bean_dis, 1);
                        recyclerView.scrollToPosition(0);
                        jx_distance_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreJxData(jx_bean_dis, 1);
                        jx_distance_pn = jx_dis_pageNum;
                        recyclerView.refreshComplete(10);
                    }
                    Log.e(TAG, jx_dis_data);
                    break;
                // Same as case 4 for the 精选/likes feed, checked against type 5.
                case 6:
                    state_lin.setVisibility(View.GONE);
                    String jx_star_data = (String) msg.obj;
                    JingXuanBean jx_bean_star = gson.fromJson(jx_star_data, JingXuanBean.class);
                    if (jx_bean_star.getResult().getPageNum() != 1 && type != 5) {
                        recyclerView.refreshComplete(10);
                        break;
                    }
                    jx_max_isLastpage = jx_bean_star.getResult().isLastPage;
                    type = 5;
                    int jx_star_pageNum = jx_bean_star.getResult().getPageNum();
                    if (jx_star_pageNum == 1) setThmb(jx_bean_star.getResult().getList().size());
                    if (jx_star_pageNum == 1) {
                        shouCangRecylAdapter.setJxData(jx_bean_star, 1);
                        recyclerView.scrollToPosition(0);
                        jx_star_pn = 1;
                    } else {
                        shouCangRecylAdapter.setMoreJxData(jx_bean_star, 1);
                        jx_star_pn = jx_star_pageNum;
                        recyclerView.refreshComplete(10);
                    }
                    Log.e(TAG, jx_star_data);
                    break;
                // Any failed or unsuccessful request shows the state panel with the image and
                // retry visibility that setThmb left last, and stops the refresh or footer
                // spinner. No counter, flag or type changes, so retry or load-more can ask for the
                // same page again.
                case 1000:
                    state_lin.setVisibility(View.VISIBLE);
                    recyclerView.refreshComplete(10);
                    // The reply can arrive after the fragment has left its activity, so the toast
                    // is skipped when getActivity() returns null.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onVisible() {
        super.onVisible();
        // When isStar is nonzero, this reloads page 1 of the 浅评/all feed and resets the controls
        // to match. If setChecked or setSelection changes the current selection, their listeners
        // also send their own page-1 request for the same feed.
        if (isStar != 0) {
            Log.e("aaaa", "111111111");
            QpAll((String) SPUtils.get(getActivity(), "usertoken", ""), getArguments().getDouble("latitude"), getArguments().getDouble("longitude"), 1, 10);
            sc_rb_all.setChecked(true);
            spinner.setSelection(0);
            isStar = 0;
        }
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: initView must create v and the listeners before isPrepared allows
        // initData to send the first request.
        initView();
        isPrepared = true;
        initData();
        // v is reused, so detach it from any previous parent before returning it
        final ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    /*我的收藏-浅评-综合排序*/
    private void QpAll(String uToken, double lat, double lng, int pageNum, int pageSize) {
        // Unlike the other five loaders, this one builds its own client per call and sets the
        // Authorization, X-Requested-With and loginType headers directly.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Authorization", uToken)
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("loginType", "QianPing")
                .url(ApiUrl.qpAll + "lat=" + lat + "&lng=" + lng + "&pageNum=" + pageNum + "&pageSize=" + pageSize + "&userId=-1")
                .build();

        Log.e("shoucang_url", request.toString());

        // enqueue returns at once and the callbacks run on OkHttp's threads, so results reach the
        // UI only through handler messages.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure", "请求失败");
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a successful response with a body posts the data. Any other response is
                // closed and posts 1000, the same as a failed request.
                if (response.body() != null && response.isSuccessful()) {
                    Log.d("onSuccess", "请求成功");
                    //这个操作是耗时的
                    String all_data = response.body().string();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = all_data;
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    handler.sendEmptyMessage(1000);
                }
            }
        });

    }

    /*我的收藏-浅评-距离排序*/
    public void getNearQp(String token, double lat, double lng, int pageNum, int pageSize) {
        // Sends the same query string through NetUtils with the token. A success posts the body as
        // what 2 (feed 1), and a failure posts 1000.
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getNearQp + "lat=" + lat + "&lng=" + lng + "&pageNum=" + pageNum + "&pageSize=" + pageSize + "&userId=-1", new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String all_data = response.body().string();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = all_data;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
            }
        });
    }

    /*我的收藏-浅评-点赞排序*/
    public void getMaxQp(String token, double lat, double lng, int pageNum, int pageSize) {
        // Same as getNearQp with the ApiUrl.getMaxQp endpoint, posting what 3 (feed 2).
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getMaxQp + "lat=" + lat + "&lng=" + lng + "&pageNum=" + pageNum + "&pageSize=" + pageSize + "&userId=-1", new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String all_data = response.body().string();
                Message msg = new Message();
                msg.what = 3;
                msg.obj = all_data;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
            }
        });
    }

    /*我的收藏-精选-综合排序*/
    public void getJX(String token, double lat, double lng, int pageNum, int pageSize) {
        // Loads the 精选/all feed from ApiUrl.dpAll and posts what 4, which the handler parses as
        // JingXuanBean.
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.dpAll + "lat=" + lat + "&lng=" + lng + "&pageNum=" + pageNum + "&pageSize=" + pageSize + "&userId=-1", new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String all_data = response.body().string();
                Message msg = new Message();
                msg.what = 4;
                msg.obj = all_data;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
            }
        });
    }

    /*我的收藏-精选-距离排序*/
    public void getNearJX(String token, double lat, double lng, int pageNum, int pageSize) {
        // Same as getJX with the ApiUrl.getNearDp endpoint, posting what 5 (feed 4).
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getNearDp + "lat=" + lat + "&lng=" + lng + "&pageNum=" + pageNum + "&pageSize=" + pageSize + "&userId=-1", new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String all_data = response.body().string();
                Message msg = new Message();
                msg.what = 5;
                msg.obj = all_data;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
            }
        });
    }

    /*我的收藏-精选-点赞排序*/
    public void getMaxJX(String token, double lat, double lng, int pageNum, int pageSize) {
        // Same as getJX with the ApiUrl.getMaxDp endpoint, posting what 6 (feed 5).
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getMaxDp + "lat=" + lat + "&lng=" + lng + "&pageNum=" + pageNum + "&pageSize=" + pageSize + "&userId=-1", new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String all_data = response.body().string();
                Message msg = new Message();
                msg.what = 6;
                msg.obj = all_data;
                handler.sendMessage(msg);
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
     * Called only with the item count of an accepted page-1 reply. Zero switches to the
     * empty-state panel, and any other count shows the list.
     */
    public void setThmb(int size) {
        if (size == 0) {
            state_lin.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the recycler view's space in the layout while the
            // panel is shown.
            recyclerView.setVisibility(View.INVISIBLE);
            state_lin.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            state_lin.setBackgroundColor(state_lin.getResources().getColor(R.color.state_back));
            // Pushes the empty-state image 150 down from the top of the panel, which is aligned to
            // the top and centred horizontally.
            LayoutMargins.setMargins(state_image, 0, 150, 0, 0);
            state_image.setImageResource(R.mipmap.no_intertst);
            // The empty state hides the retry button. The else branch shows it again, and case
            // 1000 reuses the panel as setThmb last left it, so the button is visible on failure
            // only after a non-empty first page.
            btn_try.setVisibility(View.GONE);
        } else {
            state_lin.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            btn_try.setVisibility(View.VISIBLE);

        }
    }
}
