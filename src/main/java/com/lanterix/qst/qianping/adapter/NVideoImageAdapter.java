/*
 * Feeds a RecyclerView of posts and shows each one either as a video page or as an image carousel
 * page, depending on the entry's file type. Each page has actions for opening the comment list,
 * sharing, writing a comment, starring, and opening the shop, the map or the poster's profile.
 * Entries arrive through setTuijianList or LoadMoreQianping into qblist, which getItemViewType,
 * onBindViewHolder and the broadcast receiver all read and change. Writing a comment opens a
 * bottom PopupWindow whose submit button posts through NetUtils. Star and unstar also post through
 * NetUtils, and each success reply reaches its own Handler, which parses a BaseBean and treats
 * code "100" as success. A receiver registered from onCreateViewHolder keeps isStar in qblist in
 * step with star changes broadcast elsewhere, and unRegisterBro removes it.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.lanterix.qst.qianping.bean.FileListBean;
import com.lanterix.qst.qianping.bean.QianpingIdBean;
import com.lanterix.qst.qianping.bean.QianpingListBean;
import com.lanterix.qst.qianping.bean.TypeBean;
import com.lanterix.qst.qianping.mvp.View.activity.MapActivity;
import com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoActivity;
import com.lanterix.qst.qianping.mvp.View.activity.OtherInfoActivity;
import com.lanterix.qst.qianping.mvp.View.fragment.ItemListDialogFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.Item_fenxiang_ListDialogFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.fragment_shoucang_new;
import com.lanterix.qst.qianping.mvp.View.view.CircleImageView;
import com.lanterix.qst.qianping.mvp.View.view.MyEditText;
import com.lanterix.qst.qianping.utils.BroadCastReceiverActionUtils;
import com.lanterix.qst.qianping.utils.FrescoImageLoader;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.SoftKeyBoardListener;
import com.youth.banner.Banner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * qblist is the only source for item count, view type and binding; after setTuijianList it is the
 * caller's own list object, because that method assigns the reference rather than copying.
 */
public class NVideoImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private FragmentManager fm;
    /**
     * Static, so the share dialog opened most recently stays reachable without an adapter
     * instance; each share click replaces it.
     */
    public  static Item_fenxiang_ListDialogFragment item_fenxiang_listDialogFragment;
    /**
     * Static; getItemViewType writes 0 here when the queried entry's file type is 0 and 1 for any
     * other type, so it holds the result for the last position asked about.
     */
    public static TypeBean typeBean = new TypeBean();
    /**
     * Static holder of the id of the post whose comment list was opened most recently; it is set
     * just before ItemListDialogFragment is shown.
     */
    public static  QianpingIdBean qianpingIdBean = new QianpingIdBean();
    private ItemListDialogFragment itemListDialogFragment;
    /**
     * Static star flag shared by all items. Each bind sets it from the bound entry's isStar, and a
     * star or unstar reply with code 100 sets it to 1 or 0, so it holds whichever of these
     * happened last.
     */
    public static int dianzan_state;
    /**
     * The comment popup currently open, or null. It is dismissed when the keyboard hides, by
     * MyEditText's cancel callback (which also nulls it) and after a comment post returns code
     * 100.
     */
    public PopupWindow popupWindow;
    /**
     * Window of the host activity: its alpha drops to 0.4 while the comment popup shows and
     * returns to 1 on dismiss. It is also handed to LoginPopUtils for the login prompt.
     */
    private Window window;
    private Activity activity;
    private  List<QianpingListBean> qblist = new ArrayList<>();
    public NVideoImageAdapter(Context context, FragmentManager fm, Window window, Activity activity){
        this.context = context;
        this.fm = fm;
        this.window  =window;
        this.activity = activity;
    }

    /**
     * Every call registers broadcastReceiver on the adapter's context for the action
     * "qp.boradcast.dz", and unRegisterBro is the only place it is removed. View type 0 inflates
     * the video layout; any other value, such as 1 or 2, inflates the image carousel layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        IntentFilter intentFilter = new IntentFilter("qp.boradcast.dz");
        context.registerReceiver(broadcastReceiver,intentFilter);
        RecyclerView.ViewHolder viewHolder = null;
        Log.e("ViedeoImageAdapter","-------------"+type+"--------------");
        if (type == 0){
            View view2 = LayoutInflater.from(context).inflate(R.layout.fragment_main_shipin,viewGroup,false);
            // Hooks a keyboard listener onto the activity so that hiding the soft keyboard also
            // closes the comment popup. The listener reads the popupWindow field when it fires, so
            // it closes whichever popup is open at that moment.
            SoftKeyBoardListener.setListener(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardShow(int height) {
                }
                @Override
                public void keyBoardHide(int height) {
                    if(popupWindow != null){
                        popupWindow.dismiss();
                    }
                }
            });
            viewHolder = new Videw_ViewHolder(view2);
        }else {
            View view1 = LayoutInflater.from(context).inflate(R.layout.fragment_main_tupian,viewGroup,false);
            SoftKeyBoardListener.setListener(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardShow(int height) {
                }

                @Override
                public void keyBoardHide(int height) {
                    if(popupWindow != null){
                        popupWindow.dismiss();
                    }
                }
            });
            viewHolder = new Image_ViewHolder(view1);
        }
        return viewHolder;
    }

    /**
     * Picks the branch by holder class. The listeners created here capture the bound position and
     * call qblist.get(position) when clicked, so they read the entry's values at click time, for
     * example star counts already raised by an earlier tap.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof Videw_ViewHolder){
            final  Videw_ViewHolder videw_viewHolder = (Videw_ViewHolder) viewHolder;
            videw_viewHolder.tx_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the post id in the static bean before the comment list opens, then
                    // passes the post id and poster id as the "showid" and "userid" arguments.
                    qianpingIdBean.setId(qblist.get(position).getId());
                    itemListDialogFragment = new ItemListDialogFragment();
                    Bundle b = new Bundle();
                    b.putInt("showid",(((QianpingListBean) qblist.get(position)).getId()));
                    b.putInt("userid",(((QianpingListBean) qblist.get(position)).getUserId()));
                    itemListDialogFragment.setArguments(b);
                    itemListDialogFragment.show(fm, "item_listDialogFragment");
                }
            });
            // Gathers every file URL of the entry. The share dialog gets the whole list as
            // "FileList" and its first element as "url", so sharing needs at least one entry in
            // this list.
            List<String> mDataList = new ArrayList<>();
            for (int i = 0; i <qblist.get(position).getFileList().size() ; i++) {
                mDataList.add(((QianpingListBean)qblist.get(position)).getFileList().get(i).getUrl());
            }
            videw_viewHolder.tv_qp_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item_fenxiang_listDialogFragment = new Item_fenxiang_ListDialogFragment();
                    Bundle a = new Bundle();
                    // The cast holds because mDataList was created as an ArrayList just above.
                    a.putStringArrayList("FileList", (ArrayList<String>) mDataList);
                    a.putInt("type",qblist.get(position).getFileType());
                    a.putString("url",mDataList.get(0));
                    a.putString("content",qblist.get(position).getComment());
                    a.putInt("shopId",qblist.get(position).getShopId());
                    item_fenxiang_listDialogFragment.setArguments(a);
                    item_fenxiang_listDialogFragment.show(fm, "item_fenxiang_listDialogFragment");
                }
            });

            videw_viewHolder.btn_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writing a comment requires a non-empty stored "usertoken". Without one, a
                    // login prompt popup is shown instead of the comment box.
                    if (!((String)SPUtils.get(context,"usertoken","")).equals("")) {
                        showPopupComment(((QianpingListBean) qblist.get(position)).getId(),((QianpingListBean) qblist.get(position)).getUserId());
                    }else {
                        LoginPopUtils loginPopUtils = new LoginPopUtils("您还未登录暂时不能发布评论", context, window, activity);
                        loginPopUtils.ShowPopWindow();
                    }
                }
            });

            // The video plays from the URL that the application's proxy returns for the first
            // file, so a video entry must have at least one file. The thumbnail below loads that
            // same first file's URL directly, with a frame query appended.
            String videoURL = MApplication.getProxy(context).getProxyUrl(qblist.get(position).getFileList().get(0).getUrl());
            videw_viewHolder.videoView.setVideoURI(Uri.parse(videoURL));

            // thumbnail taken from a frame of the video
            Uri uri = Uri.parse(qblist.get(position).getFileList().get(0).getUrl()+"?vframe/png/offset/7/w/360/h/480");
            videw_viewHolder.img_thumb.setImageURI(uri);

            // Only the "@nickname: " prefix becomes a clickable span. For nickname "Li", content
            // is "@Li: " (length 5), so characters 0 to 4 are coloured and tapping them opens
            // OtherInfoActivity for the poster; the comment text after them stays plain.
            String content = "@"+qblist.get(position).getNickname() + ": " ;
            String content2 = qblist.get(position).getComment();
            SpannableString ss = new SpannableString(content+content2);
            //添加clickSpan
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(context,OtherInfoActivity.class);
                    intent.putExtra("userid",qblist.get(position).getUserId());
                    context.startActivity(intent);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(context.getResources().getColor(R.color.fujin_sel));
                }
            }, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            videw_viewHolder.tv_qp_comment.setText(ss);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so
            // the nickname would not open the profile.
            videw_viewHolder.tv_qp_comment.setMovementMethod(LinkMovementMethod.getInstance());
            videw_viewHolder.tv_qp_shaopname.setText(qblist.get(position).getShopName());
            // Distance and per-capita price are shown as raw values with fixed text around them; a
            // distance of 1.2 shows "1.2km" and a price of 50 shows "¥50/人".
            videw_viewHolder.tv_qp_distance.setText(qblist.get(position).getDistance()+"km");
            videw_viewHolder.qp_renjun.setText("¥"+qblist.get(position).getPerCapita()+"/人");
            Glide.with(context).load(qblist.get(position).getHeadImg()).into(videw_viewHolder.shop_touxiang);
            videw_viewHolder.tv_sc_count.setText(qblist.get(position).getShopStarCount()+"人推荐");
            videw_viewHolder.tv_starcount.setText(String.valueOf(qblist.get(position).getStarCount()));
            videw_viewHolder.root_view.setVisibility(View.VISIBLE);
            videw_viewHolder.qp_address.setText(qblist.get(position).getAddress());
            // Copies the map fields into finals at bind time, so the map screen opens with these
            // values even if the entry changes later. The distance gets its "km" suffix here,
            // while the shop page below receives the bare distance.
            final double lat = qblist.get(position).getLat();
            final double lng = qblist.get(position).getLng();
            final String distance = qblist.get(position).getDistance()+"km";
            final String shopname = qblist.get(position).getShopName();
            final String address = qblist.get(position).getAddress();
            final String head_image = qblist.get(position).getHeadImg();
            videw_viewHolder.qp_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,MapActivity.class);
                    intent.putExtra("shoplat",lat);
                    intent.putExtra("shoplng",lng);
                    intent.putExtra("distance",distance);
                    intent.putExtra("headimg",head_image);
                    intent.putExtra("shopname",shopname);
                    intent.putExtra("address",address);
                    context.startActivity(intent);
                }
            });
            // The back button in the shared layout is hidden inside this list page.
            videw_viewHolder.imvi_back.setVisibility(View.GONE);
            // Handles star taps. Counts change locally first, before any server reply, and the
            // request result only updates dianzan_state and sends the update broadcast.
            videw_viewHolder.video_xin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // onBindViewHolder calls setChecked further down, which also fires this
                    // listener. Returning when the button is not pressed keeps that bind-time
                    // change from sending a star or unstar request.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    if (isChecked){
                        // Starring checks the stored "isLogin" flag, while commenting checks for a
                        // token. If the user is not logged in, a prompt shows and the toggle is
                        // set back to unchecked.
                        if (!(Boolean) SPUtils.get(context,"isLogin",false)){
                            LoginPopUtils loginPopUtils = new LoginPopUtils("您还未登录暂时不能收藏",context,window,activity);
                            loginPopUtils.ShowPopWindow();
                            videw_viewHolder.video_xin.setChecked(false);
                        }else {
                            // Sends the star request and updates the entry at once. With starCount
                            // 4 and shopStarCount 12, the labels become "5" and "13人推荐".
                            dianzan((String)SPUtils.get(context,"usertoken",""),qblist.get(position).getId(),qblist.get(position).getUserId());
                            qblist.get(position).setIsStar(1);
                            qblist.get(position).setStarCount(qblist.get(position).getStarCount()+1);
                            qblist.get(position).setShopStarCount(qblist.get(position).getShopStarCount()+1);
                            videw_viewHolder.tv_starcount.setText(String.valueOf(qblist.get(position).getStarCount()));
                            videw_viewHolder.tv_sc_count.setText(qblist.get(position).getShopStarCount()+"人推荐");
                        }
                    }else {
                        // Unchecking sends the unstar request with only the post id and lowers
                        // both counts by one. Going from 5 and 13 shows "4" and "12人推荐".
                        quxiaodianzan((String)SPUtils.get(context,"usertoken",""),qblist.get(position).getId());
                        qblist.get(position).setIsStar(0);
                        qblist.get(position).setStarCount(qblist.get(position).getStarCount()-1);
                        qblist.get(position).setShopStarCount(qblist.get(position).getShopStarCount()-1);
                        videw_viewHolder.tv_starcount.setText(String.valueOf(qblist.get(position).getStarCount()));
                        videw_viewHolder.tv_sc_count.setText(qblist.get(position).getShopStarCount()+"人推荐");
                    }
                }
            });
            // Tapping the shop area opens NewShopInfoActivity with the shop id and the raw
            // distance value.
            videw_viewHolder.new_shop_recy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NewShopInfoActivity.class);
                    intent.putExtra("shopid",qblist.get(position).getShopId());
                    intent.putExtra("distance",qblist.get(position).getDistance());
                    context.startActivity(intent);
                }
            });
            // Sets the toggle from the stored isStar after its listener is attached; the isPressed
            // guard above stops this from reaching the network. Any non-zero isStar counts as
            // starred.
            int isStar = qblist.get(position).getIsStar();
            Log.e("isStar",isStar+"");
            if (isStar == 0){
                dianzan_state = 0;
                videw_viewHolder.video_xin.setChecked(false);
            }else {
                dianzan_state = 1;
                videw_viewHolder.video_xin.setChecked(true);
            }
        }else if (viewHolder instanceof  Image_ViewHolder){
            final Image_ViewHolder image_viewHolder = (Image_ViewHolder) viewHolder;
            // The image branch wires the comment list, share and comment box in the same way as
            // the video branch.
            image_viewHolder.tx_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qianpingIdBean.setId(qblist.get(position).getId());
                    itemListDialogFragment = new ItemListDialogFragment();
                    Bundle b = new Bundle();
                    b.putInt("showid",(((QianpingListBean) qblist.get(position)).getId()));
                    b.putInt("userid",(((QianpingListBean) qblist.get(position)).getUserId()));
                    itemListDialogFragment.setArguments(b);
                    itemListDialogFragment.show(fm, "item_listDialogFragment");
                }
            });
            List<String> mDataList = new ArrayList<>();
            for (int i = 0; i <qblist.get(position).getFileList().size() ; i++) {
                mDataList.add(((QianpingListBean)qblist.get(position)).getFileList().get(i).getUrl());
            }
            image_viewHolder.tv_qp_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item_fenxiang_listDialogFragment = new Item_fenxiang_ListDialogFragment();
                    Bundle a = new Bundle();
                    a.putStringArrayList("FileList", (ArrayList<String>) mDataList);
                    a.putInt("type",qblist.get(position).getFileType());
                    a.putString("url",mDataList.get(0));
                    a.putString("content",qblist.get(position).getComment());
                    a.putInt("shopId",qblist.get(position).getShopId());
                    item_fenxiang_listDialogFragment.setArguments(a);
                    item_fenxiang_listDialogFragment.show(fm, "item_fenxiang_listDialogFragment");
                }
            });

            image_viewHolder.btn_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!((String)SPUtils.get(context,"usertoken","")).equals("")) {
                        showPopupComment(qblist.get(position).getId(),qblist.get(position).getUserId());
                    }else {
                        LoginPopUtils loginPopUtils = new LoginPopUtils("您还未登录暂时不能发布评论", context, window, activity);
                        loginPopUtils.ShowPopWindow();
                    }
                }
            });

            Log.e("e",""+mDataList.size());
            // fallback image when the entry has no files
            if (mDataList.size()==0){
                // Added after the share listener was created, but that listener holds this same
                // list object. So sharing an entry with no files sends this single URL as both
                // "FileList" and "url".
                mDataList.add("http://file.example/2018-11-26/11aad6a5-e700-4224-8640-48e1ebc58242.jpg");
            }
            // The banner switches slides every 3000 ms and loads each URL through
            // FrescoImageLoader; start() must come after the images and loader are set.
            image_viewHolder.banner.setDelayTime(3000);
            image_viewHolder.banner.setImages(mDataList)
                    .setImageLoader(new FrescoImageLoader())
                    .start();
            Glide.with(context).load(qblist.get(position).getHeadImg()).into(image_viewHolder.shop_touxiang);
            image_viewHolder.tv_lunbo_shopname.setText(qblist.get(position).getShopName());
            image_viewHolder.tv_lunbo_distance.setText(qblist.get(position).getDistance()+"km");
            String content = "@"+qblist.get(position).getNickname() + ": " ;
            String content2 = qblist.get(position).getComment();
            SpannableString ss = new SpannableString(content+content2);
            //添加clickSpan
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(context,OtherInfoActivity.class);
                    intent.putExtra("userid",qblist.get(position).getUserId());
                    context.startActivity(intent);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // The nickname colour here comes from tj_name, while the video page uses
                    // fujin_sel.
                    ds.setColor(context.getResources().getColor(R.color.tj_name));
                }
            }, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            image_viewHolder.tv_lunbo_comment.setText(ss);
            image_viewHolder.tv_lunbo_comment.setMovementMethod(LinkMovementMethod.getInstance());
            image_viewHolder.renjun.setText("¥"+qblist.get(position).getPerCapita()+"/人");
            image_viewHolder.tv_sc_count.setText(qblist.get(position).getShopStarCount()+"人推荐");
            image_viewHolder.tv_starcount.setText(String.valueOf(qblist.get(position).getStarCount()));
            image_viewHolder.lunbo_address.setText(qblist.get(position).getAddress());
            final double lat = qblist.get(position).getLat();
            final double lng = qblist.get(position).getLng();
            final String distance = qblist.get(position).getDistance()+"km";
            final String shopname = qblist.get(position).getShopName();
            final String address = qblist.get(position).getAddress();
            final String head_image = qblist.get(position).getHeadImg();
            image_viewHolder.lunbo_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,MapActivity.class);
                    intent.putExtra("shoplat",lat);
                    intent.putExtra("shoplng",lng);
                    intent.putExtra("distance",distance);
                    intent.putExtra("headimg",head_image);
                    intent.putExtra("shopname",shopname);
                    intent.putExtra("address",address);
                    context.startActivity(intent);
                }
            });
            image_viewHolder.root_view.setVisibility(View.VISIBLE);
            image_viewHolder.imvi_back.setVisibility(View.GONE);
            // Star handling matches the video branch: an isPressed guard, a login check on
            // "isLogin", then local count changes alongside the request.
            image_viewHolder.lunbo_xin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    if (isChecked){
                        if (!(Boolean) SPUtils.get(context,"isLogin",false)){
                            LoginPopUtils loginPopUtils = new LoginPopUtils("您还未登录暂时不能收藏",context,window,activity);
                            loginPopUtils.ShowPopWindow();
                            image_viewHolder.lunbo_xin.setChecked(false);
                        }else {
                            dianzan((String)SPUtils.get(context,"usertoken",""),qblist.get(position).getId(),qblist.get(position).getUserId());
                            qblist.get(position).setIsStar(1);
                            qblist.get(position).setStarCount(qblist.get(position).getStarCount()+1);
                            qblist.get(position).setShopStarCount(qblist.get(position).getShopStarCount()+1);
                            image_viewHolder.tv_starcount.setText(String.valueOf(qblist.get(position).getStarCount()));
                            image_viewHolder.tv_sc_count.setText(qblist.get(position).getShopStarCount()+"人推荐");
                        }
                    }else {
                        quxiaodianzan((String)SPUtils.get(context,"usertoken",""),qblist.get(position).getId());
                        qblist.get(position).setIsStar(0);
                        qblist.get(position).setStarCount(qblist.get(position).getStarCount()-1);
                        qblist.get(position).setShopStarCount(qblist.get(position).getShopStarCount()-1);
                        image_viewHolder.tv_sc_count.setText(qblist.get(position).getShopStarCount()+"人推荐");
                        image_viewHolder.tv_starcount.setText(String.valueOf(qblist.get(position).getStarCount()));
                    }
                }
            });
            image_viewHolder.new_shop_recy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NewShopInfoActivity.class);
                    intent.putExtra("shopid",qblist.get(position).getShopId());
                    intent.putExtra("distance",qblist.get(position).getDistance());
                    context.startActivity(intent);
                }
            });
            // Reflects the stored isStar on the toggle and the shared static flag; the listener
            // above ignores this because the button is not pressed.
            if (qblist.get(position).getIsStar() == 0){
                dianzan_state = 0;
                image_viewHolder.lunbo_xin.setChecked(false);
            }else {
                dianzan_state = 1;
                image_viewHolder.lunbo_xin.setChecked(true);
            }

        }

    }

    /**
     * Counts the entries currently in qblist; an empty or cleared list shows no pages.
     */
    @Override
    public int getItemCount() {
        return qblist.size();
    }

    /**
     * Finds the video layout's views once per holder, so onBindViewHolder can reuse them on every
     * bind.
     */
    public class Videw_ViewHolder extends RecyclerView.ViewHolder {
        private ImageView tx_pinglun;
        private ImageView btn_pinglun;
        private SimpleDraweeView img_thumb;
        private VideoView videoView;
        private TextView tv_qp_share;
        private TextView tv_qp_shaopname;
        private TextView tv_qp_distance;
        private TextView tv_qp_comment;
        private TextView qp_renjun;
        private CircleImageView shop_touxiang;
        private ToggleButton video_xin;
        private TextView qp_address;
        private TextView tv_sc_count;
        private TextView tv_starcount;
        private LinearLayout llContainer;
        private RelativeLayout new_shop_recy,root_view;
        private ImageView imvi_back;
        public Videw_ViewHolder(@NonNull View itemView) {
            super(itemView);
            btn_pinglun = itemView.findViewById(R.id.new_zhijie_pinglun);
            tx_pinglun = itemView.findViewById(R.id.new_pinglun);
            img_thumb = itemView.findViewById(R.id.img_thumb);
            videoView = itemView.findViewById(R.id.video_view);
            tv_qp_share = itemView.findViewById(R.id.tv_qp_share);
            tv_qp_shaopname = itemView.findViewById(R.id.tv_qp_shopname);
            tv_qp_distance = itemView.findViewById(R.id.tv_qp_distance);
            tv_qp_comment = itemView.findViewById(R.id.tv_qp_comment);
            qp_renjun = itemView.findViewById(R.id.qp_renjun);
            shop_touxiang = itemView.findViewById(R.id.icon_shop);
            video_xin = itemView.findViewById(R.id.dianzan_xin);
            qp_address = itemView.findViewById(R.id.tv_shop_address);
            tv_sc_count = (TextView)itemView.findViewById(R.id.tv_sc_count);
            tv_starcount = (TextView)itemView.findViewById(R.id.tv_starcount);
            llContainer = itemView.findViewById(R.id.ll_container);
            new_shop_recy = (RelativeLayout) itemView.findViewById(R.id.new_shop_recy);
            root_view = (RelativeLayout) itemView.findViewById(R.id.root_view);
            imvi_back = (ImageView)itemView.findViewById(R.id.imvi_back);
        }
    }

    /**
     * Finds the carousel layout's views once per holder; several ids, such as the comment buttons
     * and tv_shop_address, are the same as in the video layout.
     */
    public class Image_ViewHolder extends RecyclerView.ViewHolder{
        private ImageView tx_pinglun,btn_pinglun;
        private Banner banner;
        private TextView tv_qp_share;
        private TextView tv_lunbo_comment,tv_lunbo_distance,tv_lunbo_shopname;
        private TextView renjun,lunbo_address;
        private ToggleButton lunbo_xin;
        private CircleImageView shop_touxiang;
        private TextView tv_sc_count;
        private TextView tv_starcount;
        private LinearLayout llContainer;
        private RelativeLayout new_shop_recy,root_view;
        private ImageView imvi_back;
        public Image_ViewHolder(@NonNull View itemView) {
            super(itemView);
            btn_pinglun = itemView.findViewById(R.id.new_zhijie_pinglun);
            tx_pinglun = itemView.findViewById(R.id.new_pinglun);
            banner = itemView.findViewById(R.id.lunbo);
            tv_qp_share = (TextView) itemView.findViewById(R.id.tv_qp_share);
            tv_lunbo_comment = (TextView) itemView.findViewById(R.id.tv_lunbo_comment);
            tv_lunbo_distance = (TextView) itemView.findViewById(R.id.tv_lunbo_distance);
            tv_lunbo_shopname = (TextView) itemView.findViewById(R.id.tv_lunbo_shopname);
            renjun = (TextView) itemView.findViewById(R.id.qp_renjun);
            lunbo_xin = (ToggleButton) itemView.findViewById(R.id.lunbo_dianzan_xin);
            lunbo_address = (TextView) itemView.findViewById(R.id.tv_shop_address);
            shop_touxiang = (CircleImageView) itemView.findViewById(R.id.icon_shop);
            tv_sc_count = (TextView)itemView.findViewById(R.id.tv_sc_count);
            tv_starcount = (TextView)itemView.findViewById(R.id.tv_starcount);
            llContainer = itemView.findViewById(R.id.ll_container);
            new_shop_recy = (RelativeLayout) itemView.findViewById(R.id.new_shop_recy);
            root_view = (RelativeLayout) itemView.findViewById(R.id.root_view);
            imvi_back = (ImageView)itemView.findViewById(R.id.imvi_back);
        }
    }

    /**
     * Returns the entry's file type itself as the view type, so any value other than 0 reaches the
     * image branch in onCreateViewHolder. File type 2, for example, returns 2 and writes 1 into
     * the static typeBean.
     */
    @Override
    public int getItemViewType(int position) {
        if (qblist.get(position).getFileType() == 0){
            typeBean.setType(0);
        }else {
            typeBean.setType(1);
        }
        return qblist.get(position).getFileType();
    }

    /**
     * Empties the list in place, so a list handed in through setTuijianList is emptied too, and
     * then redraws every row.
     */
    public void clearData(){
        qblist.clear();
        notifyDataSetChanged();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(context,"点击成功....",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds the comment input popup at the bottom of the screen for one post. id and userid are
     * captured for the submit button, which sends the typed text with the stored token.
     */
    @SuppressLint("WrongConstant")
    private void showPopupComment(final int id, final int userid){
        // Inflated with no parent because a PopupWindow hosts the content view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.pinglun_commit, null);
        final MyEditText inputComment = contentView.findViewById(R.id.et_pinglun_item);
        // When MyEditText reports a cancel, the popup is dismissed and the field cleared, so later
        // keyboard-hide events find nothing to dismiss.
        inputComment.setOnCancelDialogImp(new MyEditText.OnCancelDialogImp() {
            @Override
            public void onCancelDialog() {
                if(popupWindow != null){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        Button btn_comment_commit = (Button)contentView.findViewById(R.id.btn_comment_commit);
        // Created focusable so the MyEditText inside can take keyboard input.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setFocusable(true);
        // With outside touch enabled and a background set, a tap outside the popup closes it and
        // runs the dismiss listener.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().
                getDrawable(R.drawable.pinglun_commit_shape));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        // After showing, the background becomes a ColorDrawable of 0x0000, which has zero alpha,
        // and update() applies it together with the animation style.
        ColorDrawable dw = new ColorDrawable(0x0000);
        popupWindow.setBackgroundDrawable(dw);
        // Dims the activity window to 40% alpha while the popup is up; the dismiss listener below
        // restores full alpha.
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.4f;
        window.setAttributes(params);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.update();
        // Opens the soft keyboard together with the popup so the user can type at once.
        popupInputMethodWindow();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });
        // Submit does not close the popup itself. handler3 closes it only when the server returns
        // code 100, so the text stays after a failure.
        btn_comment_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_pinglun((String)SPUtils.get(context,"usertoken",""),inputComment.getText().toString(),id,userid);
            }
        });
    }

    /**
     * The thread's own run does nothing, because no Runnable is given. The work is the finally
     * block, which toggles the soft keyboard with HIDE_NOT_ALWAYS.
     */
    private void popupInputMethodWindow() {
        new Thread() {
            public void run() {
                try {
                    super.run();
                } catch (Exception e) {
                } finally {
                    InputMethodManager m = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            };
        }.start();
    }

    /**
     * Appends the new page of entries to the end of qblist and redraws all rows; an empty data
     * list only triggers the redraw.
     */
    public void LoadMoreQianping(List<QianpingListBean>data){
        for (int i = 0; i <data.size() ; i++) {
            qblist.add(data.get(i));
        }
        Log.e("VideoAdapter",""+qblist);
        notifyDataSetChanged();
    }

    /**
     * Posts a comment with content, post id as "shallowCommentId" and recipient as "toUserId". On
     * success the raw body goes to handler3 as message 2; a failure callback does nothing.
     */
    public void send_pinglun(String token,String content,int id,int touser){
        Map<String,String> map = new ConcurrentSkipListMap<>();
        map.put("content",content);
        map.put("shallowCommentId",""+id);
        map.put("toUserId",""+touser);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.sendComment, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read on the NetUtils callback thread, and only the string is passed
                // to the Handler, which does the parsing and UI work.
                String str = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = str;
                handler3.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs the
     * adapter, which is where the Toasts and popup dismissal run.
     */
    Handler handler3 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2){
                String str = (String) msg.obj;
                Log.e("js",str);
                final BaseBean baseBean = new Gson().fromJson(str,BaseBean.class);
                String code = baseBean.getCode();
                // Only code "100" counts as success; any other code shows a retry Toast and leaves
                // the popup open.
                if (code.equals("100")){
                    Toast.makeText(context,"发表评论成功",Toast.LENGTH_SHORT).show();
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }else {
                    Toast.makeText(context,"发表失败请重试",Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Sends a star request for a post and its author, and routes the success body to handler4 as
     * message 2.
     */
    public void dianzan(String token,int id,int touser){
        Map<String,String>map = new ConcurrentSkipListMap<>();
        map.put("shallowCommentId",""+id);
        map.put("toUserId",""+touser);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.isStar, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String str =  response.body().string();
                Message message = new Message();
                message.what = 2 ;
                message.obj = str;
                handler4.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
    /**
     * On code 100, records the star in dianzan_state, sets the flag on fragment_shoucang_new and
     * sends UpdateAction through the application context. Any other code changes nothing, and the
     * counts already raised in the list stay as they are.
     */
    Handler handler4 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2){
                String str = (String) msg.obj;
                Log.e("js",str);
                BaseBean baseBean = new Gson().fromJson(str,BaseBean.class);
                String code = baseBean.getCode();
                if (code.equals("100")){
                    dianzan_state = 1;
                    fragment_shoucang_new.isStar = 1;
                    Intent intent = new Intent(BroadCastReceiverActionUtils.UpdateAction);
                    context.getApplicationContext().sendBroadcast(intent);
                }
            }
        }
    };

    /**
     * Sends an unstar request with only the post id, and routes the success body to handler5 as
     * message 2.
     */
    public void quxiaodianzan(String token,int id){
        Map<String,String>map = new ConcurrentSkipListMap<>();
        map.put("shallowCommentId",""+id);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.isNotStar, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String str =  response.body().string();
                Message message = new Message();
                message.what = 2 ;
                message.obj = str;
                handler5.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
    /**
     * On code 100, sets dianzan_state to 0, sets the fragment_shoucang_new flag and sends the same
     * UpdateAction broadcast as a star does.
     */
    Handler handler5 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2){
                String str = (String) msg.obj;
                Log.e("js",str);
                BaseBean baseBean = new Gson().fromJson(str,BaseBean.class);
                String code = baseBean.getCode();
                if (code.equals("100")){
                    dianzan_state = 0;
                    fragment_shoucang_new.isStar = 1;
                    Intent intent = new Intent(BroadCastReceiverActionUtils.UpdateAction);
                    context.getApplicationContext().sendBroadcast(intent);
                }
            }
        }

    };

    /**
     * Replaces qblist with the given list object and redraws, so later changes to that list by the
     * caller also show up in this adapter.
     */
    public void setTuijianList(List<QianpingListBean>list){
        qblist = list;
        notifyDataSetChanged();
    }
    /**
     * Keeps the stars in qblist in step with broadcasts that carry a "dianzan" extra of "1" or "0"
     * and an "id" extra. For dianzan "1" and id 37, every entry with id 37 gets isStar 1 and is
     * rebound, which re-checks its toggle without a request.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().getString("dianzan").equals("1")){
                Log.e("id",""+intent.getIntExtra("id",1));
                for (int i = 0; i < qblist.size() ; i++) {
                    // getIntExtra gives 1 when the intent has no "id" extra, so such a broadcast
                    // would match an entry whose id is 1.
                    if (qblist.get(i).getId() == intent.getIntExtra("id",1)){
                        qblist.get(i).setIsStar(1);
                        notifyItemChanged(i);
                    }
                }

            }
            if (intent.getExtras().getString("dianzan").equals("0")){
                Log.e("id",""+intent.getIntExtra("id",1));
                for (int i = 0; i < qblist.size() ; i++) {
                    if (qblist.get(i).getId() == intent.getIntExtra("id",1)){
                        qblist.get(i).setIsStar(0);
                        notifyItemChanged(i);
                    }
                }
            }
        }
    };

    /**
     * Removes the receiver registered in onCreateViewHolder; it must use the same context that
     * registered it.
     */
    public void  unRegisterBro(){
        context.unregisterReceiver(broadcastReceiver);
    }

}
