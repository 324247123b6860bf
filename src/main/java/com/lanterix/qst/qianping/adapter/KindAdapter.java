/*
 * Shows tag labels in a list and tracks one selected tag through each item's state value. State 1
 * colors the label with the selected color, 0 with the normal color, and -1 leaves the layout's
 * own color. A tap reports the tag id to a static listener. It then moves state 1 from the
 * previous selection to the tapped tag and rebinds both rows.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterix.qst.qianping.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 千评里 tab 标签的适配器
 */

public class KindAdapter extends RecyclerView.Adapter<KindAdapter.PCViewHolder> {

    private Context context;
    private List<TagsBean.Result> tags = new ArrayList<>();
    /**
     * Index of the tag last set to state 1. setData resets it to 0.
     */
    private int oldpo = 0;
    private int newpo;

    public KindAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public PCViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.kind_item_layout, parent, false);
        return new PCViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull final PCViewHolder holder, final int position) {
        // The holder is kept out of the recycle pool, so a state -1 label cannot carry over a
        // color from an earlier bind.
        holder.setIsRecyclable(false);//禁止刷新不缓存
        holder.tv_kind.setText(tags.get(position).getTagName());
        Log.e("tag_adapter", "" + tags.get(oldpo).getState());
        if(tags.get(position).getState()==1){
                holder.tv_kind.setTextColor(context.getResources().getColor(R.color.fujin_sel));
            }

        if(tags.get(position).getState()!=-1){

            // State 1 was colored above. This block gives state 0 the normal color.
            if(tags.get(position).getState()==0){
                holder.tv_kind.setTextColor(context.getResources().getColor(R.color.tx_heiti));
            }
        }



        //点击查询
        holder.tv_kind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is static and may be unset. The selection still moves when no
                // listener is registered.
                if(select_listener!=null){
                    select_listener.text(tags.get(position).getId());
                }
                //重置点击颜色
                Log.e("tag_old", oldpo + "" + "|" + position);
                // Example: oldpo is 0 and the user taps position 3. Tag 0 goes to state 0, tag 3
                // to state 1, oldpo becomes 3, and rows 0 and 3 rebind.
                tags.get(oldpo).setState(0);
                notifyItemChanged(oldpo);
                newpo = position;
                tags.get(newpo).setState(1);
                oldpo = newpo;
                //设置新的点击颜色
                notifyItemChanged(position);
                Log.e("tag_new", oldpo + "");
                Log.e("tags", tags.toString());

            }
        });


    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public class PCViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_kind;

        public PCViewHolder(View itemView) {
            super(itemView);
            tv_kind = (TextView) itemView.findViewById(R.id.tv_kind);


        }
    }

    /**
     * The list is held by reference, and its states come from the caller. oldpo is reset to 0 so
     * the next tap clears the first tag.
     */
    public void setData(List<TagsBean.Result> tags) {
        this.tags = tags;
        oldpo = 0;
        notifyDataSetChanged();
    }


    /**
     * Shared by all instances; the last listener passed to select receives every tap.
     */
    public static select select_listener;
    public static void select(select select_listener){

        KindAdapter.select_listener = select_listener;

    }
    public interface select{

        void text(int selected);

    }

}
