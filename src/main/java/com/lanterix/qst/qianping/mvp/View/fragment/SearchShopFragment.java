/*
 * Runs a shop search for the term pushed in by SearchActivityNew and shows the matching coupons in
 * a paged vertical list. A new term clears the adapter and requests page 1. The city comes from
 * CheapFragmentNew and the coordinates from MainActivity. Scrolling to the end requests the page
 * after pagenum unless isLastPage is set. The OkHttp callbacks only wrap the outcome in a Message
 * for the handler, which parses the JSON, appends it to couponList and updates the list, the empty
 * state and the loading dialog.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.SearchCheapAdapter;
import com.lanterix.qst.qianping.bean.CheapBean;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;
import com.lanterix.qst.qianping.mvp.View.activity.SearchActivityNew;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.LayoutMargins;
import com.lanterix.qst.qianping.utils.NetUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class SearchShopFragment extends BaseFragment {
    private LRecyclerView shop_recy;
    private LinearLayoutManager searchShopLM;
    private boolean isPrepared;
    private boolean mHasLoadedOnce;
    private SearchCheapAdapter cheapAdapter;
    /**
     * Each successful non-empty parse appends its items here, and the whole accumulated list is
     * handed to the adapter each time.
     */
    private List<CheapBean.Result.CouponListBean> couponList=new ArrayList<>();
    private LRecyclerViewAdapter shop_ladapter;
    /**
     * Copied from the most recent non-empty response; while true, load-more only shows the no-more
     * footer and sends no request.
     */
    private boolean isLastPage;
    private Context mContext;
    /**
     * Holds the last search term so load-more requests ask for later pages of the same search.
     */
    private String shopName;
    private LinearLayout state_lin;
    private Button btn_try;
    private ImageView state_img;
    /**
     * The page number echoed back by the server, not the one requested; load-more asks for
     * pagenum+1, so before any response that is page 1.
     */
    private int pagenum;
    /**
     * A new dialog is created and shown only for page-1 requests; the handler dismisses it when
     * that page is handled.
     */
    private LoadingDialog loadingDialog;
    @Override
    public View initView() {
        // Inflated with no root so the same v can be attached by onCreateView.
        v = View.inflate(getActivity(), R.layout.searchbaselayout, null);
        shop_recy=v.findViewById(R.id.base_recy);
        state_lin=v.findViewById(R.id.state_include);
        btn_try=v.findViewById(R.id.btn_try);
        state_img=v.findViewById(R.id.state_image);
        cheapAdapter=new SearchCheapAdapter(getActivity(),getActivity().getWindow(),getActivity(),v);
        shop_ladapter=new LRecyclerViewAdapter(cheapAdapter);
        searchShopLM=new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // With no item animator, rows added after each page appear without change animations.
        shop_recy.setItemAnimator(null);
        shop_recy.setLayoutManager(searchShopLM);
        shop_recy.setAdapter(shop_ladapter);
        // Registered through a static method on SearchActivityNew; each new term empties the
        // adapter and restarts at page 1 with page size 6.
        SearchActivityNew.SearchListener1(new SearchActivityNew.SearchListenerInterface1() {
            @Override
            public void refersh(String str) {
                cheapAdapter.clearData();
                shopName=str;
                getSeachShop(CheapFragmentNew.city,str,MainActivity.latitude,MainActivity.longitude,1,6);
            }
        });
        // Load-more reuses shopName and the current city and coordinates, so only the page number
        // moves forward.
        shop_recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isLastPage){
                    shop_recy.setNoMore(true);
                }else {
                    getSeachShop(CheapFragmentNew.city,shopName,MainActivity.latitude,MainActivity.longitude,pagenum+1,6);
                }
            }
        });
        return null;
    }

    @Override
    public void initData() {
        if (isPrepared && isVisible && !mHasLoadedOnce) {
        }
    }

    @Override
    protected void lazyLoad() {
        initData();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();
        // Set before initData runs so its isPrepared check can pass on this first call.
        isPrepared = true;
        initData();
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    /**
     * Sends one page request and returns at once; results arrive later through the handler.
     */
    private void getSeachShop(String city,String shopName,double lat,double lon,int pageNum,int pageSize){
        if (pageNum==1){
            loadingDialog = new LoadingDialog(getActivity(), "请稍等..", R.mipmap.ic_dialog_loading);
            loadingDialog.show();
        }
        // The map keeps its keys sorted, so they iterate as city, lat, lng, pageNum, pageSize,
        // shopName. Each value is built by string concatenation, so a null city or shopName is
        // sent as the text "null" rather than a null value.
        Map<String,String> map=new ConcurrentSkipListMap<>();
        // For example, a latitude of 31.2 becomes "31.2".
        map.put("lat", "" + lat);
        map.put("lng", lon + "");
        map.put("city",city+ "");
        map.put("pageNum", pageNum + "");
        map.put("pageSize", pageSize + "");
        map.put("shopName",shopName+ "");
        Log.e("map", map.toString());
        NetUtils.getInstance().postDataAsynToNet("", ApiUrl.getSearchShop, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read here on the callback's thread, before the handoff, so the
                // handler gets a plain String.
                String string = response.body().string();
                Message message = new Message();
                // what 1 carries the JSON body in obj; failures and error statuses use 1000.
                message.what=response.isSuccessful()?1:1000;
                message.obj=string;
                // Passing a Message hands the view work to the handler's looper thread instead of
                // touching views from the network callback.
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what=1000;
                handler.sendMessage(message);
            }
        });
    }
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                // Recorded on the first successful reply.
                if (!mHasLoadedOnce){
                    mHasLoadedOnce=true;
                }
                String string = (String) msg.obj;
                Gson gson=new Gson();
                Log.e("js", string);
                CheapBean bean = gson.fromJson(string, CheapBean.class);
                // Items are added, never replaced, so a page-2 reply of 6 items after a page 1 of
                // 6 leaves 12 entries.
                for (int i=0;i<bean.getResult().getList().size();i++){
                    couponList.add(bean.getResult().getList().get(i));
                }
                // Checks the accumulated list, so the no-results state appears only when no reply
                // so far has had items, such as an empty page 1.
                if (couponList.size()==0){
                    state_lin.setVisibility(View.VISIBLE);
                    state_lin.setBackgroundColor(state_lin.getResources().getColor(R.color.state_back));
                    btn_try.setVisibility(View.GONE);
                    state_img.setImageResource(R.mipmap.search_no);
                    // Pushes the empty-state image 150 down from the top of the state layout.
                    LayoutMargins.setMargins(state_img,0,150,0,0);
                    state_lin.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    if (loadingDialog.isShowing()&& loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                }else {
                    state_lin.setVisibility(View.GONE);
                    // pagenum and isLastPage change only in this branch, so an empty reply leaves
                    // the previous paging values in place.
                    pagenum=bean.getResult().getPageNum();
                    isLastPage=bean.getResult().isLastPage();
                    // Page 1 switches the list to load-more-only mode: pull-to-refresh off,
                    // load-more on.
                    if (pagenum==1){
                        state_lin.setVisibility(View.GONE);
                        if (loadingDialog.isShowing()&& loadingDialog!=null){
                            loadingDialog.dismiss();
                        }
                        cheapAdapter.setCouponList(couponList,1,bean.getMsg());
                        shop_recy.setPullRefreshEnabled(false);
                        shop_recy.setLoadMoreEnabled(true);
                    }else {
                        // Later pages pass the full list again, then end the loading footer for
                        // the 6-item page size and redraw through the wrapping adapter.
                        cheapAdapter.setCouponList(couponList,1,bean.getMsg());
                        shop_recy.refreshComplete(6);
                        shop_ladapter.notifyDataSetChanged();
                    }
                }
            }
            if (msg.what==1000){
                // Any IOException or error status is reported as a timeout.
                if (loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // Ends a pending load-more footer so the user can scroll to retry.
                shop_recy.refreshComplete(6);
                Toast.makeText(mContext,"网络连接超时",Toast.LENGTH_SHORT).show();
            }
        }
    };
}
