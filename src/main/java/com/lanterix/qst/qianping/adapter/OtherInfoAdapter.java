/*
 * Lays out a user's shares in a three-column grid of images with like counts; each image opens
 * XiangQingActivity with its share id. The three constructor lists are parallel, so row i reads
 * imags, likenum and qpid at index i. getItemCount uses likenum's size, so imags and qpid need at
 * least as many entries. Cell size and side padding are worked out per position at bind time.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.XiangQingActivity;
import com.lanterix.qst.qianping.utils.ScreenUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OtherInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<String> imags=new ArrayList<>();
    private List<Integer> likenum=new ArrayList<>();
    /**
     * list的参数为用户的分享，以及点赞数量的集合
     * @param context
     * @param imags
     * @param likenum
     * @param qpid
     */
    public OtherInfoAdapter(Context context,List<String> imags,List<Integer>likenum,List<Integer>qpid) {
        this.context=context;
        this.imags=imags;
        this.likenum=likenum;
        this.qpid = qpid;
    }
/**
 * Share ids, one per row, sent as the "qpid" extra on click.
 */
private List<Integer> qpid;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.fenxiang_recy_item,parent,false);
        Log.e("11","111");
        return new HomePageThreePicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        HomePageThreePicViewHolder threePicViewHolder= (HomePageThreePicViewHolder) holder;
        // The width and height are written into the view's existing params object, not applied
        // again with setLayoutParams.
        ViewGroup.LayoutParams layoutParams =threePicViewHolder.imageView.getLayoutParams();
        //设置图片的相对于屏幕的宽高比
        /**
         * layoutParams.width 指的是你给image 所设置的图片的宽度
         * layoutParams.height 指的是你给image 所设置的图片的高度
         * ScreenUtils.getScreenWidth(context)/3; 相对分成3平分后值
         */
        layoutParams.width = ScreenUtils.getScreenWidth(context)/3;
        // The height is the width plus 70 pixels, not dp; on a 1080 px wide screen each image is
        // 360 by 430.
        layoutParams.height =layoutParams.width+70;

        //position % 3 == 0 判断 在屏幕矩阵中的位置 显示相应的 padding left and right
        if (position==0||position%3==0){
            ((HomePageThreePicViewHolder) holder).itemView.setPadding(0,0, ScreenUtils.dp2px(context,2),
                            ScreenUtils.dp2px(context, 3));
        //(position-1) % 3 == 0 判断 在屏幕矩阵中的位置 显示相应的 padding left and right
        }else if ((position-1)==0||(position-1)%3==0) {
            ((HomePageThreePicViewHolder) holder).itemView.setPadding(ScreenUtils.dp2px(context, 1), 0,
                    ScreenUtils.dp2px(context, 1), ScreenUtils.dp2px(context, 3));
        }else if ((position+1)%3==0){
            ((HomePageThreePicViewHolder) holder).itemView.setPadding(ScreenUtils.dp2px(context,2),0,0,
                            ScreenUtils.dp2px(context,3));
        }
        // The padding above is chosen by position % 3, which is 0, 1 or 2, so exactly one branch
        // runs. Position 4 gives (4-1)%3==0, the middle column with 1dp on each side. Position 5
        // gives (5+1)%3==0, the right column with 2dp on the left. Every cell gets 3dp at the
        // bottom.
        Log.e("11","111");
        Glide.with(context).load(imags.
                get(position)).into(threePicViewHolder.imageView);
// Glide.with(context)加载 指定位置的 image
// threePicViewHolder.imageView imageView 图片控件

        threePicViewHolder.like_num.setText(""+String.valueOf(likenum.get(position)));
// 设置指定位置的点赞数

        threePicViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XiangQingActivity.class);
                // The cast selects the putExtra(String, Serializable) overload instead of the int
                // one, so the id arrives as a Serializable Integer extra.
                intent.putExtra("qpid", (Serializable) qpid.get(position));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows likenum alone.
        return likenum.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply the positions.
        return position;
    }

    /**
     * 持有分享图片和点赞数控件
     */

    public class HomePageThreePicViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView like_num;

        HomePageThreePicViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.homepage_image);
            like_num = itemView.findViewById(R.id.fengxiang_num);
        }
    }
}
