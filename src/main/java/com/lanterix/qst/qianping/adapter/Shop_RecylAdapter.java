/*
 * Lists shop reviews in a RecyclerView. Each row shows the reviewer's nickname, comment, first
 * photo and avatar, and opens the review detail when tapped. Each row has a like toggle seeded
 * from the review's isStar flag. A user tap either posts a like (sending a logged-out user to
 * login instead) or posts an unlike. Replies come back through handler4 and handler5, which parse
 * them into BaseBean and read the code without changing the row.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.ShopListBean;
import com.lanterix.qst.qianping.mvp.View.activity.LoginActivity;
import com.lanterix.qst.qianping.mvp.View.activity.XiangQingActivity;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class Shop_RecylAdapter extends RecyclerView.Adapter<Shop_RecylAdapter.MyViewHolder> {
    private List<ShopListBean> list = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;

    public Shop_RecylAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // mInflater is never assigned, but LayoutInflater.from is static, so calling it through
        // the field works even though the field is null.
        View inflate = mInflater.from(context).inflate(R.layout.shop_item, null, false);
        return new MyViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
        myViewHolder.tv_comment.setText(list.get(i).getComment());
        myViewHolder.tv_nickname.setText(list.get(i).getNickname());

        // Each item must have at least one file, because the row image is always taken from index
        // 0.
        Glide.with(context).load(list.get(i).getFileList().get(0).getUrl()).into(myViewHolder.im_photo);
        Glide.with(context).load(list.get(i).getIcon()).into(myViewHolder.im_icon);
        myViewHolder.item_recy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, XiangQingActivity.class);
                it.putExtra("qpid", list.get(i).getId());
                context.startActivity(it);
            }
        });
        // Only an isStar of exactly 1 shows the row as liked.
        if (list.get(i).getIsStar() == 1) {
            myViewHolder.shop_shoucang.setChecked(true);
        } else {
            myViewHolder.shop_shoucang.setChecked(false);
        }

        // setChecked above runs while the listener from this holder's previous bind is still
        // attached. Without the isPressed check below, recycling a row would send like or unlike
        // requests for the wrong review.
        myViewHolder.shop_shoucang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 只处理用户点击，忽略 setChecked 触发的回调
                if (!buttonView.isPressed()) {
                    return;
                }

                if (isChecked) {
                    String usertoken = (String) SPUtils.get(context, "usertoken", "");
                    // A logged-out user is sent to LoginActivity, and the toggle stays checked on
                    // screen even though no request is made.
                    if (usertoken.equals("")) {
                        Intent it = new Intent(context, LoginActivity.class);
                        context.startActivity(it);
                    } else {
                        dianzan(
                                usertoken,
                                list.get(i).getId(),
                                list.get(i).getUserId());
                    }
                } else {
                    String usertoken = (String) SPUtils.get(context, "usertoken", "");
                    Log.e("id", list.get(i).getId() + "");
                    // The unlike request is sent with whatever token is stored, including an empty
                    // one.
                    quxiaodianzan(usertoken, list.get(i).getId());
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Only swaps the list reference; rows are redrawn only after the caller triggers a notify on
     * the adapter.
     */
    public void setData(List<ShopListBean> list) {
        this.list = list;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_nickname;
        TextView tv_comment;
        ImageView im_photo;
        ImageView im_icon;
        RelativeLayout item_recy;
        ToggleButton shop_shoucang;

        public MyViewHolder(View view) {
            super(view);
            tv_nickname = view.findViewById(R.id.shop_item_nickname);
            tv_comment = view.findViewById(R.id.shop_item_comment);
            im_photo = view.findViewById(R.id.shop_item_img);
            im_icon = view.findViewById(R.id.shop_item_touxiang);
            item_recy = view.findViewById(R.id.shop_item_recy);
            shop_shoucang = view.findViewById(R.id.shop_item_xin);
        }
    }

    /**
     * Posts the review id as shallowCommentId and the review author's id as toUserId to
     * ApiUrl.isStar. The reply goes to handler4 as a message with what set to 2.
     */
    public void dianzan(String usertoken, int id, int toUserId) {
        Map<String, String> map = new ConcurrentSkipListMap<>();

        map.put("shallowCommentId", "" + id);
        map.put("toUserId", "" + toUserId);

        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.isStar, map, new NetUtils.MyNetCall() {

            @Override
            public void success(Call call, Response response) throws IOException {
                final String js = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = js;
                handler4.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Handles like replies on the looper of the thread that created the adapter. It parses the
     * body into BaseBean and compares its code with "100", but the toggle is left as the user set
     * it.
     */
    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String js = (String) msg.obj;
                Log.e("js", js);
                Gson gs = new Gson();
                BaseBean baseBean = gs.fromJson(js, BaseBean.class);
                String code = baseBean.getCode();
                if (code.equals("100")) {
                }
            }

        }
    };

    /**
     * Posts only the review id to ApiUrl.isNotStar; the reply goes to handler5 with what set to 2.
     */
    public void quxiaodianzan(String usertoken, int id) {
        Map<String, String> map = new ConcurrentSkipListMap<>();

        map.put("shallowCommentId", "" + id);

        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.isNotStar, map, new NetUtils.MyNetCall() {

            @Override
            public void success(Call call, Response response) throws IOException {
                final String js = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = js;
                handler5.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Handles unlike replies the same way handler4 handles like replies, and also leaves the row
     * unchanged.
     */
    Handler handler5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String js = (String) msg.obj;
                Log.e("js", js);
                Gson gs = new Gson();
                BaseBean baseBean = gs.fromJson(js, BaseBean.class);
                String code = baseBean.getCode();
                if (code.equals("100")){

                }
            }

        }
    };

}
