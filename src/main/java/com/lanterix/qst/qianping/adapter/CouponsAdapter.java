/*
 * Shows one selectable label per coupon in a RecyclerView and reports taps to a single static
 * listener. Each label's text depends on the coupon type, and its look depends on the coupon's
 * state field. A tap highlights the label at once and calls the listener with the position. The
 * adapter keeps no selection state of its own, so a later setDatas or bind redraws each label from
 * its state value.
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
import com.lanterix.qst.qianping.bean.CouponsBean;

import java.util.ArrayList;
import java.util.List;

/***
 * 优惠券的适配器
 */
public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.CouponsViewHolder> {
    /**
     * Starts empty so the list shows nothing until setDatas is called; afterwards it is the
     * caller's list, not a copy.
     */
    private List<CouponsBean> couponsBeanList = new ArrayList<>();

    private Context context;

    public CouponsAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public CouponsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.yhj_item,parent,false);
        CouponsViewHolder holder = new CouponsViewHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final CouponsViewHolder holder, final int position) {
        // Type 0 reads as amount, "代" and consume, so amount 50 and consume 100 give "50代100元代金券";
        // any other type gives amount, "元" and the coupon name.
        if (couponsBeanList.get(position).getType()==0) {
            holder.yhq_name.setText(couponsBeanList.get(position).getAmount() + "代" + couponsBeanList.get(position).getConsume() + "元代金券");
        }else {
            holder.yhq_name.setText(couponsBeanList.get(position).getAmount()+"元"+couponsBeanList.get(position).getName());
        }
        holder.yhq_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights only the tapped label; other labels keep their look until they are
                // rebound, since no state is changed here.
                holder.yhq_name.setBackgroundResource(R.drawable.yhq_select);
                // No listener registered means the tap changes only the background.
                if (listener!=null){
                    listener.select(position);
                }
            }
        });
        // State 0 draws the unselected style; any other value, not just 1, draws the selected
        // style, overriding the highlight a tap set once the row is rebound.
        if (couponsBeanList.get(position).getState()==0) {
            holder.yhq_name.setBackgroundResource(R.drawable.yhq_disselect);
            holder.yhq_name.setTextColor(context.getResources().getColor(R.color.fujin_dissel));
        }else {
            holder.yhq_name.setBackgroundResource(R.drawable.yhq_select);
            holder.yhq_name.setTextColor(context.getResources().getColor(R.color.fujin_sel));
        }
    }

    @Override
    public int getItemCount() {
        return couponsBeanList.size();
    }

    public void setDatas(List<CouponsBean> couponsBeanList){
        // Keeps the caller's list by reference, so later changes to that list show up on the next
        // bind.
        this.couponsBeanList = couponsBeanList;
        Log.e("couponBean",couponsBeanList.toString());
        notifyDataSetChanged();//刷新数据
    }

    public class CouponsViewHolder extends RecyclerView.ViewHolder {
        private TextView yhq_name;
        public CouponsViewHolder(View itemView) {
            super(itemView);
            yhq_name = itemView.findViewById(R.id.yhq_name);
        }
    }

    /**
     * Static, so one listener serves every CouponsAdapter instance; setSelectPosition replaces the
     * previous one.
     */
    public static yhqSelect listener;
    public interface yhqSelect{
        public void select(int position);
    }

    public static void setSelectPosition(yhqSelect listener){
        CouponsAdapter.listener = listener;
    }
}
