/*
 * Shows another user's follow list as rows with an avatar, nickname, share and fan counts and a
 * follow toggle, and sends a follow or unfollow request when a toggle is flipped. A tap on the
 * avatar opens OtherInfoActivity with that row's user id. A flipped toggle shows the shared
 * loading dialog, arms the undo for that toggle, and posts through NetUtils with the token saved
 * under "usertoken". The reply or failure comes back as a Message to handler for a follow or
 * handler1 for an unfollow. Those handlers dismiss the dialog, check the reply code and run undo
 * on a refusal or failure, so undo and loadingDialog are state shared by the rows.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.GuanzhuListBean;
import com.lanterix.qst.qianping.mvp.View.activity.OtherInfoActivity;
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

public class OtherGuanzhuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount is 0 before data arrives. setData keeps the caller's list
     * itself rather than a copy, so clearData then empties that caller's list too.
     */
    private List<GuanzhuListBean> guanzhulist = new ArrayList<>();
    private LoadingDialog loadingDialog;

    public OtherGuanzhuAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Made with the first view holder and shared by all rows. Every row's listener shows
        // that dialog, and both handlers dismiss it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, "正在处理..", R.mipmap.ic_dialog_loading);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.guanzhu_item_layout,viewGroup,false);
        return new GZ_ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The listeners set below read guanzhulist at this bind-time position when they fire, so
        // they see whatever item is at that index at click time.
        String url = guanzhulist.get(position).getIcon();
        GZ_ViewHolder holder = (GZ_ViewHolder) viewHolder;
        // Counts are joined to the label as text; for example, a starCount of 12 shows "12个粉丝".
        holder.guanzhu_fensinum.setText(guanzhulist.get(position).getStarCount()+"个粉丝");
        holder.guanzhu_nickname.setText(guanzhulist.get(position).getNickname());
        holder.guanzhu_fenxiangnum.setText(guanzhulist.get(position).getQpCount()+"个分享");
        Glide.with(context).load(url).into(holder.guanzhu_im);
        holder.guanzhu_im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OtherInfoActivity.class);
                intent.putExtra("userid",guanzhulist.get(position).getUserId());
                context.startActivity(intent);
            }
        });
        int isStarEachother = guanzhulist.get(position).getIsStarEachother();//互相关注判断
        int isUserStar = guanzhulist.get(position).getIsUserStar();//是否关注
        Log.e("isStarEachother",isStarEachother+"");
        // In the mutual-follow branch the background, the checked state and the listener are
        // replaced.
        if (isStarEachother==1){
            // Cleared before setChecked so that a listener left on a reused holder does not fire a
            // request for the previous row's user.
            holder.guanzhu_toogle.setOnCheckedChangeListener(null);
            holder.guanzhu_toogle.setChecked(true);
            holder.guanzhu_toogle.setBackgroundResource(R.mipmap.fm_huxiangguanzhu);
            holder.guanzhu_toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    loadingDialog.show();
                    // The background changes right away, before the server answers. A refused or
                    // failed request puts it and the toggle back.
                    armUndo(buttonView, !isChecked, this, isChecked ? R.mipmap.fm_guanzhu : R.mipmap.fm_huxiangguanzhu);
                    // Example: a mutual-follow toggle starts checked, and a tap gives isChecked
                    // false. Undo is armed with checked true and fm_huxiangguanzhu, an unfollow is
                    // sent for this row's user, and the icon shows fm_guanzhu while the reply is
                    // pending.
                    if (isChecked){
                        // The token comes from SPUtils under "usertoken", with "" when nothing is
                        // stored, and is passed as NetUtils' first argument.
                        String userToken= (String) SPUtils.get(context,"usertoken","");
                        guanzhu(userToken,guanzhulist.get(position).getUserId());
                        holder.guanzhu_toogle.setBackgroundResource(R.mipmap.fm_huxiangguanzhu);
                    }else{
                        String userToken= (String) SPUtils.get(context,"usertoken","");
                        quxiaoguanzhu(userToken,guanzhulist.get(position).getUserId());
                        holder.guanzhu_toogle.setBackgroundResource(R.mipmap.fm_guanzhu);
                    }
                }
            });
        }else {
            // A reused holder may still carry a mutual-follow icon from an earlier row, so the
            // background saved at inflation is put back first.
            holder.guanzhu_toogle.setBackgroundDrawable(holder.guanzhu_bg);
            // 先移除复用时残留的监听，避免setChecked触发上一条数据的关注请求
            holder.guanzhu_toogle.setOnCheckedChangeListener(null);
            if (isUserStar==1){
                holder.guanzhu_toogle.setChecked(true);
            }else {
                holder.guanzhu_toogle.setChecked(false);
            }

            holder.guanzhu_toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    loadingDialog.show();
                    // Bg 0 is passed because this branch never changes the background, so undo
                    // leaves the icon alone.
                    armUndo(buttonView, !isChecked, this, 0);
                    if (isChecked){
                        String userToken= (String) SPUtils.get(context,"usertoken","");
                        guanzhu(userToken,guanzhulist.get(position).getUserId());
                    }else{
                        String userToken= (String) SPUtils.get(context,"usertoken","");
                        quxiaoguanzhu(userToken,guanzhulist.get(position).getUserId());

                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return guanzhulist.size();
    }

    /**
     * Puts the last tapped toggle back, and in the mutual branch its icon (bg 0 leaves it), when
     * the server refuses or the request fails (see GuanzhuAdapter.undoOf).
     */
    private Runnable undo;
    /**
     * Each call replaces undo, so a handler always runs the undo for whichever toggle was tapped
     * last.
     */
    private void armUndo(CompoundButton button, boolean checked, CompoundButton.OnCheckedChangeListener listener, int bg) {
        undo = GuanzhuAdapter.undoOf(button, checked, listener, bg);
    }

    public class GZ_ViewHolder extends RecyclerView.ViewHolder{
        private ImageView guanzhu_im;
        private TextView guanzhu_nickname,guanzhu_fenxiangnum,guanzhu_fensinum;

        private ToggleButton guanzhu_toogle;
        private Drawable guanzhu_bg;
        public GZ_ViewHolder(View itemView) {
            super(itemView);
            guanzhu_im = itemView.findViewById(R.id.guanzhu_im);
            guanzhu_nickname = itemView.findViewById(R.id.guanzhu_nickname);
            guanzhu_fenxiangnum = itemView.findViewById(R.id.guanzhu_fenxiangnum);
            guanzhu_fensinum = itemView.findViewById(R.id.guanzhu_fensishu);
            guanzhu_toogle= itemView.findViewById(R.id.guanzhu_togglebtn);
            // Captured before any bind changes the toggle, so it holds the layout's own background
            // for the non-mutual branch to restore.
            guanzhu_bg = guanzhu_toogle.getBackground();
        }

    }
    /**
     * Sends a follow for userStarId to ApiUrl.follow, with the id as the only parameter, as a
     * decimal string (57 becomes "57"). The body is read as a string inside the callback and
     * passed in message.obj with what 1. A failed call sends what 2 with no payload. Both go to
     * handler, whose thread does the UI work.
     */
    public void guanzhu(String userToken,int userStarId){
        Map<String,String> params = new ConcurrentSkipListMap<>();
        params.put("userStarId",userStarId+"");
        NetUtils.getInstance().postDataAsynToNet(userToken, ApiUrl.follow, params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = data;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Uses the same message protocol as guanzhu, but posts to ApiUrl.rmfollow, and its replies go
     * to handler1.
     */
    public void quxiaoguanzhu(String userToken,int userStarId){
        Map<String,String> params = new ConcurrentSkipListMap<>();
        params.put("userStarId",userStarId+"");
        NetUtils.getInstance().postDataAsynToNet(userToken, ApiUrl.rmfollow, params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = data;
                handler1.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 2;
                handler1.sendMessage(message);
            }
        });
    }

    /**
     * What 1 carries the reply JSON and always dismisses the dialog before parsing it. What 2 has
     * no payload and also shows a timeout toast. A refusal or a failure puts the toggle back.
     */
    Handler handler = new Handler(){
        // Built with the no-argument constructor, this handler is bound to the Looper of the
        // thread that constructs the adapter. The adapter must therefore be created on a Looper
        // thread such as the main thread; messages from the network callbacks are handled there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                loadingDialog.dismiss();
                String data = (String) msg.obj;
                Gson gson = new Gson();
                BaseBean baseBean = null;
                // A body that is not valid JSON throws JsonSyntaxException, which is caught here
                // and leaves baseBean null, so it takes the failure branch.
                try {
                    baseBean = gson.fromJson(data,BaseBean.class);
                } catch (JsonSyntaxException e) {
                }
                // Success needs the code string to equal "100" exactly. A null bean, a null code
                // or any other code shows the retry toast and restores the toggle.
                if (baseBean != null && "100".equals(baseBean.getCode())){
                    loadingDialog.dismiss();
                } else {
                    Toast.makeText(context, "操作失败请重试", Toast.LENGTH_SHORT).show();
                    undo.run();
                }
            }
            if (msg.what == 2){
                loadingDialog.dismiss();
                Toast.makeText(context, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                undo.run();
            }
        }

    };
    /**
     * Handles unfollow replies the same way handler handles follow replies; both call the one
     * shared undo.
     */
    Handler handler1 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                loadingDialog.dismiss();
                String data = (String) msg.obj;
                Gson gson = new Gson();
                BaseBean baseBean = null;
                try {
                    baseBean = gson.fromJson(data,BaseBean.class);
                } catch (JsonSyntaxException e) {
                }
                if (baseBean != null && "100".equals(baseBean.getCode())){
                    loadingDialog.dismiss();
                } else {
                    Toast.makeText(context, "操作失败请重试", Toast.LENGTH_SHORT).show();
                    undo.run();
                }
            }
            if (msg.what == 2){
                loadingDialog.dismiss();
                Toast.makeText(context, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                undo.run();
            }
        }

    };
    /**
     * Does not call notifyDataSetChanged, so the rows change only after the caller notifies the
     * adapter.
     */
    public void setData(List<GuanzhuListBean> g){
        this.guanzhulist = g;
    }
    /**
     * Clears the current list in place and also does not notify the adapter.
     */
    public void clearData(){
        guanzhulist.clear();
    }
}
