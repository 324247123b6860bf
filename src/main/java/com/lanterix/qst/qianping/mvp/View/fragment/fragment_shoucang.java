/*
 * Shows the signed-in user's saved items as a paged list. A spinner (the "浅评" entry or another
 * one) and a three-button radio group together choose one of six list kinds, numbered 0 to 5.
 * Every loader builds its URL from the kind's endpoint, the latitude and longitude in the fragment
 * arguments, a page number and page size 10, then sends it asynchronously; its callback posts the
 * JSON body to handler with what 1 to 6, or 1000 on failure. The handler parses the page, records
 * its last-page flag and type, and either replaces the rows (page 1) or appends them while
 * advancing that kind's page counter. Selection changes, retry and pull-to-refresh load page 1 of
 * refresh_type's kind, while load-more follows type.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.lanterix.qst.qianping.mvp.View.activity.LoginActivity;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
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
 * 收藏页
 */
public class fragment_shoucang extends Fragment {
    private static final String TAG = "fragment_shoucang";
    private RadioButton sc_rb_all,sc_rb_distance,sc_rb_starnum;
    private RadioGroup shoucang_rg;
    private LinearLayout shoucang_thmb,lin_all;
    private Spinner spinner;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Text of the spinner's selected item, re-read on every radio change and compared with "浅评" to
     * choose between the ShoucangBean loaders (what 1 to 3) and the JingXuanBean loaders (what 4
     * to 6).
     */
    String sp_value;
    private Gson gson;
    /**
     * Inner adapter that holds the rows; the handler replaces its data when a page-1 reply arrives
     * and appends to it for any later page.
     */
    private ShouCang_RecylAdapter shouCangRecylAdapter;
    private List<ShouCangListBean> userBeanList;
    /*
    *浅评收藏分页加载
     */
    private int qp_all_pn=1;
    /**
     * Each counter holds the page number of the last reply received for its kind. Load-more asks
     * for counter + 1, and a page-1 reply resets it to 1, so the counters of kinds not on screen
     * keep their values.
     */
    private int qp_distance_pn=1;
    private int qp_star_pn=1;
    /*
    *精选收藏分页加载
     */
    private int jx_all_pn=1;
    private int jx_distance_pn=1;
    private int jx_star_pn=1;
    /*
    *判断是否最后一页
     */
    private boolean all_isLastpage=false;
    /**
     * Each flag copies isLastPage from the newest reply of its kind. While it is true, load-more
     * for that kind only calls setNoMore(true) and sends nothing. A page-1 reply overwrites it, so
     * refreshing a finished kind lets paging resume if the server reports more pages.
     */
    private boolean dis_isLastpage=false;
    private boolean max_isLastpage=false;

    /**
     * These three flags do the same for the JingXuanBean kinds, which the handler fills from what
     * 4, 5 and 6.
     */
    private boolean jx_all_isLastpage=false;
    private boolean jx_dis_isLastpage=false;
    private boolean jx_max_isLastpage=false;
    /*
    *刷新或者加载的标志
     */
    int type=0;
    /**
     * refresh_type is set when the user picks a kind and steers retry and pull-to-refresh. type is
     * set only when a reply is parsed and steers load-more. Both use the same 0 to 5 numbering and
     * start at 0, matching the first QpAll request.
     */
    int refresh_type=0;

   private int id;

    /**
     * state_image, btn_try and state_lin make up the empty or failure view that setThmb and the
     * handler's failure branch switch against the list.
     */
    private ImageView state_image;
    private Button btn_try;
    private LinearLayout state_lin;
    private LoadingDialog loadingDialog;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         loadingDialog = new LoadingDialog(getActivity(),"正在加载..",R.mipmap.ic_dialog_loading);
        View view = inflater.inflate(R.layout.fragment_shoucang,container,false);

        state_lin=(LinearLayout) view.findViewById(R.id.state_include);
        state_image=(ImageView) view.findViewById(R.id.state_image);
        recyclerView = (LRecyclerView) view.findViewById(R.id.recy_shoucang);
        shoucang_rg =(RadioGroup) view.findViewById(R.id.shoucang_group);
        sc_rb_all =(RadioButton) view.findViewById(R.id.sc_rb_all);
        sc_rb_distance=(RadioButton) view.findViewById(R.id.sc_rb_distance);
        sc_rb_starnum=(RadioButton) view.findViewById(R.id.sc_rb_starnum);
        spinner =(Spinner) view.findViewById(R.id.sc_sp);
        shoucang_thmb=(LinearLayout) view.findViewById(R.id.shoucang_thmb);
        // Starts the login screen through the hosting activity's startActivityForResult, so the
        // result for request code 20 is delivered to that activity's onActivityResult and not to
        // this fragment's.
        shoucang_thmb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),LoginActivity.class);
                getActivity().startActivityForResult(intent,20);
            }
        });
        btn_try=(Button) view.findViewById(R.id.btn_try);
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads page 1 of the list named by refresh_type, and does not change
                // refresh_type.
                String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                // refresh_type always holds one value from 0 to 5, so exactly one of these
                // independent checks sends a request. Bundle.getDouble reads a missing latitude or
                // longitude key as 0.0.
                if (refresh_type==0){
                    QpAll(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                }
                if (refresh_type==1){
                    getNearQp(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                }
                if (refresh_type==2){
                    getMaxQp(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                }
                if (refresh_type==3){
                    getJX(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                }
                if (refresh_type==4){
                    getNearJX(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                }
                if (refresh_type==5){
                    getMaxJX(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                }
            }
        });
        lin_all=(LinearLayout) view.findViewById(R.id.shoucang_all);
        Log.e("img_thmb",""+(boolean)SPUtils.get(getActivity(),"isLogin",false));
        // The login flag is read only once, when the view is created. gson, the adapters, the
        // first request and every list listener are set up only in this branch; the other branch
        // shows just the login entry.
        if ((boolean)SPUtils.get(getActivity(),"isLogin",false)){
            shoucang_thmb.setVisibility(View.GONE);
            lin_all.setVisibility(View.VISIBLE);
            Log.e("img_thmb",""+(boolean)SPUtils.get(getActivity(),"isLogin",false));
            gson = new Gson();
            // A radio change loads page 1 of the kind named by the checked button and the spinner
            // text. It also clears the no-more state so load-more can run again, and stores the
            // choice in refresh_type.
            shoucang_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    int id =radioGroup.getCheckedRadioButtonId();
                    sp_value=spinner.getSelectedItem().toString();
                    // A checked id matching none of the three buttons sends nothing. Example: with
                    // the spinner on "浅评" and sc_rb_distance checked, getNearQp asks for page 1
                    // and refresh_type becomes 1; with any other spinner text, getNearJX is sent
                    // and refresh_type becomes 4.
                    switch (id){
                        case R.id.sc_rb_all:
                            if (sp_value.equals("浅评")){
                                String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                                QpAll(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                                recyclerView.setNoMore(false);
                                refresh_type=0;
                            }else {
                                String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                                getJX(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                                recyclerView.setNoMore(false);
                                refresh_type=3;
                            }
                            break;
                        case R.id.sc_rb_distance:
                            if (sp_value.equals("浅评")){
                                String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                                getNearQp(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                                recyclerView.setNoMore(false);
                                refresh_type=1;

                            }else {
                                String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                                getNearJX(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                                recyclerView.setNoMore(false);
                                refresh_type=4;


                            }
                            break;
                        case R.id.sc_rb_starnum:
                            if (sp_value.equals("浅评")){
                                String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                                getMaxQp(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                                recyclerView.setNoMore(false);
                                refresh_type=2;

                            }else {
                                String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                                getMaxJX(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                                recyclerView.setNoMore(false);
                                refresh_type=5;


                            }
                            break;
                    }
                }
            });
            // Looks up the picked entry in R.array.state by position and reloads page 1 of the
            // kind that matches it and the checked radio button. The three checks are separate
            // ifs, so when no button is checked nothing is sent and refresh_type keeps its value.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if(getResources().getStringArray(R.array.state)[i].equals("浅评")){
                        if (sc_rb_all.isChecked()){
                            String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                            QpAll(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                            recyclerView.setNoMore(false);
                            refresh_type=0;
                        }
                        if (sc_rb_distance.isChecked()){
                            String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                            getNearQp(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                            recyclerView.setNoMore(false);
                            refresh_type=1;
                        }
                        if (sc_rb_starnum.isChecked()){
                            String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                            getMaxQp(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                            recyclerView.setNoMore(false);
                            refresh_type=2;
                        }
                    }else {
                        if (sc_rb_all.isChecked()){
                            String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                            getJX(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                            recyclerView.setNoMore(false);
                            refresh_type=3;
                        }
                        if (sc_rb_distance.isChecked()){
                            String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                            getNearJX(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                            recyclerView.setNoMore(false);
                            refresh_type=4;
                        }
                        if (sc_rb_starnum.isChecked()){
                            String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                            getMaxJX(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                            recyclerView.setNoMore(false);
                            refresh_type=5;

                        }

                    }

                }

                // With nothing selected, the current rows and refresh_type stay as they are.
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The LRecyclerView is given the LRecyclerViewAdapter wrapper, while the handler hands
            // page data to the inner ShouCang_RecylAdapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
            shouCangRecylAdapter = new ShouCang_RecylAdapter(getActivity());
            mLRecyclerViewAdapter = new LRecyclerViewAdapter(shouCangRecylAdapter);
            Log.e("tooken",(String)SPUtils.get(getActivity(),"usertoken",""));
            //刷新数据
            String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
            // The first load is always page 1 of the QpAll kind, which agrees with type and
            // refresh_type both starting at 0.
            QpAll(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);

            recyclerView.setAdapter(mLRecyclerViewAdapter);

            // Load-more dispatches on type, the kind of the last parsed reply. It asks for that
            // kind's counter plus one unless its last-page flag is set, in which case it only
            // marks the footer as finished. Example: with type 4, jx_distance_pn at 2 and
            // jx_dis_isLastpage false, it sends getNearJX for page 3; a reply with pageNum 3 then
            // sets jx_distance_pn to 3.
            recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if(type==0){
                        if (all_isLastpage){
                            recyclerView.setNoMore(true);
                        }else {
                            String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                            // This asks for the next page. The counter moves on when the page
                            // arrives, as for the other lists, so a failed request asks again.
                            QpAll(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),qp_all_pn+1,10);
                        }

                    }
                    if (type==1){
                        if (dis_isLastpage){
                            recyclerView.setNoMore(true);
                        }else {
                            String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                            getNearQp(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),qp_distance_pn+1,10);
                        }
                    }
                    if (type==2){
                        if (max_isLastpage){
                            recyclerView.setNoMore(true);
                        }else {
                            String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                            getMaxQp(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),qp_star_pn+1,10);
                        }


                    }
                    if (type==3){

                        if (jx_all_isLastpage){
                            recyclerView.setNoMore(true);
                        }else {
                            String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                            getJX(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),jx_all_pn+1,10);
                        }

                    }
                    if (type==4){

                        if (jx_dis_isLastpage){
                            recyclerView.setNoMore(true);
                        }else {
                            String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                            getNearJX(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),jx_distance_pn+1,10);
                        }


                    }
                    if (type==5){
                        if (jx_max_isLastpage){
                            recyclerView.setNoMore(true);
                        }else {
                            String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                            getMaxJX(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),jx_star_pn+1,10);
                        }

                    }
                }
            });
            // Pull-to-refresh re-requests page 1 of refresh_type's kind, then calls
            // refreshComplete(10) and notifyDataSetChanged at once, without waiting for the reply.
            // The rows change only later, when the handler receives the page and calls setQpData
            // or setJxData.
            recyclerView.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (refresh_type==0){
                        String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                        QpAll(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                        recyclerView.refreshComplete(10);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    if (refresh_type==1){
                        String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                        getNearQp(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                        recyclerView.refreshComplete(10);
                        mLRecyclerViewAdapter.notifyDataSetChanged();

                    }
                    if (refresh_type==2){
                        String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                        getMaxQp(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                        recyclerView.refreshComplete(10);
                        mLRecyclerViewAdapter.notifyDataSetChanged();

                    }
                    if (refresh_type==3){
                        String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                        getJX(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                        recyclerView.refreshComplete(10);
                        mLRecyclerViewAdapter.notifyDataSetChanged();

                    }
                    if (refresh_type==4){
                        String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                        getNearJX(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                        recyclerView.refreshComplete(10);
                        mLRecyclerViewAdapter.notifyDataSetChanged();

                    }
                    if (refresh_type==5){
                        String tooken = (String)SPUtils.get(getActivity(),"usertoken","");
                        getMaxJX(tooken,getArguments().getDouble("latitude"),getArguments().getDouble("longitude"),1,10);
                        recyclerView.refreshComplete(10);
                        mLRecyclerViewAdapter.notifyDataSetChanged();

                    }
                }
            });
        }else {
            // Logged out: the list area is hidden, only the login entry is shown, and no request
            // is sent.
            shoucang_thmb.setVisibility(View.VISIBLE);
            lin_all.setVisibility(View.GONE);
        }
        return view;
    }
    /**
     * 加载所有浅评
     */
    private void QpAll(String tooken,double latitude,double longitude,int pn,int pagesize){
        // Unlike the other five loaders, this one creates a new OkHttpClient on each call and sets
        // the Authorization, X-Requested-With and loginType headers itself, with the token as the
        // raw Authorization value.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .addHeader("Authorization",tooken)
                .addHeader("X-Requested-With","XMLHttpRequest")
                .addHeader("loginType","QianPing")
                .url(ApiUrl.qpAll+"lat="+latitude+"&lng="+longitude+"&pageNum="+pn+"&pageSize="+pagesize)
                .build();
        Log.e("shoucang_url",request.toString());
        final Call call = client.newCall(request);
        // OkHttp runs these callbacks on its own worker threads, so results are posted to the
        // handler instead of touching views here. A reply with no body or a non-2xx status is
        // closed and posted as a failure.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败
                Log.d("onFailure","请求失败");
                Message message= new Message();
                message.what=1000;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功后返回的是Response类
                if (response.body() != null && response.isSuccessful()) {
                    Log.d("onSuccess","请求成功");
                    // string() reads the whole reply on the worker thread. Only the resulting
                    // String travels to the handler in obj, and what 1 routes it to the branch
                    // that fills the QpAll kind.
                    String body = response.body().string();
                    Message message= new Message();
                    message.what=1;
                    message.obj=body;
                    handler.sendMessage(message);

                }else {
                    response.close();
                    Message message= new Message();
                    message.what=1000;
                    handler.sendMessage(message);
                }

            }

        });
    }



    /**
     * Sends the same query parameters as QpAll through NetUtils to ApiUrl.getNearQp. A reply comes
     * back as what 2, which the handler stores in dis_isLastpage and qp_distance_pn, with type set
     * to 1.
     */
    public void getNearQp(String token , double latitude, double longitude, int pageNum, int pageSize) {
        NetUtils.getInstance().getDataAsynFromNet(token,ApiUrl.getNearQp +
                "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pageNum
                + "&pageSize=" + pageSize, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // Every loader posts what 1000 on failure, so the handler's failure branch cannot
                // tell which kind failed and changes no counter or flag.
                String body = response.body().string();
                Message message= new Message();
                message.what=2;
                message.obj=body;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                //请求失败
                Message message= new Message();
                message.what=1000;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Same request shape against ApiUrl.getMaxQp. A reply comes back as what 3, which the handler
     * stores in max_isLastpage and qp_star_pn, with type set to 2.
     */
    public void getMaxQp(String token , double latitude, double longitude, int pageNum, int pageSize) {
        NetUtils.getInstance().getDataAsynFromNet(token,ApiUrl.getMaxQp +
                "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pageNum
                + "&pageSize=" + pageSize, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String body = response.body().string();
                Message message= new Message();
                message.what=3;
                message.obj=body;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                //请求失败
                Message message= new Message();
                message.what=1000;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * 加载所有精选
     */

    public void getJX(String token , double latitude, double longitude, int pageNum, int pageSize) {
        // The JingXuanBean kinds use the ApiUrl.dpAll, getNearDp and getMaxDp endpoints. This one
        // posts what 4, which the handler stores in jx_all_isLastpage and jx_all_pn, with type set
        // to 3.
        NetUtils.getInstance().getDataAsynFromNet(token,ApiUrl.dpAll +
                "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pageNum
                + "&pageSize=" + pageSize, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String body = response.body().string();
                Message message= new Message();
                message.what=4;
                message.obj=body;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                //请求失败
                Message message= new Message();
                message.what=1000;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Posts what 5, which the handler stores in jx_dis_isLastpage and jx_distance_pn, with type
     * set to 4.
     */
    public void getNearJX(String token , double latitude, double longitude, int pageNum, int pageSize) {
        NetUtils.getInstance().getDataAsynFromNet(token,ApiUrl.getNearDp +
                "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pageNum
                + "&pageSize=" + pageSize, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String body = response.body().string();
                Message message= new Message();
                message.what=5;
                message.obj=body;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                //请求失败
                Message message= new Message();
                message.what=1000;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Posts what 6, which the handler stores in jx_max_isLastpage and jx_star_pn, with type set to
     * 5.
     */
    public void getMaxJX(String token , double latitude, double longitude, int pageNum, int pageSize) {
        NetUtils.getInstance().getDataAsynFromNet(token,ApiUrl.getMaxDp +
                "lat=" + latitude + "&lng=" + longitude + "&pageNum=" + pageNum
                + "&pageSize=" + pageSize, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String body = response.body().string();
                Message message= new Message();
                message.what=6;
                message.obj=body;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                //请求失败
                Message message= new Message();
                message.what=1000;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * num is the size of the page just received. Zero shows the state layout with the no_intertst
     * image and hides both the list and the retry button. Any other size hides the state layout
     * and shows the list and the retry button. Page 1 and every non-empty later page pass through
     * here, so an empty later page leaves the list that was already loaded shown.
     */
    public void setThmb(int num){
        // Example: a page-1 reply with 0 entries hides the LRecyclerView and shows the no_intertst
        // image, whatever rows the adapter still holds.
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

    /**
     * Uses the no-argument Handler constructor, so handleMessage runs on the Looper of the thread
     * that constructs the fragment. Every loader posts here, and this is the only place the page
     * counters, last-page flags and type change.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // A failure shows the state layout with whatever image it last held, closes the
                // footer and raises a toast. No page counter, flag or type is changed.
                case 1000:
                    state_lin.setVisibility(View.VISIBLE);
                    recyclerView.refreshComplete(10);
                    if (getActivity()!=null){
                        Toast.makeText(getActivity().getApplicationContext(), "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Parsing expects a body whose result holds pageNum, isLastPage and list. The
                // pageNum in the reply, not the one requested, decides between replacing and
                // appending the rows.
                case 1:
                    // The state layout is hidden first; setThmb may show it again for an empty
                    // first page.
                    state_lin.setVisibility(View.GONE);
                    String allqp= (String) msg.obj;

                    ShoucangBean qpbean=gson.fromJson(allqp,ShoucangBean.class);
                    all_isLastpage=qpbean.getResult().isLastPage;
                    // type follows whichever kind answered last, so the next load-more continues
                    // this kind.
                    type=0;
                    int pn=qpbean.getResult().getPageNum();
                    // Example: page 1 always reaches setThmb, and page 2 with 5 entries does too.
                    // Page 2 with 0 entries skips it, but is still passed to setMoreQpData and
                    // still sets qp_all_pn to 2.
                    if (pn==1 || qpbean.getResult().getList().size()>0) setThmb(qpbean.getResult().getList().size());
                    if (pn==1){
                        shouCangRecylAdapter.setQpData(qpbean,0);
                        // Scrolling to position 0 after a replacement makes a fresh first page
                        // start at the top.
                        recyclerView.scrollToPosition(0);
                        qp_all_pn=1;
                    }else {
                        shouCangRecylAdapter.setMoreQpData(qpbean,0);
                        qp_all_pn=pn;
                        // Ends the footer's loading state after an appended page; page-1 replies
                        // do not call it in this handler.
                        recyclerView.refreshComplete(10);
                    }
                    Log.e("result",qpbean.getResult().isLastPage+"");

                    Log.e(TAG,allqp);
                    break;
                // Same steps as case 1 for the sc_rb_distance kind, using dis_isLastpage,
                // qp_distance_pn and type 1.
                case 2:
                    state_lin.setVisibility(View.GONE);
                    String dis= (String) msg.obj;

                    ShoucangBean disbean=gson.fromJson(dis,ShoucangBean.class);
                    dis_isLastpage=disbean.getResult().isLastPage;
                    type=1;
                    int dispn=disbean.getResult().getPageNum();
                   if (dispn==1 || disbean.getResult().getList().size()>0) setThmb(disbean.getResult().getList().size());
                    if (dispn==1){
                        shouCangRecylAdapter.setQpData(disbean,0);
                        recyclerView.scrollToPosition(0);
                        qp_distance_pn=1;
                    }else {
                        shouCangRecylAdapter.setMoreQpData(disbean,0);
                        qp_distance_pn=dispn;
                        recyclerView.refreshComplete(10);
                    }
                    Log.e(TAG,dis);

                    break;
                // Same steps as case 1 for the sc_rb_starnum kind, using max_isLastpage,
                // qp_star_pn and type 2.
                case 3:
                    state_lin.setVisibility(View.GONE);
                    String max= (String) msg.obj;
                    ShoucangBean maxbean=gson.fromJson(max,ShoucangBean.class);
                    max_isLastpage=maxbean.getResult().isLastPage;
                    type=2;
                    int maxpn=maxbean.getResult().getPageNum();
                    if (maxpn==1 || maxbean.getResult().getList().size()>0) setThmb(maxbean.getResult().getList().size());
                    if (maxpn==1){
                        shouCangRecylAdapter.setQpData(maxbean,0);
                        recyclerView.scrollToPosition(0);
                        qp_star_pn=1;
                    }else {
                        shouCangRecylAdapter.setMoreQpData(maxbean,0);
                        qp_star_pn=maxpn;
                        recyclerView.refreshComplete(10);
                    }

                    Log.e(TAG,max);

                    break;
                // JingXuanBean replies follow the same replace-or-append rule as cases 1 to 3, but
                // go to setJxData and setMoreJxData with 1 as the second argument, where the
                // ShoucangBean cases pass 0. This case fills jx_all_isLastpage, jx_all_pn and type
                // 3.
                case 4:
                    state_lin.setVisibility(View.GONE);
                    String allJX = (String) msg.obj;
                    JingXuanBean jingXuanBean=gson.fromJson(allJX,JingXuanBean.class);
                    jx_all_isLastpage=jingXuanBean.getResult().isLastPage;
                    type=3;
                    int JXpn=jingXuanBean.getResult().getPageNum();
                    if (JXpn==1 || jingXuanBean.getResult().getList().size()>0) setThmb(jingXuanBean.getResult().getList().size());
                    if (JXpn==1){
                        shouCangRecylAdapter.setJxData(jingXuanBean,1);
                        recyclerView.scrollToPosition(0);
                        jx_all_pn=1;

                    }else {
                        shouCangRecylAdapter.setMoreJxData(jingXuanBean,1);
                        jx_all_pn=JXpn;
                        recyclerView.refreshComplete(10);

                    }
                    Log.e(TAG,allJX);
                    break;
                // Same steps as case 4 for the JingXuanBean kind of the sc_rb_distance button,
                // using jx_dis_isLastpage, jx_distance_pn and type 4.
                case 5:
                    state_lin.setVisibility(View.GONE);
                    String disJXBean = (String) msg.obj;
                    JingXuanBean jingXuanBean1=gson.fromJson(disJXBean,JingXuanBean.class);
                    jx_dis_isLastpage=jingXuanBean1.getResult().isLastPage;
                    type=4;
                    int JXDispn=jingXuanBean1.getResult().getPageNum();
                    if (JXDispn==1 || jingXuanBean1.getResult().getList().size()>0) setThmb(jingXuanBean1.getResult().getList().size());
                    if (JXDispn==1){
                        shouCangRecylAdapter.setJxData(jingXuanBean1,1);
                        recyclerView.scrollToPosition(0);
                        jx_distance_pn=1;

                    }else {
                        shouCangRecylAdapter.setMoreJxData(jingXuanBean1,1);
                        jx_distance_pn=JXDispn;
                        recyclerView.refreshComplete(10);

                    }
                    Log.e(TAG,disJXBean);
                    break;
                // Same steps as case 4 for the JingXuanBean kind of the sc_rb_starnum button,
                // using jx_max_isLastpage, jx_star_pn and type 5.
                case 6:
                    state_lin.setVisibility(View.GONE);
                    String maxJXBean = (String) msg.obj;
                    JingXuanBean jingXuanBean2=gson.fromJson(maxJXBean,JingXuanBean.class);
                    jx_max_isLastpage=jingXuanBean2.getResult().isLastPage;
                    type=5;
                    int JXMaxpage=jingXuanBean2.getResult().getPageNum();
                    if (JXMaxpage==1 || jingXuanBean2.getResult().getList().size()>0) setThmb(jingXuanBean2.getResult().getList().size());
                    if (JXMaxpage==1){
                        shouCangRecylAdapter.setJxData(jingXuanBean2,1);
                        recyclerView.scrollToPosition(0);
                        jx_star_pn=1;

                    }else {
                        shouCangRecylAdapter.setMoreJxData(jingXuanBean2,1);
                        jx_star_pn=JXMaxpage;
                        recyclerView.refreshComplete(10);

                    }
                    Log.e(TAG,maxJXBean);
                    break;
            }

        }
    };


}
