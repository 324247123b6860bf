/*
 * Binds search results to rows that show a shop's image, name, comment, address, distance, star
 * count, share count and per-person price. Tapping a row opens a detail screen and passes the
 * result's id under the extra "qpid". A file type of 0 opens the video activity and any other
 * value opens the photo activity. The adapter works on the list reference it is given, so a caller
 * that changes that list must notify the adapter itself.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.SearchBean;
import com.lanterix.qst.qianping.mvp.View.activity.SYphotoInfoActivity;
import com.lanterix.qst.qianping.mvp.View.activity.SYvideoInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.searchViewHolder> {
    /**
     * The empty list is replaced by the constructor argument, and the adapter holds the caller's
     * list rather than a copy.
     */
    private List<SearchBean.Result> searchList = new ArrayList<>();
    private Context context;

    public SearchAdapter(Context context, List<SearchBean.Result> searchList) {
        this.context = context;
        this.searchList = searchList;
    }


    @NonNull
    @Override
    public searchViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false applies its layout params and leaves
        // attaching the view to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.search_item_layout, viewGroup, false);
        searchViewHolder myViewHolder = new searchViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull searchViewHolder myViewHolder, final int i) {
        Uri uri = null;
        // A null head image becomes an empty Uri, so the image view still receives a parsed Uri.
        if (searchList.get(i).getHeadImg() == null) {
            uri = Uri.parse("");
        } else {
            uri = Uri.parse(searchList.get(i).getHeadImg());
        }

        myViewHolder.head_img.setImageURI(uri);
        myViewHolder.tv_shopname.setText(searchList.get(i).getShopName());
        myViewHolder.tv_comment.setText(searchList.get(i).getComment());
        myViewHolder.tv_address.setText(searchList.get(i).getAddress());
        // Numbers are turned into text by string concatenation: a distance of 1.5 shows "1.5km",
        // and a star count of 3 shows "3".
        myViewHolder.tv_distance.setText(searchList.get(i).getDistance() + "km");
        myViewHolder.search_starcount.setText(searchList.get(i).getStarCount() + "");
        myViewHolder.search_sharecount.setText(searchList.get(i).getQpCount() + "");
        // A per-person price of 50 is shown as "¥50/人".
        myViewHolder.search_renjun.setText("¥" + searchList.get(i).getPerCapita() + "/人");
        // A new listener is set on every bind and replaces the one from the holder's earlier
        // position; the final index i is captured, so a tap reads the entry that was bound.
        myViewHolder.search_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only fileType 0 goes to the video screen; every other value, including
                // unexpected ones, goes to the photo screen.
                if (searchList.get(i).getFileType() == 0) {
                    // 视频
                    Intent intent = new Intent(context, SYvideoInfoActivity.class);
                    intent.putExtra("qpid", searchList.get(i).getId());
                    context.startActivity(intent);
                }else {//图片
                    Intent intent = new Intent(context, SYphotoInfoActivity.class);
                    intent.putExtra("qpid", searchList.get(i).getId());
                    context.startActivity(intent);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return searchList.size();
    }


    /**
     * Caches the row's child views; search_item is the whole clickable row that receives the tap
     * listener.
     */
    public class searchViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView head_img;
        private TextView tv_shopname;
        private TextView tv_comment;
        private TextView tv_address;
        private TextView tv_distance;
        private TextView search_starcount;
        private TextView search_sharecount;
        private TextView search_renjun;
        private RelativeLayout search_item;

        public searchViewHolder(View view) {
            super(view);
            head_img = view.findViewById(R.id.search_im);
            tv_shopname = view.findViewById(R.id.search_shopname);
            tv_comment = view.findViewById(R.id.search_comment);
            tv_address = view.findViewById(R.id.search_address);
            tv_distance = view.findViewById(R.id.search_distance);
            search_starcount = view.findViewById(R.id.search_starcount);
            search_sharecount = view.findViewById(R.id.search_sharecount);
            search_renjun = view.findViewById(R.id.search_renjun);
            search_item = view.findViewById(R.id.seach_item);
        }
    }
}
