/*
 * Lists another user's followers, each row with counts, an avatar that opens that user's profile,
 * and a toggle to follow or unfollow them. A toggle change shows the shared loading dialog, arms
 * undo with the pre-tap state and posts to the follow or unfollow endpoint through NetUtils. The
 * reply comes back as a Message to handler or handler1, which dismiss the dialog, check the
 * BaseBean code, and on failure toast and run undo. The dialog and undo are fields shared by all
 * rows, and the dialog exists only once onCreateViewHolder has run.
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

public class OtherFensiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LoadingDialog loadingDialog;
    private List<FensiListBean> fensilist = new ArrayList<>();

    public OtherFensiAdapter(Context context) {
        this.context = context;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The dialog is made with the first holder. Every toggle shows that dialog, and both
        // handlers dismiss that same field.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, "正在处理..", R.mipmap.ic_dialog_loading);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.fensi_item_layout, viewGroup, false);
        RecyclerView.ViewHolder guanZhuViewHolder = new GZ_ViewHolder(view);
        return guanZhuViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final GZ_ViewHolder gz_viewHolder = (GZ_ViewHolder) viewHolder;
        // Counts are shown as the number with a suffix, e.g. starCount 12 gives 12个粉丝.
        gz_viewHolder.guanzhu_fensinum.setText(fensilist.get(position).getStarCount() + "个粉丝");
        gz_viewHolder.guanzhu_nickname.setText(fensilist.get(position).getNickname());
        gz_viewHolder.guanzhu_fenxiangnum.setText(fensilist.get(position).getQpCount() + "个分享");
        Glide.with(context).load(fensilist.get(position).getIcon()).into(gz_viewHolder.guanzhu_im);
        // The click listener reads the position captured at bind time, so the user id is that of
        // the row as it was bound.
        gz_viewHolder.guanzhu_im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, OtherInfoActivity.class);
                intent.putExtra("userid",fensilist.get(position).getUserId());
                context.startActivity(intent);
            }
        });
        int isStarEachother = fensilist.get(position).getIsStarEachother();
        int isUserStar = fensilist.get(position).getIsUserStar();
        // The old listener is removed before setChecked; otherwise restoring a recycled holder's
        // state would fire the previous row's listener and send a follow or unfollow request.
        gz_viewHolder.guanzhu_toogle.setOnCheckedChangeListener(null);
        if (isStarEachother == 1) {
            gz_viewHolder.guanzhu_toogle.setChecked(true);
            gz_viewHolder.guanzhu_toogle.setBackgroundResource(R.mipmap.fm_huxiangguanzhu);
            gz_viewHolder.guanzhu_toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Order matters: the dialog is shown and undo armed before the request,
                    // because the reply handler dismisses the dialog and may run undo. !b is the
                    // state before the tap and the icon passed is the one drawn for that state, so
                    // tapping to checked passes fm_guanzhu.
                    loadingDialog.show();
                    armUndo(compoundButton, !b, this, b ? R.mipmap.fm_guanzhu : R.mipmap.fm_huxiangguanzhu);
                    if (b == true) {
                        // The token is read from SPUtils on every tap, with an empty default when
                        // none is stored.
                        guanzhu((String) SPUtils.get(context, "usertoken", ""), fensilist.get(position).getUserId());
                        gz_viewHolder.guanzhu_toogle.setBackgroundResource(R.mipmap.fm_huxiangguanzhu);
                    } else {
                        quxiaoguanzhu((String) SPUtils.get(context, "usertoken", ""), fensilist.get(position).getUserId());
                        gz_viewHolder.guanzhu_toogle.setBackgroundResource(R.mipmap.fm_guanzhu);
                    }
                }
            });
        } else {
            // Not mutual: checked means the user already follows this person, and it is drawn with
            // the cancel-follow icon. When unchecked, the plain follow icon is set here.
            if (isUserStar == 1) {
                gz_viewHolder.guanzhu_toogle.setChecked(true);
                gz_viewHolder.guanzhu_toogle.setBackgroundResource(R.mipmap.fm_quxiaoguanzhu);


            } else {

                gz_viewHolder.guanzhu_toogle.setChecked(false);
                gz_viewHolder.guanzhu_toogle.setBackgroundResource(R.mipmap.fm_guanzhu);


            }
            // Unlike the mutual branch, this listener leaves the icon alone, so the one set at
            // bind stays until the row is bound again.
            gz_viewHolder.guanzhu_toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    loadingDialog.show();
                    armUndo(compoundButton, !b, this, 0);
                    if (b == true) {

                        guanzhu((String) SPUtils.get(context, "usertoken", ""), fensilist.get(position).getUserId());

                    } else {

                        quxiaoguanzhu((String) SPUtils.get(context, "usertoken", ""), fensilist.get(position).getUserId());

                    }
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return fensilist.size();
    }

    /**
     * Posts a follow of userid. The raw response body is read on the network callback and passed
     * to handler as what 1, so the JSON is parsed in handleMessage. On failure what 2 is sent.
     */
    public void guanzhu(String token, int userid) {
        // The map holds one key, the target user id as a string.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("userStarId", "" + userid);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.follow, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {

                // The body is read here on the callback's thread and only the text is passed on,
                // so handleMessage never touches the Response.
                String string = response.body().string();
                android.os.Message message = new android.os.Message();
                message.what = 1;
                message.obj = string;
                handler.sendMessage(message);

            }

            @Override
            public void failed(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * what 1 carries the response JSON. The dialog is dismissed before parsing. Any code other than
     * "100", or a body that does not parse, shows a failure toast. what 2 shows the timeout toast.
     * Both put the toggle back.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The Handler was made without a Looper argument, so it is tied to the looper of the
            // thread that built the adapter, and the dialog and toast are touched there rather
            // than on the network thread.
            if (msg.what == 1) {
                loadingDialog.dismiss();
                String result = (String) msg.obj;
                Gson gson = new Gson();
                BaseBean baseBean = null;
                try {
                    baseBean = gson.fromJson(result, BaseBean.class);
                } catch (JsonSyntaxException e) {
                }
                // "100".equals also covers a null code.
                if (baseBean != null && "100".equals(baseBean.getCode())) {
                    loadingDialog.dismiss();

                } else {
                    Toast.makeText(context, "操作失败请重试", Toast.LENGTH_SHORT).show();
                    // undo is whatever Runnable armUndo set last.
                    undo.run();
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
     * Same flow as guanzhu, but posts to ApiUrl.rmfollow and reports to handler1.
     */
    public void quxiaoguanzhu(String token, int userid) {
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("userStarId", "" + userid);
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.rmfollow, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {

                String string = response.body().string();
                android.os.Message message = new android.os.Message();
                message.what = 1;
                message.obj = string;
                handler1.sendMessage(message);

            }

            @Override
            public void failed(Call call, IOException e) {
                handler1.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Same checks as handler: dismiss the dialog, parse BaseBean, accept code "100", otherwise
     * toast and run undo.
     */
    private Handler handler1 = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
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
                if (baseBean != null && "100".equals(baseBean.getCode())) {
                    loadingDialog.dismiss();
                } else {
                    Toast.makeText(context, "操作失败请重试", Toast.LENGTH_SHORT).show();
                    undo.run();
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
     * Puts the last tapped toggle back, and in the mutual branch its icon (bg 0 leaves it), when
     * the server refuses or the request fails (see GuanzhuAdapter.undoOf).
     */
    private Runnable undo;
    /**
     * Called from both toggle listeners; each call replaces the previous Runnable, so only the
     * last tapped toggle can be restored.
     */
    private void armUndo(CompoundButton button, boolean checked, CompoundButton.OnCheckedChangeListener listener, int bg) {
        undo = GuanzhuAdapter.undoOf(button, checked, listener, bg);
    }

    /**
     * Looks up the row views once, so binding does not search the layout again.
     */
    public class GZ_ViewHolder extends RecyclerView.ViewHolder {
        private TextView guanzhu_fensinum;
        private TextView guanzhu_nickname;
        private TextView guanzhu_fenxiangnum;
        private ImageView guanzhu_im;
        private ToggleButton guanzhu_toogle;

        public GZ_ViewHolder(View view) {
            super(view);
            guanzhu_im = view.findViewById(R.id.guanzhu_im);
            guanzhu_nickname = view.findViewById(R.id.guanzhu_nickname);
            guanzhu_fenxiangnum = view.findViewById(R.id.guanzhu_fenxiangnum);
            // guanzhu_fensinum is bound to the guanzhu_fensishu id.
            guanzhu_fensinum = view.findViewById(R.id.guanzhu_fensishu);
            guanzhu_toogle = view.findViewById(R.id.guanzhu_togglebtn);
        }
    }

    public void setData(List<FensiListBean> fensiListBeans) {

        // The list is stored by reference and no notify is sent here.
        fensilist = fensiListBeans;


    }
    public void clearData() {

        // Clears the very list given to setData, so the caller's list is emptied as well; no
        // notify is sent here.
        fensilist.clear();


    }
}
