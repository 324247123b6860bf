/*
 * Shows a list of city names. Tapping a name passes its province and city to a static listener, if
 * one is set, and then broadcasts an intent with MainActivity.reload_action carrying the city
 * under "city". The broadcast is sent even when no listener is registered.
 */
package com.lanterix.qst.qianping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.CityChangeBean;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class CityChangeAdapter extends RecyclerView.Adapter<CityChangeAdapter.CityChangeViewHolder>{
    private List<CityChangeBean.Result> cityList=new ArrayList<>();
    private Context context;

    public CityChangeAdapter(Context context) {
        this.context = context;
    }
    @NonNull
    @Override
    public CityChangeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.city_change_item,parent,false);
        CityChangeViewHolder cityChangeViewHolder = new CityChangeViewHolder(view);
        return cityChangeViewHolder;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull CityChangeViewHolder holder, final int position) {
        holder.city_name.setText(cityList.get(position).getCity());
        holder.city_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(city_listener!=null){
                    city_listener.getCityMessage(cityList.get(position).getProvince(),cityList.get(position).getCity());
                }
                // Any receiver registered for MainActivity.reload_action gets the chosen city
                // through this broadcast.
                Intent intent =new Intent(MainActivity.reload_action);
                intent.putExtra("city",cityList.get(position).getCity());
                context.sendBroadcast(intent);
            }
        });
    }
    @Override
    public int getItemCount() {
        return cityList.size();
    }
    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    public void setData(List<CityChangeBean.Result> cityList){
        this.cityList = cityList;
        CityChangeAdapter.this.notifyDataSetChanged();
    }
    public class CityChangeViewHolder extends  RecyclerView.ViewHolder{
        private TextView city_name;
        public CityChangeViewHolder(View inflate) {
            super(inflate);
            city_name = inflate.findViewById(R.id.tv_city);
        }
    }
    public interface citySelectListener{
        void getCityMessage(String provice, String city);
    }
    /**
     * One static listener is shared by all instances. CitySelect replaces it, and it stays
     * referenced until it is replaced.
     */
    public static citySelectListener city_listener;
    public static void CitySelect(citySelectListener listener){
        city_listener = listener;
    }
}
