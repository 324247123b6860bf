/*
 * Shows another user's shared files in a three-column grid, twelve per page, for the user id held
 * in OtherInfoActivity.userid. get_myInfo sends a GET with pageNum, pageSize and userId in the
 * query and passes the body to the handler as a message with what 1. The handler parses it and
 * appends each share's thumbnail URL, star count, id and file type to four parallel lists. On page
 * 1 it builds a new adapter around those lists; later pages push the grown lists into the existing
 * adapter. Load-more asks for the next page until the server reports the last one, and refresh
 * restarts from page 1.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.OtherGirdRecyclerAdapter;
import com.lanterix.qst.qianping.bean.FileListBean;
import com.lanterix.qst.qianping.bean.UserShareBean;
import com.lanterix.qst.qianping.bean.UserShareListBean;
import com.lanterix.qst.qianping.mvp.View.activity.OtherInfoActivity;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class OtherFenXiangFragment extends BaseFragment {
    private LRecyclerView recy;
       private OtherGirdRecyclerAdapter gra;
    private LinearLayout state_lin;
    private ImageView state_img;
    private Button btn_try;
    /**
     * The four lists are filled together for each share, so index i in each list refers to the
     * same item; they keep growing across pages.
     */
    private List<String> url_list = new ArrayList<>();
    private List<Integer> likenum = new ArrayList<>();
    private List<Integer> qpidlist = new ArrayList<>();
    private List<Integer> typelist = new ArrayList<>();

    private LRecyclerViewAdapter    lRecyclerViewAdapter;

    private boolean mHasLoadedOnce;
    private boolean isPrepared;
    /**
     * Taken from every response, even an empty one; load-more requests pagenum + 1, so after page
     * 1 it asks for page 2 with 12 items.
     */
    private int pagenum;
    private boolean isLastPage;
    @Override
    public View initView() {
        v = View.inflate(getActivity(), R.layout.fragment_fenxiang, null);
        recy = v.findViewById(R.id.fenxiang_recy);
        state_lin = v.findViewById(R.id.state_include);
        state_img = v.findViewById(R.id.state_image);
        btn_try = v.findViewById(R.id.btn_try);

        GridLayoutManager manager = new GridLayoutManager(getActivity(),3);
        recy.setLayoutManager(manager);
        recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                if (isLastPage){
                    recy.setNoMore(true);
                }else {
                    String token = (String) SPUtils.get(getActivity(),"usertoken", "");
                    get_myInfo(token,OtherInfoActivity.userid,pagenum+1,12);

                }

            }
        });

        recy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The adapter is cleared and the refresh is marked done before page 1 is
                // requested. The response then rebuilds the adapter. Before any shares have
                // arrived there is no adapter to clear.
                if (gra != null) {
                    gra.clearData();
                }
                recy.refreshComplete(12);
                if (lRecyclerViewAdapter != null) {
                    lRecyclerViewAdapter.notifyDataSetChanged();
                }
                String token = (String) SPUtils.get(getActivity(),"usertoken", "");
                get_myInfo(token,OtherInfoActivity.userid,1,12);
            }
        });

        return null;
    }

    @Override
    public void initData() {
        // Page 1 is fetched only after initView has run, while the inherited isVisible flag is
        // true, and before any response has arrived.
        if (isPrepared&&isVisible&&!mHasLoadedOnce){
            String token = (String) SPUtils.get(getActivity(),"usertoken", "");
            get_myInfo(token,OtherInfoActivity.userid,1,12);
        }else {
            return;
        }

    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs first so that the fields the handler uses are set before isPrepared lets
        // initData start a request.
        initView();
        isPrepared = true;
        initData();
        // A view can have only one parent, so v is detached from any existing parent before it is
        // returned.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    /**
     * Bound to the thread that constructs the fragment, so messages posted from get_myInfo's
     * callback are processed where views can be changed; only what 1 is used.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                if (!mHasLoadedOnce){
                    mHasLoadedOnce = true;
                }
                String s = (String) msg.obj;
                // Writes the raw response body to the log at error level under the tag "js".
                Log.e("js",s);
                UserShareBean bean = new Gson().fromJson(s,UserShareBean.class);
                // Updated before the emptiness check, so an empty page still stops load-more when
                // the server marks it as the last one.
                pagenum = bean.getResult().getPageNum();
                isLastPage = bean.getResult().isLastPage();
                // Emptiness is judged by this response alone, so an empty later page shows the
                // state layout even when earlier pages already filled the grid.
                if (bean.getResult().getList().size() == 0) {
                    state_lin.setVisibility(View.VISIBLE);
                    btn_try.setVisibility(View.GONE);
                    state_img.setImageResource(R.mipmap.fenxiang_state);
                    state_lin.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                }else {
                    if (bean.getResult().getList().size() != 0){
                        for (int i = 0; i < bean.getResult().getList().size(); i++) {
                            UserShareListBean item = (UserShareListBean) bean.getResult().getList().get(i);
                            // File type 1 uses the file URL as it is; every other type gets the
                            // frame suffix.
                            if (item.getFileType() == 1) {
                                url_list.add(((FileListBean) item.getFileList().get(0)).getUrl());
                            } else {
                                // video entries show their first frame as the thumbnail
                                url_list.add(((FileListBean) item.getFileList().get(0)).getUrl() + "?vframe/jpg/offset/0");
                            }
                            likenum.add(item.getStarCount());
                            qpidlist.add(item.getId());
                            typelist.add(item.getFileType());

                        }
                    }

                    // Page 1 creates the adapter and its wrapper and attaches them, which is why
                    // refresh checks both for null before the first response arrives.
                    if (pagenum == 1){
                        gra = new OtherGirdRecyclerAdapter(getActivity());
                        lRecyclerViewAdapter = new LRecyclerViewAdapter(gra);
                        gra.setData(url_list,likenum,qpidlist,typelist);
                        recy.setAdapter(lRecyclerViewAdapter);
                    }else {
                        // Later pages hand the same accumulated lists to the existing adapter and
                        // then end the load-more footer.
                        gra.setData(url_list,likenum,qpidlist,typelist);

                        recy.refreshComplete(9);
                    }
                }
            }
        }
    };

    /**
     * The userid argument goes into the query string and the token is passed to NetUtils with the
     * URL. The failure callback sends no message, so a failed request leaves the grid and paging
     * state as they were.
     */
    public void get_myInfo(final String token, final int userid, int pagenum, int pagesize){
        NetUtils netUtils = NetUtils.getInstance();
        netUtils.getDataAsynFromNet(token, ApiUrl.getOtherShare+"pageNum="+pagenum+"&pageSize="+pagesize+"&userId="+userid, new NetUtils.MyNetCall() {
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

            }
        });
    }


}
