/*
 * Shows the server's comment entries as a paged list in an LRecyclerView, with pull-to-refresh,
 * load-more and a panel for the empty and error states. onCreateView builds the views through
 * initView, marks the fragment prepared and calls initData. initData requests page 1 with size 10
 * only while the fragment is prepared, visible and not yet loaded, and lazyLoad runs the same
 * check. get_pinglun sends the request through NetUtils and passes the raw body, or a failure, to
 * the handler as a Message, so parsing and all view changes run on the thread the handler was
 * created on. The handler appends the received items to pinglunlist and stores the page number and
 * last-page flag that the load-more listener reads for its next request.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.PingLunAdapter;
import com.lanterix.qst.qianping.bean.MyPinglunBean;
import com.lanterix.qst.qianping.bean.MyPinglunBeanList;
import com.lanterix.qst.qianping.utils.LayoutMargins;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class XiaoxiFragment extends BaseFragment {
    //空页面
    private LinearLayout state_lin;
    //空页面图片
    private ImageView state_img;
    //空页面Button
    private Button btn_try;
    //返回按钮
    private ImageView back;
    //Recyclerview
    private LRecyclerView recyclerView;
    //适配器
    private PingLunAdapter pingLunAdapter;
    //list数据
    private List<MyPinglunBeanList>pinglunlist=new ArrayList<>();
    //list数据当前页
    private int pageNum;
    //是否为最后一页
    private boolean isLastPage;
    //无限下拉适配器
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    //懒加载
    private boolean isPrepared;
    /**
     * Set to true on the first response with what 1 and never reset here, so initData stops
     * requesting page 1 after that; pull-to-refresh calls get_pinglun directly and ignores this
     * flag.
     */
    private boolean mHasLoadedOnce;
    //初始化
    @Override
    public View initView() {
        // v is not declared here, so it comes from BaseFragment. onCreateView returns it, not the
        // return value of initView.
        v=View.inflate(getActivity(), R.layout.pinglun_layout,null);
        state_lin=(LinearLayout)v.findViewById(R.id.state_include);
        state_img=(ImageView)v.findViewById(R.id.state_image);
        btn_try=(Button) v.findViewById(R.id.btn_try);
        recyclerView=(LRecyclerView)v.findViewById(R.id.pinglun_recy);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        pingLunAdapter=new PingLunAdapter(getActivity());
        // The LRecyclerView is given this wrapper, while the rows themselves are set on
        // pingLunAdapter by the handler.
        lRecyclerViewAdapter=new LRecyclerViewAdapter(pingLunAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
          //上拉加载更多
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                    // isLastPage comes from the last non-empty successful response and is false
                    // before any response, so load-more then asks for page pageNum+1, which is
                    // page 1 while pageNum is still 0.
                    if(isLastPage){
                        recyclerView.setNoMore(true);
                    }else {
                        // The token is read through SPUtils under the key "usertoken", with "" as
                        // the default.
                        String token=(String)SPUtils.get(getActivity(),"usertoken","");
                        // Example: after a response that reported page 2, the next load-more
                        // requests page 3 with 10 items.
                        get_pinglun(token,pageNum+1,10);
                    }
            }
        });
        //下拉刷新
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old rows are cleared first; the new page-1 rows arrive later through the
                // handler.
                pingLunAdapter.clearData();
                String token=(String)SPUtils.get(getActivity(),"usertoken","");
                get_pinglun(token,1,10);
                recyclerView.refreshComplete(10);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        });
          // onCreateView ignores this return value and uses the field v.
          return null;
    }

    @Override
    public void initData() {
        // isVisible is not declared here, so it comes from BaseFragment; isPrepared becomes true
        // only in onCreateView, so nothing is requested before the views exist.
        if (isPrepared && isVisible && !mHasLoadedOnce){
            String token=(String)SPUtils.get(getActivity(),"usertoken","");
            get_pinglun(token,1,10);
        }
    }

    @Override
    protected void lazyLoad() {
        // Overrides a BaseFragment hook and only repeats the guarded check in initData.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();
        // Set after initView so that initData never updates views that do not exist yet.
        isPrepared=true;
        initData();
        // A view that still has a parent cannot be added to the fragment's container, so it is
        // detached before it is returned.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }
    //网络请求
    public void get_pinglun(String token, int pageNum, int pageSize){
        // The query string is appended to ApiUrl.getCommentList as it is, so any separator it
        // needs must already be part of that constant; page 2 with size 10 appends
        // "pageNum=2&pageSize=10".
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getCommentList+"pageNum="+pageNum+"&pageSize="+pageSize,
                new NetUtils.MyNetCall() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        // The body is read on the callback thread, and only the resulting String
                        // goes on to the handler.
                        String str=response.body().string();
                        Message message=new Message();
                        message.what=1;
                        message.obj=str;
                        handler.sendMessage(message);
                    }
                    @Override
                    public void failed(Call call, IOException e) {
                        // On failure, what 2 is posted with no payload.
                        Message message=new Message();
                        message.what=2;
                        handler.sendMessage(message);
                    }
                });
    }
    //获得数据信息
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                if (!mHasLoadedOnce){
                    mHasLoadedOnce=true;
                }
                String result=(String)msg.obj;
                Gson gson=new Gson();
                MyPinglunBean pinglunBean=gson.fromJson(result,MyPinglunBean.class);
                String code=pinglunBean.getCode();
                // Items are appended only when code is "100"; any other code leaves the list, the
                // page state and the views unchanged.
                if(code.equals("100")){
                    for (int i=0;i<pinglunBean.getResult().getList().size();i++){
                        pinglunlist.add(pinglunBean.getResult().getList().get(i));
                    }
                    // Because items accumulate, this is true only when nothing has been received
                    // so far, for example when the first page comes back empty.
                    if(pinglunlist.size()==0){
                        //空白页面显示
                        state_lin.setVisibility(View.VISIBLE);
                        state_lin.setBackgroundColor(state_lin.getResources().getColor(R.color.state_back));
                        btn_try.setVisibility(View.GONE);
                        state_img.setImageResource(R.mipmap.pinglun_state);
                        LayoutMargins.setMargins(state_img,0,150,0,0);
                        state_lin.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
                    }else{
                        // Page number and last-page flag are updated only when the list is not
                        // empty, and they drive the next onLoadMore.
                        pageNum=pinglunBean.getResult().getPageNum();
                        isLastPage=pinglunBean.getResult().isLastPage();
                        state_lin.setVisibility(View.GONE);
                        // The whole accumulated list is handed to the adapter each time, not just
                        // the new page.
                        pingLunAdapter.setData(pinglunlist);
                        pingLunAdapter.notifyDataSetChanged();
                        // For page 1 this call is skipped; it runs only once a later page has been
                        // set.
                        if(pageNum>1) {
                            recyclerView.refreshComplete(10);
                        }
                    }
                }
            }
            // what 2 shows the no-internet image and a timeout toast; the retry button's
            // visibility is left unchanged.
            if(msg.what==2){
                state_img.setImageResource(R.mipmap.no_internet);
                state_lin.setVisibility(View.VISIBLE);
                Toast.makeText(state_lin.getContext(), "网络连接超时请重试",Toast.LENGTH_SHORT).show();
            }
        }
    };
}
