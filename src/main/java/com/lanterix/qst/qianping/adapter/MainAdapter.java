/*
 * Displays the home page's top bar of icons with names. A tap on an item passes its id, isUsed
 * value and name to a static MainRefersh listener. setDatas replaces the list by reference and
 * refreshes every row.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.MainBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的顶部栏的适配器
 */

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.MainViewHolder> {

    private Context context;
    private List<MainBean.Result> icons = new ArrayList<>();

    public MainAdapter(Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.main_item_layout,parent,false);
        return new MainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainViewHolder holder, final int position) {
        // The icon URL string is parsed and handed to the drawee view for loading.
        Uri uri = Uri.parse(icons.get(position).getUrl());
        holder.main_icon.setImageURI(uri);
        holder.main_name.setText(icons.get(position).getName());
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mainRefersh is not null-checked, so MainRefershListerner must be called before
                // any item is tapped.
                mainRefersh.refersh(icons.get(position).getId(), icons.get(position).getIsUsed(), icons.get(position).getName());
            }
        });
    }

    public class MainViewHolder extends RecyclerView.ViewHolder{
        private SimpleDraweeView main_icon;
        private TextView main_name;
        private RelativeLayout root;

        public MainViewHolder(View itemView) {
            super(itemView);
            main_icon = (SimpleDraweeView) itemView.findViewById(R.id.main_icon);
            main_name = (TextView) itemView.findViewById(R.id.main_name);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
        }
    }

    public void setDatas(List<MainBean.Result> icons){
        //获取数据
        this.icons = icons;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    /**
     * Stores the listener in a static field, so one listener serves all instances and a later call
     * replaces an earlier one.
     */
    public static void MainRefershListerner(MainRefersh listener) {
        mainRefersh = listener;
    }

    public static MainRefersh mainRefersh;

    public interface  MainRefersh{
        void refersh(int id, int isUsed, String name);
    }
}
