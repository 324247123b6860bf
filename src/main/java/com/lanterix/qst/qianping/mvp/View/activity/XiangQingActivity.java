/*
 * Shows the detail of one shallow comment. onCreate shows a loading dialog, wires the views and
 * starts an asynchronous GET for the id in the "qpid" extra. The reply comes back through handler,
 * which fills the texts, records id and userid, restores both toggles and shows either a looping
 * video or an image banner. The like and follow toggles and the avatar all act on those recorded
 * ids, which stay 0 until the detail has arrived. Each of the four POST helpers sends a sorted
 * form map and hands the reply to its own Handler, which parses it into a BaseBean.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.MApplication;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.QianpingIdBean;
import com.lanterix.qst.qianping.bean.XiangQingBean;
import com.lanterix.qst.qianping.mvp.View.fragment.XiangQingPinglunFrag;
import com.lanterix.qst.qianping.mvp.View.view.CircleImageView;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.GlideImageLoader;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.youth.banner.Banner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class XiangQingActivity extends AppCompatActivity {
    private ToggleButton tg_shoucang;
    private ToggleButton tg_guannzhu;
    private VideoView videoView;
    private Banner banner;
    private List<String> urllist;
    private CircleImageView circleImageView;
    private TextView tv_nickname, tv_shopname, tv_distance, renjun, tv_comment, xq_pinglun_1, xq_pinglun_2;
    private ImageView xiangqing_back, im_touxiang, im_thmb;
    private RelativeLayout xianshi_rela;
    /**
     * Author of the shown comment, copied from the detail reply; it is the target of follow,
     * unfollow and the profile screen opened from the avatar.
     */
    private int userid;
    /**
     * Server id of the shown comment, copied from the detail reply and sent by the like and unlike
     * requests and their broadcasts.
     */
    private int id;

    private XiangQingPinglunFrag xiangQingPinglunFrag;
    private LoadingDialog loadingDialog;
    /**
     * Broadcast action sent on each user like or unlike, with the extras "dianzan" ("1" or "0")
     * and "id".
     */
    public static final String action = "qp.boradcast.dz";
    /**
     * Class-wide holder of the current comment id; it is static, so every instance of this screen
     * writes the same object.
     */
    public static QianpingIdBean qianpingIdBean = new QianpingIdBean();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown before the layout is set and stays up until handler receives either
        // the detail (code 1) or a failure (code 1000).
        loadingDialog = new LoadingDialog(XiangQingActivity.this, "正在加载..", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        setContentView(R.layout.xiangqing_lunbo);

        String usertoken = (String) SPUtils.get(this, "usertoken", "");
        // The request starts before the views are looked up. That order works because the reply is
        // only applied later by handler on the main thread, after onCreate has returned. A missing
        // "qpid" extra sends 0, and the position comes from MainActivity's static latitude and
        // longitude.
        get_myqp(usertoken, getIntent().getIntExtra("qpid",0), MainActivity.latitude, MainActivity.longitude);

        circleImageView = findViewById(R.id.lunbo_im_touxiang);
        tv_nickname = findViewById(R.id.tv_lunbo_nickname);
        tg_guannzhu = findViewById(R.id.lunbo_guanzhu);
        tg_shoucang = findViewById(R.id.lunbo_dianzan_xin);
        tv_shopname = findViewById(R.id.tv_lunbo_shopname);
        tv_distance = findViewById(R.id.tv_lunbo_distance);
        renjun = findViewById(R.id.renjun);
        tv_comment = findViewById(R.id.tv_lunbo_comment);
        xq_pinglun_1 = findViewById(R.id.xq_pinglun_1);
        xq_pinglun_2 = findViewById(R.id.xq_pinglun_2);
        banner = findViewById(R.id.lunbo);
        videoView = findViewById(R.id.video);
        xiangqing_back = findViewById(R.id.xiangqing_back);
        xianshi_rela = findViewById(R.id.rela_xianshi);
        // Kept invisible so the empty layout is not seen; handler makes it visible once the views
        // are filled.
        xianshi_rela.setVisibility(View.INVISIBLE);
        im_thmb = findViewById(R.id.img_thumb);
        im_touxiang = findViewById(R.id.lunbo_im_touxiang);

        // Opens the author's profile with the userid taken from the detail reply.
        im_touxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XiangQingActivity.this, OtherMyInfoActivity.class);
                intent.putExtra("other_userId", userid);
                startActivity(intent);
            }
        });

        tg_shoucang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Intent intent = new Intent(action);
                // isPressed separates a user tap from handler's setChecked calls. Restoring the
                // state from the server fires this listener too, but not while the button is
                // pressed, so no request or broadcast goes out then.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        // Checking without a stored login opens the login screen and sends
                        // nothing; with a login it posts the like for id to author userid and
                        // broadcasts "1".
                        if (!(boolean)SPUtils.get(XiangQingActivity.this, "isLogin", false)){
                            Intent intent1 = new Intent(XiangQingActivity.this, LoginActivity.class) ;
                            startActivity(intent1);
                        }else {
                            dianzan((String) SPUtils.get(XiangQingActivity.this, "usertoken", ""), id, userid);
                            intent.putExtra("dianzan", "1");
                            intent.putExtra("id", id);
                            sendBroadcast(intent);
                        }
                    } else {
                        // Unchecking posts the unlike and broadcasts "0" with the same id, with no
                        // login check.
                        quxiaodianzan((String) SPUtils.get(XiangQingActivity.this, "usertoken", ""), id);
                        intent.putExtra("dianzan", "0");
                        intent.putExtra("id", id);
                        sendBroadcast(intent);
                    }
                } else {
                    return;
                }
            }
        });

        tg_guannzhu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pressed-only rule as the like toggle; follow needs a stored login, unfollow
                // is posted directly, both for userid.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        if (!(boolean)SPUtils.get(XiangQingActivity.this, "isLogin", false)){
                            Intent intent = new Intent(XiangQingActivity.this, LoginActivity.class) ;
                            startActivity(intent);
                        }else {
                            guanzhu((String) SPUtils.get(XiangQingActivity.this, "usertoken", ""), userid);
                        }

                    } else {
                        quxiaoguanzhu((String) SPUtils.get(XiangQingActivity.this, "usertoken", ""), userid);
                    }
                } else {
                    return;
                }
            }
        });

        xq_pinglun_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Stores the id from the "qpid" extra in the static qianpingIdBean, then shows the
               // comment list as a dialog fragment tagged "XiangQingPinglunFrag".
               qianpingIdBean.setId(getIntent().getIntExtra("qpid",0));
                xiangQingPinglunFrag = new XiangQingPinglunFrag();
                xiangQingPinglunFrag.show(getSupportFragmentManager(),"XiangQingPinglunFrag");
            }
        });

        xiangqing_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //根据浅评获取详情信息
    public void get_myqp(String usertoken, int qpId, double lat, double lng) {
        // Builds the query by plain concatenation; for qpId 12, lat 30.5 and lng 120.1 it appends
        // "shallowCommentId=12&lat=30.5&lng=120.1" to ApiUrl.getMoreInfo. Both outcomes go to
        // handler as messages, so views are only touched on its thread, whatever thread runs this
        // callback.
        NetUtils.getInstance().getDataAsynFromNet(usertoken, ApiUrl.getMoreInfo + "shallowCommentId=" + qpId + "&lat=" + lat + "&lng=" + lng, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read into a string once, here, because the string is what gets
                // handed on as message.obj.
                String s = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = s;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                // Failure is signalled by code 1000 alone; the exception is not passed along.
                handler.sendEmptyMessage(1000);
            }
        });
    }


    /**
     * A Handler created without a Looper binds to the thread that builds the activity, which is
     * the main thread, so UI updates here are allowed. A detail that arrives after the screen is
     * destroyed is dropped, since Glide refuses a destroyed activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && !isDestroyed()) {
                String s = (String) msg.obj;
                Log.e("js", s);
                // Every field below comes from getResult(); the reply is parsed with a new Gson
                // each time.
                XiangQingBean xiangQingBean = new Gson().fromJson(s, XiangQingBean.class);
                tv_shopname.setText("位置:" + xiangQingBean.getResult().getShopName());
                tv_nickname.setText(xiangQingBean.getResult().getNickname());
                Glide.with(XiangQingActivity.this).load(xiangQingBean.getResult().getIcon()).into(circleImageView);
                // The distance is shown as given plus "km", so 1.2 becomes "1.2km".
                tv_distance.setText(xiangQingBean.getResult().getDistance() + "km");
                id = xiangQingBean.getResult().getId();
                tv_comment.setText(xiangQingBean.getResult().getComment());
                userid = xiangQingBean.getResult().getUserId();
                // Both labels read the same getCommentCount value; 5 gives "共5条评论" and "查询全部5条评论".
                xq_pinglun_1.setText("共" + xiangQingBean.getResult().getCommentCount() + "条评论");
                xq_pinglun_2.setText("查询全部" + xiangQingBean.getResult().getCommentCount() + "条评论");

                int isStar = xiangQingBean.getResult().getIsStar();
                // Any nonzero isStar counts as liked; setChecked here fires the listener, which
                // ignores it because the button is not pressed.
                if (isStar == 0) {
                    tg_shoucang.setChecked(false);
                } else {
                    tg_shoucang.setChecked(true);
                }

                int isUserStar = xiangQingBean.getResult().getIsUserStar();
                // Any nonzero isUserStar counts as followed, under the same pressed-only rule.
                if (isUserStar == 0) {
                    tg_guannzhu.setChecked(false);
                } else {
                    tg_guannzhu.setChecked(true);
                }

                int fileType = xiangQingBean.getResult().getFileType();

                // The list gets every file URL in order; the banner uses all of them, while the
                // video branch uses only the first entry.
                urllist = new ArrayList<>();
                for (int i = 0; i < xiangQingBean.getResult().getFileList().size(); i++) {
                    urllist.add(xiangQingBean.getResult().getFileList().get(i).getUrl());
                }

                Log.e("urlList", urllist.toString());

                // fileType 0 selects the video path; any other value shows the images in the
                // banner.
                if (fileType == 0) {
                    videoView.setVisibility(View.VISIBLE);
                    // A one-element array lets the anonymous listener below store the player,
                    // since a captured local must be effectively final.
                    final MediaPlayer[] mediaPlayer = new MediaPlayer[1];

                        // Playback uses the URL returned by MApplication's proxy for the first
                        // file, while the thumbnail below is loaded by Glide from the raw URL.
                        String proxyUrl = MApplication.getProxy(XiangQingActivity.this).getProxyUrl(xiangQingBean.getResult().getFileList().get(0).getUrl());
                        videoView.setVideoURI(Uri.parse(proxyUrl));

                    Glide.with(XiangQingActivity.this).load(xiangQingBean.getResult().getFileList().get(0).getUrl()).into(im_thmb);

                    videoView.start();

                    // The thumbnail covers the video until the first info event; then the player
                    // is set to loop and the thumbnail fades to transparent over 200 ms. Returning
                    // false leaves the event unhandled.
                    videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            mediaPlayer[0] = mp;
                            //设置播放器循环播放
                            mediaPlayer[0].setLooping(true);
                            im_thmb.animate().alpha(0f).setDuration(200).start();
                            return false;
                        }
                    });
                } else {
                    // Without video the thumbnail is removed from the layout and the banner loads
                    // all URLs through GlideImageLoader.
                    im_thmb.setVisibility(View.GONE);
                    banner.setImages(urllist).setImageLoader(new GlideImageLoader()).start();
                }

                // Shown, and the dialog dismissed, only after all the fields above are set.
                xianshi_rela.setVisibility(View.VISIBLE);
                loadingDialog.dismiss();
            }
            // A failed detail request closes the loading dialog and says so.
            if (msg.what == 1000 && !isDestroyed()) {
                loadingDialog.dismiss();
                Toast.makeText(XiangQingActivity.this, "连接失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    //点赞
    public void dianzan(String usertoken, int shallowCommentId, int toUserId) {
        // ConcurrentSkipListMap keeps keys sorted, so the form lists shallowCommentId before
        // toUserId; both ids are sent as decimal strings.
        Map<String, String> objectObjectMap = new ConcurrentSkipListMap<>();
        objectObjectMap.put("shallowCommentId", "" + shallowCommentId);
        objectObjectMap.put("toUserId", "" + toUserId);
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.isStar, objectObjectMap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String s = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = s;
                // Replies go to handler4, separate from the detail handler; all four helpers use
                // code 2, each with its own Handler.
                handler4.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply is logged and parsed into a BaseBean; neither code "100" nor any other
            // code changes the screen.
            if (msg.what == 2) {
                String s = (String) msg.obj;
                Log.e("js", s);

                BaseBean baseBean = new Gson().fromJson(s, BaseBean.class);
                if (baseBean.getCode().equals("100")) {

                } else {
                }
            }
        }
    };

    //取消点赞
    public void quxiaodianzan(String usertoken, int shallowCommentId) {
        // Posts only shallowCommentId to ApiUrl.isNotStar; the reply goes to handler5.
        Map<String, String> objectObjectMap = new ConcurrentSkipListMap<>();
        objectObjectMap.put("shallowCommentId", "" + shallowCommentId);
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.isNotStar, objectObjectMap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String s = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = s;
                handler5.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    Handler handler5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Handled like handler4: logged and parsed, with no change on screen.
            if (msg.what == 2) {
                String s = (String) msg.obj;
                Log.e("js", s);

                BaseBean baseBean = new Gson().fromJson(s, BaseBean.class);
                if (baseBean.getCode().equals("100")) {

                } else {
                }
            }
        }
    };

    //关注
    public void guanzhu(String usertoken, int userStarId) {
        // Posts userStarId, the author's id, to ApiUrl.follow; handler6 takes the reply.
        Map<String, String> objectObjectMap = new ConcurrentSkipListMap<>();
        objectObjectMap.put("userStarId", "" + userStarId);
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.follow, objectObjectMap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String s = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = s;
                handler6.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    Handler handler6 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Handled like handler4: logged and parsed, with no change on screen.
            if (msg.what == 2) {
                String s = (String) msg.obj;
                Log.e("js", s);

                BaseBean baseBean = new Gson().fromJson(s, BaseBean.class);
                if (baseBean.getCode().equals("100")) {

                } else {
                }
            }
        }
    };

    //取消关注
    public void quxiaoguanzhu(String usertoken, int userStarId) {
        // Posts the same single key as guanzhu, to ApiUrl.rmfollow; handler7 takes the reply.
        Map<String, String> objectObjectMap = new ConcurrentSkipListMap<>();
        objectObjectMap.put("userStarId", "" + userStarId);
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.rmfollow, objectObjectMap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String s = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = s;
                handler7.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    Handler handler7 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Handled like handler4: logged and parsed, with no change on screen.
            if (msg.what == 2) {
                String s = (String) msg.obj;
                Log.e("js", s);

                BaseBean baseBean = new Gson().fromJson(s, BaseBean.class);
                if (baseBean.getCode().equals("100")) {

                } else {
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and releases the video resource; it also runs in the banner case, where
        // nothing was playing.
        videoView.stopPlayback();
    }

}
