/*
 * Shows a paged, pull-to-refresh list of entries for the shop whose id is in
 * NewShopInfoActivity.shop_id. getMoreShopInfo sends an authorized OkHttp request, and its
 * background callback posts the raw body to handler on the main thread. handler parses it with
 * Gson, appends the entries to the static slb list, prefetches cover images into Fresco's disk
 * cache, and on page 1 builds the layout manager and adapters. The static pageNum and isLastPage
 * hold paging state that the load-more listener reads to ask for the next page of 8.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.net.Uri;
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

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.newShopRecylAdapter;
import com.lanterix.qst.qianping.bean.ShopBean;
import com.lanterix.qst.qianping.bean.ShopListBean;
import com.lanterix.qst.qianping.bean.ShopfileListBean;
import com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoActivity;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ShopShareFragment extends BaseFragment {
    private newShopRecylAdapter shop_recylAdapter;

    private int shopid;

    /**
     * Page number reported by the last parsed response, not the one requested; being static, it is
     * shared by every instance.
     */
    public static int pageNum;

    /**
     * Set from the response; once true, load-more shows the no-more footer instead of fetching.
     */
    public static boolean isLastPage;

    /**
     * Entries gathered across pages; replaced by a new list when page 1 arrives, appended to
     * afterwards.
     */
    public static List<ShopListBean> slb;

    private LRecyclerView lRecyclerView;

    private LinearLayoutManager linearLayoutManager;

    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * Set by the first successful response; from then on initData never fetches again.
     */
    private boolean mHasLoadedOnce;

    /**
     * Set in onCreateView only after initView, so initData cannot fetch before lRecyclerView
     * exists.
     */
    private boolean isPrepared;

    @Override
    public View initView() {
        // The inflated layout goes into the inherited v, which onCreateView returns; this method
        // itself returns null.
        v = View.inflate(getActivity(), R.layout.fra_sharerecy_layout, null);
        lRecyclerView = (LRecyclerView) v.findViewById(R.id.share_recy);
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isLastPage) {
                    lRecyclerView.setNoMore(true);
                } else {
                    // Example: once page 2 has been parsed, pageNum is 2, so this asks for page 3
                    // with 8 items.
                    getMoreShopInfo(pageNum + 1, 8);
                }
            }
        });
        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter is cleared and page 1 requested, but refreshComplete and notify run
                // at once, before the asynchronous page-1 response rebuilds the adapters.
                shop_recylAdapter.clearData();
                getMoreShopInfo(1, 8);
                lRecyclerView.refreshComplete(8);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        });
        return null;

    }

    @Override
    public void initData() {
        // Page 1 is fetched only when the view exists, the fragment is visible and no response has
        // yet been handled.
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            getMoreShopInfo(1, 8);
            return;
        }
    }

    @Override
    protected void lazyLoad() {
        // Delegates to initData, so the same three conditions gate lazy loading.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();
        isPrepared = true;
        initData();
        // A view with a parent cannot be added to another one, so v is detached before being
        // returned.
        ViewGroup p = (ViewGroup) v.getParent();
        if (p != null) {
            p.removeView(v);
        }
        return v;
    }

    /**
     * Created with the thread's looper at field initialization; what == 1 messages carry a
     * response body string.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (!mHasLoadedOnce) {
                    mHasLoadedOnce = true;
                }

                String s = (String) msg.obj;
                Gson gson = new Gson();
                Log.e("js", s);
                ShopBean sb = gson.fromJson(s, ShopBean.class);
                pageNum = sb.getResult().getPageNum();
                isLastPage = sb.getResult().isLastPage();
                // Page 1 starts a fresh list; any later page appends to the existing one.
                if (pageNum == 1) {
                    slb = new ArrayList<ShopListBean>();
                }
                for (int i = 0; i < sb.getResult().getList().size(); i++) {
                    slb.add(sb.getResult().getList().get(i));

                    // prefetch the cover image (or a video frame) of the newly added shop
                    if (sb.getResult().getList().get(i).getFileList().size() != 0) {
                        String fimgUrl = ((ShopfileListBean) sb.getResult().getList().get(i).getFileList().get(0)).getUrl();
                        if (sb.getResult().getList().get(i).getFileType() == 0) {
                            fimgUrl = ((ShopfileListBean) sb.getResult().getList().get(i).getFileList().get(0)).getUrl() + "?vframe/png/offset/7/w/360/h/480";
                        }
                        Uri fimguri = Uri.parse(fimgUrl);
                        // Only the first file of each new entry is prefetched, so images can be
                        // read from disk when rows bind.
                        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(fimguri), this);
                    }


                }
                // Page 1 creates new adapters and enables load-more; later pages reset the grown
                // list on the existing adapter and end the load-more spinner.
                if (pageNum == 1) {
                    linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    lRecyclerView.setLayoutManager(linearLayoutManager);
                    shop_recylAdapter = new newShopRecylAdapter(getActivity());
                    lRecyclerViewAdapter = new LRecyclerViewAdapter(shop_recylAdapter);
                    shop_recylAdapter.setData(slb);
                    lRecyclerView.setAdapter(lRecyclerViewAdapter);
                    lRecyclerView.setLoadMoreEnabled(true);
                } else {
                    shop_recylAdapter.setData(slb);
                    lRecyclerView.refreshComplete(8);
                }
            }

        }
    };

    private void getMoreShopInfo(int pageNum, int pageSize) {
        // A new client is built for each request.
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .addHeader("Authorization", (String) SPUtils.get(getActivity(), "usertoken", ""))
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("loginType", "QianPing")
                .url(ApiUrl.getMoreShopInfo + "shopId=" + NewShopInfoActivity.shop_id + "&pageNum=" + pageNum + "&pageSize=" + pageSize)
                .build();

        Log.e("url", request.toString() + "");
        // Callbacks run on a background thread, so the body is posted to handler instead of
        // touching views here.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override

            public void onFailure(Call call, IOException e) {

                Log.d("onFailure", "请求失败");
            }

            @Override

            public void onResponse(Call call, Response response) throws IOException {

                // Failed responses are only logged and non-success ones only closed; the list and
                // the paging state stay as they were.
                if (response.body() != null && response.isSuccessful()) {

                    Log.d("onSuccess", "请求成功");
                    // string() reads the whole body and closes it, which is why only the other
                    // branch closes explicitly.
                    String res = response.body().string();
                    Message m = new Message();
                    m.what = 1;
                    m.obj = res;
                    handler.sendMessage(m);

                } else if (response.body() != null) {
                    response.body().close();
                }

            }

        });

    }
}
