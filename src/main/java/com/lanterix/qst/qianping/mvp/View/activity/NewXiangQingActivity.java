/*
 * Shows one item's detail screen. It requests the item using the "qpid" extra plus MainActivity's
 * latitude and longitude, then fills in the author, shop, comment, time and two toggles. It then
 * either plays the first file as a looping video through IjkMediaPlayer on the SurfaceView or
 * shows every file URL in the Banner. Each network callback turns its reply into a Message for a
 * Handler created on the main thread, and the what value picks the branch: 1 is the detail, 7 the
 * comment reply, 1000 a failure, 2 a toggle reply. Applying the detail sets id and userid, which
 * the toggles, comment popup, comment fragment and startDanmu read later, so those actions send 0
 * until the detail has arrived. startDanmu then fetches a list of texts and cycles them through
 * llContainer every 800 ms, keeping at most three rows, while the lifecycle methods pause, resume
 * and release the player.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pools;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.MApplication;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.DanmuBean;
import com.lanterix.qst.qianping.bean.DanmuListBean;
import com.lanterix.qst.qianping.bean.FileListBean;
import com.lanterix.qst.qianping.bean.QianpingIdBean;
import com.lanterix.qst.qianping.bean.XiangQingBean;
import com.lanterix.qst.qianping.mvp.View.fragment.XiangQingPinglunFrag;
import com.lanterix.qst.qianping.mvp.View.view.CircleImageView;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.mvp.View.view.MyEditText;
import com.lanterix.qst.qianping.utils.GlideImageLoader;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.TimeUtil;
import com.youth.banner.Banner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements SurfaceHolder.Callback so the player is given the video surface once it exists; only
 * surfaceCreated does any work.
 */
public class NewXiangQingActivity extends AppCompatActivity implements SurfaceHolder.Callback{
    private CircleImageView circleImageView;
    private SimpleDraweeView simpleDraweeView;
    private TextView tv_nickname;
    private ToggleButton tg_guannzhu;
    private ToggleButton tg_shoucang;
    private TextView tv_shopname;
    private TextView tv_comment;
    private TextView tv_time;
    private ToggleButton voice_toggle;
    private Banner banner;
    private List<String> urllist;
    private SurfaceView videoView;
    public PopupWindow popupWindow;
    private AudioManager mAudioManager;
    private LoadingDialog loadingDialog;
    private ImageView xiangqing_back;
    private RelativeLayout xianshi_rela;
    private ImageView new_pinglun;
    private ImageView im_thmb;
    private IjkMediaPlayer mPlayer;
    private ImageView new_zhijie_pinglun;
    private LinearLayout state_lin;
    private Button btn_try;
    /**
     * Broadcast action; bor_intent is built from it once in onCreate and sent after every user tap
     * on either toggle, right after the request is queued and before its reply arrives.
     */
    public final static String action="qp.boradcast.gengxin";
    private Intent bor_intent;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //透明状态栏 隐藏状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // 0x000000 as an ARGB int has alpha 0, so the status bar is fully transparent and, with
        // the fullscreen layout flags above, the content draws beneath it.
        getWindow().setStatusBarColor(0x000000);
        loadingDialog = new LoadingDialog(this, "正在加载..", R.mipmap.ic_dialog_loading);
        // The dialog stays up until handler receives what 1 (detail applied) or what 1000 (request
        // failed).
        loadingDialog.show();
        setContentView(R.layout.new_spinfo);
        // The request goes out before the views are looked up; this works because the reply is
        // delivered through handler, which was created on the main thread and cannot run until
        // onCreate returns. A missing qpid extra sends 0.
        get_myqp((String) SPUtils.get(NewXiangQingActivity.this, "usertoken", ""),getIntent().getIntExtra("qpid",0),MainActivity.latitude, MainActivity.longitude);
        circleImageView=(CircleImageView)findViewById(R.id.lunbo_im_touxiang);
        simpleDraweeView=(SimpleDraweeView)findViewById(R.id.user_icon);
        tv_nickname=(TextView)findViewById(R.id.user_nickname);
        tg_guannzhu=(ToggleButton)findViewById(R.id.togle_guanzhu);
        tg_shoucang=(ToggleButton)findViewById(R.id.item_shoucang);
        tv_shopname=(TextView)findViewById(R.id.item_shopname);
        tv_comment=(TextView)findViewById(R.id.user_comment);
        tv_time=(TextView)findViewById(R.id.user_time);
        voice_toggle=(ToggleButton)findViewById(R.id.voice_togle);
        banner=(Banner)findViewById(R.id.lunbo);
        videoView=(SurfaceView)findViewById(R.id.video) ;
        xiangqing_back=(ImageView)findViewById(R.id.xiangqing_back);
        new_pinglun=(ImageView)findViewById(R.id.new_pinglun);
        xianshi_rela=(RelativeLayout)findViewById(R.id.rela_xianshi);
        // Kept invisible until a detail has been applied, so empty fields are never shown.
        xianshi_rela.setVisibility(View.INVISIBLE);
        im_thmb=(ImageView)findViewById(R.id.img_thumb);
        new_zhijie_pinglun=(ImageView)findViewById(R.id.new_zhijie_pinglun);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        state_lin=(LinearLayout)findViewById(R.id.state_include);
        btn_try=(Button)findViewById(R.id.btn_try);
        bor_intent=new Intent(action);
        // The retry button is only visible after a failure (what 1000); it repeats the same
        // request with a freshly read token and location, and the loading dialog is not shown
        // again.
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_myqp((String) SPUtils.get(NewXiangQingActivity.this, "usertoken", ""),getIntent().getIntExtra("qpid",0),MainActivity.latitude, MainActivity.longitude);
            }
        });
        tg_shoucang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // setChecked calls made while applying the detail also fire this listener;
                // checking isPressed limits the network calls to real taps.
                if(!compoundButton.isPressed())
                {
                    return;
                }
                if (isChecked)
                {
                    // Without a login the tap is undone and the login screen opened, so no request
                    // goes out.
                    if (!(boolean) SPUtils.get(NewXiangQingActivity.this, "isLogin", false)) {
                        Intent intent=new Intent(NewXiangQingActivity.this,LoginActivity.class);
                        startActivity(intent);
                        tg_shoucang.setChecked(false);
                    }
                    else
                    {dianzan((String) SPUtils.get(NewXiangQingActivity.this, "usertoken", ""),id, userid);sendBroadcast(bor_intent);}
                }
                else {quxiaodianzan((String) SPUtils.get(NewXiangQingActivity.this, "usertoken", ""),id);sendBroadcast(bor_intent);}
            }
        });
        tg_guannzhu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(!compoundButton.isPressed())
                {
                    return;
                }
                if (isChecked)
                {
                    if (!(boolean) SPUtils.get(NewXiangQingActivity.this, "isLogin", false)) {
                        Intent intent=new Intent(NewXiangQingActivity.this,LoginActivity.class);
                        startActivity(intent);
                        tg_guannzhu.setChecked(false);
                    }
                    else {
                        // The follow state is keyed by userid only, not by the item id.
                        guanzhu((String) SPUtils.get(NewXiangQingActivity.this, "usertoken", ""),userid);sendBroadcast(bor_intent);
                    }
                }
                else {quxiaoguanzhu((String) SPUtils.get(NewXiangQingActivity.this, "usertoken", ""),userid);sendBroadcast(bor_intent);}
            }
        });
        new_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item id is written into the static XiangQingActivity.qianpingIdBean before
                // the fragment opens; the fragment also receives showid and userid as arguments.
                XiangQingActivity.qianpingIdBean.setId(getIntent().getIntExtra("qpid",0));
                xiangQingPinglunFrag=new XiangQingPinglunFrag();
                Bundle bundle=new Bundle();
                bundle.putInt("showid",id);
                bundle.putInt("userid",userid);
                 xiangQingPinglunFrag.setArguments(bundle);
                xiangQingPinglunFrag.show(getSupportFragmentManager(), "XiangQingPinglunFrag");
            }
        });
        new_zhijie_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupComment(id, userid);
            }
        });
        xiangqing_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mAudioManager= (AudioManager) getSystemService(AUDIO_SERVICE);
        // Sets the toggle from the saved voice_state before its listener is attached below, so
        // this does not change the volume.
        if((boolean)SPUtils.get(getApplicationContext(),"voice_state",true))
        {
            voice_toggle.setChecked(true);
        }
        else {voice_toggle.setChecked(false);}
        voice_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(!compoundButton.isPressed())
                {
                    return;
                }
                // Turning sound on restores the volume saved at mute time, or 6 if none was ever
                // saved.
                if(isChecked)
                {
                    int i= (int) SPUtils.get(getApplicationContext(),"voice_number",6);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, AudioManager.FLAG_PLAY_SOUND);
                }
                else {
                    // The current music volume is saved before muting so the next unmute returns
                    // to it; e.g. volume 9 is stored, the stream set to 0, and later restored to
                    // 9. This changes the device-wide STREAM_MUSIC level, not only this player.
                    int k=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                    SPUtils.put(getApplicationContext(),"voice_number",k);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        });
        // Once registered, surfaceCreated hands the surface to mPlayer.
        videoView.getHolder().addCallback(this);
        mPlayer= new IjkMediaPlayer();
        // Looping keeps a video item playing on repeat.
        mPlayer.setLooping(true);
        mPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // The thumbnail is hidden on the first info event of any kind; returning false
                // reports the event as not handled.
                im_thmb.setVisibility(View.GONE);
                return false;
            }
        });

    }
    /**
     * Fetches the detail for comment id share at the given position; a reply body goes to handler
     * as what 1 and a failure as what 1000.
     */
    public void get_myqp(String user,int share,double latitude,double longitude)
    {
        NetUtils.getInstance().getDataAsynFromNet(user, ApiUrl.getMoreInfo+"shallowCommentId="+share+"&lat="+latitude+"&lng="+longitude, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read fully on the callback thread, so only a String crosses to the
                // main thread.
                String js=response.body().string();
                Message message=new Message();
                message.what=1;
                message.obj=js;
                handler.sendMessage(message);
            }
            @Override
            public void failed(Call call, IOException e) {
                Message message=new Message();
                message.what=1000;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Sends shallowCommentId and toUserId to ApiUrl.isStar; the ConcurrentSkipListMap iterates its
     * keys in sorted order. The reply goes to handler4, while a failure sends nothing and the
     * toggle keeps its tapped state.
     */
    public void dianzan(String token,int shallowCommentId,int toUserID)
    {
        Map<String,String> map=new ConcurrentSkipListMap<>();
        map.put("shallowCommentId",""+shallowCommentId);
        map.put("toUserId",""+toUserID);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.isStar, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String js=response.body().string();
                Message message=new Message();
                message.what=2;
                message.obj=js;
                handler4.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
    /**
     * Sends only shallowCommentId to ApiUrl.isNotStar; the reply goes to handler5, and a failure
     * is dropped.
     */
    public void quxiaodianzan(String token,int id){
        Map<String,String> seamap=new ConcurrentSkipListMap<>();
        seamap.put("shallowCommentId",""+id);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.isNotStar, seamap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String js=response.body().string();
                Message message=new Message();
                message.what=2;
                message.obj=js;
                handler5.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
    /**
     * Posts userStarId to ApiUrl.follow; the reply goes to handler6, and a failure is dropped.
     */
    public void guanzhu(String token,int userid){
        Map<String,String> seamap=new ConcurrentSkipListMap<>();
        seamap.put("userStarId",""+userid);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.follow, seamap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String js=response.body().string();
                Message message=new Message();
                message.what=2;
                message.obj=js;
                handler6.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
    /**
     * Posts the same userStarId field to ApiUrl.rmfollow; the reply goes to handler7, and a
     * failure is dropped.
     */
    public void quxiaoguanzhu(String token,int userid){
        Map<String,String> seamap=new ConcurrentSkipListMap<>();
        seamap.put("userStarId",""+userid);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.rmfollow, seamap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String js=response.body().string();
                Message message=new Message();
                message.what=2;
                message.obj=js;
                handler7.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
    /**
     * Applies the detail reply (what 1), the comment reply (what 7) or shows the retry layout
     * (what 1000).
     */
    Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A detail that arrives after the screen is destroyed is dropped.
            if(msg.what==1 && !isDestroyed())
            {
                // A successful load hides the retry layout left by an earlier failure.
                state_lin.setVisibility(View.GONE);
                String js=(String) msg.obj;
                Log.e("js",js);
                Gson gson=new Gson();
                // Every field shown below is read from bean.getResult().
                XiangQingBean bean=gson.fromJson(js, XiangQingBean.class);
                tv_shopname.setText(bean.getResult().getShopName());
                tv_nickname.setText(bean.getResult().getNickname());
                tv_time.setText(TimeUtil.getChatTimeStr(bean.getResult().getCreatedAt()));
                Uri uri = Uri.parse(bean.getResult().getIcon());
                simpleDraweeView.setImageURI(uri);
                Glide.with(NewXiangQingActivity.this)
                        .load(bean.getResult().getHeadImg())
                        .into(circleImageView);
                // id and userid are stored here; the toggles, comment popup, comment fragment and
                // startDanmu all read them afterwards.
                id=bean.getResult().getId();
                tv_comment.setText(bean.getResult().getComment());
                userid=bean.getResult().getUserId();
                // A nonzero isStar or isUserStar checks the toggle; these setChecked calls reach
                // the listeners but stop at their isPressed check.
                if(bean.getResult().getIsStar()==0)
                {
                    tg_shoucang.setChecked(false);
                }
                else {tg_shoucang.setChecked(true);}
                if(bean.getResult().getIsUserStar()==0)
                {
                    tg_guannzhu.setChecked(false);
                }
                else {tg_guannzhu.setChecked(true);}
                // fileType 0 means the first file is played as video; any other value shows every
                // file URL in the banner.
                int filetype=bean.getResult().getFileType();
                 urllist=new ArrayList<>();
                // Every file URL is collected, though the video branch uses only the first entry.
                for(int i=0;i<bean.getResult().getFileList().size();i++) {
                    urllist.add(((FileListBean) bean.getResult().getFileList().get(i)).getUrl());
                }
                Log.e("urlList",urllist.toString());
                if(filetype==0)
                {
                    im_thmb.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    // The sound toggle is hidden in the video branch.
                    voice_toggle.setVisibility(View.INVISIBLE);
                    // The player gets the address returned by the application's proxy for the
                    // first file, while Glide loads the thumbnail from that file's own URL.
                    String proxyUrl = MApplication.getProxy(NewXiangQingActivity.this).getProxyUrl(((FileListBean) bean.getResult().getFileList().get(0)).getUrl());
                    Glide.with(NewXiangQingActivity.this)
                            .load(((FileListBean) bean.getResult().getFileList().get(0)).getUrl())
                            .into(im_thmb);
                    // If setDataSource throws, the trace is printed and the thumbnail stays
                    // visible.
                    try {
                        mPlayer.setDataSource(proxyUrl);
                        mPlayer.prepareAsync();
                        mPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else {

                    im_thmb.setVisibility(View.GONE);
                    // Images are shown by the Banner through GlideImageLoader, with the thumbnail
                    // hidden.
                    banner.setImages(urllist).setImageLoader(new GlideImageLoader()).start();
                }
                xianshi_rela.setVisibility(View.VISIBLE);
                loadingDialog.dismiss();
                // The scrolling comment rows start only once the item id is known.
                startDanmu(id);
            }
            // what 7 is the reply to send_pinglun. Code "100" counts as success and closes the
            // popup, whose dismiss listener restores the window alpha; any other code keeps the
            // popup open for another try.
            if(msg.what==7) {{
                    String js = (String) msg.obj;
                    Log.e("js", js);
                    Gson gson = new Gson();
                    BaseBean bean = gson.fromJson(js, BaseBean.class);
                    if (bean.getCode().equals("100")) {
                        Toast.makeText(NewXiangQingActivity.this,"发表评论成功",Toast.LENGTH_SHORT).show();
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    } else {
                        Toast.makeText(NewXiangQingActivity.this,"发表失败请重试",Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // what 1000 replaces the loading dialog with the retry layout; the content area stays
            // invisible.
            if(msg.what==1000)
            {
                loadingDialog.dismiss();
                state_lin.setVisibility(View.VISIBLE);
                Toast.makeText(NewXiangQingActivity.this,"连接失败，请重试",Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * User id taken from the detail result; 0 until the detail arrives.
     */
    private int userid;
    /**
     * Receives the dianzan reply; it is logged and parsed, and nothing on screen changes for any
     * code.
     */
    Handler handler4=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==2) {
                String js = (String) msg.obj;
                Log.e("js", js);
                Gson gson = new Gson();
                BaseBean bean = gson.fromJson(js, BaseBean.class);
                if (bean.getCode().equals("100")) {
                }
            }
        }
    };
    /**
     * Receives the quxiaodianzan reply; it is logged and parsed only.
     */
    Handler handler5=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==2) {
                String js = (String) msg.obj;
                Log.e("js", js);
                Gson gson = new Gson();
                BaseBean bean = gson.fromJson(js, BaseBean.class);
                if (bean.getCode().equals("100")) {
                }
            }
        }
    };
    /**
     * Receives the guanzhu reply; it is logged and parsed only.
     */
    Handler handler6=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==2) {
                String js = (String) msg.obj;
                Log.e("js", js);
                Gson gson = new Gson();
                BaseBean bean = gson.fromJson(js, BaseBean.class);
                if (bean.getCode().equals("100")) {

                }
            }
        }
    };
    /**
     * Receives the quxiaoguanzhu reply; it is logged and parsed only.
     */
    Handler handler7=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==2) {
                String js = (String) msg.obj;
                Log.e("js", js);
                Gson gson = new Gson();
                BaseBean bean = gson.fromJson(js, BaseBean.class);
                if (bean.getCode().equals("100")) {

                }
            }
        }
    };
    /**
     * Shows a bottom-anchored comment box as a focusable PopupWindow, dims the activity while it
     * is open and posts the text with send_pinglun on submit. id and userid are captured when the
     * popup opens.
     */
    @SuppressLint("WrongConstant")
    private void showPopupComment(final int id, final int userid) {
        View Layout = LayoutInflater.from(this).inflate(R.layout.pinglun_commit, null);
        final MyEditText inputComment = (MyEditText) Layout.findViewById(R.id.et_pinglun_item);
        inputComment.setOnCancelDialogImp(new MyEditText.OnCancelDialogImp() {
            @Override
            public void onCancelDialog() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

            }
        });
        Button btn = (Button) Layout.findViewById(R.id.btn_comment_commit);
        popupWindow = new PopupWindow(Layout,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setFocusable(true);
        // 设置可触
        popupWindow.setOutsideTouchable(true);
        // 设置popup窗口的背景，这个很重要
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.pinglun_commit_shape));

        //软件自动弹出后，会自动填充Window视图
        //设置PopuWindow为软键盘弹出方式
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // The second setSoftInputMode replaces the first, so the mode in effect is
        // SOFT_INPUT_ADJUST_RESIZE.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(Layout, Gravity.BOTTOM, 0, 0);
        // 0000000000 is an octal literal equal to 0, a fully transparent colour that replaces the
        // shaped background once the popup is showing.
        ColorDrawable dw = new ColorDrawable(0000000000);
        popupWindow.setBackgroundDrawable(dw);
        // 设置背景透明度
        WindowManager.LayoutParams layoutParams = this.getWindow()
                .getAttributes();
        // Dims the whole activity window to 40 percent; onDismiss sets the alpha back to 1.
        layoutParams.alpha = 0.4f;
        this.getWindow().setAttributes(layoutParams);

        //设置popup动画效果
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // update() applies the background and animation style set after showAtLocation to the
        // popup already on screen.
        popupWindow.update();
        // 刷新状态
        popupInputMethodWindow();
        // 如果外面没有加 dismiss 监听器，则不会调用onDismiss（）
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 如果不给popuwindow注册dismiss监听方法，将不会对背景进行改变操作。
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1f;
                getWindow().setAttributes(layoutParams);

            }

        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, so an empty box is still sent.
                send_pinglun((String) SPUtils.get(NewXiangQingActivity.this, "usertoken", ""), inputComment.getText().toString(), id, userid);
            }
        });
    }
    /**
     * 弹出输入法窗口
     */
    private void popupInputMethodWindow() {
        // toggleSoftInput flips the keyboard's state, so it opens the keyboard only if it is
        // hidden; the call is made from a new thread rather than the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }.start();
    }
    /**
     * Posts content, shallowCommentId and toUserId to ApiUrl.sendComment and hands the reply to
     * handler as what 7; a failure sends nothing, so the popup stays open with no message.
     */
    public void send_pinglun(String token, String out_content, final int id, int out_userid) {
        Map<String,String> seamap=new ConcurrentSkipListMap<>();
        seamap.put("content",out_content);
        seamap.put("shallowCommentId",""+id);
        seamap.put("toUserId",""+out_userid);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.sendComment, seamap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String js=response.body().string();
                Message message=new Message();
                message.what=7;
                message.obj=js;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
    private XiangQingPinglunFrag xiangQingPinglunFrag;
    public static QianpingIdBean qianpingIdBean =new QianpingIdBean();
    /**
     * Both are created in startDanmu: danmuHandler takes the fetched list and handler1 drives the
     * row cycle.
     */
    private Handler handler1, danmuHandler;
    private LinearLayout llContainer;
    /**
     * Position in comments of the next row handler1 adds; it wraps to 0 after the last entry.
     */
    private int index = 0;
    /**
     * Item id from the detail result; 0 until it arrives.
     */
    private int id;
    /**
     * Created in danmuHandler with capacity comments.size(); obtainTextView builds a new view
     * whenever acquire returns nothing.
     */
    private Pools.SimplePool<TextView> textViewPool;
    // 启动播放
    private void startDanmu(int id) {
        // Shared by both handlers: filled once by danmuHandler and read by handler1.
        final List<String> comments = new ArrayList<>();
        final LayoutTransition lt = new LayoutTransition();
        // 添加新文本时候动画必须要有
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        // 新文本从无到有的动画
        ObjectAnimator animIn = ObjectAnimator
                .ofPropertyValuesHolder((Object) null, PropertyValuesHolder.ofFloat("scaleX", 0f, 1f), scaleY, PropertyValuesHolder.ofFloat("alpha", 0f, 1f))
                .setDuration(lt.getDuration(4));

        // Rows grow from 0 to full scale and fade in over lt.getDuration(4), the CHANGING
        // duration. The listener pins the pivot to the bottom-left corner just before each run, so
        // a row grows from there.
        animIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                final View view = (View) ((ObjectAnimator) animation).getTarget();
                // 由于我们只关心Y轴的变换，所以只需要在调用前将pivotY设为最底部
                view.setPivotX(0);
                view.setPivotY(view.getMeasuredHeight());
            }
        });
        // 设置LayoutTransition对象的APPEARING动画自定义动作
        lt.setAnimator(LayoutTransition.APPEARING, animIn);
        // The removal animation lasts 2 ms, so the oldest row leaves almost at once.
        ObjectAnimator animOut = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f).setDuration(2);
        // 旧文本移除时的动画
        lt.setAnimator(LayoutTransition.DISAPPEARING, animOut);
        // The transition animates the addView and removeViewAt calls made by handler1.
        llContainer.setLayoutTransition(lt);


        danmuHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    String js = (String) msg.obj;
                    Gson gson = new Gson();
                    DanmuBean bean =gson.fromJson(js, DanmuBean.class);
                    // An empty list returns here, so handler1 never starts and the container stays
                    // empty.
                    if (bean.getResult().size()==0)
                    {
                        return;
                    }
                    else {
                        for (int i=0;i<bean.getResult().size();i++)
                        {
                            comments.add(((DanmuListBean) bean.getResult().get(i)).getContent());
                        }
                        // The first empty message starts handler1's self-rescheduling loop.
                        textViewPool = new Pools.SimplePool<TextView>(comments.size());
                        handler1.sendEmptyMessage(0);
                    }
                }
            }
        };

        handler1 = new Handler() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 上下浮动控制
                if (msg.what == 0 && llContainer.getChildCount() == 3) {
                    llContainer.removeViewAt(0);
                }
                Log.e("index", "" + index);
                Log.e("comments.size", "" + comments.size());
                // With comments ["a","b"], the rows added are a, b, a, b and so on, every 800 ms.
                // Index 0 adds a and becomes 1; index 1 adds b and, being size - 1, wraps to 0.
                // The loop runs until onDestroy clears handler1.
                if (index < comments.size()) {
                    TextView textView = obtainTextView();
                    // Every row, new or reused, gets the rect_black background at alpha 100 of
                    // 255.
                    textView.setBackgroundDrawable(ContextCompat.getDrawable(NewXiangQingActivity.this, R.drawable.rect_black));
                    textView.getBackground().setAlpha(100);
                    textView.setText(comments.get(index));
                    llContainer.addView(textView);
                    handler1.sendEmptyMessageDelayed(0, 800);
                }
                if (index == comments.size() - 1) {
                    index = 0;
                } else {
                    index++;
                }

            }
        };


        getDanmu(id);
    }
    /**
     * Fetches the list for id with a new OkHttpClient and no token. A successful response's body
     * goes to danmuHandler as what 1, a non-success response has its body closed, and a failure is
     * only logged.
     */
    private void getDanmu(final int id) {
        // 调用网络请求的方法 OkHttp
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(ApiUrl.danmu+id)
                .build();
        Log.e("URL",request.toString());
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败的话做什么操作
                Log.d("onFailure","请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body()!=null && response.isSuccessful()){
                    Log.d("onSuccess","请求成功");
                    String json = response.body().string();
                    Log.d("onSuccess",json);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = json;
                    danmuHandler.sendMessage(message);
                } else if (response.body() != null) {
                    response.body().close();
                }
            }

        });
    }

    /**
     * Returns a pooled TextView or, when the pool is empty, a new wrap-content one with 10/5 dp
     * padding, white text and size 12 (sp, the default unit).
     */
    private TextView obtainTextView() {
        TextView textView = textViewPool.acquire();
        if (textView == null) {
            textView = new TextView(this);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setPadding(dp2px(10), dp2px(5), dp2px(10), dp2px(5));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(12);
        }
        return textView;
    }

    /**
     * dp转px
     */
    private int dp2px(float dpVal) {
        DisplayMetrics metrics = new DisplayMetrics();
        // 从默认显示器中获取显示参数保存到metrics对象中
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, metrics);
    }
    @Override
    protected void onDestroy() {
        // Stops the row cycle so no further message touches llContainer; handler1 is null if no
        // detail was ever applied.
        if (handler1 != null) {
            handler1.removeCallbacksAndMessages(null);
        }
        // Releases the player's native resources; it cannot be used after this.
        mPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayer.pause(); // 暂停视频
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the playback that onPause paused.
        mPlayer.start();
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Binds the player to each new surface, including one recreated after the activity returns
        // to view.
        mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
