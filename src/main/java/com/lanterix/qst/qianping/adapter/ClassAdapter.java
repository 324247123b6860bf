/*
 * Shows a list of strings with one selected entry drawn in red and the rest in black. isClicks is
 * a flag list parallel to mDatas. A tap clears every flag, sets the tapped row's flag, redraws all
 * rows and then calls the registered listener.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterix.qst.qianping.R;

import java.util.ArrayList;
import java.util.List;

public class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.ViewHolder> {
    private List<String> mDatas;
    private LayoutInflater mInflater;
    private List<Boolean> isClicks;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * isClicks is sized once from datas. Binding reads isClicks.get(position), so mDatas must not
     * grow past this size.
     */
    public ClassAdapter(Context context, List<String> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        isClicks = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            isClicks.add(false);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.class_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // mTxt is filled in here instead of in the holder constructor, so holders only get their
        // text view through this method.
        viewHolder.mTxt = (TextView) view.findViewById(R.id.tx_class);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.mTxt.setText(mDatas.get(position));
        // The click handler is attached only while a listener is set. Rows bound before
        // setOnItemClickListener stay unclickable until they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current layout position rather than the bind-time index,
                    // since the holder may have been rebound since then.
                    int pos = holder.getLayoutPosition();
                    for (int i=0; i<isClicks.size(); i++){
                       isClicks.set(i, false);
                    }
                    isClicks.set(pos, true);
                    // Redraws before calling the listener, so every row picks up its new color.
                    notifyDataSetChanged();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }

        // Both colors are set on every bind, so a reused holder never keeps the previous row's
        // red.
        if (isClicks.get(position))
            holder.mTxt.setTextColor(Color.parseColor("#ff0000"));
        else
            holder.mTxt.setTextColor(Color.parseColor("#000000"));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTxt;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
