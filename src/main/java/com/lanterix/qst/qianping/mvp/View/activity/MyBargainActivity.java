/*
 * Shows the bargains the user has joined, fetched from the bargain endpoint with the stored user
 * token and listed vertically. onCreate wires the views and filter buttons, then requests page 1.
 * getMybargain runs the request and hands the raw body or a failure to the handler as a Message
 * with what 1 or 2. The handler parses the JSON with Gson, updates the shared paging fields and,
 * 500 ms later, puts the rows into the adapter: it replaces them for page 1 and appends them for
 * later pages. Tapping a row opens the shop page, and tapping its linear child shows a popup grid
 * of participant images.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.IconsAdapter;
import com.lanterix.qst.qianping.adapter.MyBargainAdapter;
import com.lanterix.qst.qianping.bean.MyBargainBean;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class MyBargainActivity extends AppCompatActivity {

    private RecyclerView recy_bargain;

    private LinearLayoutManager linearLayoutManager;
    private MyBargainAdapter myBargainAdapter;

    //存放接口数据的集合
    private List<MyBargainBean.ResultBean.ListBean> listBeans = new ArrayList<>();

    /**
     * Copied from the latest successful response and read by the delayed runnables only when they
     * run, so a second response within the 500 ms delay changes what an earlier runnable sees.
     */
    private int pageNum;
    private boolean isLastPage;
    /**
     * Read only on the page-after-first, not-last-page path, where it decides between appending
     * the rows and failing the load.
     */
    private boolean isErr;

    /**
     * Created with no Looper argument while the activity is constructed, so the network callback's
     * messages are handled on that thread's looper, where views and the adapter may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 2 means the request failed, so the pending load-more is marked failed.
            if (msg.what == 2) {
                Toast.makeText(MyBargainActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                myBargainAdapter.loadMoreFail();
            }
            //网络请求成功回调
            if (msg.what == 1) {
                // Only what == 1 carries a body in obj; the what == 2 sent on failure only
                // reports it and fails the load-more above.
                String data = (String) msg.obj;

                Log.e("js", data);

                Gson gson = new Gson();
                // Parses the whole body into MyBargainBean; only code "100" counts as success, and
                // any other code leaves the list unchanged.
                MyBargainBean myBargainBean = gson.fromJson(data, MyBargainBean.class);
                if (myBargainBean.getCode().equals("100")) {

                    pageNum = myBargainBean.getResult().getPageNum();
                    isLastPage = myBargainBean.getResult().isLastPage();
                    // listBeans now points at the response's list rather than the list the adapter
                    // was built with; the runnables hand it over through setNewData or addData.
                    listBeans = myBargainBean.getResult().getList();

                    //刷新
                    if (pageNum == 1) {
                        // Example: a response with pageNum 1 and lastPage true replaces all rows
                        // after 500 ms, then calls loadMoreEnd to mark the list as ended.
                        recy_bargain.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myBargainAdapter.setNewData(listBeans);
                                //是最后一页
                                if (isLastPage) {
                                    myBargainAdapter.loadMoreEnd();
                                }
                            }
                        }, 500);
                    }

                    //加载更多
                    if (pageNum > 1) {
                        // For later pages the rows are appended; on the last page the load is
                        // completed and then ended.
                        recy_bargain.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //是否是最后一页
                                //是最后一页
                                if (isLastPage) {
                                    myBargainAdapter.addData(listBeans);
                                    myBargainAdapter.loadMoreComplete();
                                    myBargainAdapter.loadMoreEnd();
                                } else {
                                    //是否有网络错误
                                    //不是网络错误
                                    if (!isErr) {
                                        myBargainAdapter.addData(listBeans);
                                        myBargainAdapter.loadMoreComplete();
                                    } else {
                                        //是网络错误
                                        isErr = true;
                                        Toast.makeText(MyBargainActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                                        myBargainAdapter.loadMoreFail();
                                    }
                                }
                            }
                        }, 500);
                    }

                    // Both click listeners are set again on each successful response, before the
                    // posted runnables have run.
                    myBargainAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            // Reads the row from the adapter's data at click time, so the position
                            // matches what is on screen.
                            MyBargainBean.ResultBean.ListBean listBean = (MyBargainBean.ResultBean.ListBean) adapter.getData().get(position);
                            Intent intent = new Intent(MyBargainActivity.this, NewShopInfoH5.class);
                            // The shop id is passed to NewShopInfoH5 under the key "shopid".
                            intent.putExtra("shopid", listBean.getShopId());
                            startActivity(intent);
                        }
                    });

                    myBargainAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            MyBargainBean.ResultBean.ListBean listBean = (MyBargainBean.ResultBean.ListBean) adapter.getData().get(position);
                            switch (view.getId()) {
                                // Only the child view with id linear reacts; it opens the popup
                                // with that row's user images.
                                case R.id.linear:
                                    showIconsPop(listBean.getUserImg());
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                }
            }
        }
    };

    private RadioGroup bargain_rg;
    private RadioButton bargain_rb_z, bargain_rb_y, bargain_rb_d, bargain_rb_k;
    private PopupWindow popupWindow;

    private ImageView im_back;

    /**
     * Static reference to the most recently created instance, set in onCreate so other classes can
     * reach it.
     */
    public static Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the status bar, and the zero color set next makes the bar
        // fully transparent.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(0x0000000);
        setContentView(R.layout.mybargain_layout);

        recy_bargain = (RecyclerView) findViewById(R.id.recy_bargain);
        bargain_rg = (RadioGroup) findViewById(R.id.bargain_rg);
        bargain_rb_z = (RadioButton) findViewById(R.id.bargain_rb_z);
        bargain_rb_y = (RadioButton) findViewById(R.id.bargain_rb_y);
        bargain_rb_d = (RadioButton) findViewById(R.id.bargain_rb_d);
        bargain_rb_k = (RadioButton) findViewById(R.id.bargain_rb_k);
        im_back = (ImageView) findViewById(R.id.im_back);

        activity = this;

        // Each filter button reloads page 1 with at most one of fav, expir and barg set to 1;
        // bargain_rb_z sends all three as null, the same request as the first load.
        bargain_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.bargain_rb_z:
                        getMybargain((String) SPUtils.get(MyBargainActivity.this, "usertoken", ""), 1, MainActivity.longitude, MainActivity.latitude, null, null, null);
                        break;
                    case R.id.bargain_rb_y:
                        getMybargain((String) SPUtils.get(MyBargainActivity.this, "usertoken", ""), 1, MainActivity.longitude, MainActivity.latitude, 1, null, null);
                        break;
                    case R.id.bargain_rb_d:
                        getMybargain((String) SPUtils.get(MyBargainActivity.this, "usertoken", ""), 1, MainActivity.longitude, MainActivity.latitude, null, 1, null);
                        break;
                    case R.id.bargain_rb_k:
                        getMybargain((String) SPUtils.get(MyBargainActivity.this, "usertoken", ""), 1, MainActivity.longitude, MainActivity.latitude, null, null, 1);
                        break;
                    default:
                        break;
                }
            }
        });

        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter starts with the empty listBeans, so the list stays blank until the first
        // response arrives.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        myBargainAdapter = new MyBargainAdapter(R.layout.bargain_item, listBeans);
        recy_bargain.setLayoutManager(linearLayoutManager);
        recy_bargain.setAdapter(myBargainAdapter);

        // First load: page 1 with no filter, using the stored token and the coordinates held in
        // MainActivity's static fields.
        getMybargain((String) SPUtils.get(this, "usertoken", ""), 1, MainActivity.longitude, MainActivity.latitude, null, null, null);
    }

    /**
     * 访问网络获取我参与的砍价集合
     *
     * @param token
     * @param pageNum
     * @param lng
     * @param lat
     */
    public void getMybargain(String token, int pageNum, double lng, double lat, Integer fav, Integer expir, Integer barg) {
        // The query is built by string concatenation, so a null filter is written as the text
        // "null"; for bargain_rb_y the tail reads fav=1&expir=null&barg=null. The pageNum
        // parameter shadows the field here.
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.onBargain + "?pageNum=" + pageNum + "&lng=" + lng + "&lat=" + lat + "&fav=" + fav + "&expir=" + expir + "&barg=" + barg, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read inside the callback, and only the resulting String is passed
                // on, so the handler never touches the Response.
                String data = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = data;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                // The failure message carries no obj, and the IOException is not passed on.
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        });
    }


    /**
     * Shows a centred popup with the given user images in a three-column staggered grid and dims
     * the activity window while the popup is open.
     */
    private void showIconsPop(List<MyBargainBean.ResultBean.ListBean.UserImgBean> userImgBeans) {
        View view = LayoutInflater.from(this).inflate(R.layout.icons_pop, null);
        RecyclerView recy_icons = (RecyclerView) view.findViewById(R.id.recy_icons);
        IconsAdapter iconsAdapter = new IconsAdapter(R.layout.icons_item, userImgBeans);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recy_icons.setLayoutManager(staggeredGridLayoutManager);
        recy_icons.setAdapter(iconsAdapter);

        // The final true makes the popup focusable, so it receives key events such as back.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false passes every touch on to the popup's normal handling.
                return false;
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background is set before showing so that outside touches can dismiss the popup; right
        // after showing it is swapped for a fully transparent ColorDrawable.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.five_corner_shaoe));
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        ColorDrawable dw = new ColorDrawable(0x000000);
        popupWindow.setBackgroundDrawable(dw);
        //设置背景色
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Alpha 0.6 dims the whole activity window behind the popup, and update() then applies the
        // changed popup settings.
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        popupWindow.update();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Restores full opacity however the popup is dismissed.
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }
}
