/*
 * Shows one short review, chosen by the "qpid" intent extra, as a looping full-screen video with
 * shop details, a like toggle, a comment popup, a share dialog, an optional delete button and a
 * rolling stream of comment bubbles. onCreate binds the views and builds the IjkMediaPlayer, then
 * get_myqp fetches the detail JSON. Its reply reaches the main thread through handler with what 1,
 * where the code binds every view, registers the click listeners, starts playback and calls
 * startDanmu. Comment, like, unlike and delete replies each come back through a Handler of their
 * own. The bubble stream runs getDanmu, then handler1 to fill the comment list, then handler2,
 * which reposts itself every 1300 ms until onDestroy clears it.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pools;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.google.gson.Gson;
import com.lanterix.qst.qianping.MApplication;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.NVideoImageAdapter;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.DanmuBean;
import com.lanterix.qst.qianping.bean.XiangQingBean;
import com.lanterix.qst.qianping.mvp.View.fragment.ItemListDialogFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.Item_fenxiang_ListDialogFragment;
import com.lanterix.qst.qianping.mvp.View.view.CircleImageView;
import com.lanterix.qst.qianping.mvp.View.view.MyEditText;
import com.lanterix.qst.qianping.utils.BroadCastReceiverActionUtils;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements SurfaceHolder.Callback so the video surface is handed to the player only once it
 * exists.
 */
public class SYvideoInfoActivity extends AppCompatActivity implements SurfaceHolder.Callback{

    /**
     * Static, so every instance and other classes share it. It is set from the detail's isStar
     * value, then to 1 or 0 when a like or unlike reply carries code "100".
     */
    public static int dianzan_state;
    private ImageView btn_pinglun;
    private ItemListDialogFragment itemListDialogFragment;
    private ImageView tx_pinglun;
    private ImageView img_thumb;
    /**
     * Broadcast action sent after a delete succeeds, so receivers can refresh their lists.
     */
    public static final String action = "qp.boradcast.fabu";
    private SurfaceView videoView;
    private IjkMediaPlayer mPlayer;
    private TextView qp_address;
    private LinearLayout llContainer;
    /**
     * Cursor into the comment list that handler2 walks. It wraps back to 0 after the last comment.
     */
    private int index = 0;
    private Item_fenxiang_ListDialogFragment item_fenxiang_listDialogFragment;
    private TextView qp_renjun;
    private CircleImageView shop_touxiang;
    private TextView tv_qp_shaopname;
    private TextView tv_qp_distance;
    private TextView tv_qp_comment;
    private TextView tv_qp_share;
    public PopupWindow popupWindow;
    private ToggleButton video_xin;
    /**
     * Built in handler1 with room for as many views as there are comments. obtainTextView creates
     * a new view whenever acquire finds the pool empty.
     */
    private Pools.SimplePool<TextView> textViewPool;
    private TextView tv_sc_count;
    private RelativeLayout new_shop_recy;
    private TextView tv_starcount;
    private RelativeLayout root_view;
    private ImageView imageView;
    private ImageView share_delete;
    /**
     * handler1 and handler2 stay null until startDanmu runs, which is why onDestroy checks them
     * before clearing.
     */
    private Handler handler1;
    private Handler handler2;
    private AudioManager mAudioManager;
    private LinearLayout ll_continer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as the video screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lays the content out behind the status bar, which is made transparent next, so the video
        // fills the whole screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        //设置状态栏颜色为透明色
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.fragment_main_shipin_sur);
        btn_pinglun = findViewById(R.id.new_zhijie_pinglun);
        tx_pinglun = findViewById(R.id.new_pinglun);
        img_thumb = findViewById(R.id.img_thumb);
        videoView = findViewById(R.id.video_view);
        tv_qp_share = findViewById(R.id.tv_qp_share);
        tv_qp_shaopname = findViewById(R.id.tv_qp_shopname);
        tv_qp_distance = findViewById(R.id.tv_qp_distance);
        tv_qp_comment = findViewById(R.id.tv_qp_comment);
        qp_renjun = findViewById(R.id.qp_renjun);
        shop_touxiang = findViewById(R.id.icon_shop);
        video_xin = findViewById(R.id.dianzan_xin);
        qp_address = findViewById(R.id.tv_shop_address);
        tv_sc_count = findViewById(R.id.tv_sc_count);
        tv_starcount = findViewById(R.id.tv_starcount);
        llContainer = findViewById(R.id.ll_container);
        new_shop_recy = findViewById(R.id.new_shop_recy);
        root_view = findViewById(R.id.root_view);
        imageView = findViewById(R.id.imvi_back);
        ll_continer = findViewById(R.id.ll_container);
        share_delete = findViewById(R.id.shdpare_delete);
        //返回键
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registers this activity so that surfaceCreated receives the holder and attaches it to
        // the player.
        videoView.getHolder().addCallback(this);
        mPlayer = new IjkMediaPlayer();
        // Loops playback, so the clip restarts at its end rather than stopping.
        mPlayer.setLooping(true);
        // Any info event hides the thumbnail that covers the surface, whatever its code, so the
        // placeholder disappears once the player starts reporting.
        mPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                img_thumb.setVisibility(View.GONE);
                return false;
            }
        });
        // The token defaults to "" when no one is logged in, and the review id defaults to 0 when
        // the extra is missing. The coordinates come from MainActivity's static fields so the
        // server can compute the distance.
        get_myqp((String) SPUtils.get(this,"usertoken",""),getIntent().getIntExtra("qpid", 0), MainActivity.latitude, MainActivity.longitude);
        //获取系统音量
        boolean voiceState = (boolean) SPUtils.get(getApplicationContext(), "voice_state", true);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //判断是否是分享
        if(getIntent().getIntExtra("share_state",0)==1){
            share_delete.setVisibility(View.VISIBLE);
        }
        share_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion asks for confirmation first. "是" calls deleteShare with the same token
                // and review id; "否" has no listener and only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(SYvideoInfoActivity.this);
                builder.setTitle("提示");
                builder.setMessage("确定删除该条浅评么？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteShare((String) SPUtils.get(SYvideoInfoActivity.this, "usertoken",""),getIntent().getIntExtra("qpid", 0));
                    }
                });
                builder.setNegativeButton("否",null);
                builder.create().show();
            }
        });
    }
    /**
     * Builds a GET URL by appending query parameters to ApiUrl.getMoreInfo; for example, id 42,
     * lat 30.5 and lng 114.3 add "shallowCommentId=42&lat=30.5&lng=114.3". The body is read inside
     * the callback and passed on in a what-1 Message, so all parsing and view work happens on
     * handler's thread. A failure is ignored.
     */
    public void get_myqp(String token,int id,double lat,double lng){
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getMoreInfo +"shallowCommentId="+ id + "&lat=" + lat + "&lng=" + lng, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String js = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = js;
                handler.sendMessage(message);
            }
            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
    /**
     * Main-thread handler for results that come back off the UI thread. What 1 is the detail load
     * and what 3 is the delete result. Every view update below depends on running here. A detail
     * that arrives after the screen is destroyed is dropped.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the detail branch checks isDestroyed; the delete branch below runs either way.
            if (msg.what == 1 && !isDestroyed()) {
                String js = (String) msg.obj;
                Log.e("js", js);
                Gson gson = new Gson();
                // Every listener registered below captures this parsed bean, so later taps read
                // and change the same object.
                XiangQingBean myInfoBean = gson.fromJson(js, XiangQingBean.class);

                tx_pinglun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the review id in the adapter's static qianpingIdBean before the
                        // comment list dialog opens, alongside the showid and userid arguments.
                        NVideoImageAdapter.qianpingIdBean.setId(myInfoBean.getResult().getId());
                        itemListDialogFragment = new ItemListDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("showid", myInfoBean.getResult().getId());
                        bundle.putInt("userid",myInfoBean.getResult().getUserId());
                        itemListDialogFragment.setArguments(bundle);
                        itemListDialogFragment.show(getSupportFragmentManager(), "item_fenxiang_listDialogFragment");
                    }
                });
                /**
                 * 点击分享
                 */
                List<String> mDataList = new ArrayList<>();
                // Copies every file URL in server order; element 0 feeds the thumbnail, the player
                // and the share dialog.
                for(int i =0;i<myInfoBean.getResult().getFileList().size();i++){
                    mDataList.add(myInfoBean .getResult().getFileList().get(i).getUrl());
                }
                tv_qp_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item_fenxiang_listDialogFragment = new Item_fenxiang_ListDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", myInfoBean.getResult().getFileType());
                        // Runs only on a tap, after the fallback below has already guaranteed an
                        // element at index 0 in this same message pass.
                        bundle.putString("url",mDataList.get(0));
                        bundle.putString("content", myInfoBean.getResult().getComment());
                        bundle.putInt("shopId", myInfoBean.getResult().getShopId());
                        // The cast holds because mDataList was created as an ArrayList.
                        bundle.putStringArrayList("FileList", (ArrayList<String>) mDataList);
                        item_fenxiang_listDialogFragment.setArguments(bundle);
                        item_fenxiang_listDialogFragment.show(getSupportFragmentManager(), "item_fenxiang_listDialogFragment");


                    }
                });
                /**
                 * 直接评论一批
                 */
                btn_pinglun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A non-empty stored token counts as logged in; otherwise a login prompt
                        // appears instead of the comment popup.
                        if(!(SPUtils.get(SYvideoInfoActivity.this, "usertoken", "").equals(""))){
                            showPopupComment(myInfoBean.getResult().getId(), myInfoBean.getResult().getUserId());
                        }else{
                            new LoginPopUtils("您还未登录暂时不能评论", SYvideoInfoActivity.this, getWindow(), SYvideoInfoActivity.this).ShowPopWindow();
                        }
                    }
                });

                Log.e("e", "" + mDataList.size());
                // Ensures the share click, the thumbnail and the player always find an element at
                // index 0 of mDataList.
                if(mDataList.size()==0){
                    mDataList.add("http://file.app.example/2018-11-26/11aad6a5-e700-4224-8640-48e1ebc58242.jpg");
                }
                // Loads the first file URL as the thumbnail; the player's info listener hides it
                // later.
                Glide.with(SYvideoInfoActivity.this).load(mDataList.get(0)).into(img_thumb);

                // The player is given the URL that the application's proxy returns for the first
                // file, not the raw file URL.
                String proxyUrl = MApplication.getProxy(SYvideoInfoActivity.this).getProxyUrl((mDataList.get(0)));
                try {
                    // An IOException from setDataSource is only printed, so the screen keeps
                    // showing the thumbnail.
                    mPlayer.setDataSource(proxyUrl);
                    mPlayer.prepareAsync();
                    mPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Glide.with(SYvideoInfoActivity.this).load(myInfoBean.getResult().getHeadImg()).into(shop_touxiang);
                tv_qp_shaopname.setText(myInfoBean.getResult().getShopName());
                // Appends the unit to the raw distance value, so 1.2 shows as "1.2km".
                tv_qp_distance.setText(myInfoBean.getResult().getDistance() + "km");
                qp_address.setText("" + myInfoBean.getResult().getAddress());

                // The prefix "@nickname: " becomes the clickable part. For nickname "abc", the
                // prefix "@abc: " has length 6, so characters 0 to 5 open the profile and the
                // comment text follows unstyled.
                final String content_first = "@" + myInfoBean.getResult().getNickname() + ": ";
                final String content_second = myInfoBean.getResult().getComment();
                SpannableString spannableString = new SpannableString(content_first + content_second);

                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        //调转到个人主页
                        Intent intent = new Intent(SYvideoInfoActivity.this, OtherInfoActivity.class);
                        intent.putExtra("userid", myInfoBean.getResult().getUserId());
                        startActivity(intent);
                        Log.e("click", "点击了");
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Overrides the default without calling super, so the link keeps the
                        // fujin_sel color and gets no underline.
                        ds.setColor(getResources().getColor(R.color.fujin_sel));
                    }
                }, 0, content_first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);



                tv_qp_comment.setText(spannableString);
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpan.
                tv_qp_comment.setMovementMethod(LinkMovementMethod.getInstance());
                // Shows the per-person price with currency and unit, so 50 becomes "¥50/人".
                qp_renjun.setText("¥" + myInfoBean.getResult().getPerCapita() + "/人");
                tv_sc_count.setText("总收藏 " + myInfoBean.getResult().getShopStarCount());
                tv_starcount.setText(String.valueOf(myInfoBean.getResult().getStarCount()));

                /**
                 * 点赞
                 */
                video_xin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Programmatic setChecked calls, such as the initial sync below, also fire
                        // this listener. The isPressed check limits the network calls to taps on
                        // the button.
                        if (compoundButton.isPressed()) {
                            //状态发生改变时操作
                            if (b) {
                               // Login here is read from the "isLogin" flag rather than from the
                               // token. The like request goes out, then both counts rise by one
                               // locally before any reply, and a failed reply does not undo them.
                               if((boolean)SPUtils.get(SYvideoInfoActivity.this,"isLogin",false)){
                                    dianzan((String) SPUtils.get(SYvideoInfoActivity.this, "usertoken", ""), myInfoBean.getResult().getId(), myInfoBean.getResult().getUserId());
                                    myInfoBean.getResult().setIsStar(1);
                                    myInfoBean.getResult().setStarCount(myInfoBean.getResult().getStarCount() + 1);
                                    myInfoBean.getResult().setShopStarCount(myInfoBean.getResult().getShopStarCount() + 1);
                                    tv_sc_count.setText("总收藏 " + myInfoBean.getResult().getShopStarCount());
                                    tv_starcount.setText(String.valueOf(myInfoBean.getResult().getStarCount()));
                                }else{
                                    new LoginPopUtils("您还未登录暂时不能分享", SYvideoInfoActivity.this, getWindow(), SYvideoInfoActivity.this).ShowPopWindow();
                                    // Returns the toggle to unchecked because the like was refused
                                    // for a logged-out user.
                                    video_xin.setChecked(false);
                                }

                            } else {
                                // Unliking skips the login check. Both counts drop by one locally
                                // at once, so a star count of 10 shows 9 before the server
                                // answers.
                                quxiaodianzan((String) SPUtils.get(SYvideoInfoActivity.this, "usertoken", ""), myInfoBean.getResult().getId());
                                myInfoBean.getResult().setIsStar(0);
                                myInfoBean.getResult().setStarCount(myInfoBean.getResult().getStarCount() - 1);
                                myInfoBean.getResult().setShopStarCount(myInfoBean.getResult().getShopStarCount() - 1);
                                tv_starcount.setText(String.valueOf(myInfoBean.getResult().getStarCount()));
                                tv_sc_count.setText("总收藏 " + myInfoBean.getResult().getShopStarCount());
                            }
                        }
                    }
                });
                /**
                 * 点击跳转到新店详情
                 */
                new_shop_recy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SYvideoInfoActivity.this, NewShopInfoActivity.class);
                        intent.putExtra("shopid", myInfoBean.getResult().getShopId());
                        intent.putExtra("distance", myInfoBean.getResult().getDistance());
                        startActivity(intent);
                    }
                });

                // Syncs the static state and the toggle with the server's isStar. Any value other
                // than 0 counts as liked.
                if (myInfoBean.getResult().getIsStar() == 0) {
                    dianzan_state = 0;
                    video_xin.setChecked(false);
                } else {
                    dianzan_state = 1;
                    video_xin.setChecked(true);
                }
                //开启弹幕
                startDanmu(myInfoBean.getResult().getId());
                // The root view is made visible only after every field above has been filled.
                root_view.setVisibility(View.VISIBLE);
            }
            // Delete reply from deleteShare.
            if (msg.what == 3) {
                String js = (String) msg.obj;
                Log.e("js", js);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(js, BaseBean.class);
                // Code "100" is treated as success: the screen closes and the broadcast tells
                // listeners to refresh. Any other code leaves the screen open without a message.
                if (baseBean.getCode().equals("100")) {
                    finish();

                    //发送广播更新列表
                    Intent intent = new Intent(action);
                    getApplicationContext().sendBroadcast(intent);

                }
            }
        }
    };

    /**
     * 发送浅评请求必须
     * @param id
     * @param userid
     */
    @SuppressLint("WrongConstant")
    private void showPopupComment(final int id, final int userid) {
        // Inflates the comment input layout; the popup built from it is stored in the popupWindow
        // field so that handler3 can dismiss it after a successful send.
        View view = LayoutInflater.from(this).inflate(R.layout.pinglun_commit, null);

        final MyEditText mEtPinglunItem = (MyEditText) view.findViewById(R.id.et_pinglun_item);
        /**
         * 监听一下取消键盘事件
         */
        mEtPinglunItem.setOnCancelDialogImp(new MyEditText.OnCancelDialogImp() {
            @Override
            public void onCancelDialog() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        Button btn_comment_commit = (Button) view.findViewById(R.id.btn_comment_commit);

        // Passing true as the focusable argument lets the EditText inside the popup take keyboard
        // input.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets touches reach the popup's own handling, so the
                // outside-touch dismissal below still works.
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        //点击空白区域时，使得popupWindow消失
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pinglun_commit_shape));
        // The second call replaces this mode, so ADJUST_RESIZE is the one in effect.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored to the bottom of the window at offset 0,0, full width and content height.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        // An ARGB value with alpha 0 is fully transparent. It replaces the shape background set
        // above, and update() applies the change.
        ColorDrawable colorDrawable = new ColorDrawable(0x000000);
        popupWindow.setBackgroundDrawable(colorDrawable);


        // Dims the whole activity window to 40% opacity while the popup is open; the dismiss
        // listener below restores it.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.4f;
        getWindow().setAttributes(attributes);
        //设置弹窗弹出动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.update();


        //弹出软键盘
        popupInputMethodWindow();
        // Registered after the popup is already showing, but it still runs on every later dismiss,
        // including the one in handler3, and restores alpha to 1.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {//恢复窗口透明度

                WindowManager.LayoutParams attributes2 = getWindow().getAttributes();
                attributes2.alpha = 1f;
                getWindow().setAttributes(attributes2);
            }
        });

        // The text is read at tap time, so the content sent is whatever is in the field when the
        // button is pressed.
        btn_comment_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交浅评
                send_pinglun((String) SPUtils.get(SYvideoInfoActivity.this, "usertoken", ""), mEtPinglunItem.getText().toString(), id, userid);
            }
        });
    }

    /**
     * 拉起弹窗输入框
     */
    private void popupInputMethodWindow() {
        // toggleSoftInput flips the keyboard state rather than forcing it open, so it opens the
        // keyboard only if it is currently hidden.
        new Thread() {
            @Override
            public void run() {
                super.run();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }.start();
    }
    //发送评论
    public void send_pinglun(String token, String content, int id, int userid) {
        // Form fields go into a sorted map, so they are iterated in key order: content,
        // shallowCommentId, toUserId.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("content", content);
        map.put("shallowCommentId", id + "");
        map.put("toUserId", userid + "");
        // The reply is posted as what 2 to handler3; a failure is ignored, so the popup stays open
        // with no message.
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.sendComment, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = json;
                handler3.sendMessage(msg);

            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Comment-send results. Success shows a toast and dismisses the popup, which also restores the
     * window alpha, but it leaves the popupWindow field set. Any other code shows a retry toast
     * and keeps the popup open.
     */
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String json = (String) msg.obj;
                Log.e("js", json);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(json, BaseBean.class);
                if (baseBean.getCode().equals("100")) {
                    Toast.makeText(SYvideoInfoActivity.this, "发表评论成功", Toast.LENGTH_SHORT).show();
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                } else {
                    Toast.makeText(SYvideoInfoActivity.this, "发表失败请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Sends a like for the review with its author's id. The reply goes to handler4, and the
     * separate handler keeps it apart from the other what-2 replies.
     */
    public void dianzan(String token, int shallowCommentId, int toUserId) {
        Map<String, String> data = new ConcurrentSkipListMap<>();
        data.put("shallowCommentId", shallowCommentId + "");
        data.put("toUserId", toUserId + "");
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.isStar, data, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = json;
                handler4.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Like results. Code "100" sets the shared state to 1 and broadcasts UpdateAction so other
     * screens can refresh; the locally changed counts are not touched here.
     */
    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String json = (String) msg.obj;
                Log.e("js", json);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(json, BaseBean.class);
                if (baseBean.getCode().equals("100")) {
                    dianzan_state = 1;
                    Intent intent1 = new Intent(BroadCastReceiverActionUtils.UpdateAction);
                    getApplicationContext().sendBroadcast(intent1);
                }
            }
        }
    };
    //取消的网络实现
    public void quxiaodianzan(String token, int shallowCommentId) {
        Map<String, String> data = new ConcurrentSkipListMap<>();
        data.put("shallowCommentId", shallowCommentId + "");

        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.isNotStar, data, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = json;
                handler5.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Unlike results. Code "100" sets the shared state to 0 and broadcasts the same UpdateAction
     * as a like.
     */
    Handler handler5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String json = (String) msg.obj;
                Log.e("js", json);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(json, BaseBean.class);
                if (baseBean.getCode().equals("100")) {
                    dianzan_state = 0;
                    //s收藏操作 取消收藏操作
                    Intent intent1 = new Intent(BroadCastReceiverActionUtils.UpdateAction);
                    getApplicationContext().sendBroadcast(intent1);
                }
            }
        }
    };

    /**
     * Installs the container animations, creates handler1 and handler2, and only then calls
     * getDanmu, so both handlers exist before any reply can arrive. handler1 holds the comments
     * list that handler2 reads from.
     */
    private void startDanmu(int commentId) {
        final List<String> comments = new ArrayList<>();
        LayoutTransition transition = new LayoutTransition();
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0, 1f);
        // The duration is borrowed from the transition's CHANGING duration. The null target is
        // filled by LayoutTransition with each view that appears.
        ObjectAnimator scaleIn = ObjectAnimator.ofPropertyValuesHolder((Object) null, scaleX, scaleY, alpha).setDuration(transition.getDuration(LayoutTransition.CHANGING));
        scaleIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Sets the pivot to the left edge and the bottom so each bubble grows out of its
                // bottom-left corner while fading in.
                View view = (View) ((ObjectAnimator) animation).getTarget();
                view.setPivotX(0);
                view.setPivotY(view.getMeasuredHeight());
            }
        });

        transition.setAnimator(LayoutTransition.APPEARING, scaleIn);

        // A 2 ms animator makes disappearing bubbles vanish almost at once rather than fading out.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(null, "alpha", 0, 1).setDuration(2);
        transition.setAnimator(LayoutTransition.DISAPPEARING, alphaAnimator);
        llContainer.setLayoutTransition(transition);
        handler1 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 1) {
                    String json = (String) msg.obj;
                    DanmuBean danmu = new Gson().fromJson(json, DanmuBean.class);
                    // An empty result returns before handler2 is started, so no bubbles ever show.
                    if (danmu.getResult().size() == 0) {
                        return;
                    }
                    for (int i = 0; i <danmu.getResult().size() ; i++) {
                        comments.add(danmu.getResult().get(i).getContent());
                    }
                    // Sizes the pool to the number of comments loaded.
                    textViewPool = new Pools.SimplePool<>(comments.size());
                    // Sends the first what-0 message, which starts the self-rescheduling loop.
                    handler2.sendEmptyMessage(0);
                }
            }
        };
        handler2 = new Handler() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Keeps at most three bubbles: when three are showing, the oldest, at position 0,
                // is removed before the next is added.
                if (msg.what == 0 && llContainer.getChildCount() == 3) {
                    llContainer.removeViewAt(0);
                }
                Log.e("index", "" + index);
                Log.e("comments.size", "" + comments.size());
                // Each added bubble schedules the next message 1300 ms later, so the stream
                // repeats as long as there are comments.
                if (index < comments.size()) {
                    TextView textView = obtainTextView();
                    textView.setBackgroundDrawable(ContextCompat.getDrawable(SYvideoInfoActivity.this, R.drawable.rect_black));
                    textView.getBackground().setAlpha(100);
                    textView.setText(comments.get(index));
                    llContainer.addView(textView);
                    sendEmptyMessageDelayed(0, 1300);
                }
                // Wraps the cursor after the last comment. With 3 comments, index runs 0, 1, 2 and
                // then resets to 0 after showing comment 2.
                if (index == comments.size() - 1) {
                    index = 0;
                } else {
                    index++;

                }
            }
        };
        getDanmu(commentId);
    }

    private void getDanmu(int commentId) {
        // Uses a new OkHttpClient with no token. The URL is ApiUrl.danmu followed directly by the
        // review id.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(ApiUrl.danmu + commentId)
                .build();
        Log.e("URL",request.toString());
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure", "请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A successful reply is read with string(), which consumes the body, and goes to
                // handler1 as what 1. An unsuccessful reply's body is closed, and failures are
                // only logged.
                if (response.body() != null && response.isSuccessful()) {
                    Log.d("onSuccess", "请求成功");
                    String json = response.body().string();
                    Log.d("onSuccess", json);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = json;
                    handler1.sendMessage(message);
                } else if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Reuses a pooled view when acquire returns one. Otherwise it creates a wrap-content TextView
     * with 10 dp horizontal and 5 dp vertical padding and white 12 sp text.
     */
    private TextView obtainTextView() {
        TextView textView = textViewPool.acquire();
        if (textView == null) {
            textView = new TextView(this);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setPadding(dp2px(10), dp2px(5), dp2px(10), dp2px(5));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(12);
        }
        return textView;
    }

    /**
     * Converts dp to pixels using the display density, truncated by the int cast; at density 3.0,
     * 10 dp gives 30 px and 10.5 dp gives 31 px.
     */
    private int dp2px(float dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the screen leaves the foreground; onResume plays on.
        mPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayer.start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Dropping handler2's pending messages stops the 1300 ms bubble loop from touching views
        // after destruction; handler1 is cleared the same way.
        if (handler1 != null) {
            handler1.removeCallbacksAndMessages(null);
        }
        if (handler2 != null) {
            handler2.removeCallbacksAndMessages(null);
        }
        // Releases the player after the handlers are cleared and before the superclass teardown.
        mPlayer.release();
        super.onDestroy();
    }
    /**
     * Builds the URL by appending the review id to ApiUrl.deleteShare and sends a GET with the
     * token. The reply goes to handler as what 3; a failure is ignored.
     */
    public void deleteShare(String token,int qpId){
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.deleteShare + qpId, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message message = new Message();
                message.what = 3;
                message.obj = json;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the player's output to the surface as soon as it exists; the other two surface
        // callbacks do nothing.
        mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
