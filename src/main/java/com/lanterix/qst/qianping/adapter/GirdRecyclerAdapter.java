/*
 * Lays out a three-column grid of shared posts from four parallel lists indexed by position: image
 * URLs, like counts, post ids and types. Each cell is sized to a third of the screen width and
 * padded by column to form gaps. It loads its thumbnail through Fresco and, when tapped, opens the
 * photo or video detail screen with share_state 1. setData swaps in all four lists at once.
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
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.SYphotoInfoActivity;
import com.lanterix.qst.qianping.mvp.View.activity.SYvideoInfoActivity;
import com.lanterix.qst.qianping.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class GirdRecyclerAdapter extends RecyclerView.Adapter<GirdRecyclerAdapter.HomePageThreePicViewHolder> {
    /**
     * The four lists must stay aligned: getItemCount uses the size of imags, so likenum, qpidlist
     * and typelist need at least as many entries, or binding throws IndexOutOfBoundsException.
     */
    private List<String> imags = new ArrayList<>();
    private List<Integer> likenum = new ArrayList<>();
    private List<Integer> qpidlist = new ArrayList<>();
    private List<Integer> typelist = new ArrayList<>();
    private Context context;

    public GirdRecyclerAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public HomePageThreePicViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.fenxiang_recy_item, viewGroup, false);
        HomePageThreePicViewHolder viewHolder = new HomePageThreePicViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HomePageThreePicViewHolder holder, final int i) {
        ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
        //通过手机的宽度设置imageview显示的宽度，每行显示3个图
        lp.width = ScreenUtils.getScreenWidth(context) / 3;
        // The height is the width plus 70 pixels, not dp, so cells are slightly taller than wide;
        // for example, a 1080-pixel-wide screen gives 360 by 430.
        lp.height = lp.width + 70;
        // The column is i % 3. Left cells (0, 3, 6…) get 2dp right padding, middle cells (1, 4,
        // 7…) get 1dp on each side, and right cells (2, 5, 8…) get 2dp left padding, so each gap
        // between columns is 3dp. Every cell gets 3dp bottom padding. For example, i = 5 fails the
        // first two tests, and (5 + 1) % 3 == 0 puts it in the right column.
        if (i == 0 || i % 3 == 0) {
            holder.itemView.setPadding(0, 0, ScreenUtils.dp2px(context, 2), ScreenUtils.dp2px(context, 3));
        } else if (i - 1 == 0 || (i - 1) % 3 == 0) {
            holder.itemView.setPadding(ScreenUtils.dp2px(context, 1), 0, ScreenUtils.dp2px(context, 1), ScreenUtils.dp2px(context, 3));
        } else if ((i + 1) % 3 == 0) {
            holder.itemView.setPadding(ScreenUtils.dp2px(context, 2), 0, 0, ScreenUtils.dp2px(context, 3));
        }
        showThumbNail(Uri.parse(imags.get(i)), holder.imageView);
        holder.like_num.setText("" + String.valueOf(likenum.get(i)));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // typelist holds Integer values, so == 1 unboxes. Type 1 opens the photo screen
                // and any other value opens the video screen; both receive qpid and share_state 1.
                if (typelist.get(i) == 1) {
                    Intent intent = new Intent(context, SYphotoInfoActivity.class);
                    intent.putExtra("qpid", qpidlist.get(i));
                    intent.putExtra("share_state", 1);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, SYvideoInfoActivity.class);
                    intent.putExtra("qpid", qpidlist.get(i));
                    intent.putExtra("share_state", 1);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imags.size();
    }

    /**
     * Keeps all four lists by reference rather than copying them; callers must pass lists of
     * matching length.
     */
    public void setData(List<String> imags, List<Integer> likenum, List<Integer> qpidlist, List<Integer> typelist) {
        this.imags = imags;
        this.likenum = likenum;
        this.qpidlist = qpidlist;
        this.typelist = typelist;
        notifyDataSetChanged();
    }

    /**
     * Clears the current lists in place, which after setData are the caller's own lists; unlike
     * setData, it does not call notifyDataSetChanged.
     */
    public void clearData() {
        imags.clear();
        likenum.clear();
        qpidlist.clear();
        typelist.clear();
    }

    class HomePageThreePicViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        TextView like_num;

        HomePageThreePicViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.homepage_image);
            like_num = (TextView) itemView.findViewById(R.id.fengxiang_num);
        }
    }

    /**
     * Same request as FujinQpAdapter.showThumbNail: a 119dp-square resize that reuses the view's
     * old controller, with a listener that overrides nothing.
     */
    public void showThumbNail(Uri uri, SimpleDraweeView mImageView) {
        int height = ScreenUtils.dp2px(context, 119);
        int width = ScreenUtils.dp2px(context, 119);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(height, width))
                .build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(mImageView.getController());
        controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>());
        mImageView.setController(controllerBuilder.build());
    }
}
