/*
 * Fills search-result rows with user posts, showing the comment text, nickname, shop name, avatar
 * and a cover image taken from the post's first file. Video posts also show a play icon and load
 * the cover from an address derived from the video URL. setDatas swaps in a new list and clearData
 * empties the current one in place. Tapping a row opens VideoImageActivity with the post id and
 * shop id.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.SearchTiyanBean;
import com.lanterix.qst.qianping.mvp.View.activity.VideoImageActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchTiyanAdapter extends RecyclerView.Adapter<SearchTiyanAdapter.TiyanHolder> {

    private List<SearchTiyanBean.TiyanBean> tiyanBeanList = new ArrayList<>();
    private Context context;

    public SearchTiyanAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public TiyanHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_tiyan_item, parent, false);

        TiyanHolder vh = new TiyanHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull TiyanHolder holder, final int position) {

        holder.shallow_title.setText(tiyanBeanList.get(position).getComment());
        holder.user_name.setText(tiyanBeanList.get(position).getNickname());
        holder.shop_name.setText(tiyanBeanList.get(position).getShopName());
        Uri uri = Uri.parse(tiyanBeanList.get(position).getIcon());
        holder.user_icon.setImageURI(uri);
        // The listener looks up the entry at click time using the position captured here, so it
        // reads whatever list the adapter holds when the tap happens.
        holder.tiyan_rela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoImageActivity.class);
                intent.putExtra("qpid", tiyanBeanList.get(position).getId());
                intent.putExtra("shopid", tiyanBeanList.get(position).getShopId());
                context.startActivity(intent);
            }
        });
        // File type 0 is treated as video and any other value as image-and-text. Both branches
        // read element 0 of the file list, so every post needs at least one file.
        if (tiyanBeanList.get(position).getFileType() == 0) {//视频
            holder.search_play.setVisibility(View.VISIBLE);
            // A fixed query suffix is appended to the first file's URL, and the image view loads
            // that combined address instead of the raw video URL.
            Uri uri2 = Uri.parse(tiyanBeanList.get(position).getFileList().get(0).getUrl() + "?vframe/png/offset/7/w/360/h/480");
            holder.shallow_image.setImageURI(uri2);
        } else {//表示图文
            // Hiding the play icon here resets recycled holders that last showed a video post.
            holder.search_play.setVisibility(View.INVISIBLE);
            Uri uri2 = Uri.parse(tiyanBeanList.get(position).getFileList().get(0).getUrl());
            holder.shallow_image.setImageURI(uri2);
        }
    }

    @Override
    public int getItemCount() {
        return tiyanBeanList.size();
    }

    public void setDatas(List<SearchTiyanBean.TiyanBean> list) {
        // Keeps the caller's list object, so a later clearData empties that same list.
        this.tiyanBeanList = list;
        notifyDataSetChanged();
    }

    public void clearData() {
        tiyanBeanList.clear();
        notifyDataSetChanged();
    }

    public class TiyanHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView shallow_image;
        private TextView shallow_title;
        private TextView shop_name;
        private SimpleDraweeView user_icon;
        private TextView user_name;
        private RelativeLayout tiyan_rela;
        private ImageView search_play;

        public TiyanHolder(@NonNull View itemView) {
            super(itemView);

            shallow_image = itemView.findViewById(R.id.shallow_image);
            shallow_title = itemView.findViewById(R.id.shallow_title);
            shop_name = itemView.findViewById(R.id.shop_name);
            user_icon = itemView.findViewById(R.id.user_icon);
            user_name = itemView.findViewById(R.id.user_name);
            tiyan_rela = itemView.findViewById(R.id.tiyan_rela);
            search_play = itemView.findViewById(R.id.search_play);

        }
    }
}
