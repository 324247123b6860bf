/*
 * Runs a search for the term pushed in by SearchActivityNew and shows the results in a two-column
 * staggered grid, loading pages of 6 as the user scrolls. A new term clears the adapter and
 * requests page 1 using only the city from CheapFragmentNew. Load-more asks for the page after
 * pagenum unless isLastPage is set. The OkHttp callbacks post a Message to the handler, which
 * parses the reply into SearchTiyanBean and decides between the no-results state, the end of the
 * list, or handing the page to the adapter. Unlike the shop search, couponList holds only the
 * latest page's items.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.SearchTiyanAdapter;
import com.lanterix.qst.qianping.bean.SearchTiyanBean;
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

public class SearchTiyanFragment extends BaseFragment {
    private LRecyclerView shop_recy;
    private StaggeredGridLayoutManager searchShopLM;
    private boolean isPrepared;
    private boolean mHasLoadedOnce;
    private SearchTiyanAdapter cheapAdapter;
    /**
     * Replaced by each reply's list rather than appended to, so it holds one page at most.
     */
    private List<SearchTiyanBean.TiyanBean> couponList=new ArrayList<>();
    private LRecyclerViewAdapter shop_ladapter;
    /**
     * Set from the server's flag on a non-empty reply, or set directly when an empty page follows
     * earlier results.
     */
    private boolean isLastPage;
    private Context mContext;
    /**
     * The page number echoed back by the last non-empty reply; load-more requests pagenum+1.
     */
    private int pagenum;
    private String shopName;
    private LinearLayout state_lin;
    private Button btn_try;
    private LoadingDialog loadingDialog;
    private ImageView state_img;
    @Override
    public View initView() {
        v = View.inflate(getActivity(), R.layout.searchbaselayout, null);
        shop_recy=v.findViewById(R.id.base_recy);
        state_lin=v.findViewById(R.id.state_include);
        btn_try=v.findViewById(R.id.btn_try);
        state_img=v.findViewById(R.id.state_image);
        cheapAdapter=new SearchTiyanAdapter(getActivity());
        shop_ladapter=new LRecyclerViewAdapter(cheapAdapter);
        // Two vertical columns. GAP_HANDLING_NONE stops the layout manager from moving items
        // between spans to fill gaps.
        searchShopLM=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        // Set before the manager is attached, so the rule holds from the first layout.
        searchShopLM.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        shop_recy.setItemAnimator(null);
        shop_recy.setLayoutManager(searchShopLM);
        shop_recy.setAdapter(shop_ladapter);
        // Uses SearchListener, not the SearchListener1 hook the shop search uses, so each fragment
        // gets the term through its own registration.
        SearchActivityNew.SearchListener(new SearchActivityNew.SearchListenerInterface() {
            @Override
            public void refersh(String str) {
                cheapAdapter.clearData();
                shopName=str;
                getSeachShop(CheapFragmentNew.city,str,1,6);
            }
        });
        shop_recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isLastPage){
                    shop_recy.setNoMore(true);
                }else {
                    // Uses the saved shopName and the current city; there are no coordinates in
                    // this request.
                    getSeachShop(CheapFragmentNew.city,shopName,pagenum+1,6);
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
     * Sends one page request without location; page 1 also shows a loading dialog.
     */
    private void getSeachShop(String city,String shopName,int pageNum,int pageSize){
        if (pageNum==1){
            loadingDialog = new LoadingDialog(getActivity(), "请稍等..", R.mipmap.ic_dialog_loading);
            loadingDialog.show();
        }
        // The sorted map iterates its keys as city, pageNum, pageSize, shopName. A null city or
        // term is sent as the text "null".
        Map<String,String> map=new ConcurrentSkipListMap<>();
        map.put("city",city+ "");
        map.put("pageNum", pageNum + "");
        map.put("pageSize", pageSize + "");
        map.put("shopName",shopName+ "");
        Log.e("map", map.toString());
        NetUtils.getInstance().postDataAsynToNet("", ApiUrl.getSearchShallow, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = response.body().string();
                Message message = new Message();
                // Any completed HTTP response, whatever its status, is posted as what 1, so an
                // error body also goes to the JSON parse.
                message.what=1;
                message.obj=string;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                // Network failures post 1000, which the handler treats as any non-1 value.
                message.what=1000;
                handler.sendMessage(message);
            }
        });
    }
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // failure messages carry no response body
            if (msg.what!=1){
                // Dismisses a page-1 dialog and ends a load-more footer, then stops without
                // touching the list or the empty state.
                if (loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                shop_recy.refreshComplete(6);
                return;
            }
            if (!mHasLoadedOnce){
                mHasLoadedOnce=true;
            }
            String string = (String) msg.obj;
            Gson gson=new Gson();
            Log.e("js", string);
            SearchTiyanBean bean = gson.fromJson(string, SearchTiyanBean.class);
                // For example, a page-3 reply with no items, after 12 rows are showing, takes the
                // first branch below.
                couponList=bean.getResult().getList();
                // An empty page after earlier results ends the list; an empty first page brings
                // up the no-results state.
                if (couponList.size()==0 && cheapAdapter.getItemCount()>0){
                    // The server's isLastPage is read only for non-empty pages, so an empty
                    // follow-up page sets the flag here to stop further requests.
                    isLastPage=true;
                    shop_recy.refreshComplete(6);
                    shop_recy.setNoMore(true);
                }else if (couponList.size()==0){
                    state_lin.setVisibility(View.VISIBLE);
                    state_lin.setBackgroundColor(state_lin.getResources().getColor(R.color.state_back));
                    btn_try.setVisibility(View.GONE);
                    state_img.setImageResource(R.mipmap.search_no);
                    LayoutMargins.setMargins(state_img,0,150,0,0);
                    state_lin.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    if (loadingDialog.isShowing()&& loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                }else {
                    state_lin.setVisibility(View.GONE);
                    // Taken from the reply rather than the request, so the next load-more follows
                    // what the server says it returned.
                    pagenum=bean.getResult().getPageNum();
                    isLastPage=bean.getResult().isLastPage();
                    if (pagenum==1){
                        if (loadingDialog.isShowing()&& loadingDialog!=null){
                            loadingDialog.dismiss();
                        }
                        state_lin.setVisibility(View.GONE);
                        // Only this page's items are passed to setDatas. On page 1 the list also
                        // switches to load-more-only mode.
                        cheapAdapter.setDatas(couponList);
                        shop_recy.setPullRefreshEnabled(false);
                        shop_recy.setLoadMoreEnabled(true);
                    }else {
                        // Later pages pass just the new page, then end the footer for the 6-item
                        // size and redraw through the wrapping adapter.
                        cheapAdapter.setDatas(couponList);
                        shop_recy.refreshComplete(6);
                        shop_ladapter.notifyDataSetChanged();
                    }


                }
        }
    };
}
