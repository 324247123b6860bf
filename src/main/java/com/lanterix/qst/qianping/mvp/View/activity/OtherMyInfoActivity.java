/*
 * Loads another user's profile into a grid. onCreate shows a loading dialog and requests the
 * profile for the "other_userId" extra. The callback posts either the body (what 1) or a failure
 * (what 2) to the main-thread handler. On success the handler fills in the counts and nickname,
 * builds three parallel lists from the share list for OtherInfoAdapter in a 3-column grid, loads
 * the avatar with Glide and reveals the content; the follow and fan counts open their list screens
 * with the user id taken from the response.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.OtherInfoAdapter;
import com.lanterix.qst.qianping.bean.MyInfoBean;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class OtherMyInfoActivity extends AppCompatActivity{
    private TextView my_guanzhu;
    private TextView my_huozan;
    private TextView my_fensi;
    private TextView my_pinglun;
    private ImageView my_touxiang;
    private CoordinatorLayout coorlaout;
    private TextView my_nickname;
    private RecyclerView other_recy;
    private OtherInfoAdapter oia;
    private LinearLayout load_layout;
    private LoadingDialog loadingDialog;
    /**
     * Set from the response's userInfo, not from the intent extra. It stays 0 until the profile
     * loads, so taps on the counts before then pass 0.
     */
    private int otheruserId;
    private TextView tx_fengxiang;


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 carries the body. If the JSON is null or has no result object, the dialog is
            // dismissed with a failure toast and the content stays hidden.
            if (msg.what == 1) {
                String js = (String) msg.obj;
                Log.e("js", js);
                Gson gs = new Gson();
                MyInfoBean mb = gs.fromJson(js, MyInfoBean.class);
                if (mb == null || mb.getResult() == null) {
                    loadingDialog.dismiss();
                    Toast.makeText(OtherMyInfoActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                int starCount = mb.getResult().getStarCount();
                int followCount = mb.getResult().getFollowCount();
                int zanCount = mb.getResult().getZanCount();
                int qpCount = mb.getResult().getUserInfo().getQpCount();
                my_fensi.setText(String.valueOf(starCount));
                my_guanzhu.setText(String.valueOf(followCount));
                my_huozan.setText(String.valueOf(zanCount));
                // qpCount appears as the share label; for example, 7 gives "分享 7".
                tx_fengxiang.setText("分享 "+String.valueOf(qpCount));
                my_nickname.setText(mb.getResult().getUserInfo().getNickname());
                otheruserId = mb.getResult().getUserInfo().getUserId();
                Log.e("userinfosize", "" + mb.getResult().getShareList().size());
                List<String> url_list = new ArrayList<>();
                List<Integer> like_list = new ArrayList<>();
                List<Integer> share_list = new ArrayList<>();
                // Index i in all three lists describes the same share: its first file URL, its
                // star count and its id. For example, two shares give three lists of size two.
                for (int i = 0; i < mb.getResult().getShareList().size(); i++) {
                    url_list.add(mb.getResult().getShareList().get(i).getFileList().get(0).getUrl());
                    like_list.add(mb.getResult().getShareList().get(i).getStarCount());
                    share_list.add(mb.getResult().getShareList().get(i).getId());
                }
                //对Adapter数据进行初始化，同时设置RecyclerView的Adapter
                oia = new OtherInfoAdapter(OtherMyInfoActivity.this, url_list, like_list, share_list);
                other_recy.setAdapter(oia);
                oia.notifyDataSetChanged();
                Log.e("url_listsize", "" + oia.getItemCount());
                Glide.with(OtherMyInfoActivity.this).load(mb.getResult().getUserInfo().getIcon()).into(my_touxiang);
                // The content is revealed only on success: load_layout is hidden and the
                // coordinator, set INVISIBLE in onCreate, is shown.
                load_layout.setVisibility(View.GONE);
                coorlaout.setVisibility(View.VISIBLE);
                loadingDialog.dismiss();
            } else if (msg.what == 2) {
                loadingDialog.dismiss();
                Toast.makeText(OtherMyInfoActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown before setContentView and dismissed by the handler once a response or failure arrives.
        loadingDialog = new LoadingDialog(this, "正在加载...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        setContentView(R.layout.other_myinfo);
        // The request goes out before the views are found. This works because the handler runs on
        // the main thread and so handles the reply only after onCreate has returned.
        get_OtherInfo((String) SPUtils.get(this, "usertoken", ""), getIntent().getIntExtra("other_userId", 0));
        tx_fengxiang = (TextView) findViewById(R.id.tx_fenxiang);
        my_guanzhu = (TextView) findViewById(R.id.my_guanzhu);
        my_fensi = (TextView) findViewById(R.id.my_fensi);
        other_recy = (RecyclerView) findViewById(R.id.other_recy);
        GridLayoutManager glm =new GridLayoutManager(this,3);
        other_recy.setLayoutManager(glm);
        my_guanzhu.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent =new Intent(OtherMyInfoActivity.this, OtherGuanZhuActivity.class);
                intent.putExtra("userid",otheruserId);
                startActivity(intent);
            }
        });
        my_fensi.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent =new Intent(OtherMyInfoActivity.this, OtherFensiActivity.class);
                intent.putExtra("userid",otheruserId);
                startActivity(intent);
            }
        });
        my_huozan = (TextView) findViewById(R.id.my_huozan);
        my_touxiang = (ImageView) findViewById(R.id.my_touxiang);
        my_nickname = (TextView) findViewById(R.id.my_nickname);
        load_layout = (LinearLayout) findViewById(R.id.load_layout);
        coorlaout = (CoordinatorLayout) findViewById(R.id.other_coor);
        // INVISIBLE keeps the coordinator's layout space while it waits for the handler to fill
        // it.
        coorlaout.setVisibility(android.view.View.INVISIBLE);
    }
    public void get_OtherInfo(String usertoken, int userid) {
        Log.e("userId", "" + userid);
        NetUtils.getInstance().getDataAsynFromNet(usertoken, ApiUrl.getOtherInfo + userid, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // Responses outside 200–299 are closed and reported as what 2 without reading the
                // body, so the handler only parses bodies of successful responses.
                if (!response.isSuccessful()) {
                    response.close();
                    handler.sendEmptyMessage(2);
                    return;
                }
                String result = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = result;
                handler.sendMessage(message);
            }
            @Override
            public void failed(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }
        });
    }
}
