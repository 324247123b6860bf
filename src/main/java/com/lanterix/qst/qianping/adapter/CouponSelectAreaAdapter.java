/*
 * Lists areas in a RecyclerView for the coupon selection screen, coloured by each area's state.
 * Tapping an area sends that area's business district list to the static cbdAdapter of
 * CouponSelectActivity to fill its district list. The static fields and the nointer listener are
 * shared by all instances of this class.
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
import com.lanterix.qst.qianping.mvp.View.activity.CouponSelectActivity;

import java.util.List;

public class CouponSelectAreaAdapter extends RecyclerView.Adapter<CouponSelectAreaAdapter.PCViewHolder> {

    private List<CBDBean.ResultBean> areaList;
    private Context context;
    /**
     * Fixed at 0 in the shown code, so the bind log always shows the first area's state.
     */
    private int oldpo = 0;
    private int newpo;
    /**
     * Static, so it holds one value for all instances of this adapter.
     */
    public static int oldposition;
    public static int newposition;
    public static int first_sel;
    /**
     * Single class-wide listener; a later nointer call replaces an earlier one.
     */
    public static nointer nointer_listener;

    public CouponSelectAreaAdapter(Context context, List<CBDBean.ResultBean> areaList) {
        this.context = context;
        this.areaList = areaList;
    }

    @NonNull
    @Override
    public PCViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pc_item_layout,parent,false);
        PCViewHolder pcViewHolder = new PCViewHolder(view);
        return pcViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final PCViewHolder holder, final int position) {
        // With colour set only for states 1 and 0, recycling is disabled so a row never keeps
        // colour from an earlier bind.
        holder.setIsRecyclable(false);
        holder.tv_pc.setText(areaList.get(position).getArea());
        Log.e("tag_adapter",areaList.get(oldpo).getState()+"");
        if (areaList.get(position).getState() ==1){
            holder.tv_pc.setTextColor(context.getResources().getColor(R.color.fujin_sel));
        }
        // State -1 leaves the inflated colour alone; 1 highlights and 0 uses the normal text
        // colour.
        if (areaList.get(position).getState()==-1){

        }else if (areaList.get(position).getState()==0){
            holder.tv_pc.setTextColor(context.getResources().getColor(R.color.tx_heiti));
        }
        holder.tv_pc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Depends on CouponSelectActivity.cbdAdapter being set before the tap, as it is
                // reached through a static field.
                CouponSelectActivity.cbdAdapter.setData(areaList.get(position).getCbds());
            }
        });
    }

    public static void nointer(nointer nointer_listener){
        CouponSelectAreaAdapter.nointer_listener = nointer_listener;
    }

    public interface nointer{
        void no_inter();
    }

    @Override
    public int getItemCount() {
        return areaList.size();
    }

    public class PCViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_pc;

        public PCViewHolder(View view) {
            super(view);
            tv_pc = view.findViewById(R.id.tv_pc);
        }
    }
}
