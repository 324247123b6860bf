/*
 * Lists tag names as tappable text items; tapping one passes that tag's id and name to a static
 * listener. Because the listener is static, the last one registered through select() serves every
 * instance of this adapter. setData swaps in a new list and redraws all rows.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterix.qst.qianping.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAllAdapter extends RecyclerView.Adapter<SearchAllAdapter.PCViewHolder> {
    /**
     * Starts empty, so an adapter built with the one-argument constructor shows nothing until
     * setData is called.
     */
    private List<TagsBean.Result> tags = new ArrayList<>();
    private Context context;

    public SearchAllAdapter(Context context) {
        this.context = context;
    }

    public SearchAllAdapter(Context context, List<TagsBean.Result> tags) {
        this.context = context;
        this.tags = tags;
    }

    @NonNull
    @Override
    public PCViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.pc_item_layout, viewGroup, false);
        PCViewHolder pc_viewHolder = new PCViewHolder(view);
        return pc_viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PCViewHolder pc_viewHolder, final int i) {
        // Marks the holder as not recyclable, so RecyclerView does not put it in the recycled-view
        // pool after it leaves the screen.
        pc_viewHolder.setIsRecyclable(false);
        pc_viewHolder.tv_pc.setText(tags.get(i).getTagName());
        pc_viewHolder.tv_pc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until a listener has been registered through select().
                if (select_listener != null) {
                    select_listener.text(tags.get(i).getId(), tags.get(i).getTagName());
                }

            }
        });
    }


    @Override
    public int getItemCount() {
        return tags.size();
    }

    public void setData(List<TagsBean.Result> tags) {
        this.tags = tags;
        // Redraws every row because the whole list reference has been replaced.
        notifyDataSetChanged();
    }

    public class PCViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_pc;

        public PCViewHolder(View view) {
            super(view);
            tv_pc = view.findViewById(R.id.tv_pc);
        }
    }

    public interface select {
        void text(int id, String tagName);
    }

    public static select select_listener;

    public static void select(select listener) {
        select_listener = listener;
    }
}
