/*
 * Shows nested replies as single text rows, each drawing the sender's nickname and the content in
 * two font colours from one HTML string. The row count comes from a separate itemCount field
 * rather than from the list size, so callers control how many entries are shown through
 * setItemCount.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.CommentSonListBean;

import java.util.ArrayList;
import java.util.List;

public class SonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<CommentSonListBean> list = new ArrayList<>();
    /**
     * Starts at 1 and changes only through setItemCount. It must not exceed the list size, because
     * binding reads list.get(position) for every counted row.
     */
    private int itemCount = 1;


    public SonListAdapter(Context context, List<CommentSonListBean> list) {
        this.list = list;
        this.context = context;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.doublecomm_item_layout, null, false);
        RecyclerView.ViewHolder holder = new Videw_ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Builds one HTML string so that a single TextView shows two colours. For example,
        // nickname "Tom" and content "hi" produce "Tom: " followed by "hi".
        String name = "<font color=\"#cecece\">" + list.get(position).getFromNickname() + ":" + " " + "</font>";
        String content = "<font color=\"#101010\">" + list.get(position).getContent() + "</font>";

        ((Videw_ViewHolder) holder).textView.setText(Html.fromHtml(name + content));

    }

    @Override
    public int getItemCount() {

        return itemCount;
    }


    /**
     * Removes the first entry of the current list object, then swaps in the new list, and
     * refreshes row 0 only. Rows after the first are not redrawn here.
     */
    public void setData(List<CommentSonListBean> list) {
        this.list.remove(0);
        this.list = list;
        notifyItemChanged(0);
    }

    /**
     * Changes the count without notifying the RecyclerView, so the caller must trigger a refresh
     * afterwards.
     */
    public void setItemCount(int count) {
        itemCount = count;
    }

    public class Videw_ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public Videw_ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.double_item_tv);
        }


    }


}
