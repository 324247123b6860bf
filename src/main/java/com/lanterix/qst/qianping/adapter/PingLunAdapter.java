/*
 * Lists comments as rows showing the author's avatar, nickname, time, text and the first image
 * attached to the comment. Tapping a row's pinglun_line opens NewXiangQingActivity with the
 * comment's shallowCommentId under the "qpid" key. The list comes from setData and is read again
 * by index when a row is clicked. Rows change only after the caller notifies the adapter.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.FileListBean;
import com.lanterix.qst.qianping.bean.MyPinglunBeanList;
import com.lanterix.qst.qianping.mvp.View.activity.NewXiangQingActivity;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class PingLunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MyPinglunBeanList> pinglunlist = new ArrayList<>();
    private LoadingDialog loadingDialog;

    public PingLunAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        loadingDialog = new LoadingDialog(context, "正在处理..", R.mipmap.ic_dialog_loading);

        View view = LayoutInflater.from(context).inflate(R.layout.pinglun_item_layout, parent, false);
        return new PL_ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PL_ViewHolder viewHolder = (PL_ViewHolder) holder;
        String url = pinglunlist.get(position).getIcon();
        viewHolder.pinglun_comment.setText(pinglunlist.get(position).getContent());
        viewHolder.pinglun_nickname.setText(pinglunlist.get(position).getNickname());
        // createdAt is unboxed with longValue() and formatted by TimeUtil.getChatTimeStr, so each
        // item needs a non-null createdAt.
        viewHolder.pinglun_time.setText(TimeUtil.getChatTimeStr(pinglunlist.get(position).getCreatedAt().longValue()));
        Glide.with(context).load(url).into(viewHolder.pinglun_im);
        // Only the first entry of fileList is shown, cast to FileListBean. Each comment must have
        // at least one file, or get(0) throws.
        Glide.with(context).load(((FileListBean) pinglunlist.get(position).getFileList().get(0)).getUrl()).into(viewHolder.pinglun_photo);
        viewHolder.pinglun_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewXiangQingActivity.class);
                // The value under "qpid" is the shallow comment id, read at click time from this
                // bind-time position.
                intent.putExtra("qpid", pinglunlist.get(position).getShallowCommentId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pinglunlist.size();
    }

    public class PL_ViewHolder extends RecyclerView.ViewHolder {
        private ImageView pinglun_im, pinglun_photo;
        private TextView pinglun_nickname, pinglun_time, pinglun_comment;
        private ToggleButton guanzhu_toogle;
        private LinearLayout pinglun_line;

        public PL_ViewHolder(View itemView) {
            super(itemView);
            pinglun_im = itemView.findViewById(R.id.pinglun_item_im);
            pinglun_photo = itemView.findViewById(R.id.pinglun_item_photo);
            pinglun_nickname = itemView.findViewById(R.id.pinglun_item_nickname);
            pinglun_time = itemView.findViewById(R.id.pinglun_item_time);
            pinglun_comment = itemView.findViewById(R.id.pinglun_item_comment);
            pinglun_line = itemView.findViewById(R.id.pinglun_line);

        }
    }

    private Handler handler;
    private Handler handler1;

    /**
     * Clears the list in place; after setData this is the caller's own list.
     */
    public void clearData() {
        pinglunlist.clear();
    }

    /**
     * Keeps the given list itself, not a copy, and does not notify the adapter.
     */
    public void setData(List<MyPinglunBeanList> g) {
        this.pinglunlist = g;
    }



}
