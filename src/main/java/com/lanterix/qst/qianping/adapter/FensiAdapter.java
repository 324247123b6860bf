/*
 * Shows a user's fans as RecyclerView rows with avatar, nickname, share count and fan count, plus
 * a toggle that reflects mutual follow. Tapping the avatar opens OtherInfoActivity for that user.
 * Flipping the toggle shows a shared loading dialog and posts a follow or unfollow request. The
 * request's result comes back as a what-1 message (body) or what-2 message (failure) to the
 * handler field that was set just before the call. A body without code "100", or a failure, puts
 * the toggle back without sending another request.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import com.lanterix.qst.qianping.bean.FensiListBean;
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

public class FensiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Starts as an empty list, so getItemCount is 0 until setData supplies data.
     */
    private List<FensiListBean> fensilist=new ArrayList<>();
    private Context context;

    public FensiAdapter(Context context) {
        this.context = context;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A dialog is created with the first holder, and all rows share it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, "正在处理..", R.mipmap.ic_dialog_loading);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.fensi_item_layout, parent, false);
        return new GZ_ViewHolder(view);
    }

    /**
     * onCreateViewHolder only ever creates GZ_ViewHolder, so this cast always holds.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GZ_ViewHolder viewHolder = (GZ_ViewHolder) holder;
        viewHolder.guanzhu_fensinum.setText(fensilist.get(position).getStarCount()+"个粉丝");
        viewHolder.guanzhu_nickname.setText(fensilist.get(position).getNickname());
        viewHolder.guanzhu_fenxiangnum.setText(fensilist.get(position).getQpCount()+"个分享");
        Glide.with(context).load(fensilist.get(position).getIcon()).into(viewHolder.guanzhu_im);
        viewHolder.guanzhu_im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OtherInfoActivity.class);
                // The target's user id goes to OtherInfoActivity under the "userid" extra.
                intent.putExtra("userid",fensilist.get(position).getUserId());
                context.startActivity(intent);
            }
        });
        // 复用的条目不能在设置状态时触发旧的监听
        viewHolder.guanzhu_toogle.setOnCheckedChangeListener(null);
        // Only a value of 1 counts as mutual follow. Any other value shows the toggle unchecked.
        if(fensilist.get(position).getIsStarEachother()==1){
            viewHolder.guanzhu_toogle.setChecked(true);
        }else{
            viewHolder.guanzhu_toogle.setChecked(false);
        }
        viewHolder.guanzhu_toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Reached only from a user flip, because binding and restoreToggle detach the listener
            // before calling setChecked.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The dialog is shown once per flip and dismissed in both what branches of
                // whichever handler receives the result.
                loadingDialog.show();
                // Kept so that restoreToggle can reattach this same listener after reverting the
                // toggle.
                final CompoundButton.OnCheckedChangeListener listener = this;
                if (isChecked){
                    String loginUserToken = (String) SPUtils.get(context, "usertoken", "");
                    // guanzhu's callbacks send to the handler field as it is when the response
                    // arrives. The field must therefore be assigned before guanzhu is called; if
                    // it is null, sendMessage throws.
                    handler = new Handler(){
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what){
                                case 1:
                                    loadingDialog.dismiss();
                                    String str = (String) msg.obj;
                                    Gson gson = new Gson();
                                    BaseBean baseBean = null;
                                    try {
                                        baseBean = gson.fromJson(str, BaseBean.class);
                                    } catch (JsonSyntaxException e) {
                                    }
                                    // Worked case: the user checks the toggle and the body's code
                                    // is "200", or the body doesn't parse. Then restoreToggle sets
                                    // it unchecked again without firing a new request.
                                    if(baseBean != null && "100".equals(baseBean.getCode())){
                                        loadingDialog.dismiss();
                                    }else{
                                        restoreToggle(buttonView, !isChecked, listener);
                                    }
                                break;
                                // what 2 comes from failed(). A toast is shown, and the
                                // toggle goes back to its earlier state.
                                case 2:
                                    loadingDialog.dismiss();
                                    Toast.makeText(context,"网络连接超时请重试",Toast.LENGTH_SHORT).show();
                                    restoreToggle(buttonView, !isChecked, listener);
                                    break;
                            }
                        }
                    };
                    guanzhu(loginUserToken,fensilist.get(position).getUserId());
                }else {
                    String loginUserToken = (String) SPUtils.get(context, "usertoken", "");
                    // Same flow as the follow branch, but through handler1, which quxiaoguanzhu
                    // posts to.
                    handler1 = new Handler(){
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what){
                                case 1:
                                    loadingDialog.dismiss();
                                    String str = (String) msg.obj;
                                    Gson gson = new Gson();
                                    BaseBean baseBean = null;
                                    try {
                                        baseBean = gson.fromJson(str, BaseBean.class);
                                    } catch (JsonSyntaxException e) {
                                    }
                                    if(baseBean != null && "100".equals(baseBean.getCode())){
                                        loadingDialog.dismiss();
                                    }else{
                                        restoreToggle(buttonView, !isChecked, listener);
                                    }
                                    break;
                                case 2:
                                    loadingDialog.dismiss();
                                    Toast.makeText(context,"网络连接超时请重试",Toast.LENGTH_SHORT).show();
                                    restoreToggle(buttonView, !isChecked, listener);
                                    break;
                            }
                        }
                    };
                    // The unfollow request goes out only after handler1 has been replaced above.
                    quxiaoguanzhu(loginUserToken,fensilist.get(position).getUserId());
                }
            }
        });
    }
    private Handler handler;
    private Handler handler1;
    private LoadingDialog loadingDialog;
    /**
     * Detaching the listener first keeps setChecked from firing another follow or unfollow
     * request. Reattaching the same listener keeps later user flips working.
     */
    private void restoreToggle(CompoundButton button, boolean checked, CompoundButton.OnCheckedChangeListener listener){
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }
    @Override
    public int getItemCount() {
        return fensilist.size();
    }
    /**
     * Holds the row's views. The fan count view uses the id R.id.guanzhu_fensishu.
     */
    public class GZ_ViewHolder extends RecyclerView.ViewHolder {
        private ImageView guanzhu_im;
        private TextView guanzhu_nickname;
        private TextView guanzhu_fenxiangnum;
        private TextView guanzhu_fensinum;
        private ToggleButton guanzhu_toogle;
        public GZ_ViewHolder(View view) {
            super(view);
            guanzhu_im = (ImageView) view.findViewById(R.id.guanzhu_im);
            guanzhu_nickname = (TextView) view.findViewById(R.id.guanzhu_nickname);
            guanzhu_fenxiangnum = (TextView) view.findViewById(R.id.guanzhu_fenxiangnum);
            guanzhu_fensinum = (TextView) view.findViewById(R.id.guanzhu_fensishu);
            guanzhu_toogle = (ToggleButton) view.findViewById(R.id.guanzhu_togglebtn);
        }

    }
    // 关注
    public void guanzhu(String usertoken,int id){
        // Sends the target id as "userStarId" to ApiUrl.follow. success forwards the body as what
        // 1, and failed sends what 2 with no body, both to handler.
        Map map = new ConcurrentSkipListMap();
        map.put("userStarId",""+id);
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.follow, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String str = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = str;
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
    // 取消关注
    public void quxiaoguanzhu(String usertoken,int id){
        // Mirror of guanzhu for ApiUrl.rmfollow, delivering both outcomes to handler1 instead.
        Map map = new ConcurrentSkipListMap();
        map.put("userStarId",""+id);
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.rmfollow, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String str = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = str;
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
     * Keeps the caller's list by reference and does not notify the RecyclerView, so the caller has
     * to refresh it.
     */
    public void setData(List<FensiListBean> data){//粉丝
        fensilist=data;
    }
    /**
     * Clears the held list in place, which also empties a list the caller passed to setData. It
     * does not notify the RecyclerView either.
     */
    public void clearData(){
        fensilist.clear();
    }
}
