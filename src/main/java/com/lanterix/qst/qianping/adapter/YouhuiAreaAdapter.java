/*
 * Lists areas as single-select text rows, with each area bean's state holding selection (1
 * selected, 0 normal). A tap clears the row at oldpo, marks the tapped row, and redraws both rows.
 * It then records the tapped row as oldpo and pushes that area's cbds list into CheapFragmentNew's
 * static cbdAdapter, which must be set before the first tap.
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
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;

import java.util.List;

public class YouhuiAreaAdapter extends RecyclerView.Adapter<YouhuiAreaAdapter.PCViewHolder> {
    private Context context;
    private List<CBDBean.ResultBean> areaList;
    public static int newposition,oldposition;
    public static int first_sel=0;
    /**
     * oldpo starts at 0, so the first tap clears row 0's state even if another row was marked
     * selected in the data.
     */
    private int oldpo=0,newpo;


    public YouhuiAreaAdapter(Context context, List<CBDBean.ResultBean> areaList) {
        this.context = context;
        this.areaList = areaList;
    }



    @NonNull
    @Override
    public PCViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(context).inflate(R.layout.pc_item_layout,parent,false);
        PCViewHolder holder=new PCViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final PCViewHolder holder, final int position) {

        // Holders are not reused, so each bound row keeps its own listener and color rather than
        // inheriting another position's.
        holder.setIsRecyclable(false);

        holder.tv_pc.setText(areaList.get(position).getArea());
        Log.e("tag_adapter",""+areaList.get(oldpo).getState());

        // State 1 gets the highlight color and 0 the normal color. Any other value keeps the color
        // the view already has.
        if(areaList.get(position).getState() == 1) {
            //如果是选中
            holder.tv_pc.setTextColor(context.getResources().getColor(R.color.fujin_sel));
        }
        if(areaList.get(position).getState() == 0) {
            //如果普通的可点击状态
            holder.tv_pc.setTextColor(context.getResources().getColor(R.color.tx_heiti));
        }

        
        holder.tv_pc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old item is cleared before the new one is marked, so tapping the selected
                // row keeps it selected. Both rows are redrawn.
                areaList.get(oldpo).setState(0);
                areaList.get(position).setState(1);

                notifyItemChanged(position);
                notifyItemChanged(oldpo);

                oldpo = position;


                // The second list is replaced with the tapped area's cbds, which keeps both lists
                // in step.
                CheapFragmentNew.cbdAdapter.setData(areaList.get(position).getCbds());

            }
        });



    }

    @Override
    public int getItemCount() {
        return areaList.size();
    }


    public interface nointer{
        void no_inter();
    }
    public static nointer nointer_listener;
    public static void nointer(nointer listener){
        nointer_listener=listener;
    }



    public class PCViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_pc;

        public PCViewHolder(View view) {
            super(view);
            tv_pc=(TextView)view.findViewById(R.id.tv_pc);
        }
    }
}
