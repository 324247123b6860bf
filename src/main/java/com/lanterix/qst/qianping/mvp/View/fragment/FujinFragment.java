/*
 * Shows a two-column list of nearby entries, loaded from the server one page at a time and
 * filtered by distance, a price range, a tag id and the coordinates of a chosen city. The filter
 * values live in fields. Each change clears the adapter and asks for page 1, with page size 6 and
 * user id 1. OkHttp callbacks post their results to handler4 on the main thread. handler4 parses
 * them with Gson, appends entries, records the page number and the last-page flag for load-more,
 * and shows or hides the state panel. Filter popups open below the radio group over a dim overlay.
 * The city picker depends on static adapter callbacks and a chain of delayed runnables on static
 * main-looper handlers, which restore scroll positions and highlights.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.lanterix.qst.qianping.adapter.AllAdapter;
import com.lanterix.qst.qianping.adapter.CityAdapter;
import com.lanterix.qst.qianping.adapter.FujinQpAdapter;
import com.lanterix.qst.qianping.adapter.ProviceCityAdapter;
import com.lanterix.qst.qianping.adapter.TagsBean;
import com.lanterix.qst.qianping.bean.FujinListBean;
import com.lanterix.qst.qianping.bean.FujinQPBean;
import com.lanterix.qst.qianping.bean.ProvinceJWBean;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.GetJsonDataUtil;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.ielse.widget.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreateView runs initView, sets isPrepared, then calls initData. lazyLoad calls initData again,
 * so the first page is requested only when the view is ready, the inherited isVisible flag is true
 * and no page has arrived yet.
 */
public class FujinFragment extends BaseFragment {
    private LRecyclerView mRecyclerView_fujin;
    private FujinQpAdapter fujinQpAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private StaggeredGridLayoutManager recyclerViewLayoutManager;
    /**
     * Grows across pages: handler4 appends each page's entries here and hands the whole list to
     * the adapter.
     */
    private List<FujinListBean> fujinlist = new ArrayList<>();
    /**
     * mHasLoadedOnce is set only when a page result arrives, so a failed first load is tried again
     * on the next initData. isLastPage comes from the server response and stops load-more.
     */
    private boolean mHasLoadedOnce,isPrepared,isLastPage;
    private LinearLayout state_lin;
    private Button btn_try;
    private ImageView state_image;
    private RadioButton rb_city,rb_all,rb_renjun,rb_distance;
    private RadioGroup rg_fujin;
    /**
     * Every showFilterPopup call replaces popupWindow, and every showCityPopup call replaces
     * popupWindow_city. Dismissing the city popup also dismisses popupWindow.
     */
    public static PopupWindow popupWindow,popupWindow_city;
    /**
     * All three post to the main looper: handler1 runs runnable (province colour reset) and
     * handler3 starts the restore chain with runnable2.
     */
    public static Handler handler1 = new Handler(Looper.getMainLooper()),handler2 = new Handler(Looper.getMainLooper()),
            handler3 = new Handler(Looper.getMainLooper());
    private LinearLayoutManager linearLayoutManager,linearLayoutManager1;
    /**
     * Kept as strings. They are seeded from the fragment arguments, replaced when a city is
     * picked, and turned back into doubles with Double.valueOf for every request.
     */
    private String lat_s,lng_s;
    /**
     * pagenum is the page number the server last returned. distance is in km, with a default of 5,
     * and the distance popup sets 1, 3, 5, 10 or 60. type is the tag id sent as the tags
     * parameter, and 0 is the default.
     */
    private int pagenum,distance = 5,type = 0;
    /**
     * Sent as maxCapita and minCapita; the defaults give the range 0 to 500.
     */
    private double maxprice = 500,minprice = 0;
    private LinearLayout zhezhao;
    private View view;
    public AllAdapter allAdapter;
    private List<TagsBean.Result> tags = new ArrayList<>();
    public static CityAdapter cityAdapter;
    private ArrayList<ProvinceJWBean> jsonBean;
    private ProviceCityAdapter proviceCityAdapter;
    /**
     * Row positions read by runnable3, runnable4 and runnable5 to find the picked province and
     * city rows; nothing in this class writes them.
     */
    public static int pro_oldposition = 0,city_oldposition = 0;
    private LoadingDialog loadingDialog;
    /**
     * Saved by runnable3 when a city is picked: the adapter position and top offset of the first
     * visible row in each list. runnable2 and runnable4 apply them again when the city popup
     * reopens.
     */
    private int pro_lastPosition = 0, city_lastPosition = 0, pro_lastOffset = 0, city_lastOffset = 0;
    /**
     * Set to 1 in lazyLoad and back to 0 in onInvisible.
     */
    public static int Visible = 0;

    //初始化省市数据
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //解析省份地址Json
                GetJsonDataUtil getJsonDataUtil = new GetJsonDataUtil();
                String sqqJson = getJsonDataUtil.getJson(getActivity(), "province_lat.json");
                // parseData returns whatever entries it parsed before any error, so jsonBean is
                // never null but may be empty or short.
                jsonBean = parseData(sqqJson);//用Gson解析
                Log.e("jsonBean",jsonBean.toString());
                proviceCityAdapter = new ProviceCityAdapter(getActivity(),jsonBean);
            }
        }
    };


    //解析数据
    public ArrayList<ProvinceJWBean> parseData(String json) {
        // Each array element is parsed on its own through Gson. A malformed document, or an
        // element that is not an object (optJSONObject then gives null and toString throws), ends
        // the loop, and the entries parsed so far are returned.
        ArrayList<ProvinceJWBean> details = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(json);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.optJSONObject(i);
                ProvinceJWBean entity = gson.fromJson(object.toString(), ProvinceJWBean.class);
                details.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return details;
    }

    /**多样式列表数据解析
     * */
    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 根据意图来更新UI
            if (msg.what == 2) {
                // Once set, initData skips its request, so coming back to this tab does not reload
                // the first page.
                if (!mHasLoadedOnce) {
                    //标记已加载过
                    mHasLoadedOnce = true;
                }

                String json = (String) msg.obj;
                Gson gson = new Gson();
                FujinQPBean quanbubean = gson.fromJson(json, FujinQPBean.class);

                // A page of 6 grows the list by up to 6 entries; earlier pages stay in place.
                for (int i = 0; i < quanbubean.getResult().getList().size(); i++) {
                    fujinlist.add(quanbubean.getResult().getList().get(i));

                }
                // The server's own page number drives load-more, which asks for pagenum + 1; after
                // page 2 arrives, the next scroll to the end requests page 3.
                pagenum = quanbubean.getResult().getPageNum();
                isLastPage = quanbubean.getResult().isLastPage();
                Log.e("pagenum", pagenum + "");
                // Page 1 hides the state panel left over from an earlier failure. Later pages also
                // end the load-more footer through refreshComplete, called with the page size 6.
                if (pagenum == 1) {
                    state_lin.setVisibility(View.GONE);
                    fujinQpAdapter.setFujinlist(fujinlist);

                } else {
                    fujinQpAdapter.setFujinlist(fujinlist);
                    mRecyclerView_fujin.refreshComplete(6);
                }
                // An empty result shows the state panel with the no-list image. Its button then
                // switches ShouYeFragment.vp back to item 0.
                if (fujinlist.size() == 0) {
                    state_lin.setVisibility(View.VISIBLE);
                    state_image.setImageResource(R.mipmap.fujinnolist);
                    btn_try.setBackgroundResource(R.mipmap.fujin_try);
                }
                //首页通知刷新时重新加载
                ShouYeFragment.ReffershListener(new ShouYeFragment.ReffershListenerFJ() {
                    @Override
                    public void refersh() {
                        fujinQpAdapter.clearData();
                        getFujinQianping(distance, Double.valueOf(lat_s), Double.valueOf(lng_s), maxprice, minprice, type, 1, 6, 1);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                });


                MainActivity.ReffershListener(new MainActivity.ReffershListenerFJ() {
                    @Override
                    public void refersh() {
                        // Only this callback checks the adapter for null before it reloads.
                        if (fujinQpAdapter != null) {
                            fujinQpAdapter.clearData();
                            getFujinQianping(distance, Double.valueOf(lat_s), Double.valueOf(lng_s), maxprice, minprice, type, 1, 6, 1);
                            mLRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                });


            }

            if (msg.what == 3) {
                String json = (String) msg.obj;
                Gson gson = new Gson();
                TagsBean kindsbean = gson.fromJson(json, TagsBean.class);
                // The tag list is filled from the first response only. Later responses are parsed
                // but ignored, and the cached list goes to the AllAdapter built each time the
                // popup opens.
                if (tags.size() == 0) {
                    for (int i = 0; i < kindsbean.getResult().size(); i++) {
                        tags.add(kindsbean.getResult().get(i));
                    }
                }
                // allAdapter is the instance created in the rb_all branch just before getKinds was
                // called.
                allAdapter.setData(tags);
            }
            // The fragment may already be detached when a late failure arrives, so the toast is
            // shown only while getActivity is non-null; the state panel is shown either way.
            if( msg.what == 1000){
                state_lin.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "网络连接超时请重试", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    };



    //初始化视图
    @Override
    public View initView() {
        // v is an inherited field. The layout is inflated with no parent, and initView returns
        // null, so callers use v rather than the return value.
        v = View.inflate(getActivity(), R.layout.fujinfragment_layout, null);
        mRecyclerView_fujin = (LRecyclerView) v.findViewById(R.id.fujinfragment_recy);
        state_lin = (LinearLayout) v.findViewById(R.id.state_include);
        btn_try = (Button) v.findViewById(R.id.btn_try);
        state_image = (ImageView) v.findViewById(R.id.state_image);
        rg_fujin = (RadioGroup)v.findViewById(R.id.rg_fujin);
        rb_city = (RadioButton)v.findViewById(R.id.rb_city);
        rb_all = (RadioButton)v.findViewById(R.id.rb_all);
        rb_renjun = (RadioButton)v.findViewById(R.id.rb_renjun);
        rb_distance = (RadioButton)v.findViewById(R.id.rb_distance);
        zhezhao = (LinearLayout)v.findViewById(R.id.zhezhao);
        // A tap on the overlay dismisses the filter popup; its dismiss listener then hides the
        // overlay and clears the radio group.
        zhezhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Arguments must be set: getArguments returning null would throw here. A missing key gives
        // 0.0, so the coordinates become "0.0".
        lat_s = String.valueOf(getArguments().getDouble("latitude"));
        lng_s = String.valueOf(getArguments().getDouble("longitude"));
        fujinQpAdapter = new FujinQpAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(fujinQpAdapter);

        // Two vertical columns. Gap strategy 0 is GAP_HANDLING_NONE, so items are not moved around
        // to fill column gaps, and the item animator is removed as well.
        recyclerViewLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewLayoutManager.setGapStrategy(0);
        mRecyclerView_fujin.setItemAnimator(null);
        mRecyclerView_fujin.setLayoutManager(recyclerViewLayoutManager);
        mRecyclerView_fujin.setAdapter(mLRecyclerViewAdapter);


        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShouYeFragment.vp.setCurrentItem(0);
            }
        });

        mRecyclerView_fujin.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After the server reports the last page, the footer switches to no-more.
                // Otherwise the next page is requested, and handler4 appends the result to
                // fujinlist.
                if (isLastPage) {
                    mRecyclerView_fujin.setNoMore(true);
                } else {
                    getMoreFujinQianping(distance, Double.valueOf(lat_s), Double.valueOf(lng_s), maxprice, minprice, type, pagenum + 1, 6, 1);
                }
            }
        });


        mRecyclerView_fujin.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 is requested after the adapter is cleared; refreshComplete is called
                // straight away, before the response arrives.
                fujinQpAdapter.clearData();
                getFujinQianping(distance, Double.valueOf(lat_s), Double.valueOf(lng_s), maxprice, minprice, type, 1, 6, 1);
                mRecyclerView_fujin.refreshComplete(6);
                mLRecyclerViewAdapter.notifyDataSetChanged();
            }
        });



//RadioButton点击事件监听
        rg_fujin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(popupWindow!=null){
                    if (popupWindow.isShowing())
                        popupWindow.dismiss();
                }

                switch (checkedId){
                    case R.id.rb_city:
                        // The city popup offers an other-city link that opens the province and
                        // city lists in a second popup.
                        view = showFilterPopup(rb_city,R.layout.pop_city_layout);
                        TextView tv_othercity = (TextView)view.findViewById(R.id.tv_othercity);
                        tv_othercity.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The province list reuses proviceCityAdapter, built by handler
                                // message 1. A new CityAdapter is stored in the static cityAdapter
                                // each time, and runnable4 fills it with the children of the
                                // remembered province.
                                view = showCityPopup(rb_city,R.layout.pop_recycler_layout);
                                RecyclerView province_recy = (RecyclerView)view.findViewById(R.id.province_recy);
                                linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                                province_recy.setLayoutManager(linearLayoutManager);
                                province_recy.setAdapter(proviceCityAdapter);

                                cityAdapter = new CityAdapter(getActivity());
                                linearLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                                RecyclerView city_recy = (RecyclerView)view.findViewById(R.id.city_recy);
                                city_recy.setLayoutManager(linearLayoutManager1);
                                city_recy.setAdapter(cityAdapter);

//                                再次打开时恢复上次选中的位置
                                if (CityAdapter.first_sel!=0&&ProviceCityAdapter.first_sel!=0){
                                    handler3.postDelayed(runnable2,100);
                                }


                                // Dismissing the city popup also dismisses the filter popup
                                // through its dismiss listener; rb_city is then unchecked.
                                Button pop_back = (Button)view.findViewById(R.id.btn_pop_back);
                                pop_back.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupWindow_city.dismiss();
                                        rb_city.setChecked(false);
                                    }
                                });

                            }
                        });
                        break;
                    case R.id.rb_all:
                        // The tag popup gets a new AllAdapter each time. Its rows arrive later
                        // through getKinds and handler message 3, using the token saved under
                        // "usertoken" (default empty).
                        view = showFilterPopup(rb_all,R.layout.pop_all_layout);
                        RecyclerView all_recycler = (RecyclerView)view.findViewById(R.id.all_recycler);
                        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        all_recycler.setLayoutManager(linearLayoutManager);
                        allAdapter = new AllAdapter(getActivity());
                        all_recycler.setAdapter(allAdapter);
                        String token = (String)SPUtils.get(getActivity(),"usertoken","");
                        getKinds(token);
                        break;
                    case R.id.rb_renjun:
                        view = showFilterPopup(rb_renjun,R.layout.pop_price_layout);
                        RangeSeekBar pop_rangeseek = (RangeSeekBar)view.findViewById(R.id.rangeSeekbar);
                        final TextView price_text = (TextView)view.findViewById(R.id.price_text);
                        price_text.setText("("+minprice+"-"+maxprice+")");
                        // The thumbs start at minprice and maxprice. The label starts as the raw doubles, e.g.
                        // "(0.0-500.0)".
                        pop_rangeseek.setValue((float) minprice,(float) maxprice);
                        pop_rangeseek.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
                            @Override
                            public void onRangeChanged(RangeSeekBar view, float min, float max) {
                                // Both ends are cut down to ints, and a minimum of 0 is stored as
                                // 1 while the label still shows 0. Dragging to 0.0 and 320.7
                                // stores 1 and 320, labels "(0-320)", and the confirm button then
                                // labels the tab "1 - 320".
                                maxprice = (int)max;
                                minprice = (int)min;
                                price_text.setText("("+(int)min+"-"+(int)max+")");
                                if(minprice == 0){
                                    minprice = 1;
                                }
                            }


                        });
                        Button pop_renjun_btn = (Button)view.findViewById(R.id.pop_renjun_btn);
                        pop_renjun_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirm button is the only place the price range is sent;
                                // dragging the thumbs alone requests nothing.
                                fujinQpAdapter.clearData();
                                getFujinQianping(distance,Double.valueOf(lat_s),Double.valueOf(lng_s),maxprice,minprice,type,1,6,1);
                                popupWindow.dismiss();
                                rb_renjun.setText(Math.round(minprice)+" - "+Math.round(maxprice));
                            }
                        });
                        break;
                    case R.id.rb_distance:
                        view = showFilterPopup(rb_distance,R.layout.pop_distance_layout);
                        final TextView onekm = (TextView)view.findViewById(R.id.onekm);
                        final TextView threekm = (TextView)view.findViewById(R.id.threekm);
                        final TextView fivekm = (TextView)view.findViewById(R.id.fivekm);
                        final TextView tenkm = (TextView)view.findViewById(R.id.tenkm);
                        final TextView allkm = (TextView)view.findViewById(R.id.allkm);
                        // The commit button only closes the popup, since each distance option
                        // applies at once.
                        Button pop_commit = (Button)view.findViewById(R.id.distance_commit);
                        pop_commit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                        // Each option stores its distance, clears the list, reloads page 1 and
                        // labels the tab, then closes the popup. The whole-city option below sends
                        // 60 and shows "全城" instead of a km value.
                        onekm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                distance = 1;
                                fujinQpAdapter.clearData();
                                getFujinQianping(distance,Double.valueOf(lat_s),Double.valueOf(lng_s),maxprice,minprice,type,1,6,1);
                                rb_distance.setText(distance+"km");
                                popupWindow.dismiss();
                            }
                        });

                        threekm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                distance = 3;
                                fujinQpAdapter.clearData();
                                getFujinQianping(distance,Double.valueOf(lat_s),Double.valueOf(lng_s),maxprice,minprice,type,1,6,1);
                                rb_distance.setText(distance+"km");
                                popupWindow.dismiss();
                            }
                        });

                        fivekm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                distance = 5;
                                fujinQpAdapter.clearData();
                                getFujinQianping(distance,Double.valueOf(lat_s),Double.valueOf(lng_s),maxprice,minprice,type,1,6,1);
                                rb_distance.setText(distance+"km");
                                popupWindow.dismiss();
                            }
                        });

                        tenkm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                distance = 10;
                                fujinQpAdapter.clearData();
                                getFujinQianping(distance,Double.valueOf(lat_s),Double.valueOf(lng_s),maxprice,minprice,type,1,6,1);
                                rb_distance.setText(distance+"km");
                                popupWindow.dismiss();
                            }
                        });
                        allkm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                distance = 60;
                                fujinQpAdapter.clearData();
                                getFujinQianping(distance,Double.valueOf(lat_s),Double.valueOf(lng_s),maxprice,minprice,type,1,6,1);
                                rb_distance.setText("全城");
                                popupWindow.dismiss();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });


        // Called by ProviceCityAdapter; 100 ms later, runnable resets the colour of the previously
        // picked province row.
        ProviceCityAdapter.nointer(new ProviceCityAdapter.nointer() {
            @Override
            public void no_inter() {
                handler1.postDelayed(runnable,100);
            }
        });


        // A picked city supplies its coordinates as strings. They replace lat_s and lng_s at once,
        // and runnable3 runs 100 ms later to save positions and reload.
        CityAdapter.select(new CityAdapter.select() {
            @Override
            public void text(String lat,String lng) {
                lat_s = lat;
                lng_s = lng;
                handler5.postDelayed(runnable3,100);
            }
        });


        // A picked tag stores its id as type, which is sent as the tags parameter, and its name
        // becomes the tab label.
        AllAdapter.select(new AllAdapter.select() {
            @Override
            public void text(int id,String name) {
                type = id;
                rb_all.setText(name);
                fujinQpAdapter.clearData();
                getFujinQianping(distance,Double.valueOf(lat_s),Double.valueOf(lng_s),maxprice,minprice,type,1,6,1);
                popupWindow.dismiss();
            }
        });


        //初始化地址数据
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
        return null;
    }

    @Override
    public void initData() {
        // Unlike the other calls, this one reads the coordinates from the arguments directly, not
        // from lat_s and lng_s.
        if(!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        getFujinQianping(distance,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),maxprice,minprice,type,1,6,1);
    }

    @Override
    protected void lazyLoad() {
        //显示的时候初始化加载
        initData();
        // Marks this tab visible and clears TuijianFragment.Visible.
        Visible = 1;
        TuijianFragment.Visible = 0;
    }

    @Override
    protected void onInvisible() {
        Visible = 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //初始化视图
        initView();
        isPrepared = true;
        initData();
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            // 当前V视图已经依附于某个父容器，就需要先从父容器中移除V视图
            parent.removeView(v);
        }
        return v;
    }

    /**
     * OkHttp runs these callbacks off the main thread, so results reach the UI only through
     * handler4. A response that is unsuccessful or has no body posts 1000, as a network failure
     * does, and the list keeps its current contents.
     */
    private void getFujinQianping(int distance, final double lat, final double lng, final double maxCapita, final double minCapita, final int tags, final int pageNum, final int pageSize, final int userId) {
        // A new client is made for each call; the saved user token goes in the Authorization
        // header.
        final OkHttpClient client = new OkHttpClient();
        String userToken = (String) SPUtils.get(getActivity(), "usertoken", "");
        final Request request = new Request.Builder()
                .addHeader("Authorization", userToken)
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("loginType", "QianPing")
                .url(ApiUrl.GetFujinQp + "distance=" + distance + "&lat=" + lat + "&lng=" + lng + "&maxCapita=" + maxCapita + "&minCapita=" + minCapita + "&tags=" + tags + "&pageNum=" + pageNum + "&pageSize=" + pageSize + "&userId=" + userId)
                .build();
        Log.e("url", request.toString());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure", "请求失败");
                final Message message = new Message();
                message.what = 1000;
                handler4.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null && response.isSuccessful()) {
                    Log.d("onSuccess", "请求成功");
                    // The body is read on the OkHttp thread and passed as a string, so handler4
                    // only has to parse it.
                    String msg = response.body().string();

                    Message message = new Message();
                    message.what = 2;
                    message.obj = msg;
                    handler4.sendMessage(message);
                    Log.e("msg", msg);
                } else {
                    if (response.body() != null) {
                        response.body().close();
                    }
                    handler4.sendEmptyMessage(1000);
                }
            }
        });
    }

    /**
     * Sends the same request and posts through the same codes as getFujinQianping. handler4 knows
     * a load-more page only by the pageNum in the response.
     */
    private void getMoreFujinQianping(int distance, final double lat, final double lng, final double maxCapita, final double minCapita, final int tags, final int pageNum, final int pageSize, final int userId) {
        final OkHttpClient client = new OkHttpClient();
        String userToken = (String) SPUtils.get(getActivity(), "usertoken", "");
        final Request request = new Request.Builder()
                .addHeader("Authorization", userToken)
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("loginType", "QianPing")
                .url(ApiUrl.GetFujinQp + "distance=" + distance + "&lat=" + lat + "&lng=" + lng + "&maxCapita=" + maxCapita + "&minCapita=" + minCapita + "&tags=" + tags + "&pageNum=" + pageNum + "&pageSize=" + pageSize + "&userId=" + userId)
                .build();
        Log.e("url", request.toString());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure", "请求失败");
                final Message message = new Message();
                message.what = 1000;
                handler4.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null && response.isSuccessful()) {
                    Log.d("onSuccess", "请求成功");
                    String msg = response.body().string();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = msg;
                    handler4.sendMessage(message);
                    Log.e("msg", msg);
                } else {
                    if (response.body() != null) {
                        response.body().close();
                    }
                    handler4.sendEmptyMessage(1000);
                }
            }
        });
    }




    /**搜索标签加载
     * */
    public void getKinds(String usertoken) {
        // On success the body is read without checking the status code and posted as message 3. A
        // failure posts 1000, which also shows the list's state panel.
        NetUtils.getInstance().getDataAsynFromNet(usertoken, ApiUrl.getKinds, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String result = response.body().string();
                // 获取标签
                final Message message = new Message();
                message.what = 3;
                message.obj = result;
                handler4.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                final Message message = new Message();
                message.what = 1000;
                handler4.sendMessage(message);
            }
        });
    }




    //区间、排序、标签的popview

    private View showFilterPopup(RadioButton anchorView, int layout) {
        // The popup drops below rg_fujin, whatever anchor is passed. It is neither focusable nor
        // outside-touchable, so outside taps go on to the overlay, whose click listener dismisses
        // it.
        View view = LayoutInflater.from(getActivity()).inflate(layout,null);
        view.bringToFront();
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // The shaped background is swapped for a transparent ColorDrawable after showAsDropDown,
        // and update applies the change.
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.pop_shape));
        popupWindow.showAsDropDown(rg_fujin);
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        zhezhao.setVisibility(View.VISIBLE);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of closing a filter popup hides the overlay and clears the radio group
                // here.
                zhezhao.setVisibility(View.GONE);
                rg_fujin.clearCheck();
            }
        });

        return view;
    }



    //所有城市弹窗
    @SuppressLint("WrongConstant")
    private View showCityPopup(RadioButton anchorView, int layout) {
        View view = LayoutInflater.from(getActivity()).inflate(layout,null);
        view.bringToFront();
        popupWindow_city = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow_city.setTouchable(true);
        popupWindow_city.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow_city.setFocusable(true);
        popupWindow_city.setOutsideTouchable(true);
        popupWindow_city.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.pop_shape));
        popupWindow_city.showAsDropDown(rg_fujin);
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow_city.setBackgroundDrawable(dw);
        zhezhao.setVisibility(View.VISIBLE);
        popupWindow_city.update();
        popupWindow_city.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });
        return view;
    }



    /**
     * Resets the old province row to the default text colour if that row is still laid out.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.e("ProviceCityoldposition",ProviceCityAdapter.oldposition+"");
            View v_old = linearLayoutManager.findViewByPosition(ProviceCityAdapter.oldposition);
            if(v_old!=null){
                TextView pc_tv_old = (TextView)v_old.findViewById(R.id.tv_pc);
                pc_tv_old.setTextColor(getActivity().getResources().getColor(R.color.tx_heiti));
            }
            // oldposition always advances; a row that scrolled away is rebuilt unhighlighted.
            ProviceCityAdapter.oldposition = ProviceCityAdapter.newposition;
        }
    };



    //恢复省份列表位置并高亮上次选中的省份
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            Log.e("pro_oldposition",pro_oldposition+"");
            linearLayoutManager.scrollToPositionWithOffset(pro_lastPosition, pro_lastOffset);
            Log.e("pro_oldposition",city_lastPosition+"---"+city_lastOffset);
            handler6.postDelayed(runnable4,100);
        }
    };


    Runnable runnable3 = new Runnable() {
        @Override
        public void run() {
            //记录选中城市及列表滚动位置
            View v_city_old = linearLayoutManager1.findViewByPosition(city_oldposition);
            TextView tv_city_old = (TextView)v_city_old.findViewById(R.id.tv_pc);
            String city_name = tv_city_old.getText().toString();
            rb_city.setText(city_name);
            // The adapter position and top offset of the first visible child of each list are
            // saved for runnable2 and runnable4 to reapply later.
            View view_pro = linearLayoutManager.getChildAt(0);
            int offset_pro = view_pro.getTop();
            pro_lastOffset = offset_pro;
            int position_pro = linearLayoutManager.getPosition(view_pro);
            pro_lastPosition = position_pro;
            View view = linearLayoutManager1.getChildAt(0);
            int offset = view.getTop();
            city_lastOffset = offset;
            int position = linearLayoutManager1.getPosition(view);
            city_lastPosition = position;
            // The list reloads page 1 with the new coordinates, then both popups close and rb_city
            // is unchecked.
            fujinQpAdapter.clearData();
            getFujinQianping(distance,Double.valueOf(lat_s),Double.valueOf(lng_s),maxprice,minprice,type,1,6,1);
            popupWindow_city.dismiss();
            popupWindow.dismiss();
            rb_city.setChecked(false);
        }
    };


    /**
     * handler5 runs runnable3 after a city is picked, and handler6 runs runnable4 and runnable5 in
     * the restore chain.
     */
    public static Handler handler5 = new Handler(Looper.getMainLooper());
    public static Handler handler6 = new Handler(Looper.getMainLooper());
    Runnable runnable4 = new Runnable() {
        @Override
        public void run() {
            // Highlights the remembered province and fills the city list with that province's
            // children from jsonBean. It then scrolls the city list to the saved row and schedules
            // runnable5 for 100 ms later.
            View v_pro_old = linearLayoutManager.findViewByPosition(pro_oldposition);
            TextView pc_tv_old = (TextView)v_pro_old.findViewById(R.id.tv_pc);
            pc_tv_old.setTextColor(getActivity().getResources().getColor(R.color.fujin_sel));
            cityAdapter.setData(jsonBean.get(pro_oldposition).getChildren());
            linearLayoutManager1.scrollToPositionWithOffset(city_lastPosition, city_lastOffset);
            handler6.postDelayed(runnable5,100);

        }
    };

    Runnable runnable5 = new Runnable() {
        @Override
        public void run() {
            // The last step of the restore chain: it highlights the remembered city row once the
            // scroll from runnable4 is laid out.
            View v_city_old = linearLayoutManager1.findViewByPosition(city_oldposition);
            TextView tv_city_old = (TextView)v_city_old.findViewById(R.id.tv_pc);
            tv_city_old.setTextColor(getActivity().getResources().getColor(R.color.fujin_sel));
        }
    };








}
