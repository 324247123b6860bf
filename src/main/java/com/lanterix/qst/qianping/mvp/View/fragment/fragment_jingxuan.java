/*
 * Shows a horizontal gallery that snaps one item at a time, fed by a single authenticated GET to
 * ApiUrl.choicenesshome, plus a horizontal row of fixed category labels whose visibility, together
 * with the spinner's, follows a toggle button. onCreate builds the loading dialog, and
 * onCreateView shows it, wires the views and calls send; the retry button calls send again. send
 * builds an OkHttp request with the stored token and two fixed headers, then reports through the
 * handler with what 1 and the body, or what 1000 on a network failure or an unsuccessful response.
 * The handler parses the body, sets a new GalleryAdapter on the gallery and dismisses the dialog
 * in both cases.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.ClassAdapter;
import com.lanterix.qst.qianping.adapter.GalleryAdapter;
import com.lanterix.qst.qianping.bean.JingXuanBean;
import com.lanterix.qst.qianping.bean.JingxuanListBean;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class fragment_jingxuan extends Fragment{
    //精选适配器
    private GalleryAdapter mAdapter;
    //精选布局
    private RecyclerView mRecyclerView;
    //加载进度框
   private LoadingDialog loadingDialog;
   //左上角Spinner
    private Spinner spinner;
    private  RecyclerView recyv_class;
    private ClassAdapter cAdapter;
    private List<String> cDatas;
    private List<Integer> mDatas;
    //右上角Toggle
    private ToggleButton tbtn;
    //空页面
    private LinearLayout state_lin;
    //空页面Button
    private Button btn_try;
    private List<JingxuanListBean>list=new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so that it already exists when onCreateView calls show().
        loadingDialog=new LoadingDialog(getActivity(),"正在加载..", R.mipmap.ic_dialog_loading);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The dialog stays up until the handler receives what 1 or what 1000.
            loadingDialog.show();
            View view=inflater.inflate(R.layout.fragment_jingxuan,container,false);
            state_lin=(LinearLayout)view.findViewById(R.id.state_include);
            btn_try=(Button)view.findViewById(R.id.btn_try) ;
            // Retry repeats the whole request but does not show the dialog again; only the handler
            // dismisses it.
            btn_try.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send();
                }
            });
            tbtn=(ToggleButton)view.findViewById(R.id.jingxuan_togl);
            spinner=(Spinner) view.findViewById(R.id.shiqu_spin);
            // cDatas must be filled before ClassAdapter is constructed below.
            initDatas();
            mRecyclerView=(RecyclerView) view.findViewById(R.id.jingxuan_recyl);
            recyv_class=(RecyclerView) view.findViewById(R.id.pinzhong_recy);
            // A LayoutManager can be attached to only one RecyclerView, so two are created:
            // layoutManager goes to the category row and layoutManager1 to the gallery.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
            layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(layoutManager1);
            // The gallery has no adapter yet; one is set only when a successful response is
            // handled.
            send();

            recyv_class.setLayoutManager(layoutManager);
            // The snap helper makes the gallery settle on a single item after each fling, like a
            // pager.
            PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView(mRecyclerView);
            cAdapter=new ClassAdapter(getActivity(),cDatas);
            cAdapter.setOnItemClickListener(new ClassAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                }
            });
            recyv_class.setAdapter(cAdapter);
            tbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // INVISIBLE keeps the space reserved, so the layout does not shift when the
                    // toggle changes.
                    if(isChecked){
                        spinner.setVisibility(View.VISIBLE);
                        recyv_class.setVisibility(View.VISIBLE);
                    }else{
                        spinner.setVisibility(View.INVISIBLE);
                        recyv_class.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Every touch on the gallery is also dispatched to the toggle button; returning false
            // lets the RecyclerView still handle the event for its own scrolling.
            mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    tbtn.dispatchTouchEvent(event);
                    return false;
                }
            });
          return view;
    }

    private void initDatas(){
        // Ten fixed labels; their order gives the position passed to the category click listener.
        cDatas = new ArrayList<>(Arrays.asList("推荐", "烤串类", "烧菜类", "快餐类", "火锅类","奶茶类",
                "酒水类", "意面披萨", "炸鸡","日料寿司"));
    }

    //网络请求
    private void send(){
            // A new OkHttpClient is created for each call to send.
            OkHttpClient client = new OkHttpClient();

        // The Authorization header carries the token read through SPUtils under "usertoken", with
        // "" as the default.
        Request request = new Request.Builder()
                .addHeader("Authorization",(String)SPUtils.get(getActivity(),"usertoken","") )
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("loginType", "QianPing")
                .url(ApiUrl.choicenesshome)
                .build();
        Log.e("request",request.toString());
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure","请求失败");
                Message message=new Message();
                message.what=1000;
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A successful response that has a body posts what 1; any other response posts what 1000.
                if (response.body() != null && response.isSuccessful()) {
                    Log.d("onSuccess","请求成功");
                    // string() reads the whole body, so it is read once and only the String is
                    // posted.
                    String body=response.body().string();

                    Message message=new Message();
                    message.what=1;
                    message.obj=body;
                    handler.sendMessage(message);
                } else {
                    // An unsuccessful response's body is closed so that OkHttp can release the
                    // connection.
                    if (response.body() != null) {
                        response.body().close();
                    }
                    Message message=new Message();
                    message.what=1000;
                    handler.sendMessage(message);
                }
            }
        });
    }
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                // The error panel is hidden before parsing, so a successful retry removes it.
                state_lin.setVisibility(View.GONE);

                /*----------------------------------解析json--------------------------------------------*/
                String json=(String)msg.obj;
                Gson gson=new Gson();
                JingXuanBean bean=gson.fromJson(json,JingXuanBean.class);
                for (int i=0;i<bean.getResult().getList().size();i++){
                }
                /*-----------------------------------------------------------------------------------*/
                mAdapter=new GalleryAdapter(getActivity(),list);
                mRecyclerView.setAdapter(mAdapter);
                loadingDialog.dismiss();
            }
            // what 1000 covers both network failure and non-success HTTP responses; it shows the
            // panel whose button retries.
            if(msg.what==1000){
                loadingDialog.dismiss();
                state_lin.setVisibility(View.VISIBLE);
                // The fragment may already be detached when the response arrives, so getActivity()
                // can be null and no toast is shown; the application context is used for the
                // toast.
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(),"网络连接超时请重试",Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
