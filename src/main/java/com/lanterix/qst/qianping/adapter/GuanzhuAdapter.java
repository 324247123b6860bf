/*
 * Shows a list of followed users, each row with fan and share counts, nickname, avatar and a
 * follow toggle, and tapping the avatar opens OtherInfoActivity for that user. Flipping a toggle
 * shows the shared loading dialog, arms an undo for that tap, then posts a follow request
 * (checked) or an unfollow request (unchecked) with the stored user token. Results come back as
 * Messages to handler for follow or handler1 for unfollow. Both dismiss the dialog and, unless the
 * body parses with code 100, toast and run the armed undo.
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

public class GuanzhuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount is 0 before setData; setData replaces this reference instead
     * of copying into it.
     */
    private List<GuanzhuListBean> guanzhulist = new ArrayList<>();
    private LoadingDialog loadingDialog;

    public GuanzhuAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Made with the first holder and shared by all rows, so the handlers dismiss the dialog
        // that a toggle showed.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, "正在处理..", R.mipmap.ic_dialog_loading);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.guanzhu_item_layout, parent, false);
        GZ_ViewHolder gz_viewHolder = new GZ_ViewHolder(view);
        return gz_viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Every holder comes from onCreateViewHolder, so this cast always holds.
        final GZ_ViewHolder gz_viewHolder = (GZ_ViewHolder) holder;
        // Each count is joined to its suffix by string concatenation, e.g. a starCount of 12 shows
        // as 12个粉丝.
        gz_viewHolder.guanzhu_fensinum.setText(guanzhulist.get(position).getStarCount() + "个粉丝");
        gz_viewHolder.guanzhu_nickname.setText(guanzhulist.get(position).getNickname());
        gz_viewHolder.guanzhu_fenxiangnum.setText(guanzhulist.get(position).getQpCount() + "个分享");
        // Glide loads the icon asynchronously, and a new into() on the same ImageView replaces any
        // load still pending from the row's previous user.
        Glide.with(context).load(guanzhulist.get(position).getIcon()).into(gz_viewHolder.guanzhu_im);
        gz_viewHolder.guanzhu_im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OtherInfoActivity.class);
                // position is captured when the row is bound, so the extra carries the id of the
                // user at that index in the list.
                intent.putExtra("userid", guanzhulist.get(position).getUserId());
                context.startActivity(intent);
            }
        });
        // Only the value 1 gets the fm_huxiangguanzhu background and a listener that swaps
        // backgrounds on toggle. Any other value gets the layout's original background and a
        // listener that only sends requests.
        int isStarEachother = guanzhulist.get(position).getIsStarEachother();
        Log.e("isStarEachother",""+isStarEachother);
        // The listener is removed first so that resetting a recycled toggle does not fire the
        // previous row's listener and post a request.
        gz_viewHolder.guanzhu_toogle.setOnCheckedChangeListener(null);
        // guanzhu_checked is the state inflated from the layout, so every bind starts the toggle
        // at the layout default rather than at a per-user state.
        gz_viewHolder.guanzhu_toogle.setChecked(gz_viewHolder.guanzhu_checked);
        if (isStarEachother==1){
            gz_viewHolder.guanzhu_toogle.setBackgroundResource(R.mipmap.fm_huxiangguanzhu);
            gz_viewHolder.guanzhu_toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Shown before the request and dismissed by handler or handler1 when a
                    // response or failure arrives.
                    loadingDialog.show();
                    // Example: the user unchecks the toggle, so isChecked is false; the undo would
                    // re-check it and restore fm_huxiangguanzhu, while this tap sends unfollow and
                    // shows fm_guanzhu.
                    armUndo(buttonView, !isChecked, this, isChecked ? R.mipmap.fm_guanzhu : R.mipmap.fm_huxiangguanzhu);
                    if (isChecked) {
                        // The token falls back to an empty string when none is stored.
                        guanzhu((String) SPUtils.get(context, "usertoken", ""), guanzhulist.get(position).getUserId());
                        gz_viewHolder.guanzhu_toogle.setBackgroundResource(R.mipmap.fm_huxiangguanzhu);
                    } else {
                        quxiaoguanzhu((String) SPUtils.get(context, "usertoken", ""), guanzhulist.get(position).getUserId());
                        gz_viewHolder.guanzhu_toogle.setBackgroundResource(R.mipmap.fm_guanzhu);
                    }
                }
            });
        }else {
            // guanzhu_bg is the background read from the inflated layout, so a recycled row loses
            // any mutual icon set for an earlier user.
            gz_viewHolder.guanzhu_toogle.setBackgroundDrawable(gz_viewHolder.guanzhu_bg);
            gz_viewHolder.guanzhu_toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    loadingDialog.show();
                    // bg 0 makes the undo flip only the check state and leave the background
                    // alone.
                    armUndo(buttonView, !isChecked, this, 0);
                    if (isChecked) {
                        guanzhu((String) SPUtils.get(context, "usertoken", ""), guanzhulist.get(position).getUserId());
                    } else {
                        quxiaoguanzhu((String) SPUtils.get(context, "usertoken", ""), guanzhulist.get(position).getUserId());
                    }
                }
            });
        }
    }

    /**
     * Built by the no-argument constructor while the adapter is constructed, so handleMessage runs
     * on that thread's looper. what 1 carries the follow response body and what 2 a failed call.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                loadingDialog.dismiss();
                String result = (String) msg.obj;
                Gson gson = new Gson();
                // A body that does not parse into a BaseBean with code 100 is reported as a failure.
                BaseBean baseBean = null;
                try {
                    baseBean = gson.fromJson(result, BaseBean.class);
                } catch (JsonSyntaxException e) {
                }
                String code = baseBean == null ? null : baseBean.getCode();
                if (!"100".equals(code)) {
                    Toast.makeText(context, "操作失败请重试", Toast.LENGTH_SHORT).show();
                    // Puts back the toggle of the latest tap without firing its listener, so the
                    // rollback sends no second request.
                    undo.run();
                }
                if ("100".equals(code)) {
                    loadingDialog.dismiss();

                }
            }
            if (msg.what == 2) {
                loadingDialog.dismiss();
                Toast.makeText(context, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                undo.run();
            }
        }
    };

    @Override
    public int getItemCount() {
        return guanzhulist.size();
    }

    /**
     * Puts the last tapped toggle back, and in the mutual branch its icon (bg 0 leaves it), when
     * the server refuses or the request fails. The listener is detached meanwhile so no request is sent.
     */
    private Runnable undo;
    /**
     * Must run before the request is posted, because both handlers call undo.run() when a request
     * fails.
     */
    private void armUndo(final CompoundButton button, final boolean checked, final CompoundButton.OnCheckedChangeListener listener, final int bg) {
        undo = undoOf(button, checked, listener, bg);
    }

    /** The undo of one tap; the follow lists of other users arm theirs with it too. */
    static Runnable undoOf(final CompoundButton button, final boolean checked, final CompoundButton.OnCheckedChangeListener listener, final int bg) {
        return new Runnable() {
            @Override
            public void run() {
                // Detaching first keeps setChecked from calling the listener, which would show the
                // dialog, re-arm the undo and post another request. The same listener is
                // reattached afterwards so later taps still work.
                button.setOnCheckedChangeListener(null);
                button.setChecked(checked);
                if (bg != 0) button.setBackgroundResource(bg);
                button.setOnCheckedChangeListener(listener);
            }
        };
    }

    /**
     * 关注别人
     *
     * @param usertoken
     */
    public void guanzhu(String usertoken, int imserverid) {
        Map<String, String> map = new ConcurrentSkipListMap<>();
        // The target user's id is sent as text under userStarId, e.g. id 42 becomes "42".
        map.put("userStarId", "" + imserverid);
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.follow, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // string() reads the whole body here, and an IOException it throws leaves through
                // the throws clause without a Message being sent.
                String result = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                // No body is attached, because what 2 alone makes the handler toast and undo.
                message.what = 2;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 取消关注
     *
     * @param usertoken
     * @param imserverid
     */
    public void quxiaoguanzhu(String usertoken, int imserverid) {
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("userStarId", "" + imserverid);
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.rmfollow, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = result;
                // Unfollow results go to handler1, not to handler.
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
     * Handles unfollow results the same way handler handles follow results. Both dismiss the one
     * shared dialog and run the one shared undo.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                loadingDialog.dismiss();
                String result = (String) msg.obj;
                Gson gson = new Gson();
                BaseBean baseBean = null;
                try {
                    baseBean = gson.fromJson(result, BaseBean.class);
                } catch (JsonSyntaxException e) {
                }
                String code = baseBean == null ? null : baseBean.getCode();
                if (!"100".equals(code)) {
                    Toast.makeText(context, "操作失败请重试", Toast.LENGTH_SHORT).show();
                    undo.run();
                }
                if ("100".equals(code)) {
                    loadingDialog.dismiss();

                }
            }
            if (msg.what == 2) {
                loadingDialog.dismiss();
                Toast.makeText(context, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                undo.run();
            }
        }
    };

    /**
     * Keeps the caller's list object and does not notify the RecyclerView, so the caller must
     * trigger a refresh.
     */
    public void setData(List<GuanzhuListBean> guanzhulist) {
        this.guanzhulist = guanzhulist;
    }

    /**
     * Clears in place, which also empties the list last passed to setData; no refresh is
     * triggered.
     */
    public void clearData() {
        guanzhulist.clear();
    }

    /**
     * Besides the row views, it keeps the toggle's background and checked state as inflated, and
     * onBindViewHolder restores both on every bind.
     */
    public class GZ_ViewHolder extends RecyclerView.ViewHolder {
        private ImageView guanzhu_im;
        private TextView guanzhu_nickname;
        private TextView guanzhu_fenxiangnum;
        private TextView guanzhu_fensinum;
        private ToggleButton guanzhu_toogle;
        private Drawable guanzhu_bg;
        private boolean guanzhu_checked;

        public GZ_ViewHolder(View itemView) {
            super(itemView);
            guanzhu_im = itemView.findViewById(R.id.guanzhu_im);
            guanzhu_nickname = itemView.findViewById(R.id.guanzhu_nickname);
            guanzhu_fenxiangnum = itemView.findViewById(R.id.guanzhu_fenxiangnum);
            guanzhu_fensinum = itemView.findViewById(R.id.guanzhu_fensishu);
            guanzhu_toogle = itemView.findViewById(R.id.guanzhu_togglebtn);
            guanzhu_bg = guanzhu_toogle.getBackground();
            guanzhu_checked = guanzhu_toogle.isChecked();
        }
    }
}
