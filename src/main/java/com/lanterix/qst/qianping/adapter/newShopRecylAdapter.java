/*
 * Shows a list of entries with comment, nickname, star count and an icon loaded from a URI. The
 * list starts empty until setData stores a list and refreshes every row. Tapping a row opens
 * ScollShareActivity with the row index, and tapping the icon opens OtherInfoActivity with that
 * entry's user id.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.ShopListBean;
import com.lanterix.qst.qianping.mvp.View.activity.OtherInfoActivity;
import com.lanterix.qst.qianping.mvp.View.activity.ScollShareActivity;

import java.util.ArrayList;
import java.util.List;

public class newShopRecylAdapter extends RecyclerView.Adapter<newShopRecylAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Starting with an empty list makes getItemCount return 0 before setData is first called.
     */
    private List<ShopListBean> list=new ArrayList<>();


    public newShopRecylAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the RecyclerView does not apply the item root's
        // layout_* attributes.
        View view=LayoutInflater.from(context).inflate(R.layout.new_shop_item,null,false);
        MyViewHolder holder=new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.tv_comment.setText(list.get(position).getComment());
        holder.tv_nickname.setText(list.get(position).getNickname());
        Log.e("count",""+list.get(position).getStarCount());
        holder.tv_count.setText(""+list.get(position).getStarCount());
        //加载图片
        Uri uri = Uri.parse(list.get(position).getIcon());
        holder.im_icon.setImageURI(uri);

        holder.item_rela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, ScollShareActivity.class);
                // Only the list index is sent, so the opened activity receives no entry data from
                // this adapter.
                intent.putExtra("position",position);
                context.startActivity(intent);
            }
        });
        holder.im_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, OtherInfoActivity.class);
                // The user id is read when the icon is tapped, from whatever list the field holds
                // then, at the position captured when the row was bound.
                intent.putExtra("userid",list.get(position).getUserId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Clearing does not notify the RecyclerView, so old rows stay on screen until the next notify.
     * After setData, this empties the caller's own list, because the adapter holds the same
     * reference.
     */
    public void clearData(){
        list.clear();
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The list reference is kept, not copied, so the caller's later changes show on the next
     * refresh.
     */
    public void setData(List<ShopListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_comment;
        TextView tv_nickname;
        TextView tv_count;
        SimpleDraweeView im_icon;
        RelativeLayout item_rela;

        public MyViewHolder(View view) {
            super(view);
            tv_nickname=(TextView)view.findViewById(R.id.item_nickname);
            tv_comment=(TextView)view.findViewById(R.id.item_coment);
            im_icon=(SimpleDraweeView)view.findViewById(R.id.item_icon);
            item_rela=(RelativeLayout)view.findViewById(R.id.item_rela);
            tv_count=(TextView)view.findViewById(R.id.item_dianzan);
        }
    }
}
