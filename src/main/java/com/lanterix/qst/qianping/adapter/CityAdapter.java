/*
 * Lists city names. Tapping one colors it, writes its position to FujinFragment.city_oldposition
 * and passes the city's lat and log strings to a listener registered through the static select
 * method. oldposition, first_sel and the listener are static, so every instance of this adapter
 * shares them.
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
import com.lanterix.qst.qianping.bean.ProvinceJWBean;
import com.lanterix.qst.qianping.mvp.View.fragment.FujinFragment;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.PCViewHolder>{
    private Context context;
    private List<ProvinceJWBean.CityBean> cityBeans=new ArrayList<>();
    private ArrayList<ProvinceJWBean> provinceJWBeans;
    /**
     * Set only on the first tap after first_sel is 0; later taps leave it unchanged.
     */
    public static int oldposition=0;
    public static int newposition;
    /**
     * Switches to 1 on the first tap, and no code here sets it back to 0.
     */
    public static int first_sel = 0;
    public CityAdapter(Context context) {
        this.context = context;
    }
    @NonNull
    @Override
    public PCViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pc_item_layout,parent,false);
        PCViewHolder p_c_viewHolder = new PCViewHolder(view);
        return p_c_viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final PCViewHolder holder, final int position) {
        // Holders are not reused, so the color a tap sets stays with that row's view. The cost is
        // a new view for each row.
        holder.setIsRecyclable(false);
        holder.tv_pc.setText(cityBeans.get(position).getName());
        holder.tv_pc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.tv_pc.setTextColor(context.getResources().getColor(R.color.fujin_sel));
                FujinFragment.city_oldposition = position;
                if(select_listener!=null){
                    // Nothing is sent when no listener has been registered.
                    select_listener.text(cityBeans.get(position).getLat(),cityBeans.get(position).getLog());
                }
                if(first_sel == 0){
                    oldposition = position;
                }
            Log.e("adapter_position",position+"");
                first_sel = 1;
            }
        });
    }

    @Override
    public int getItemCount() {
        return cityBeans.size();
    }
    /**
     * Replaces the list by reference and redraws all rows.
     */
    public void setData(List<ProvinceJWBean.CityBean> cityBeans){
        this.cityBeans = cityBeans;
        notifyDataSetChanged();
    }
    public class PCViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_pc;
        public PCViewHolder(View itemView) {
            super(itemView);
            tv_pc = itemView.findViewById(R.id.tv_pc);
        }
    }
    public interface select{
        void text(String lat,String log);
    }
    public static select select_listener;
    /**
     * Only one listener exists for all instances, and each call replaces the previous one.
     */
    public static void select(select listener){
        select_listener = listener;
    }
}
