/*
 * Feeds a RecyclerView of shop posts, showing each one either as a video page or as an image
 * carousel page, and turns taps on those pages into network requests. getItemViewType returns each
 * post's file type. onCreateViewHolder builds a video holder for type 0 and an image holder for
 * any other type, and onBindViewHolder fills the holder from qblist and wires its comment, share,
 * star and follow controls. Those controls call the POST helpers further down. Each helper's
 * success callback passes the response body to its own Handler, which parses it and either
 * broadcasts the action string or closes the comment popup. The popup lives in popupWindow, which
 * the keyboard listener, the edit text's cancel hook and the send-result handler all share.
 */
package com.lanterix.qst.qianping.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.MApplication;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.QianpingIdBean;
import com.lanterix.qst.qianping.bean.ShopListBean;
import com.lanterix.qst.qianping.bean.TypeBean;
import com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoActivity;
import com.lanterix.qst.qianping.mvp.View.fragment.ItemListDialogFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.Item_fenxiang_ListDialogFragment;
import com.lanterix.qst.qianping.mvp.View.view.CircleImageView;
import com.lanterix.qst.qianping.mvp.View.view.MyEditText;
import com.lanterix.qst.qianping.utils.FrescoImageLoader;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.SoftKeyBoardListener;
import com.lanterix.qst.qianping.utils.TimeUtil;
import com.youth.banner.Banner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The fragment manager shows the dialog fragments. The window is the one dimmed while the comment
 * popup is open. The window and the activity are also handed to every LoginPopUtils prompt this
 * adapter creates.
 */
public class ShopScollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount returns 0 until data arrives. setTuijianList swaps this
     * reference for the caller's list, and after that LoadMoreQianping appends into that same list
     * object.
     */
    private List<ShopListBean> qblist = new ArrayList<>();
    private ItemListDialogFragment itemListDialogFragment;
    private Item_fenxiang_ListDialogFragment item_fenxiang_listDialogFragment;
    private FragmentManager fm;
    /**
     * Null before the first comment popup and again after the edit text's cancel hook clears it.
     * Every dismiss path here checks it for null first.
     */
    public PopupWindow popupWindow;
    private Window window;
    private Activity activity;
    /**
     * Static, so one instance is shared by every adapter. getItemViewType writes 0 or 1 into it
     * for whichever position RecyclerView last asked about, so it tracks the most recently queried
     * item, not the visible one.
     */
    public static TypeBean typeBean = new TypeBean();
    /**
     * Public and static. The comment-list tap stores the post id here before opening the dialog,
     * so code outside the adapter can read the id of the post whose comments are open.
     */
    public static QianpingIdBean qianpingIdBean = new QianpingIdBean();
    /**
     * Overwritten with the post author's id on every bind, so it holds the id of whichever row was
     * bound last rather than that of any particular row.
     */
    private int userid;
    /**
     * Intent action broadcast through the application context whenever a follow, unfollow, star or
     * unstar reply carries code "100".
     */
    public static final String action = "qp.boradcast.gengxin";
    public static int dianzan_state;

    /**
     * Only stores its arguments. No data is loaded here, and the list stays empty until
     * setTuijianList or LoadMoreQianping supplies posts.
     */
    public ShopScollAdapter(Context context, FragmentManager fm, Window window, Activity activity) {
        this.context = context;
        this.fm = fm;
        this.window = window;
        this.activity = activity;

    }

    /**
     * Chooses the layout from the view type returned by getItemViewType, so a post's file type
     * decides which holder class it gets.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.e("ViedeoImageAdapter", "-------------" + viewType + "--------------");
        // Type 0 comes from a post whose file type is 0. Any other value, for example 1 or 2,
        // falls through to the image layout.
        if (viewType == 0) {
            // Each holder creation also registers a keyboard listener on the activity whose only
            // effect is to dismiss the comment popup when the keyboard hides. Closing the keyboard
            // therefore also closes the input popup.
            View videoView = LayoutInflater.from(context).inflate(R.layout.new_spinfo_video, parent, false);
            //监听键盘的隐藏__________________________________________________________________________
            SoftKeyBoardListener.setListener(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardShow(int height) {
                }

                @Override
                public void keyBoardHide(int height) {
                    // The null check covers the time before any popup exists and the time after
                    // the cancel hook has set the field back to null.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            return new Videw_ViewHolder(videoView);
        } else {
            // The image branch registers the same keyboard-hide listener as the video branch, so
            // both layouts close the comment popup the same way.
            View imageView = LayoutInflater.from(context).inflate(R.layout.new_spinfo_image, parent, false);
            //监听键盘的隐藏__________________________________________________________________________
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
            return new Image_ViewHolder(imageView);
        }
    }

    /**
     * Listeners are attached again on every bind because holders are reused across positions. Each
     * listener reads qblist through the position captured when it was bound.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Both branches wire the same controls. They differ only in the media shown (a VideoView
        // plus thumbnail, or a Banner) and in how the shop avatar is loaded.
        if (holder instanceof Videw_ViewHolder) {
            final Videw_ViewHolder videw_viewHolder = (Videw_ViewHolder) holder;
            //直接弹出评论框__________________________________________________________________________
            videw_viewHolder.tx_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the post id in the shared static bean first. It then passes the same
                    // id and the author's id as the "showid" and "userid" arguments of a fresh
                    // ItemListDialogFragment on each tap.
                    qianpingIdBean.setId(qblist.get(position).getId());
                    itemListDialogFragment = new ItemListDialogFragment();

                    Bundle bundle = new Bundle();

                    //评论id
                    bundle.putInt("showid", qblist.get(position).getId());
                    bundle.putInt("userid", qblist.get(position).getUserId());

                    itemListDialogFragment.setArguments(bundle);
                    itemListDialogFragment.show(fm, "item_fenxiang_listDialogFragment");
                }
            });
            //分享________________________________________________________________________________
            final List<String> mDataList = new ArrayList<>();
            // Copies every file URL of the post in order. The share listener below captures this
            // list, so sharing uses the URLs as they were at bind time.
            for (int i = 0; i < qblist.get(position).getFileList().size(); i++) {
                mDataList.add(qblist.get(position).getFileList().get(i).getUrl());
            }
            videw_viewHolder.tv_qp_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item_fenxiang_listDialogFragment = new Item_fenxiang_ListDialogFragment();

                    Bundle bundle = new Bundle();
                    //分享形式
                    bundle.putInt("type", qblist.get(position).getFileType());
                    //文件列表
                    bundle.putStringArrayList("FileList", (ArrayList<String>) mDataList);

                    // The share dialog receives the post's file type and the URL list. The cast
                    // holds because mDataList was created as an ArrayList just above.
                    item_fenxiang_listDialogFragment.setArguments(bundle);
                    item_fenxiang_listDialogFragment.show(fm, "item_fenxiang_listDialogFragment");
                }
            });
            //评论__________________________________________________________________________________
            videw_viewHolder.btn_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //传给评论设置的接口,根据position获取id
                    if (!SPUtils.get(context, "usertoken", "").equals("")) {
                        // Commenting is gated on a non-empty stored token, whereas starring and
                        // following check the isLogin flag. With no token, a login prompt is shown
                        // instead of the popup.
                        showPopupComment(qblist.get(position).getId(), qblist.get(position).getUserId());
                    } else {
                        new LoginPopUtils("您还未登录暂时不能评论", context, window, activity).ShowPopWindow();
                    }
                }
            });
            //视频播放__________________________________________________________________________
            //实现本地缓存_________________________________________________________________
            String proxyUrl = MApplication.getProxy(context).getProxyUrl(qblist.get(position).getFileList().get(0).getUrl());
            // The VideoView gets the proxy URL built from the first file, not the raw URL, so
            // playback goes through MApplication's proxy. A video post therefore needs at least
            // one file entry, or get(0) throws.
            videw_viewHolder.videoView.setVideoURI(Uri.parse(proxyUrl));
            //__________________________________________________________________________________
            Uri uri_shop = Uri.parse(qblist.get(position).getFileList().get(0).getUrl() + "?vframe/png/offset/7/w/360/h/480");//w:宽 h:长,480*360
            Log.e("proxyUrl", proxyUrl);
            // The thumbnail uses the raw first-file URL with the query suffix appended, not the
            // proxy URL, so this image is fetched straight from the file host.
            videw_viewHolder.img_thumb.setImageURI(uri_shop);

            Uri uri_user_icon = Uri.parse(qblist.get(position).getIcon());
            // The poster's icon goes through Fresco's SimpleDraweeView, while the shop avatar
            // below is loaded with Glide from the static head_image field.
            videw_viewHolder.user_icon.setImageURI(uri_user_icon);
            //商家评论
            String commentStr = qblist.get(position).getComment();
            videw_viewHolder.tv_qp_comment.setText(commentStr);
            //vip名字
            videw_viewHolder.user_nickname.setText(qblist.get(position).getNickname() + "");
            //商家名
            videw_viewHolder.tv_qp_shaopname.setText(NewShopInfoActivity.shopname);
            // root_view and imvi_back are set on every bind because holders are reused. In this
            // list the page is always shown and the back arrow is always hidden.
            videw_viewHolder.root_view.setVisibility(View.VISIBLE);
            //商家头像
            Glide.with(context).load(NewShopInfoActivity.head_image).into(videw_viewHolder.shop_touxiang);
            //评论时间
            videw_viewHolder.user_time.setText(TimeUtil.getChatTimeStr(qblist.get(position).getCreatedAt()));
            videw_viewHolder.imvi_back.setVisibility(View.GONE);
            userid = qblist.get(position).getUserId();
            // The checked states are set before the new listeners are attached, so these calls
            // reach any listener left over from an earlier bind of this recycled holder. The
            // isPressed guard inside those listeners makes them return without sending a request.
            if (qblist.get(position).getIsStar() == 0) {
                videw_viewHolder.video_xin.setChecked(false);
            } else {
                videw_viewHolder.video_xin.setChecked(true);
            }
            if (qblist.get(position).getIsUserStar() == 0) {
                videw_viewHolder.togle_guanzhu.setChecked(false);
            } else {
                videw_viewHolder.togle_guanzhu.setChecked(true);
            }
            // The star toggle is keyed by the post id, and it writes the new state into the item's
            // isStar field so that a later rebind shows it.
            videw_viewHolder.video_xin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // setChecked called from code leaves isPressed false, so only a real touch
                    // gets past this guard. The bind-time state changes above therefore send
                    // nothing.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    // When the isLogin flag is false, the tap shows a login prompt and unchecks
                    // the toggle. When it is true, the star request is sent and the item is marked
                    // starred at once, before any reply arrives.
                    if (isChecked) {
                        if ((boolean) SPUtils.get(context, "isLogin", false) == false) {
                            new LoginPopUtils("您还未登录暂时不能收藏", context, window, activity).ShowPopWindow();
                            videw_viewHolder.video_xin.setChecked(false);
                        } else {
                            dianzan((String) SPUtils.get(context, "usertoken", ""), qblist.get(position).getId(), qblist.get(position).getUserId());
                            qblist.get(position).setIsStar(1);
                        }

                    } else {
                        // Unchecking has no login check. It sends whatever token SPUtils returns,
                        // with "" passed as the default.
                        quxiaodianzan((String) SPUtils.get(context, "usertoken", ""), qblist.get(position).getId());
                        qblist.get(position).setIsStar(0);
                    }

                }
            });


            // Follows the same pattern as the star toggle, but it is keyed by the author's user id
            // instead of the post id and updates isUserStar.
            videw_viewHolder.togle_guanzhu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!buttonView.isPressed()) {
                        return;
                    }

                    if (isChecked) {
                        if ((boolean) SPUtils.get(context, "isLogin", false) == false) {
                            new LoginPopUtils("您还未登录暂时不能关注", context, window, activity).ShowPopWindow();
                            videw_viewHolder.togle_guanzhu.setChecked(false);
                        } else {
                            guanzhu((String) SPUtils.get(context, "usertoken", ""), qblist.get(position).getUserId());
                            qblist.get(position).setIsUserStar(1);
                        }

                    } else {
                        // The item's isUserStar is cleared locally as soon as the unfollow request
                        // is sent.
                        quxiaoguanzhu((String) SPUtils.get(context, "usertoken", ""), qblist.get(position).getUserId());
                        qblist.get(position).setIsUserStar(0);
                    }
                }
            });

        } else if (holder instanceof Image_ViewHolder) {
            // Mirrors the video branch for comments, sharing, starring and following. Only the
            // banner setup and the avatar loading differ.
            final Image_ViewHolder image_viewHolder = (Image_ViewHolder) holder;
            //直接弹出评论框__________________________________________________________________________
            image_viewHolder.tx_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qianpingIdBean.setId(qblist.get(position).getId());
                    itemListDialogFragment = new ItemListDialogFragment();

                    Bundle bundle = new Bundle();

                    //评论id
                    bundle.putInt("showid", qblist.get(position).getId());
                    bundle.putInt("userid", qblist.get(position).getUserId());

                    itemListDialogFragment.setArguments(bundle);
                    itemListDialogFragment.show(fm, "item_fenxiang_listDialogFragment");
                }
            });
            //分享________________________________________________________________________________
            final List<String> mDataList = new ArrayList<>();
            for (int i = 0; i < qblist.get(position).getFileList().size(); i++) {
                mDataList.add(qblist.get(position).getFileList().get(i).getUrl());
            }
            image_viewHolder.tv_qp_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item_fenxiang_listDialogFragment = new Item_fenxiang_ListDialogFragment();

                    Bundle bundle = new Bundle();
                    //分享形式
                    bundle.putInt("type", qblist.get(position).getFileType());
                    //文件列表
                    bundle.putStringArrayList("FileList", (ArrayList<String>) mDataList);

                    item_fenxiang_listDialogFragment.setArguments(bundle);
                    item_fenxiang_listDialogFragment.show(fm, "item_fenxiang_listDialogFragment");
                }
            });
            //评论__________________________________________________________________________________
            image_viewHolder.btn_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //传给评论设置的接口,根据position获取id
                    if (!SPUtils.get(context, "usertoken", "").equals("")) {
                        showPopupComment(qblist.get(position).getId(), qblist.get(position).getUserId());
                    } else {
                        new LoginPopUtils("您还未登录暂时不能评论", context, window, activity).ShowPopWindow();
                    }
                }
            });
            //轮播图_________________________________________________________________________________
            Log.e("e", mDataList.size() + "");
            // A post with no files gets one default image URL so the Banner always has a page.
            // Because the share listener captured this same list, sharing such a post sends that
            // default URL too.
            if (mDataList.size() == 0) {
                // 没有图片时使用默认图
                mDataList.add("http://files.example/2018-11-26/11aad6a5-e700-4224-8640-48e1ebc58242.jpg");
            }
            // Each banner page stays for 3000 ms. The images and loader are set again on every
            // bind, so a reused holder shows the new post's URLs.
            image_viewHolder.banner.setDelayTime(3000);
            image_viewHolder.banner.setImages(mDataList)
                    .setImageLoader(new FrescoImageLoader())
                    .start();
            //加载商家头像______________________________________________________________________
            Glide.with(context).load(qblist.get(position).getHeadImg()).into(image_viewHolder.shop_touxiang);
            //设置头像_______________________________________________________________________
            Uri uri_user_icon = Uri.parse(qblist.get(position).getIcon());
            image_viewHolder.user_icon.setImageURI(uri_user_icon);
            //商家名_________________________________________________________________________
            image_viewHolder.tv_qp_shaopname.setText(NewShopInfoActivity.shopname);
            //商家评论_______________________________________________________________________
            String commentStr = qblist.get(position).getComment();
            image_viewHolder.tv_qp_comment.setText(commentStr);
            image_viewHolder.root_view.setVisibility(View.VISIBLE);
            //vip名字
            image_viewHolder.user_nickname.setText(qblist.get(position).getNickname() + "");
            //商家头像
            String url = qblist.get(position).getHeadImg();
            // The shop avatar view is loaded twice per bind, first from the post's getHeadImg and
            // then from NewShopInfoActivity.head_image. Glide replaces the earlier request on the
            // same view, so the static head_image is what ends up shown.
            Glide.with(context).load(NewShopInfoActivity.head_image).into(image_viewHolder.shop_touxiang);

            userid = qblist.get(position).getUserId();
            // As in the video branch, these states are set before the listeners are replaced, and
            // the isPressed guard keeps them from triggering requests.
            if (qblist.get(position).getIsStar() == 0) {
                image_viewHolder.video_xin.setChecked(false);
            } else {
                image_viewHolder.video_xin.setChecked(true);
            }
            if (qblist.get(position).getIsUserStar() == 0) {
                image_viewHolder.togle_guanzhu.setChecked(false);
            } else {
                image_viewHolder.togle_guanzhu.setChecked(true);
            }

            // The star toggle uses the post id and the follow toggle uses the author id, matching
            // the video branch exactly.
            image_viewHolder.video_xin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    if (isChecked) {
                        if ((boolean) SPUtils.get(context, "isLogin", false) == false) {
                            new LoginPopUtils("您还未登录暂时不能收藏", context, window, activity).ShowPopWindow();
                            image_viewHolder.video_xin.setChecked(false);
                        } else {
                            dianzan((String) SPUtils.get(context, "usertoken", ""), qblist.get(position).getId(), qblist.get(position).getUserId());
                            qblist.get(position).setIsStar(1);
                        }

                    } else {
                        quxiaodianzan((String) SPUtils.get(context, "usertoken", ""), qblist.get(position).getId());
                        qblist.get(position).setIsStar(0);
                    }

                }
            });

            image_viewHolder.togle_guanzhu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!buttonView.isPressed()) {
                        return;
                    }

                    if (isChecked) {
                        if ((boolean) SPUtils.get(context, "isLogin", false) == false) {
                            new LoginPopUtils("您还未登录暂时不能关注", context, window, activity).ShowPopWindow();
                            image_viewHolder.togle_guanzhu.setChecked(false);
                        } else {
                            guanzhu((String) SPUtils.get(context, "usertoken", ""), qblist.get(position).getUserId());
                            qblist.get(position).setIsUserStar(1);
                        }
                    } else {
                        quxiaoguanzhu((String) SPUtils.get(context, "usertoken", ""), qblist.get(position).getUserId());
                        qblist.get(position).setIsUserStar(0);
                    }
                }
            });

            //评论时间
            image_viewHolder.user_time.setText(TimeUtil.getChatTimeStr(qblist.get(position).getCreatedAt()));
            // The timestamp is formatted by TimeUtil from getCreatedAt, and the back arrow is
            // hidden as in the video page.
            image_viewHolder.imvi_back.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // Follows qblist directly, so after setTuijianList the count changes only once the
        // RecyclerView is told to refresh.
        return qblist.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the raw file type as the view type, while the static typeBean gets 0 for type 0
        // and 1 for anything else. For example, file type 2 yields view type 2, which
        // onCreateViewHolder routes to the image layout, and typeBean is set to 1.
        if (qblist.get(position).getFileType() == 0) {
            typeBean.setType(0);
        } else {
            typeBean.setType(1);
        }
        return qblist.get(position).getFileType();
    }

    /**
     * Holds the views of the video page. It and Image_ViewHolder look up the same shared view ids,
     * so both layouts must define those ids for the listeners in onBindViewHolder to reach their
     * targets.
     */
    public class Videw_ViewHolder extends RecyclerView.ViewHolder {
        private ImageView tx_pinglun;
        //商家头像_____________
        private CircleImageView shop_touxiang;
        //商家名_____________
        private TextView tv_qp_shaopname;
        //商家评论_____________
        private TextView tv_qp_comment;
        //vip头像_____________
        private SimpleDraweeView user_icon;
        //vip名字_____________
        private TextView user_nickname;
        //评论时间_____________
        private TextView user_time;
        //返回键_______________
        private ImageView imvi_back;
        //收藏键_______________
        private ToggleButton video_xin;
        //评论按钮_____________
        private ImageView btn_pinglun;
        //分享_______________
        private ImageView tv_qp_share;
        //关注键_____________
        private ToggleButton togle_guanzhu;
        private RelativeLayout root_view;
        /**
         * Fresco view showing a frame image taken from the first file's URL, set on every bind.
         */
        private SimpleDraweeView img_thumb;
        /**
         * Receives the proxied URI on bind. This adapter never calls start() on it.
         */
        private VideoView videoView;

        /**
         * Looks every view up once when the holder is created, so later binds only reuse these
         * references.
         */
        public Videw_ViewHolder(View itemView) {
            super(itemView);
            btn_pinglun = itemView.findViewById(R.id.new_zhijie_pinglun);
            tx_pinglun = itemView.findViewById(R.id.new_pinglun);
            img_thumb = itemView.findViewById(R.id.img_thumb);
            videoView = itemView.findViewById(R.id.video);
            tv_qp_share = itemView.findViewById(R.id.sp_share);
            tv_qp_shaopname = itemView.findViewById(R.id.item_shopname);
            tv_qp_comment = itemView.findViewById(R.id.user_comment);
            shop_touxiang = itemView.findViewById(R.id.lunbo_im_touxiang);
            video_xin = itemView.findViewById(R.id.item_shoucang);
            root_view = itemView.findViewById(R.id.root_view);

            imvi_back = itemView.findViewById(R.id.xiangqing_back);
            user_icon = itemView.findViewById(R.id.user_icon);
            user_nickname = itemView.findViewById(R.id.user_nickname);
            user_time = itemView.findViewById(R.id.user_time);
            togle_guanzhu = itemView.findViewById(R.id.togle_guanzhu);
        }
    }

    /**
     * Holder for the image page. A Banner takes the place of the VideoView and thumbnail, and the
     * remaining fields match the video holder's.
     */
    public class Image_ViewHolder extends RecyclerView.ViewHolder {
        private Banner banner;
        private ImageView btn_pinglun;
        private ImageView tx_pinglun;
        private ImageView tv_qp_share;
        private TextView tv_qp_shaopname;
        private TextView tv_qp_comment;
        private CircleImageView shop_touxiang;
        private SimpleDraweeView user_icon;
        private TextView user_nickname;
        private TextView user_time;
        private ImageView imvi_back;
        private ToggleButton video_xin;
        private ToggleButton togle_guanzhu;
        private RelativeLayout root_view;

        /**
         * Uses the same view ids as the video holder apart from the banner, so the shared binding
         * code applies to both.
         */
        public Image_ViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.lunbo);
            btn_pinglun = itemView.findViewById(R.id.new_zhijie_pinglun);
            tx_pinglun = itemView.findViewById(R.id.new_pinglun);
            tv_qp_share = itemView.findViewById(R.id.sp_share);
            tv_qp_shaopname = itemView.findViewById(R.id.item_shopname);
            tv_qp_comment = itemView.findViewById(R.id.user_comment);
            shop_touxiang = itemView.findViewById(R.id.lunbo_im_touxiang);
            video_xin = itemView.findViewById(R.id.item_shoucang);
            root_view = itemView.findViewById(R.id.root_view);

            imvi_back = itemView.findViewById(R.id.xiangqing_back);
            user_icon = itemView.findViewById(R.id.user_icon);
            user_nickname = itemView.findViewById(R.id.user_nickname);
            user_time = itemView.findViewById(R.id.user_time);
            togle_guanzhu = itemView.findViewById(R.id.togle_guanzhu);
        }
    }

    //关注
    public void guanzhu(String token, int userid) {
        // Sends the author's id as "userStarId" to ApiUrl.follow with the given token.
        // ConcurrentSkipListMap keeps its keys sorted, so parameters reach NetUtils in key order.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("userStarId", userid + "");
        // The success callback reads the body and hands it to handler6 as a message with what 2.
        // All parsing and broadcasting happen in the Handler, not in the callback.
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.follow, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = response.body().string();
                Message m = new Message();
                m.what = 2;
                m.obj = data;
                handler6.sendMessage(m);
            }

            // The failure callback is empty. No message is sent, no broadcast happens, and the
            // toggle keeps the local state set by the tap.
            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that
     * created the adapter and handleMessage runs there. Only what 2 is handled. Code "100"
     * triggers the broadcast, and any other code is dropped without feedback.
     */
    Handler handler6 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String json = (String) msg.obj;
                Log.e("js", json);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(json, BaseBean.class);
                if (baseBean.getCode().equals("100")) {
                    Intent intent = new Intent(action);
                    context.getApplicationContext().sendBroadcast(intent);
                }
            }
        }
    };

    //取消关注
    public void quxiaoguanzhu(String token, int userid) {
        // Same request shape as guanzhu, with the same "userStarId" key, but sent to
        // ApiUrl.rmfollow and answered through handler7.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("userStarId", userid + "");
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.rmfollow, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = response.body().string();
                Message m = new Message();
                m.what = 2;
                m.obj = data;
                handler7.sendMessage(m);
            }

            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }

    /**
     * Parses the reply and broadcasts exactly as handler6 does. The four star and follow handlers
     * differ only in which request feeds them.
     */
    Handler handler7 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String json = (String) msg.obj;
                Log.e("js", json);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(json, BaseBean.class);
                if (baseBean.getCode().equals("100")) {
                    Intent intent = new Intent(action);
                    context.getApplicationContext().sendBroadcast(intent);
                }
            }
        }
    };

    //————————————————————————————————————————点赞—————————————————————————————————————————
    public void quxiaodianzan(String token, int id) {
        // Unstar sends only the post id as "shallowCommentId" to ApiUrl.isNotStar. dianzan below
        // also sends the author id.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("shallowCommentId", id + "");
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.isNotStar, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = response.body().string();
                Message m = new Message();
                m.what = 2;
                m.obj = data;
                handler5.sendMessage(m);
            }

            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }

    /**
     * Broadcasts the action on code "100", like the other star and follow handlers.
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
                    Intent intent = new Intent(action);
                    context.getApplicationContext().sendBroadcast(intent);
                }
            }
        }
    };

    /**
     * Star request to ApiUrl.isStar, carrying the post id as "shallowCommentId" and the author id
     * as "toUserId". Its reply goes to handler4.
     */
    public void dianzan(String token, int id, int userid) {
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("shallowCommentId", id + "");
        map.put("toUserId", userid + "");
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.isStar, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = response.body().string();
                Message m = new Message();
                m.what = 2;
                m.obj = data;
                handler4.sendMessage(m);
            }

            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }

    /**
     * Same parse-and-broadcast logic as handler5, fed by dianzan.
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
                    Intent intent = new Intent(action);
                    context.getApplicationContext().sendBroadcast(intent);
                }
            }
        }
    };

    //————————————————————————————————————————发表评论——————————————————————————————————————————
    @SuppressLint("WrongConstant")
    private void showPopupComment(int id, int userid) {
        //设置PopupWindow布局
        View view = LayoutInflater.from(context).inflate(R.layout.pinglun_commit, null);

        //评论输入框
        final MyEditText inputComment = view.findViewById(R.id.et_pinglun_item);
        // The edit text's cancel hook dismisses the popup and sets the field to null. Later null
        // checks then skip it until a new popup is built on the next comment tap.
        inputComment.setOnCancelDialogImp(new MyEditText.OnCancelDialogImp() {
            @Override
            public void onCancelDialog() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        final Button button = view.findViewById(R.id.btn_comment_commit);
        //设置可以获取焦点
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                //这里如果返回true的话，touch事件将被拦截
                //拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        // Being focusable lets the edit text inside the popup take keyboard input. Being touchable
        // from outside, together with a background drawable, lets a tap outside the popup dismiss
        // it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pinglun_commit_shape));
        popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        // This second setSoftInputMode call overwrites the first, so the resize mode is the one in
        // effect.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown at the bottom with no offset before the last settings are applied. The later
        // update() call pushes the new background and animation to the popup that is already
        // showing.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        ColorDrawable dw = new ColorDrawable(0000000000);
        //设置SelectPicPopupWindow弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);
        //弹出时调暗背景，关闭时在onDismiss中恢复
        WindowManager.LayoutParams lp = window.getAttributes();
        // Dims the host window to 0.4 alpha. The dismiss listener below sets it back to 1, so
        // every dismiss path, including handler3's success path, restores the full brightness.
        lp.alpha = 0.4f;
        window.setAttributes(lp);
        //添加弹出、弹入的动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        popupWindow.update();

        // Opens the keyboard right after the popup appears, so the user can type at once.
        popupInputMethodWindow();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1f;
                window.setAttributes(lp);
            }
        });
        // Each tap reads the token and text at that moment and sends them with the post id and
        // author id captured when the popup opened. Empty text is not checked here, and the popup
        // stays open until handler3 sees code "100".
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = (String) SPUtils.get(context, "usertoken", "");
                String com = inputComment.getText().toString();
                send_pinglun(token, com, id, userid);
            }
        });
    }

    /**
     * toggleSoftInput flips the keyboard's current state, so it shows the keyboard only if the
     * keyboard is hidden when the thread runs.
     */
    private void popupInputMethodWindow() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }
        }.start();

    }

    //实现数据的动态加载
    public void LoadMoreQianping(List<ShopListBean> list) {
        // Appends the new posts in order after the current ones, then redraws the whole list. An
        // empty list still triggers a full refresh.
        for (int i = 0; i < list.size(); i++) {
            qblist.add(list.get(i));
        }
        Log.e("VideoAdapter", qblist + "");
        notifyDataSetChanged();
    }

    //调用评论接口________________________________________________________________________
    public void send_pinglun(String token, String comment, int form_id, int user_id) {
        // Sends the text as "content", the post id as "shallowCommentId" and the author id as
        // "toUserId" to ApiUrl.sendComment.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("content", comment);
        map.put("shallowCommentId", form_id + "");
        map.put("toUserId", user_id + "");
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.sendComment, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message m = new Message();
                m.what = 2;
                m.obj = json;
                handler3.sendMessage(m);
            }

            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }

    /**
     * On code "100" it shows a success toast and dismisses the popup, and the dismiss listener
     * then restores the window alpha. Any other code shows a retry toast and leaves the popup open
     * so the same text can be sent again. Network failures never reach this Handler because the
     * failure callback is empty.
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
     * Replaces the list reference without notifying the RecyclerView, so the caller must trigger
     * the refresh. The adapter keeps the caller's own list object and appends to it later.
     */
    public void setTuijianList(List<ShopListBean> tuijianlist) {
        this.qblist = tuijianlist;
    }
}
