/*
 * Shows a filterable, paged two-column list of places loaded from the server, with a horizontal
 * row of category tags and a popup that picks a business area. Network callbacks in getKinds and
 * getFenlei pass raw JSON to the handler, which parses it on the handler's thread and builds or
 * updates the adapters. Every request reuses the current filter state held in cbdid and statesid,
 * so tag, area, refresh and load-more actions all go through getFenlei with the same city and
 * coordinates from MainActivity. initView must run before initData, because initData and the
 * listeners use the views it looks up.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.AreaAdapter;
import com.lanterix.qst.qianping.adapter.CBDAdapter;
import com.lanterix.qst.qianping.adapter.FujinQpAdapter;
import com.lanterix.qst.qianping.adapter.KindAdapter;
import com.lanterix.qst.qianping.adapter.TagsBean;
import com.lanterix.qst.qianping.bean.FujinListBean;
import com.lanterix.qst.qianping.bean.FujinQPBean;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class FenLeiFragment extends BaseFragment {
    private RecyclerView kind_recycler;
    private View view;
    private LinearLayout top_liner,zhezhao;
    private ToggleButton toggleButton;
    /**
     * Category tags appended from each message 1 and handed to kindAdapter; the list is never
     * cleared here.
     */
    private List<TagsBean.Result> tags=new ArrayList<>();
    private KindAdapter kindAdapter;
    /**
     * Static, so only the most recently created popup is referenced; each open of the filter
     * replaces it.
     */
    public static PopupWindow popupWindow;
    private FujinQpAdapter fujinQpAdapter;
    /**
     * Accumulates the items of every page received, and the list adapter is given this same list
     * each time.
     */
    private List<FujinListBean> fujinlist=new ArrayList<>();
    private LRecyclerView mRecyclerView_fenlei;
    /**
     * Page number reported by the last server response, not the one requested; load-more asks for
     * the next one.
     */
    private int pagenum;
    /**
     * Set to 1 when this fragment lazily loads and to 0 when it becomes invisible, so other
     * classes can read which tab is shown.
     */
    public static int Visible;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private StaggeredGridLayoutManager recyclerViewLayoutManager;
    /**
     * Current filters sent with every request: the tag state and the business area id, both
     * starting at 0.
     */
    private int statesid=0,cbdid=0;
    /**
     * Becomes true once the first list response arrives, after which initData does nothing.
     */
    private boolean mHasLoadedOnce;
    public static CBDAdapter cbdAdapter;
    private LoadingDialog loadingDialog;
    private LinearLayoutManager linearLayoutManager,linearLayoutManager1;
    public AreaAdapter areaAdapter;
    private boolean isLastPage,isPrepared;


    @Override
    public View initView() {
        v=View.inflate(getActivity(),R.layout.fenlei_frgament_layout,null);

        kind_recycler= (RecyclerView) v.findViewById(R.id.kind_recycler);
        kind_recycler.setItemAnimator(null);
        top_liner= (LinearLayout) v.findViewById(R.id.fenlei_top);
        zhezhao= (LinearLayout) v.findViewById(R.id.zhezhao);
        toggleButton= (ToggleButton) v.findViewById(R.id.fenlei_cbd);
        mRecyclerView_fenlei= (LRecyclerView) v.findViewById(R.id.fenlei_recycler);

            // Each scroll to the end asks for page pagenum + 1 with 8 items, so after a response
            // with pageNum 3 it requests page 4; once the server reports the last page, it only
            // shows the no-more footer.
            mRecyclerView_fenlei.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (isLastPage) {
                        mRecyclerView_fenlei.setNoMore(true);
                    } else {
                        getFenlei((String) SPUtils.get(getActivity(), "usertoken", ""), cbdid, MainActivity.city, MainActivity.latitude, MainActivity.longitude, pagenum + 1, 8,statesid);
                    }
                }
            });
        // Tapping the dim overlay closes the popup, and the dismiss listener then hides the
        // overlay and unchecks the toggle.
        zhezhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Pull-to-refresh empties the adapter and reloads page 1 with the current filters; a
        // page-1 response rebuilds the adapters in the handler.
        mRecyclerView_fenlei.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

                fujinQpAdapter.clearData();
                getFenlei((String) SPUtils.get(getActivity(),"usertoken",""),
                        cbdid,MainActivity.city,MainActivity.latitude,MainActivity.longitude,1,8,statesid);
                mRecyclerView_fenlei.refreshComplete(6);
                mLRecyclerViewAdapter.notifyDataSetChanged();
            }
        });

        // The area adapter is built from MainActivity.areaList as it is at this moment.
        areaAdapter=new AreaAdapter(getActivity(),MainActivity.areaList);
        cbdAdapter =new CBDAdapter(getActivity());
        // The city name is used for the on, off and current text, so the toggle label stays the
        // same when checked.
        toggleButton.setTextOff(MainActivity.city);
        toggleButton.setTextOn(MainActivity.city);
        toggleButton.setText(MainActivity.city);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only a real tap goes on; setChecked(false) from the dismiss listener or the back
                // button also fires this listener, and returning here keeps that from opening or
                // dismissing the popup again.
                if (!compoundButton.isPressed()){
                    return;
                }
                if (b){
                    // Checking inflates a new popup with two lists, areas on the left and business
                    // areas on the right, each with its own vertical layout manager.
                    view = showFilterPopup(R.layout.pop_recycler_cbd_layout);

                    linearLayoutManager =new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
                    linearLayoutManager1 =new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
                    RecyclerView  pop_province= (RecyclerView) view.findViewById(R.id.province_recy);
                    pop_province.setLayoutManager(linearLayoutManager);
                    pop_province.setItemAnimator(null);
                    pop_province.setAdapter(areaAdapter);
                    RecyclerView  pop_city= (RecyclerView) view.findViewById(R.id.city_recy);
                    pop_city.setLayoutManager(linearLayoutManager1);
                    pop_city.setAdapter(cbdAdapter);


                    Button btn_back = (Button) view.findViewById(R.id.btn_pop_back);
                    btn_back.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            popupWindow.dismiss();
                            toggleButton.setChecked(false);
                        }
                    });

                }else {
                    popupWindow.dismiss();
                }
            }
        });

        // Lets ShouYeFragment trigger the same page-1 reload as pull-to-refresh.
        ShouYeFragment.ReffershListener(new ShouYeFragment.ReffershListenerFL() {
            @Override
            public void refersh() {
                fujinQpAdapter.clearData();
                getFenlei((String) SPUtils.get(getActivity(),"usertoken",""),
                        cbdid,MainActivity.city,MainActivity.latitude,MainActivity.longitude,1,8,statesid);
                mRecyclerView_fenlei.refreshComplete(6);
                mLRecyclerViewAdapter.notifyDataSetChanged();
            }
        });

        MainActivity.ReffershListener(new MainActivity.ReffershListenerFL() {
            @Override
            public void refersh() {
                // This callback can arrive before any page-1 response has created the list
                // adapter, so it reloads only when that adapter exists.
                if (fujinQpAdapter!=null){
                    fujinQpAdapter.clearData();
                    getFenlei((String) SPUtils.get(getActivity(),"usertoken",""),
                            cbdid,MainActivity.city,MainActivity.latitude,MainActivity.longitude,1,8,statesid);
                    mRecyclerView_fenlei.refreshComplete(6);
                    mLRecyclerViewAdapter.notifyDataSetChanged();

                }

            }
        });

        return null;
    }

    @Override
    public void initData() {
        // Loads only once, and only after onCreateView has set isPrepared and while the fragment
        // is visible.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }

        getFenlei((String) SPUtils.get(getActivity(),"usertoken",""),
                cbdid,MainActivity.city,MainActivity.latitude,MainActivity.longitude,1,8,statesid);



        // The tags and the first page are requested in parallel, and their responses may reach the
        // handler in either order.
        getKinds((String) SPUtils.get(getActivity(),"usertoken",""));
    }
    @Override
    protected void lazyLoad() {
        initData();
        // Marks this tab as shown and the TuijianFragment tab as hidden through their shared
        // static flags.
        Visible=1;
        TuijianFragment.Visible=0;
    }


    @Override
    protected void onInvisible() {
        Visible=0;
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: views and listeners come first, then isPrepared lets initData send
        // its requests.
        initView();
        isPrepared = true;
        initData();
        // Detaches the root view from any earlier parent so it can be returned and attached again.
        ViewGroup p = (ViewGroup) v.getParent();
        if(p!=null){
            p.removeView(v);
        }

        cbdAdapter.select(new CBDAdapter.select() {
            @Override
            public void cbd(String name, int id) {

                // Before the first page has loaded there is no list to clear yet.
                if (fujinQpAdapter!=null){
                    fujinQpAdapter.clearData();
                }
                // The picked area id goes straight into the request and is then stored, so later
                // refreshes and pages keep using it.
                getFenlei((String) SPUtils.get(getActivity(),"usertoken",""),
                        id,MainActivity.city,MainActivity.latitude,MainActivity.longitude,1,8,statesid);
                cbdid=id;
                popupWindow.dismiss();
                if (mLRecyclerViewAdapter!=null){
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }

            }
        });

        // Picking a tag stores its state as the tag filter and reloads page 1 with it, keeping the
        // current area.
        kindAdapter.select(new KindAdapter.select() {



            @Override
            public void text(int state) {

                statesid=state;
                if (fujinQpAdapter!=null){
                    fujinQpAdapter.clearData();
                }
                getFenlei((String) SPUtils.get(getActivity(),"usertoken",""),
                        cbdid,MainActivity.city,MainActivity.latitude,MainActivity.longitude,1,8,state);
                if (mLRecyclerViewAdapter!=null){
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                }

            }
        });

        return v;
    }

    /**
     * Created without a looper argument, so messages run on the thread that built the fragment,
     * and the network callbacks touch views only through it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage( Message msg) {
            super.handleMessage(msg);
            // Code 1 carries the tag JSON, code 2 carries a list page, and any other code is
            // ignored.
            if (msg.what==1){
                String obj= (String) msg.obj;
                Gson gson=new Gson();
                TagsBean tagsBean=gson.fromJson(obj,TagsBean.class);
                // Every new tag starts unselected at -1, then the first one is set to 1, so the
                // first tag in the row shows as selected.
                for (int i=0;i<tagsBean.getResult().size();i++){
                    tagsBean.getResult().get(i).setState(-1);
                    tags.add(tagsBean.getResult().get(i));
                }

                tagsBean.getResult().get(0).setState(1);

                LinearLayoutManager kinds = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
                kind_recycler.setLayoutManager(kinds);
                kindAdapter=new KindAdapter(getActivity());
                kind_recycler.setAdapter(kindAdapter);
                kindAdapter.setData(tags);

            }

            if (msg.what==2){

                if (!mHasLoadedOnce) {
                    mHasLoadedOnce = true;
                }
                String obj= (String) msg.obj;
                Gson gson=new Gson();
                FujinQPBean fujinQPBean=gson.fromJson(obj,FujinQPBean.class);
                // Each page's items are appended to fujinlist, so after pages 1 and 2 of 8 items
                // each it holds up to 16 entries.
                for (int i=0;i<fujinQPBean.getResult().getList().size();i++){
                    fujinlist.add(fujinQPBean.getResult().getList().get(i));
                }

                pagenum=fujinQPBean.getResult().getPageNum();
                isLastPage=fujinQPBean.getResult().isLastPage();
                Log.e("pagenum",pagenum+"");

                // A page-1 response replaces the adapters and layout with a new two-column
                // staggered grid; any later page only hands the grown list to the existing adapter
                // and ends the loading state.
                if (pagenum==1){
                    fujinQpAdapter=new FujinQpAdapter(getActivity());
                    mLRecyclerViewAdapter=new LRecyclerViewAdapter(fujinQpAdapter);
                    recyclerViewLayoutManager=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
                    //禁止掉落
                    recyclerViewLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
                    //禁止闪动
                    mRecyclerView_fenlei.setItemAnimator(null);
                    mRecyclerView_fenlei.setLayoutManager(recyclerViewLayoutManager);
                    fujinQpAdapter.setFujinlist(fujinlist);
                    mRecyclerView_fenlei.setAdapter(mLRecyclerViewAdapter);
                    mRecyclerView_fenlei.setLoadMoreEnabled(true);
                }else {
                    fujinQpAdapter.setFujinlist(fujinlist);
                    mRecyclerView_fenlei.refreshComplete(6);
                }

            }

        }
    };

    /**
     * Fetches the category tags and posts the response body as message 1, or message 1000 on
     * failure.
     */
    public void getKinds(String usertoken) {


        NetUtils.getInstance().getDataAsynFromNet(usertoken, ApiUrl.getKinds, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read on the network callback's thread, and only the string is passed
                // to the handler.
                String string=response.body().string();
                Message msg=new Message();
                msg.what=1;
                msg.obj=string;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message msg=new Message();
                msg.what=1000;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Inflates the given layout into a full-width popup shown just below the top bar, turns the
     * overlay on, and returns the popup's view so the caller can wire up its lists.
     */
    private View showFilterPopup(int id) {
        View popView = LayoutInflater.from(getActivity()).inflate(id, null);
        popView.bringToFront();

        popupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // With focus and outside touches off, a tap outside does not close the popup; the
        // overlay's click handler and the back button close it instead.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.pop_shape));
        popupWindow.showAsDropDown(top_liner);


        // After showing, the background is swapped for a fully transparent drawable, and update()
        // applies the change to the popup already on screen.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        zhezhao.setVisibility(View.VISIBLE);
        popupWindow.update();

        // However the popup closes, the overlay is hidden and the toggle returns to unchecked.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //在dismiss中恢复透明度
                zhezhao.setVisibility(View.GONE);
                toggleButton.setChecked(false);
            }
        });
        return popView;
    }
    /**
     * Posts the filter query and sends the response body to the handler as message 2; the page
     * size and tag filter go in as plain decimal strings.
     */
    public void getFenlei(String usertoken, int cbdid,String city, double lat, double lng,int pagenum, int pagesize, int tags){

        // A sorted map, so the parameters are added in key order: cbd, city, lat, lng, pageNum,
        // pageSize, tags.
        Map map = new ConcurrentSkipListMap();
        map.put("city", city);
        map.put("cbd",cbdid+"");
        map.put("lat", lat + "");
        map.put("lng", lng + "");
        map.put("pageNum", pagenum+"");
        map.put("pageSize", pagesize+"");
        map.put("tags",tags+"");
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.getFenlei, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string=response.body().string();
                Message msg=new Message();
                msg.what=2;
                msg.obj=string;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });


    }




}
