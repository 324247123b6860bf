/*
 * Drives a vertical feed of reviews that mixes single-video items and image-carousel items,
 * picking the layout from each item's file type. Each bound row wires comment, share, like,
 * follow, shop and profile actions. Like, follow, comment and "not interested" actions go out
 * through NetUtils as form posts. Each response body is handed to its own Handler as a Message,
 * and that handler parses it as a BaseBean where code "100" means success. The backing list must
 * be supplied with setTuijianList before the adapter is used. A broadcast receiver keeps the like
 * flags in step with like changes made elsewhere in the app.
 */
package com.lanterix.qst.qianping.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.lanterix.qst.qianping.bean.DanmuListBean;
import com.lanterix.qst.qianping.bean.QianpingIdBean;
import com.lanterix.qst.qianping.bean.QianpingListBean;
import com.lanterix.qst.qianping.bean.TypeBean;
import com.lanterix.qst.qianping.mvp.View.activity.LoginActivity;
import com.lanterix.qst.qianping.mvp.View.activity.OtherMyInfoActivity;
import com.lanterix.qst.qianping.mvp.View.activity.ShopActivity;
import com.lanterix.qst.qianping.mvp.View.fragment.ItemListDialogFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.Item_fenxiang_ListDialogFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.TuijianFragment;
import com.lanterix.qst.qianping.mvp.View.view.CircleImageView;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.mvp.View.view.MyEditText;
import com.lanterix.qst.qianping.utils.FrescoImageLoader;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.SoftKeyBoardListener;
import com.youth.banner.Banner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * RecyclerView adapter over a shared List of QianpingListBean. View type 0 binds Videw_ViewHolder,
 * and any other file type binds Image_ViewHolder. Item state such as isStar and isUserStar is
 * edited in place on the list, so the next bind shows the user's last choice.
 */
public class VideoImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    LinearLayout ll;

    private List<QianpingListBean> qblist;
    /**
     * Static, so every adapter instance shares it. getItemViewType writes the last seen item's
     * type into it, and handler1 reads its position to decide which row to remove.
     */
    public static TypeBean typeBean = new TypeBean();
    /**
     * Static holder for the id of the post whose comment list is being opened. It is set just
     * before ItemListDialogFragment is shown, so anything reading this static sees the clicked
     * item's id.
     */
    public static QianpingIdBean qianpingIdBean = new QianpingIdBean();
    private FragmentManager fm;
    private Activity activity;
    private ItemListDialogFragment itemListDialogFragment;
    private Item_fenxiang_ListDialogFragment item_fenxiang_listDialogFragment;
    private Context context;
    /**
     * The comment-input popup currently on screen, if any. showPopupComment creates it; the
     * editor's cancel callback dismisses and nulls it; the keyboard-hide listener and a successful
     * comment post dismiss it.
     */
    public PopupWindow popupWindow;
    /**
     * Window of the host activity. Its alpha is lowered while the comment popup is open and
     * restored when the popup is dismissed.
     */
    private Window window;
    private LoadingDialog loadingDialog;

    private List<DanmuListBean> list = new ArrayList<>();

    private boolean showDanmaku;
    private FrescoImageLoader frescoImageLoader;

    private final int VIDEO_DURATION = 100000;

    private Handler handler;
    private Random random;

    /**
     * Stores only the Android collaborators. The item list stays null until setTuijianList is
     * called, and getItemCount and every bind depend on it.
     */
    public VideoImageAdapter(Context context, FragmentManager fm, Window window, Activity activity) {
        this.context = context;
        this.fm = fm;
        this.window=window;
        this.activity=activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder creation registers broadcastReceiver for the like-state broadcast action, so
        // like changes sent from other screens update matching rows.
        IntentFilter iFilter = new IntentFilter("qp.boradcast.dz");
        frescoImageLoader = new FrescoImageLoader();
        context.registerReceiver(broadcastReceiver, iFilter);
        Log.e("ViedeoImageAdapter","-------------"+viewType+"--------------");
        // File type 0 inflates the video layout. Any other value falls to the carousel layout,
        // because getItemViewType returns the raw file type.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_main_copy, parent, false);

            // Installs a soft-keyboard listener on the activity. Closing the keyboard dismisses
            // any open comment popup, so the popup never stays floating without its keyboard.
            SoftKeyBoardListener.setListener(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardShow(int height) {
                }

                @Override
                public void keyBoardHide(int height) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });

            return new Videw_ViewHolder(view);
        } else {
            // Carousel branch, used for every non-zero view type. It installs the same
            // keyboard-hide behaviour as the video branch.
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_main_lunbo, parent, false);

            SoftKeyBoardListener.setListener(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardShow(int height) {
                }

                @Override
                public void keyBoardHide(int height) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });

            return new Image_ViewHolder(view);
        }
    }

    /**
     * Binds one row. It first registers a TuijianFragment callback that clears pending messages on
     * the danmaku handler. It then fills either a video or a carousel holder and attaches its
     * click and toggle listeners; each listener reads the item again at click time via the
     * captured position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 回调开关关闭监听
        TuijianFragment.setCallBackListener(new TuijianFragment.ICallBackListener() {
            @Override
            public void closeHandler() {
                // Reads the "danmu_state" preference, which defaults to true. Queued messages are
                // removed only when it is on and a handler exists.
                boolean danmu_state = (boolean) SPUtils.get(context.getApplicationContext(), "danmu_state", true);
                if(danmu_state && handler != null){
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });
        if (holder instanceof Videw_ViewHolder) {

            Videw_ViewHolder holders = (Videw_ViewHolder) holder;

            // 弹窗评论
            holders.tx_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id must be stored before the dialog is shown, since the dialog receives
                    // no arguments of its own.
                    qianpingIdBean.setId(qblist.get(position).getId());
                    itemListDialogFragment = new ItemListDialogFragment();
                    itemListDialogFragment.show(fm, "item_fenxiang_listDialogFragment");
                }
            });
            //点击分享弹出框
            List<String> mDataList = new ArrayList<>();
            // Collects every file URL of the item in order. The same list object is captured by
            // the share listener and passed as "FileList" together with the item's file type.
            for (int i = 0; i < qblist.get(position).getFileList().size(); i++) {
                String img_url = qblist.get(position).getFileList().get(i).getUrl();
                mDataList.add(img_url);
            }
            holders.im.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item_fenxiang_listDialogFragment = new Item_fenxiang_ListDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt("filetype", qblist.get(position).getFileType());
                    // The cast holds because mDataList was created as an ArrayList just above.
                    args.putStringArrayList("FileList", (ArrayList<String>) mDataList);
                    item_fenxiang_listDialogFragment.setArguments(args);
                    item_fenxiang_listDialogFragment.show(fm, "item_fenxiang_listDialogFragment");
                }
            });
            //点击评论按钮弹出软键盘，编辑发表评论
            holders.btn_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Comment entry needs a stored login token. An empty token (the default when
                    // none is saved) shows a toast instead of the popup.
                    String user_token = (String) SPUtils.get(context, "usertoken", "");
                    if (!user_token.equals("")) {
                        showPopupComment(qblist.get(position).getId(),qblist.get(position).getUserId());
                    } else {
                        Toast.makeText(context, "请先登陆后，即可评论哦！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Video items must have at least one file. The first file's URL is routed through the
            // application's proxy before being given to the VideoView, while the thumbnail below
            // loads the raw URL.
            String url = qblist.get(position).getFileList().get(0).getUrl();
            String proxyUrl = MApplication.getProxy(context).getProxyUrl(url);
            holders.videoView.setVideoURI(Uri.parse(proxyUrl));
            //设置适配的item背景图
            Glide.with(context).load(qblist.get(position).getFileList().get(0).getUrl()).into(holders.img_thumb);
            holders.tv_qp_comment.setText(qblist.get(position).getComment());
            holders.tv_qp_nickname.setText(qblist.get(position).getNickname());
            holders.tv_qp_shaopname.setText(qblist.get(position).getShopName());
            // The display strings are built by concatenation, for example distance 1.5 gives
            // "1.5km", commentCount 12 gives "共12条评论" and perCapita 35 gives "¥35/人".
            holders.tv_qp_distance.setText(qblist.get(position).getDistance() + "km");
            holders.tv_pinglun.setText("共" + qblist.get(position).getCommentCount() + "条评论");
            holders.qp_renjun.setText("¥" + qblist.get(position).getPerCapita() + "/人");
            Glide.with(context).load(qblist.get(position).getIcon()).into(holders.ci_touxiang);
            // Like toggle. Checking it when logged in posts a like and sets isStar to 1. Checking
            // it when logged out opens LoginActivity and unchecks it again. Unchecking it posts
            // the cancel request and sets isStar to 0.
            holders.video_xin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //只处理用户点击引起的变化
                    if (!buttonView.isPressed()) {
                        // setChecked calls made during binding also fire this listener. The
                        // isPressed test lets only a real touch reach the network, so rebinding a
                        // row never sends a like or unlike.
                        return;
                    }
                    if (isChecked) {
                        boolean isLogin = (boolean) SPUtils.get(context, "isLogin", false);
                        if (!isLogin) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            // Reverts the toggle because the like was not sent. The isPressed
                            // guard stops this programmatic change from re-entering the branch.
                            holders.video_xin.setChecked(false);
                        } else {
                            dianzan(((String) SPUtils.get(context, "usertoken", "")), qblist.get(position).getId(), qblist.get(position).getUserId());
                            // Updates the model right away rather than waiting for the response,
                            // so a recycled or rebound row shows the new state.
                            qblist.get(position).setIsStar(1);
                        }
                    } else {
                        quxiaodianzan(((String) SPUtils.get(context, "usertoken", "")), qblist.get(position).getId());
                        qblist.get(position).setIsStar(0);
                    }
                }
            });
            holders.qp_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent qp_intent = new Intent(context, ShopActivity.class);
                    qp_intent.putExtra("shopid", qblist.get(position).getShopId());
                    context.startActivity(qp_intent);
                }
            });
            // Follow toggle for the item's author. It uses the same isPressed guard and login
            // check as the like toggle, calls guanzhu or quxiaoguanzhu with the author's user id,
            // and mirrors the result into isUserStar.
            holders.qp_guanzhu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //只处理用户点击引起的变化
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    if (isChecked) {
                        boolean isLogin = (boolean) SPUtils.get(context, "isLogin", false);
                        if (!isLogin) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            holders.qp_guanzhu.setChecked(false);
                        } else {
                            guanzhu(((String) SPUtils.get(context, "usertoken", "")), qblist.get(position).getUserId());
                            qblist.get(position).setIsUserStar(1);
                        }
                    } else {
                        quxiaoguanzhu(((String) SPUtils.get(context, "usertoken", "")), qblist.get(position).getUserId());
                        qblist.get(position).setIsUserStar(0);
                    }
                }
            });
            //点赞、关注状态
            int state = qblist.get(position).getIsStar();
            Log.e("isStar", state + "");
            // Applies the stored like state after the listeners are attached. Any isStar other
            // than 0 counts as liked, and the static dianzan_state is overwritten with the value
            // for the row bound last.
            if (state == 0) {
                dianzan_state = 0;
                holders.video_xin.setChecked(false);
            } else {
                dianzan_state = 1;
                holders.video_xin.setChecked(true);
            }
            // Any non-zero isUserStar shows the author as followed.
            if (qblist.get(position).getIsUserStar() == 0) {
                holders.qp_guanzhu.setChecked(false);
            } else {
                holders.qp_guanzhu.setChecked(true);
            }
            //跳转到个人信息
            holders.ci_touxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the author's profile, passing the item's userId as "other_userId".
                    Intent intent = new Intent(context, OtherMyInfoActivity.class);
                    intent.putExtra("other_userId", qblist.get(position).getUserId());
                    context.startActivity(intent);
                }
            });
            ((Boolean) SPUtils.get(context.getApplicationContext(), "danmu_state", true)).booleanValue();
        } else if (holder instanceof Image_ViewHolder) {
            Image_ViewHolder holders = (Image_ViewHolder) holder;
            // Carousel holders are marked non-recyclable, so RecyclerView keeps each one bound to
            // its own row instead of rebinding its banner to another item.
            holders.setIsRecyclable(false);
            // 弹窗评论
            holders.tx_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same comment-list flow as the video branch: the static id is set before the
                    // dialog is shown.
                    qianpingIdBean.setId(qblist.get(position).getId());
                    itemListDialogFragment = new ItemListDialogFragment();
                    itemListDialogFragment.show(fm, "item_fenxiang_listDialogFragment");
                }
            });

            List<String> mDataList = new ArrayList<>();

            for (int i = 0; i < qblist.get(position).getFileList().size(); i++) {
                String url = qblist.get(position).getFileList().get(i).getUrl();
                mDataList.add(url);
            }
            // 分享
            holders.im.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item_fenxiang_listDialogFragment = new Item_fenxiang_ListDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt("filetype", qblist.get(position).getFileType());
                    args.putStringArrayList("FileList", (ArrayList<String>) mDataList);
                    item_fenxiang_listDialogFragment.setArguments(args);
                    item_fenxiang_listDialogFragment.show(fm, "item_fenxiang_listDialogFragment");
                }
            });

            // In the carousel branch the comment button opens the input popup directly with the
            // post id and author id.
            holders.btn_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showPopupComment(qblist.get(position).getId(),qblist.get(position).getUserId());
                }
            });
            // 轮播
            Log.e("e", mDataList.size() + "");
            // An item with no files gets one fallback image so the banner has something to show.
            // Because mDataList is the same object the share listener captured, this fallback URL
            // also reaches the share dialog.
            if (mDataList.size() == 0) {
                mDataList.add("http://file.example/2018-11-26/11aad6a5-e700-4224-8640-48e1ebc58242.jpg");
            }
            // Banner advances every 3000 ms and loads its images through a new FrescoImageLoader.
            holders.banner.setDelayTime(3000);
            holders.banner.setImages(mDataList)
                    .setImageLoader(new FrescoImageLoader()).start();
            holders.tv_lunbo_shopname.setText(qblist.get(position).getShopName());
            holders.tv_lunbo_distance.setText(qblist.get(position).getDistance() + "km");
            holders.tv_lunbo_comment.setText(qblist.get(position).getComment());
            holders.tv_lunbo_nickname.setText(qblist.get(position).getNickname());
            holders.tv_pinglun.setText("共" + qblist.get(position).getCommentCount() + "条评论");
            holders.renjun.setText("¥" + qblist.get(position).getPerCapita() + "/人");
            Glide.with(context).load(qblist.get(position).getIcon()).into(holders.ci_lunbo_touxiang);

            // Like toggle for carousel rows, with the same isPressed guard, login redirect and
            // local isStar update as the video row.
            holders.lunbo_xin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //只处理用户点击引起的变化
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    if (isChecked) {
                        boolean isLogin = (boolean) SPUtils.get(context, "isLogin", false);
                        if (!isLogin) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            holders.lunbo_xin.setChecked(false);
                        } else {
                            dianzan(((String) SPUtils.get(context, "usertoken", "")), qblist.get(position).getId(), qblist.get(position).getUserId());
                            qblist.get(position).setIsStar(1);
                        }
                    } else {
                        quxiaodianzan(((String) SPUtils.get(context, "usertoken", "")), qblist.get(position).getId());
                        qblist.get(position).setIsStar(0);
                    }
                }
            });
            //关注
            holders.lunbo_guanzhu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //只处理用户点击引起的变化
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    if (isChecked) {
                        boolean isLogin = (boolean) SPUtils.get(context, "isLogin", false);
                        if (!isLogin) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            holders.lunbo_guanzhu.setChecked(false);
                        } else {
                            guanzhu(((String) SPUtils.get(context, "usertoken", "")), qblist.get(position).getUserId());
                            qblist.get(position).setIsUserStar(1);
                        }
                    } else {
                        quxiaoguanzhu(((String) SPUtils.get(context, "usertoken", "")), qblist.get(position).getUserId());
                        qblist.get(position).setIsUserStar(0);
                    }
                }
            });
            holders.lunbo_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent qp_intent = new Intent(context, ShopActivity.class);
                    qp_intent.putExtra("shopid", qblist.get(position).getShopId());
                    context.startActivity(qp_intent);
                }
            });
            //点赞、关注状态
            if (qblist.get(position).getIsStar() == 0) {
                // Restores the like and follow toggles from the model after the listeners are set.
                // The isPressed guard in those listeners keeps these calls from sending requests.
                dianzan_state = 0;
                holders.lunbo_xin.setChecked(false);
            } else {
                dianzan_state = 1;
                holders.lunbo_xin.setChecked(true);
            }
            if (qblist.get(position).getIsUserStar() == 0) {
                holders.lunbo_guanzhu.setChecked(false);
            } else {
                holders.lunbo_guanzhu.setChecked(true);
            }
            //跳转到个人信息
            holders.ci_lunbo_touxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OtherMyInfoActivity.class);
                    intent.putExtra("other_userId", qblist.get(position).getUserId());
                    context.startActivity(intent);
                }
            });
            Log.e("家在弹幕方法", "1111");
            ((Boolean) SPUtils.get(context.getApplicationContext(), "danmu_state", true)).booleanValue();
        }
    }

    @Override
    public int getItemCount() {
        return qblist.size();
    }

    /**
     * Returns the item's raw file type as the view type. As a side effect, the shared typeBean
     * records 0 for video and 1 for any other type.
     */
    @Override
    public int getItemViewType(int position) {
        if (qblist.get(position).getFileType() == 0) {
            typeBean.setType(0);
        } else {
            typeBean.setType(1);
        }
        return qblist.get(position).getFileType();
    }

    /**
     * Builds and shows a bottom-anchored comment popup for post id, addressed to userId. It dims
     * the host window, pops the keyboard, and wires the send button to send_pinglun. A dismiss
     * listener restores the window alpha however the popup closes.
     */
    @SuppressLint("WrongConstant")
    private void showPopupComment(int id, int userId) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pinglun_commit, null);
        MyEditText inputComment = contentView.findViewById(R.id.et_pinglun_item);
        // The custom editor reports a cancel; the popup is dismissed and the field cleared, so
        // later dismiss calls elsewhere skip it.
        inputComment.setOnCancelDialogImp(new MyEditText.OnCancelDialogImp() {
            @Override
            public void onCancelDialog() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        Button btn_comment_commit = contentView.findViewById(R.id.btn_comment_commit);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The last argument makes the
        // popup focusable so the edit field can take keyboard input.
        popupWindow = new PopupWindow(contentView,
                -1, -2, true);
        //设置PopupWindow可触摸
        popupWindow.setTouchable(true);

        // Returning false leaves every touch to the popup's normal handling instead of consuming
        // it here.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                return false;
            }
        });

// 设置点击窗口外边窗口消失
        popupWindow.setFocusable(true);

        // Together with focusable and a background drawable, this lets a touch outside the popup
        // dismiss it.
        popupWindow.setOutsideTouchable(true);
        //设置背景
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pinglun_commit_shape));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // 设置弹出窗体需要软键盘
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        // 设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        //设置背景
        WindowManager.LayoutParams lp = window.getAttributes();
        // Dims the activity behind the popup to 40% opacity. The dismiss listener resets it to 1.
        lp.alpha = 0.4f;
        window.setAttributes(lp);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.update();
        //弹出键盘
        popupInputMethodWindow();
        //关闭时恢复背景
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal: cancel, outside touch, keyboard hide or a successful
                // post. The host window therefore always returns to full opacity.
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1f;
                window.setAttributes(lp);
            }
        });
        //发表评论
        btn_comment_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the token and the edited text at click time, so the text sent is whatever
                // is in the field when the button is pressed.
                send_pinglun(((String) SPUtils.get(context, "usertoken", "")), inputComment.getText().toString(), id, userId);

            }
        });

    }

    /**
     * Asks the input method manager, from a new thread, to toggle the soft keyboard so it appears
     * for the comment field.
     */
    private void popupInputMethodWindow() {

        new Thread() {

            @Override

            public void run() {

                super.run();

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                // toggleSoftInput shows the keyboard if it is hidden. HIDE_NOT_ALWAYS governs how
                // a later toggle may hide it.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }

        }.start();

    }

    /**
     * Appends each loaded item to the end of the current list and redraws everything.
     * setTuijianList must have been called first, since items are added into that list.
     */
    public void LoadMoreQianping(List<QianpingListBean> loadlist) {
        for (int i = 0; i < loadlist.size(); i++) {
            qblist.add(loadlist.get(i));
        }
        Log.e("VideoAdapter", qblist + "");
        notifyDataSetChanged();
    }

    /**
     * Handles the comment-post response (what == 2). Handler() binds to the looper of the thread
     * that creates the adapter, so the toast and popup dismissal run there rather than on the
     * network callback thread.
     */
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String data = (String) msg.obj;
                Log.e("js", data);
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                // Code "100" is success: a toast is shown and the popup is dismissed, which also
                // restores the window alpha. Any other code shows a retry toast and leaves the
                // popup open.
                if (baseBean.getCode().equals("100")) {
                    Toast.makeText(context, "发表评论成功", Toast.LENGTH_SHORT).show();
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                } else {
                    Toast.makeText(context, "发表失败请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }

    };


    /**
     * Posts a comment as form data. content is the text, shallowCommentId is the post id, and
     * toUserId is the author id, with both ids sent as decimal strings.
     */
    public void send_pinglun(String user_token, String comment, int id, int id1) {
        ConcurrentSkipListMap<String, String> data = new ConcurrentSkipListMap<>();
        data.put("content", comment);
        data.put("shallowCommentId", id + "");
        data.put("toUserId", id1 + "");
        // success reads the whole body on the callback thread and passes it to handler3 as a
        // Message.
        NetUtils.getInstance().postDataAsynToNet(user_token, ApiUrl.sendComment, data, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String str = response.body().string();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = str;
                handler3.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Handles the like response. Code "100" sets the static dianzan_state to 1; other codes leave
     * it unchanged.
     */
    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String data = (String) msg.obj;
                Log.e("js", data);
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                if (baseBean.getCode().equals("100")) {
                    dianzan_state = 1;
                }
            }
        }

    };

    /**
     * Static like flag shared by all instances. It is written by every bind and by the like and
     * unlike responses, so it reflects whichever of those happened last.
     */
    public static int dianzan_state;

    /**
     * Posts a like for post id, naming the author as toUserId. The raw response goes to handler4.
     */
    public void dianzan(String user_token, int id, int id1) {
        Map<String, String> data = new ConcurrentSkipListMap<>();
        data.put("shallowCommentId", id + "");
        data.put("toUserId", id1 + "");
        NetUtils.getInstance().postDataAsynToNet(user_token, ApiUrl.isStar, data, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String str = response.body().string();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = str;
                handler4.sendMessage(msg);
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
            if (msg.what == 2) {
                String data = (String) msg.obj;
                Log.e("js", data);
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                if (baseBean.getCode().equals("100")) {
                    dianzan_state = 0;
                }
            }
        }

    };

    /**
     * Posts an unlike carrying only shallowCommentId. handler5 sets dianzan_state to 0 on code
     * "100".
     */
    public void quxiaodianzan(String user_token, int id) {
        Map<String, String> data = new ConcurrentSkipListMap<>();
        data.put("shallowCommentId", id + "");
        NetUtils.getInstance().postDataAsynToNet(user_token, ApiUrl.isNotStar, data, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String str = response.body().string();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = str;
                handler5.sendMessage(msg);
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
            if (msg.what == 2) {
                String data = (String) msg.obj;
                Log.e("js", data);
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                if (baseBean.getCode().equals("100")) {

                }
            }
        }

    };

    /**
     * Follows a user by posting userStarId. The response is parsed and logged by handler6.
     */
    public void guanzhu(String user_token, int id) {
        Map<String, String> data = new ConcurrentSkipListMap<>();
        data.put("userStarId", id + "");
        NetUtils.getInstance().postDataAsynToNet(user_token, ApiUrl.follow, data, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String str = response.body().string();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = str;
                handler6.sendMessage(msg);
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
            if (msg.what == 2) {
                String data = (String) msg.obj;
                Log.e("js", data);
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                if (baseBean.getCode().equals("100")) {

                }
            }
        }

    };

    /**
     * Unfollows a user by posting the same userStarId field to the remove-follow endpoint. The
     * response is parsed and logged by handler7.
     */
    public void quxiaoguanzhu(String user_token, int id) {
        Map<String, String> data = new ConcurrentSkipListMap<>();
        data.put("userStarId", id + "");

        NetUtils.getInstance().postDataAsynToNet(user_token, ApiUrl.rmfollow, data, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String str = response.body().string();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = str;
                handler7.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * sp转化为px的方法
     */
    public int sp2px(float spValue) {
        // Scales by the user's font density and adds 0.5 so the int cast rounds to nearest. For
        // example, 14 sp at scaledDensity 2.0 gives 28.5, which becomes 28 px.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    private void getDanmu(int id) {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(ApiUrl.danmu + id)
                .build();
        Log.e("URL", request.toString());

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure", "请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null && response.isSuccessful()) {
                    Log.d("onSuccess", "请求成功");
                    String str = response.body().string();
                    Log.d("onSuccess", str);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = str;
                    handler.sendMessage(msg);
                } else if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }


    /**
     * Handles the "not interested" result. what == 1 removes the row whose index is stored in the
     * shared typeBean; any other what value shows a failure toast.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                removeData(typeBean.getPosition());
            } else {
                Toast.makeText(context, "操作失败,请重试!", Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Posts an empty form to the disincline URL with the id appended. On any HTTP success it sends
     * what = 1 to handler1, which then drops the row at typeBean's position, so that position must
     * already point at the item.
     */
    public void disincline(String user_token, int id) {
        Map<String, String> data = new ConcurrentSkipListMap<>();
        NetUtils.getInstance().postDataAsynToNet(user_token, ApiUrl.disincline + id, data, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String str = response.body().string();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = str;
                handler1.sendMessage(msg);

                Log.e("buganxingqu", str);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Removes the item from the backing list, announces the removal, then redraws every row. The
     * full redraw keeps the positions captured by existing listeners consistent with the shifted
     * list.
     */
    public void removeData(int position) {
        qblist.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    /**
     * Stores the caller's list itself, not a copy. Later appends and removals change the caller's
     * list, and no notify is sent here.
     */
    public void setTuijianList(List<QianpingListBean> qianpinglists) {
        this.qblist = qianpinglists;
    }

    /**
     * Holds the views of the video layout. Binding reads them directly, and the video itself is
     * loaded through videoView.
     */
    public class Videw_ViewHolder extends RecyclerView.ViewHolder {
        private Button btn_pinglun;
        private ImageView im;
        private TextView tx_pinglun;
        private ImageView img_thumb;
        private VideoView videoView;
        private TextView tv_qp_nickname;
        private TextView tv_qp_shaopname;
        private TextView tv_qp_distance;
        private TextView tv_qp_comment;
        private TextView tv_pinglun;
        private TextView qp_renjun;
        private CircleImageView ci_touxiang;
        private ToggleButton video_xin;
        private LinearLayout qp_address;
        private ToggleButton qp_guanzhu;

        public Videw_ViewHolder(View itemView) {
            super(itemView);

            btn_pinglun = itemView.findViewById(R.id.et_pinglun);
            im = itemView.findViewById(R.id.fenxiang_point);
            tx_pinglun = itemView.findViewById(R.id.tx_pinglun);
            img_thumb = itemView.findViewById(R.id.img_thumb);
            videoView = itemView.findViewById(R.id.video_view);
            tv_qp_nickname = itemView.findViewById(R.id.tv_qp_nickname);
            tv_qp_shaopname = itemView.findViewById(R.id.tv_qp_shopname);
            tv_qp_distance = itemView.findViewById(R.id.tv_qp_distance);
            tv_qp_comment = itemView.findViewById(R.id.tv_qp_comment);
            // Uses the same view id as tx_pinglun, so the "共N条评论" text is also the tap target that
            // opens the comment list.
            tv_pinglun = itemView.findViewById(R.id.tx_pinglun);
            qp_renjun = itemView.findViewById(R.id.qp_renjun);
            ci_touxiang = itemView.findViewById(R.id.qp_im_touxiang);
            video_xin = itemView.findViewById(R.id.dianzan_xin);
            qp_address = itemView.findViewById(R.id.qp_address);
            qp_guanzhu = itemView.findViewById(R.id.qp_guanzhu);

        }

    }

    /**
     * Holds the views of the carousel layout, where banner shows every file URL of the item. As in
     * the video holder, tv_pinglun and tx_pinglun refer to one view.
     */
    public class Image_ViewHolder extends RecyclerView.ViewHolder {
        private Button btn_pinglun;
        private LinearLayout line_pinglun;
        private ImageView im;
        private TextView tx_pinglun;
        private Button btn_comment_commit;
        private ImageView img_thumb;
        private Banner banner;
        private TextView tv_pinglun;
        private TextView tv_lunbo_nickname;
        private TextView tv_lunbo_comment;
        private TextView tv_lunbo_distance;
        private TextView tv_lunbo_shopname;
        private TextView renjun;
        private CircleImageView ci_lunbo_touxiang;
        private ToggleButton lunbo_xin;
        private LinearLayout lunbo_address;
        private ToggleButton lunbo_guanzhu;

        public Image_ViewHolder(View itemView) {
            super(itemView);

            btn_pinglun = itemView.findViewById(R.id.et_pinglun);
            line_pinglun = itemView.findViewById(R.id.line_pinglun);
            im = itemView.findViewById(R.id.fenxiang_point);
            tx_pinglun = itemView.findViewById(R.id.tx_pinglun);
            btn_comment_commit = itemView.findViewById(R.id.btn_comment_commit);
            img_thumb = itemView.findViewById(R.id.img_thumb);
            banner = itemView.findViewById(R.id.lunbo);
            tv_pinglun = itemView.findViewById(R.id.tx_pinglun);
            tv_lunbo_nickname = itemView.findViewById(R.id.tv_lunbo_nickname);
            tv_lunbo_comment = itemView.findViewById(R.id.tv_lunbo_comment);
            tv_lunbo_distance = itemView.findViewById(R.id.tv_lunbo_distance);
            tv_lunbo_shopname = itemView.findViewById(R.id.tv_lunbo_shopname);
            renjun = itemView.findViewById(R.id.renjun);
            ci_lunbo_touxiang = itemView.findViewById(R.id.lunbo_im_touxiang);
            lunbo_xin = itemView.findViewById(R.id.lunbo_dianzan_xin);
            lunbo_address = itemView.findViewById(R.id.lunbo_address);
            lunbo_guanzhu = itemView.findViewById(R.id.lunbo_guanzhu);

        }


    }


    //监听点赞状态广播
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Receives like-state broadcasts. The "dianzan" extra "1" marks liked and "0" marks
        // unliked, and "id" names the post. For example, "1" with id 42 sets isStar to 1 on every
        // row with id 42 and redraws each one, so its toggle shows as checked.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().getString("dianzan").equals("1")) {
                Log.e("id", intent.getIntExtra("id", 1) + "");
                for (int i = 0; i < qblist.size(); i++) {
                    int li_id = qblist.get(i).getId();
                    // Falls back to 1 when the broadcast carries no "id", so such a broadcast acts
                    // on the item whose id is 1.
                    int indexid = intent.getIntExtra("id", 1);
                    if (li_id == indexid) {
                        qblist.get(i).setIsStar(1);
                        notifyItemChanged(i);
                    }
                }
            }
            if (intent.getExtras().getString("dianzan").equals("0")) {
                Log.e("id", intent.getIntExtra("id", 1) + "");
                for (int i = 0; i < qblist.size(); i++) {
                    int li_id = qblist.get(i).getId();
                    int indexid = intent.getIntExtra("id", 1);
                    if (li_id == indexid) {
                        qblist.get(i).setIsStar(0);
                        notifyItemChanged(i);
                    }
                }
            }

        }
    };
}
