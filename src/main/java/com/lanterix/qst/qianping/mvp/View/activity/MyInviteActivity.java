/*
 * Shows the signed-in user's invitation rewards and a paged list of invited people, and opens the
 * invite and share pages. onCreate fires three async requests through NetUtils: rewards, the first
 * invite page and the sale-city flag. Each callback only wraps the reply body in a Message with
 * its own what code (1, 2, 3, or 10000 on failure) for the single Handler, which parses the JSON
 * with Gson and updates the views. The invite list accumulates in inviteBeanList, and the pageNum
 * and isLastPage values from each reply drive the load-more listener. The static shareUrl and the
 * isSaleCity field are both filled by replies and read when the share button is tapped.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.MyInviteAdapter;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.InviteBean;
import com.lanterix.qst.qianping.bean.UserRewardBean;
import com.lanterix.qst.qianping.mvp.View.fragment.fragment_my_new;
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

public class MyInviteActivity extends AppCompatActivity{
    private LRecyclerView invite_recy;
    private MyInviteAdapter myInviteAdapter;
    private LinearLayoutManager invite_manager;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Every invite page received is appended here and the whole list is handed to the adapter
     * again, so the adapter shows all pages loaded so far.
     */
    private List<InviteBean.inviteBean> inviteBeanList = new ArrayList<>();
    private TextView cd_reward;
    private TextView ddz_reward;
    private TextView zjyq_reward;
    private TextView jjyq_reward;
    private ImageView imageView;
    private ImageView yyg_img;
    private TextView tv_myinvite;
    /**
     * Static, so it keeps the value from the latest reward reply; the share button reads this
     * field at tap time, not the ShareUrl copy.
     */
    public static String shareUrl;
    private LoadingDialog loadingDialog;
    private String icon;
    /**
     * Snapshot of the static shareUrl taken in onCreate, before any reward reply can have been
     * handled, since handler messages run only after onCreate returns.
     */
    private String ShareUrl;
    private String peopleNum;
    /**
     * Last page number reported by the server, not counted locally; load-more asks for pageNum +
     * 1.
     */
    private int pageNum;
    private boolean isLastPage;
    /**
     * Holds the result of the sale-city reply, stays 0 until that reply arrives, and is forwarded
     * to ShareImageActivity.
     */
    private int isSaleCity;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinvite_layout);
        cd_reward = (TextView) findViewById(R.id.cd_reward);
        ddz_reward = (TextView) findViewById(R.id.ddz_reward);
        zjyq_reward = (TextView) findViewById(R.id.zjyq_reward);
        jjyq_reward = (TextView) findViewById(R.id.jjyq_reward);
        invite_recy = (LRecyclerView) findViewById(R.id.invite_recy);
        imageView = (ImageView) findViewById(R.id.imageView);
        yyg_img = (ImageView) findViewById(R.id.yyg_img);
        tv_myinvite = (TextView) findViewById(R.id.tv_myinvite);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The three requests run in parallel and may answer in any order; the handler tells them
        // apart by what code, not by arrival order.
        getMyReward((String) SPUtils.get(this,"usertoken",""));
        // First invite page, 8 per page; the same count is later passed to refreshComplete.
        getInviteList((String) SPUtils.get(this,"usertoken",""),1,8);
        // Uses whatever city MainActivity holds statically at this moment.
        isSaleCity(MainActivity.city);
        myInviteAdapter = new MyInviteAdapter(this);
        invite_manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        invite_recy.setLayoutManager(invite_manager);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(myInviteAdapter);
        invite_recy.setAdapter(lRecyclerViewAdapter);
        // Only load-more is wired, so page 1 is fetched only from onCreate.
        invite_recy.setPullRefreshEnabled(false);
        invite_recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // isLastPage comes from the previous reply; once it is true, the footer switches
                // to no-more instead of sending another request.
                if (isLastPage){
                    invite_recy.setNoMore(true);
                }else {
                    // Example: after page 2 arrives, pageNum is 2, so this asks for page 3 with
                    // size 8.
                    getInviteList(((String) SPUtils.get(MyInviteActivity.this,"usertoken","")),pageNum+1,8);
                }
            }
        });
        icon = fragment_my_new.userIcon;
        ShareUrl = shareUrl;
        // Adds 30000 to the id held by fragment_my_new and turns the sum into text, e.g. an id of
        // 12 gives "30012".
        peopleNum = (fragment_my_new.id+30000)+"";
        initAction();
    }

    private void initAction() {
        yyg_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyInviteActivity.this,InviteWebActivity.class);
                startActivity(intent);
            }
        });
        tv_myinvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All values go into a Bundle under the key message, so the receiving activity
                // must read that Bundle to get them.
                Intent intent= new Intent(MyInviteActivity.this,ShareImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("icon",icon);
                bundle.putString("shareUrl",shareUrl);
                bundle.putString("peopleNum",peopleNum);
                bundle.putInt("isSaleCity",isSaleCity);
                intent.putExtra("message",bundle);
                startActivity(intent);
            }
        });


    }

    /**
     * Created on the thread that builds the activity, so every message is handled there; the
     * callbacks pass only the raw body string and leave all parsing and view work to this handler.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message closes the dialog opened by getMyReward, whichever request it answers,
            // so the first reply to arrive hides it.
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            if(msg.what == 1){
                String json = (String) msg.obj;
                Log.e("js",json);
                Gson gson = new Gson();
                UserRewardBean userRewardBean = gson.fromJson(json,UserRewardBean.class);
                // Code "100" counts as success; any other code shows the server's msg text and
                // leaves the labels unchanged.
                if(userRewardBean.getCode().equals("100")){
                    shareUrl = userRewardBean.getResult().getShareUrl();
                    cd_reward.setText(userRewardBean.getResult().getIncomeDecimal()+"元");
                    ddz_reward.setText(userRewardBean.getResult().getUncomeDecimal()+"元");
                    zjyq_reward.setText(userRewardBean.getResult().getDirectCount()+"人");
                    jjyq_reward.setText(userRewardBean.getResult().getIndirectCount()+"人");
                }else {
                    Toast.makeText(MyInviteActivity.this,userRewardBean.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }
            if(msg.what == 2){
                String json = (String) msg.obj;
                Gson gson = new Gson();
                Log.e("js",json);
                InviteBean inviteBean = gson.fromJson(json,InviteBean.class);
                if(inviteBean.getCode().equals("100")){
                    // Appends rather than replaces, so the list grows by one page per reply.
                    for (int i = 0; i < inviteBean.getResult().getList().size(); i++) {
                        inviteBeanList.add(inviteBean.getResult().getList().get(i));
                    }
                    pageNum = inviteBean.getResult().getPageNum();
                    isLastPage = inviteBean.getResult().isLastPage();
                    // Both branches hand over the full list; only later pages also close the
                    // load-more footer, which started those requests.
                    if(pageNum ==1){
                        myInviteAdapter.setData(inviteBeanList);
                    }else {
                        myInviteAdapter.setData(inviteBeanList);
                        invite_recy.refreshComplete(8);
                    }
                }else {
                    // A rejected page still closes the footer, so load-more can fire again.
                    invite_recy.refreshComplete(8);
                    Toast.makeText(MyInviteActivity.this,inviteBean.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }
            if(msg.what == 3){
                String json = (String) msg.obj;
                Log.e("js",json);
                Gson gson = new Gson();
                BaseBean base = gson.fromJson(json,BaseBean.class);
                // Has no code check: whatever result the reply carries is stored and later sent
                // with the share intent.
                isSaleCity = base.getResult();
            }
            if(msg.what == 10000){
                // arg1 of 2 marks a failed invite-list request, the only failure that has to close
                // the footer; reward and sale-city failures leave arg1 at 0.
                if(msg.arg1 == 2){
                    invite_recy.refreshComplete(8);
                }
                Toast.makeText(MyInviteActivity.this,"网络连接失败，请稍后重试！",Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**获取我的奖励*/
    private void getMyReward(String usertoken){
        NetUtils netUtils = NetUtils.getInstance();
        // The dialog is shown only for this request, but the handler dismisses it on whichever
        // message comes first.
        loadingDialog = new LoadingDialog(this,"正在加载...",R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        netUtils.postDataAsynToNet(usertoken, ApiUrl.getUserReward, null, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read inside the callback, and only the resulting string is passed to
                // the handler.
                String json = response.body().string();
                Message msg = new Message();
                msg.obj = json;
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10000;
                handler.sendMessage(msg);
            }
        });
    }
    /**获取我的邀请列表*/
    private void getInviteList(String usertoken,int pageNum, int pageSize){
        NetUtils netUtils = NetUtils.getInstance();
        // A sorted map, so the form fields are iterated by key, with pageNum before pageSize.
        Map<String,String> map = new ConcurrentSkipListMap<>();
        map.put("pageNum",pageNum + "");
        map.put("pageSize",pageSize + "");
        netUtils.postDataAsynToNet(usertoken, ApiUrl.getUserInviteList, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message msg = new Message();
                msg.obj = json;
                msg.what = 2;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10000;
                msg.arg1 = 2;
                handler.sendMessage(msg);
            }
        });
    }
    public void isSaleCity(String city) {
        NetUtils netUtils = NetUtils.getInstance();
        Map<String,String> map = new ConcurrentSkipListMap<>();
        map.put("city", ""+city);
        // Sent with an empty token; ""+city turns a null city into the text null.
        netUtils.postDataAsynToNet("", ApiUrl.getSaleCity,map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message msg = new Message();
                msg.obj = json;
                msg.what = 3;
                handler.sendMessage(msg);
            }
            @Override
            public void failed(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10000;
                // Leaves arg1 at 0, so the handler only shows the toast.
                handler.sendMessage(msg);
            }
        });
    }

}
