/*
 * Shows the CBD names of the area most recently passed to setData; the list is empty until then.
 * Tapping a name passes that name and its id to a static listener, so the last listener registered
 * through select() serves every instance.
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
import com.lanterix.qst.qianping.bean.CBDBean;

import java.util.ArrayList;
import java.util.List;

public class SearchCBDAdapter extends RecyclerView.Adapter<SearchCBDAdapter.PCViewHolder> {
    /**
     * Starts empty and is replaced in full by each setData call.
     */
    private List<CBDBean.ResultBean.cbds> cityBeans = new ArrayList<>();
    private Context context;
    public static int first_sel;
    public static int oldposition;

    public SearchCBDAdapter(Context context) {
        this.context = context;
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
        // Marks the holder as not recyclable, so RecyclerView keeps it out of the recycled-view
        // pool.
        pc_viewHolder.setIsRecyclable(false);
        pc_viewHolder.tv_pc.setText(cityBeans.get(i).getCbd());
        pc_viewHolder.tv_pc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (select_listener != null) {
                    // The name comes first and the id second, the reverse of the tag adapter's
                    // text(id, tagName).
                    select_listener.cbd(cityBeans.get(i).getCbd(), cityBeans.get(i).getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cityBeans.size();
    }

    public class PCViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_pc;

        public PCViewHolder(View view) {
            super(view);
            tv_pc = view.findViewById(R.id.tv_pc);
        }
    }

    /**
     * Replaces the list reference and redraws every row; the caller's list is used directly, not
     * copied.
     */
    public void setData(List<CBDBean.ResultBean.cbds> cityBeans) {
        this.cityBeans = cityBeans;
        notifyDataSetChanged();
    }

    public interface select {
        void cbd(String str, int id);
    }

    /**
     * Static, so a listener set through select() stays in place for every instance until it is
     * replaced.
     */
    public static select select_listener;

    public static void select(select listener) {
        select_listener = listener;
    }
}
