/*
 * Lists areas and shows the selected one in a highlight color. Tapping an area pushes its CBD list
 * into SearchActivity.cbdAdapter, clears the selection state of the area tapped before it, and
 * marks the tapped area as selected. oldpo holds that previous index in the instance, so selection
 * is tracked only while this adapter lives.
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
import com.lanterix.qst.qianping.bean.CBDBean;
import com.lanterix.qst.qianping.mvp.View.activity.SearchActivity;

import java.util.List;

public class SearchAreaAdapter extends RecyclerView.Adapter<SearchAreaAdapter.PCViewHolder> {
    private List<CBDBean.ResultBean> areaList;
    private Context context;
    public static int newposition;
    public static int first_sel;
    public static int oldposition;

    public SearchAreaAdapter(Context context, List<CBDBean.ResultBean> areaList) {
        this.context = context;
        this.areaList = areaList;
    }

    @NonNull
    @Override
    public PCViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.pc_item_layout, viewGroup, false);
        PCViewHolder pc_viewHolder = new PCViewHolder(view);
        return pc_viewHolder;
    }


    /**
     * Index of the last selected area; it starts at 0, so the first tap always clears the state of
     * item 0.
     */
    private int oldpo = 0;
    private int newpo;
    public static nointer nointer_listener;

    @Override
    public void onBindViewHolder(@NonNull final PCViewHolder pc_viewHolder, final int i) {
        pc_viewHolder.setIsRecyclable(false);
        pc_viewHolder.tv_pc.setText(areaList.get(i).getArea());
        Log.e("tag_adapter",areaList.get(oldpo).getState()+"");
        // State 1 shows the highlight color and state 0 the normal color; -1 or any other value
        // keeps the color from the layout.
        if (areaList.get(i).getState() == 1) {
            pc_viewHolder.tv_pc.setTextColor(context.getResources().getColor(R.color.fujin_sel));
        }
        if (areaList.get(i).getState() != -1) {
            if (areaList.get(i).getState() == 0) {
                pc_viewHolder.tv_pc.setTextColor(context.getResources().getColor(R.color.tx_heiti));

            }
        }


        pc_viewHolder.tv_pc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs SearchActivity.cbdAdapter to be set before any tap, because the tapped
                // area's CBD list is handed straight to it.
                SearchActivity.cbdAdapter.setData(areaList.get(i).getCbds());
                Log.e("tag_old",oldpo+"|"+i);
                // The state is cleared before it is set, so tapping the selected item again ends
                // with it still selected. For example, with oldpo 0 a tap on item 2 sets item 0 to
                // 0 and item 2 to 1, then stores oldpo = 2.
                areaList.get(oldpo).setState(0);
                notifyItemChanged(oldpo);
                newpo = i;
                areaList.get(newpo).setState(1);
                oldpo = newpo;
                notifyItemChanged(i);
                Log.e("tag_new", oldpo + "");

            }
        });
    }

    @Override
    public int getItemCount() {
        return areaList.size();
    }

    public class PCViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_pc;

        public PCViewHolder(View view) {
            super(view);
            tv_pc = view.findViewById(R.id.tv_pc);
        }
    }

    public interface nointer {
        void no_inter();
    }

    /**
     * Stores the listener in a static field, so it is shared by all instances and replaced by each
     * call.
     */
    public static void nointer(nointer nointer_listener) {
        SearchAreaAdapter.nointer_listener = nointer_listener;
    }
}
