/*
 * Shows one shop post: a video that loops after its first pass, or a paged image banner, together
 * with the poster's name, icon and text and a shop coupon. It also has buttons to star the post,
 * follow its author, comment, open a list dialog, share and open the coupon. onCreate reads the
 * shop and post ids from the intent and posts them to the detail endpoint. The response comes back
 * through handler, which fills the views and stores the post id, author id, coupon data and media
 * list in fields that the listeners set up by initAction read later. Star, follow and comment
 * requests reuse the token saved in SPUtils, and comment results come back through handler3.
 * onStop and onRestart pause the video and restart it around the activity leaving the screen.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.VideoView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.MApplication;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.CurrentCommentBean;
import com.lanterix.qst.qianping.mvp.View.fragment.ItemListDialogFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.Item_fenxiang_ListDialogFragment;
import com.lanterix.qst.qianping.mvp.View.view.MyEditText;
import com.lanterix.qst.qianping.utils.FrescoImageLoaderNew;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class VideoImageActivity extends AppCompatActivity {
    private PopupWindow popupWindow;
    private List<String> mDataList;
    private VideoView vi_video;
    private Banner vi_banner;
    private ImageView close;
    private FragmentManager fm;
    private ToggleButton togle_userstar;
    private ToggleButton togle_star;
    private ImageView im_list;
    private ImageView im_share;
    private ImageView video_btn;
    private ItemListDialogFragment itemListDialogFragment;
    private Item_fenxiang_ListDialogFragment item_fenxiang_listDialogFragment;
    private SimpleDraweeView usericon;
    private SimpleDraweeView shop_icon;
    private TextView username;
    private TextView tv_comment;
    private TextView tv_pl;
    private TextView shop_name;
    private TextView coupon_consume;
    private TextView coupon_amount;
    private RelativeLayout coupon_rela;
    /**
     * Id of the post as returned in the detail response. The star, unstar and comment requests use
     * it, so they send 0 until that response has been handled.
     */
    private int shallowid;
    private String shopicon;
    /**
     * Passed to the coupon page as a string extra, so 42 is sent as "42".
     */
    private int couponId;
    private String shopname;
    /**
     * Coupon type from the response. Type 0 opens DjqActivity and shows a struck-through price;
     * any other value opens TcqActivity and hides that price.
     */
    private int type;
    /**
     * Set to 1 by the completion listener when the video reaches its end, and reset to 0 by
     * onRestart once it has restarted playback.
     */
    private int videoHasPlay;
    /**
     * Post id from the intent extra "qpid". It is sent as shallowId in the detail request and
     * given to the list dialog, while shallowid and userid come from the response.
     */
    private int shollwId;
    private RelativeLayout root;
    private TextView banner_guide;
    /**
     * Number of banner images, used as the right-hand number of the page counter.
     */
    private int ImageSize;
    private String position;
    //活动页商家的id
    private int shopid;
    //用户id
    private int userid;
    //分享的类型 0视频 1图片
    private int fileType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is shown, so a playing video is not
        // interrupted by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.videolayout);
        vi_video = (VideoView) findViewById(R.id.vi_video);
        vi_banner = (Banner) findViewById(R.id.vi_banner);
        // Autoplay is off, so the banner only moves when swiped and the page counter changes only
        // through onPageSelected.
        vi_banner.isAutoPlay(false);
        fm = getSupportFragmentManager();
        close = (ImageView) findViewById(R.id.close);
        togle_userstar = (ToggleButton) findViewById(R.id.togle_userstar);
        im_list = (ImageView) findViewById(R.id.im_list);
        im_share = (ImageView) findViewById(R.id.im_share);
        video_btn = (ImageView) findViewById(R.id.video_btn);
        usericon = (SimpleDraweeView) findViewById(R.id.usericon);
        shop_icon = (SimpleDraweeView) findViewById(R.id.shop_icon);
        username = (TextView) findViewById(R.id.username);
        tv_pl = (TextView) findViewById(R.id.tv_pl);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        shop_name = (TextView) findViewById(R.id.shop_name);
        coupon_consume = (TextView) findViewById(R.id.coupon_cousume);
        coupon_amount = (TextView) findViewById(R.id.coupon_amount);
        togle_star = (ToggleButton) findViewById(R.id.togle_star);
        banner_guide = (TextView) findViewById(R.id.banner_guide);
        root = (RelativeLayout) findViewById(R.id.root);
        coupon_rela = (RelativeLayout) findViewById(R.id.coupon_rela);
        // Missing extras fall back to 0 for both ids, and those values are sent unchanged in the
        // detail request.
        shopid = getIntent().getIntExtra("shopid", 0);
        shollwId = getIntent().getIntExtra("qpid", 0);
        position = getIntent().getStringExtra("position");
        Log.e("id", shopid + "|" + shollwId);
        String usertoken = (String) SPUtils.get(this, "usertoken", "");
        // Listeners are attached before the request starts, so they already exist when the
        // response sets the toggles.
        initAction();
        //获取留言信息
        getMessages(usertoken, shopid, shollwId);
    }

    private void initAction() {
        // Runs when playback reaches the end. It restarts at once, turns on looping so later
        // passes repeat without this callback, and sets the flag that onRestart checks.
        vi_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
                videoHasPlay = 1;
                mp.setLooping(true);
            }
        });
        //点击暂停按钮
        video_btn.setOnClickListener(new View.OnClickListener() {
            boolean isPlaying = true;

            @Override
            public void onClick(View v) {
                // The decision follows the player's own state rather than the local flag. The play
                // button is visible while paused and hidden while playing.
                if (vi_video.isPlaying()) {
                    video_btn.setVisibility(View.VISIBLE);
                    vi_video.pause();
                    isPlaying = false;
                } else {
                    video_btn.setVisibility(View.INVISIBLE);
                    vi_video.start();
                    isPlaying = true;
                }
            }
        });
        //如果用户触屏播放就暂停
        vi_video.setOnTouchListener(new View.OnTouchListener() {
            boolean isPlaying = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only pauses a playing video, never resumes one; resuming goes through video_btn.
                // Returning false leaves the touch unconsumed.
                if (vi_video.isPlaying()) {
                    video_btn.setVisibility(View.VISIBLE);
                    vi_video.pause();
                    isPlaying = false;
                }
                return false;
            }
        });
        //点击收藏
        togle_star.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked calls made from code, such as the ones in handler after loading,
                // leave isPressed false and return here, so only a user's tap sends a request.
                if (!buttonView.isPressed()) {
                    return;
                } else {
                    if (isChecked) {
                        // Starring needs the isLogin flag. Without it, the login popup opens and
                        // the toggle is set back to unchecked.
                        boolean blog = (boolean) SPUtils.get(VideoImageActivity.this, "isLogin", false);
                        if (blog) {
                            dianzan((String) SPUtils.get(VideoImageActivity.this, "usertoken", ""), shallowid, userid);
                        } else {
                            new LoginPopUtils("您还未登录暂时不能收藏", VideoImageActivity.this, getWindow(), VideoImageActivity.this).ShowPopWindow();
                            togle_star.setChecked(false);
                        }
                    } else {
                        // Unchecking sends the unstar request without a login check, using the
                        // post id taken from the response.
                        quxiaodianzan((String) SPUtils.get(VideoImageActivity.this, "usertoken", ""), shallowid);
                    }
                }
            }
        });
        //点击关注
        togle_userstar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                } else {
                    // Follow and unfollow both send the author id taken from the response, so
                    // before that response arrives they send 0.
                    if (isChecked) {
                        boolean blog = (boolean) SPUtils.get(VideoImageActivity.this, "isLogin", false);
                        if (blog) {
                            guanzhu((String) SPUtils.get(VideoImageActivity.this, "usertoken", ""), userid);
                        } else {
                            new LoginPopUtils("您还未登录暂时不能关注", VideoImageActivity.this, getWindow(), VideoImageActivity.this).ShowPopWindow();
                            togle_userstar.setChecked(false);
                        }
                    } else {
                        quxiaoguanzhu((String) SPUtils.get(VideoImageActivity.this, "usertoken", ""), userid);
                    }
                }
            }
        });
        //点击评论
        tv_pl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String usertoken = (String) SPUtils.get(VideoImageActivity.this, "usertoken", "");
                // Commenting checks for a non-empty saved token, not the isLogin flag that the two
                // toggles read.
                if (!usertoken.equals("")) {
                    showPopupComment(shallowid, userid);
                } else {
                    new LoginPopUtils("您还未登录暂时不能评论", VideoImageActivity.this, getWindow(), VideoImageActivity.this).ShowPopWindow();
                }
            }
        });
        //点击查看列表
        im_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, with the intent post id and the author id as
                // arguments.
                itemListDialogFragment = new ItemListDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("showid", shollwId);
                bundle.putInt("userid", userid);
                itemListDialogFragment.setArguments(bundle);
                itemListDialogFragment.show(fm, "item_fenxiang_listDialogFragment");
            }
        });
        //点击分享
        im_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item_fenxiang_listDialogFragment = new Item_fenxiang_ListDialogFragment();
                Bundle bundle = new Bundle();
                // mDataList is built as an ArrayList in handler, so the cast holds once the detail
                // response is handled. It contains the one video URL when fileType is 0, and the
                // image URLs otherwise.
                bundle.putInt("type", fileType);
                bundle.putStringArrayList("FileList", (ArrayList<String>) mDataList);
                item_fenxiang_listDialogFragment.setArguments(bundle);
                item_fenxiang_listDialogFragment.show(fm, "item_fenxiang_listDialogFragment");
            }
        });
        //点击红包
        coupon_rela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon type picks the page: 0 opens DjqActivity and every other value opens
                // TcqActivity. Both pages get the same four extras.
                switch (type) {
                    case 0:
                        Intent intent = new Intent(VideoImageActivity.this, DjqActivity.class);
                        intent.putExtra("shopid", shopid);
                        intent.putExtra("shopname", shopname);
                        intent.putExtra("shopurl", shopicon);
                        intent.putExtra("couponId", couponId + "");
                        startActivity(intent);
                        break;
                    default:
                        Intent intent1 = new Intent(VideoImageActivity.this, TcqActivity.class);
                        intent1.putExtra("shopid", shopid);
                        intent1.putExtra("shopname", shopname);
                        intent1.putExtra("shopurl", shopicon);
                        intent1.putExtra("couponId", couponId + "");
                        startActivity(intent1);
                }
            }
        });
        //关闭当前页面
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //弹出写评论的PopWindow
    @SuppressLint("WrongConstant")
    private void showPopupComment(int shollwId, int userid) {
        //1.引入一个外部的布局，返回出来
        View popupView = LayoutInflater.from(this).inflate(R.layout.pinglun_commit, null);
        //1.1 获取评论输入框
        MyEditText inputComment = (MyEditText) popupView.findViewById(R.id.et_pinglun_item);

        // The edit text reports a cancel through this callback. The popup is dismissed, which runs
        // the dismiss listener that restores the window alpha, and the field is cleared so later
        // null checks see that no popup is open.
        inputComment.setOnCancelDialogImp(new MyEditText.OnCancelDialogImp() {

            @Override
            public void onCancelDialog() {
                //取消Dialog
                if (popupWindow != null) {
                    //移除弹窗
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        Button sendComment = (Button) popupView.findViewById(R.id.btn_comment_commit);
        // Built focusable so the edit text can take keyboard input; it fills the width and wraps
        // its content vertically.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        /* 设置弹出窗口特征 */
        // 设置弹出窗口可点击
        popupWindow.setTouchable(true);
        // Returning false passes every touch on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        //设置可以获取焦点
        popupWindow.setFocusable(true);
        //点击外部可以关闭
        popupWindow.setOutsideTouchable(true);
        // Set before showing; after showAtLocation it is replaced by a fully transparent drawable.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pinglun_commit_shape));
        //用来设置Popupwindow界面与软键盘的交互
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Resize mode lets the window shrink while the keyboard is up, so the input row stays in
        // view.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 显示在底部
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        //透明背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        //设置背景的透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity behind the popup to 40% opacity until the dismiss listener sets it
        // back to 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        //设置动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Applies the background and animation changes made after the popup was already shown.
        popupWindow.update();  //刷新悬浮窗
        // Asks for the soft keyboard once the popup is on screen.
        popupInputMethodWindow();
        //popupWindow消失的时候恢复成原来的透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Each way the popup closes goes through here: the cancel callback, an outside
                // touch, or a comment that was accepted. So the dimming is lifted in each case.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read again at send time. The text is sent as typed, empty text
                // included, with the ids given when the popup was opened.
                String usertoken = (String) SPUtils.get(VideoImageActivity.this, "usertoken", "");
                send_pinglun(usertoken, inputComment.getText().toString(), shollwId, userid);
            }
        });
    }

    //自动弹出键盘!!!
    private void popupInputMethodWindow() {
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so this
        // opens it only when it is closed at that moment.
        Thread thread = new Thread() {
            public void run() {
                super.run();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }}
           ;
        thread.start();
    }

    /**
     * Created while the activity is being built, so handleMessage runs on that thread and may
     * update views. The network callbacks reach the views only by sending messages here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what == 1 fills the page. The failure message (10000) shows an error, and root
            // becomes visible only at the end of a response with code "100".
            if (msg.what == 10000) {
                Toast.makeText(VideoImageActivity.this, "加载失败请重试", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == 1) {
                String rs = (String) msg.obj;

                Gson gson = new Gson();
                Log.e("js", rs);
                // Gson maps the JSON body into the bean, and the getters below read its shallow
                // comment and shop coupon parts.
                CurrentCommentBean currentCommentBean = gson.fromJson(rs, CurrentCommentBean.class);

                if (currentCommentBean.getCode().equals("100")) {
                    // Appending an empty string turns a null icon into the text "null", so
                    // Uri.parse gets a non-null argument.
                    Uri uri = Uri.parse(currentCommentBean.getResult().getShallowComment().getIcon() + "");
                    usericon.setImageURI(uri);
                    String nickname = currentCommentBean.getResult().getShallowComment().getNickname();
                    username.setText(nickname);
                    //店铺位图
                    shopicon = currentCommentBean.getResult().getShopCoupon().getBackground();
                    Uri uri1 = Uri.parse(shopicon);
                    shop_icon.setImageURI(uri1);
                    //留言用户id
                    userid = currentCommentBean.getResult().getShallowComment().getUserId();
                    shallowid = currentCommentBean.getResult().getShallowComment().getId();
                    //店铺名
                    shopname = currentCommentBean.getResult().getShopCoupon().getShopName();
                    shop_name.setText(shopname);
                    //绑定红包id
                    couponId = currentCommentBean.getResult().getShopCoupon().getId();
                    //绑定红包的类型
                    type = currentCommentBean.getResult().getShopCoupon().getType();
                    //红包的消费金额
                    double cousume = currentCommentBean.getResult().getShopCoupon().getConsume();
                    //红包的面额
                    double amount = currentCommentBean.getResult().getShopCoupon().getAmount();
                    // coupon_consume shows the face amount with a yuan sign. For example, 10.0
                    // becomes ¥10.0, because a double joined to a string keeps its decimal part.
                    coupon_consume.setText("¥" + amount);
                    if (currentCommentBean.getResult().getShopCoupon().getType() == 0) {
                        // For type 0, coupon_amount shows the spend amount with its unit, for
                        // example 50.0元, struck through below.
                        coupon_amount.setText(cousume + "元");
                        // The strike-through flag is added to the flags already on this paint.
                        coupon_amount.getPaint().setFlags(coupon_amount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        // INVISIBLE keeps the view's space in the layout, so the coupon row keeps
                        // its shape when the price is hidden.
                        coupon_amount.setVisibility(View.INVISIBLE);
                    }

                    String comment = currentCommentBean.getResult().getShallowComment().getComment();
                    tv_comment.setText(comment);
                    // These setChecked calls run the toggle listeners, which return at once
                    // because the buttons are not pressed.
                    if (currentCommentBean.getResult().getShallowComment().getIsStar() == 1) {
                        //已收藏
                        togle_star.setChecked(true);
                    } else {
                        togle_star.setChecked(false);
                    }
                    if (currentCommentBean.getResult().getShallowComment().getIsUserStar() == 1) {
                        //已关注
                        togle_userstar.setChecked(true);
                    } else {
                        togle_userstar.setChecked(false);
                    }
                    // A fresh list for each response; the share dialog takes it as its file list.
                    mDataList = new ArrayList<>();
                    fileType = currentCommentBean.getResult().getShallowComment().getFileType();
                    if (fileType == 0) {
                        mDataList.add(currentCommentBean.getResult().getShallowComment().getVideo());
                        vi_video.setVisibility(View.VISIBLE);
                        vi_banner.setVisibility(View.GONE);
                        String videoaddr = currentCommentBean.getResult().getShallowComment().getVideo();
                        // The address goes through the application's proxy, and the URL it returns
                        // is what the player loads.
                        String proxyUrl = MApplication.getProxy(VideoImageActivity.this).getProxyUrl(videoaddr);
                        vi_video.setVideoURI(Uri.parse(proxyUrl));
                        // Runs once the source is ready. The crop mode fills the view and cuts off
                        // the overflowing edges instead of leaving bars.
                        vi_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                            }
                        });
                        // May be called before preparation; the view begins playback once the
                        // source is ready.
                        vi_video.start();
                    } else {
                        // Image URLs are copied into mDataList so the share dialog gets the same
                        // URLs the banner shows.
                        for (int i=0;i<currentCommentBean.getResult().getShallowComment().getImageList().size();i++){
                            mDataList.add(currentCommentBean.getResult().getShallowComment().getImageList().get(i));
                        }
                        vi_video.setVisibility(View.GONE);
                        vi_banner.setVisibility(View.VISIBLE);
                        banner_guide.setVisibility(View.VISIBLE);
                        ImageSize = currentCommentBean.getResult().getShallowComment().getImageList().size();
                        // The counter starts at the first page, for example 1/3 for three images.
                        banner_guide.setText("1/" + ImageSize);
                        vi_banner.setBannerStyle(BannerConfig.NOT_INDICATOR);
                        vi_banner.setImages(currentCommentBean.getResult().getShallowComment().getImageList())
                                .setImageLoader(new FrescoImageLoaderNew())
                                .start();
                        // Stopped again after start, so the banner stays on its first page until
                        // swiped.
                        vi_banner.stopAutoPlay();
                        // 翻页时更新页码，页码从1开始显示
                        vi_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Banner positions start at 0, so position 1 of three images shows
                                // 2/3.
                                banner_guide.setText((position + 1) + "/" + ImageSize);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });

                    }
                    root.setVisibility(View.VISIBLE);

                }

            }
        }

    };
    /**
     * Handles only the comment result. what 2 carries the response body, what 3 marks a failed
     * request, and other codes are ignored.
     */
    Handler handler3 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String rs = (String) msg.obj;
                Log.e("js", rs);

                Gson gson = new Gson();
                BaseBean currentCommentBean = gson.fromJson(rs, BaseBean.class);
                // Code "100" means the comment was accepted, and dismissing the popup also
                // restores the window alpha. Any other code leaves the popup open with its text so
                // it can be sent again.
                if (currentCommentBean.getCode().equals("100")) {
                    Toast.makeText(VideoImageActivity.this, "发表评论成功", Toast.LENGTH_SHORT).show();
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                } else {
                    Toast.makeText(VideoImageActivity.this, "发表失败请重试", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 3) {
                Toast.makeText(VideoImageActivity.this, "发表失败请重试", Toast.LENGTH_SHORT).show();
            }
        }

    };

    //获取留言详情
    private void getMessages(String token, int showid, int shollwId) {

        //执行网路请求
        NetUtils netUtils = NetUtils.getInstance();
        // A sorted map iterates its parameters in key order, here shallowId before shopId. It
        // rejects null values, but each value here is a number joined to a string.
        Map<String, String> stringMap = new ConcurrentSkipListMap<>();
        stringMap.put("shallowId", "" + shollwId);
        stringMap.put("shopId", "" + showid);
        // showid holds the shop id from onCreate and is sent under the key shopId.
        netUtils.postDataAsynToNet(token, ApiUrl.getShollowCommentDetail, stringMap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {

                // The body can be read only once, so it is read into a String here. The callback
                // does not touch views; it hands the text to handler as what 1.
                String rs = response.body().string();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = rs;
                handler.sendMessage(msg);

            }

            @Override
            public void failed(Call call, IOException e) {
                Message msg = new Message();
                // A failed request sends what 10000, which only shows the error toast.
                msg.what = 10000;
                handler.sendMessage(msg);
            }
        });
    }

    //点赞
    public void dianzan(String token, int shollwId, int userid) {
        // Sends the post id and its author's id. Both callbacks are empty, so the outcome is not
        // checked and the toggle keeps the state the user set.
        Map<String, String> stringMap = new ConcurrentSkipListMap<>();
        stringMap.put("shallowCommentId", "" + shollwId);
        stringMap.put("toUserId", "" + userid);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.isStar, stringMap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {

            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    //取消点赞
    public void quxiaodianzan(String token, int shollwId) {
        // Unstarring needs only the post id.
        Map<String, String> stringMap = new ConcurrentSkipListMap<>();
        stringMap.put("shallowCommentId", "" + shollwId);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.isNotStar, stringMap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {

            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    //关注
    public void guanzhu(String token, int userid) {
        // The author id goes under the key userStarId. Follow and unfollow send the same body to
        // different endpoints.
        Map<String, String> stringMap = new ConcurrentSkipListMap<>();
        stringMap.put("userStarId", "" + userid);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.follow, stringMap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {

            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    //取消关注
    public void quxiaoguanzhu(String token, int userid) {
        Map<String, String> stringMap = new ConcurrentSkipListMap<>();
        stringMap.put("userStarId", "" + userid);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.rmfollow, stringMap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {

            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    //发评论
    public void send_pinglun(String token, String content, int shallwid, int userid) {
        // content may be empty but must not be null, because the sorted map throws on null values.
        Map<String, String> stringMap = new ConcurrentSkipListMap<>();
        stringMap.put("content", content);
        stringMap.put("shallowCommentId", "" + shallwid);
        stringMap.put("toUserId", "" + userid);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.sendComment, stringMap, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String rs = response.body().string();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = rs;
                // The body is handed to handler3 as what 2, so it is parsed on the handler's
                // thread.
                handler3.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
                // A failure carries no body, so an empty message with what 3 is enough.
                handler3.sendEmptyMessage(3);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("111","222");
        // Pauses only while playing. A video the user paused stays paused, and onRestart decides
        // whether to start it again.
        if (vi_video != null && vi_video.isPlaying()) {
            //暂停播放视频
            vi_video.pause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("111",""+videoHasPlay);
        // videoHasPlay becomes 1 only in the completion listener, so a video left before it first
        // reached its end is not restarted here and stays paused after return.
        if (vi_video != null && videoHasPlay == 1) {
            //重新播放视频
            vi_video.resume();
            // resume reopens the video and start plays it; the flag then goes back to 0.
            vi_video.start();
            videoHasPlay = 0;
        }
    }
}
