/*
 * Shows another user's shared posts as a three-column thumbnail grid built from four parallel
 * lists that setData supplies, all indexed by adapter position. imags sets the item count, so
 * likenum, qpidlist and typelist need at least as many entries. Each cell is sized from the screen
 * width and padded by column, its image is loaded at a reduced decode size through showThumbNail,
 * and a tap opens the photo or video detail screen depending on the type.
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
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.SYphotoInfoActivity;
import com.lanterix.qst.qianping.mvp.View.activity.SYvideoInfoActivity;
import com.lanterix.qst.qianping.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class OtherGirdRecyclerAdapter extends RecyclerView.Adapter<OtherGirdRecyclerAdapter.HomePageThreePicViewHolder> {
    private Context context;
    private List<String> imags = new ArrayList<>();
    private List<Integer> likenum = new ArrayList<>();
    private List<Integer> qpidlist = new ArrayList<>();
    private List<Integer> typelist = new ArrayList<>();

    public OtherGirdRecyclerAdapter(Context context) {
        this.context = context;

    }


    /**
     * 该方法用于创建每个子view的实例
     * 将item布局文件引入，并作为参数传入ViewHolder构造函数
     * 此方法返回一个ViewHolder实例，结合onBindViewHolder 方法一起实现对子view的重用
     *
     * @param viewGroup
     * @param position
     * @return
     */
    @NonNull
    @Override
    public HomePageThreePicViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.fenxiang_recy_item, viewGroup, false);
        HomePageThreePicViewHolder myThreePicAdapter = new HomePageThreePicViewHolder(view);

        return myThreePicAdapter;
    }


    /**
     * 该方法将每个view与数据进行绑定
     * 图片宽度为屏幕宽度的1/3，高度为宽度加70，并按所在列设置内边距
     *
     * @param homePageThreePicViewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(@NonNull HomePageThreePicViewHolder homePageThreePicViewHolder, final int position) {
        ViewGroup.LayoutParams params = homePageThreePicViewHolder.imageView.getLayoutParams();
        // Sizes are pixels: on a 1080 px wide screen the width is 360 and the height 430, since
        // the 70 is added as pixels, not dp.
        params.width = ScreenUtils.getScreenWidth(context) / 3;
        params.height = params.width + 70;
        // Positions 0, 3, 6 get only a 2dp right padding; 1, 4, 7 get 1dp on each side; 2, 5, 8
        // get 2dp on the left, so each gap between cells comes to 3dp and every cell gets 3dp at
        // the bottom. E.g. position 4: 4 % 3 is 1 and (4 - 1) % 3 is 0, so it takes the middle
        // branch.
        if (position == 0 || (position % 3) == 0) {
            homePageThreePicViewHolder.itemView.setPadding(0, 0, ScreenUtils.dp2px(context, 2), ScreenUtils.dp2px(context, 3));
        } else if ((position - 1) == 0 || ((position - 1) % 3) == 0) {
            homePageThreePicViewHolder.itemView.setPadding(ScreenUtils.dp2px(context, 1), 0, ScreenUtils.dp2px(context, 1), ScreenUtils.dp2px(context, 3));
        } else if (((position + 1) % 3) == 0) {
            homePageThreePicViewHolder.itemView.setPadding(ScreenUtils.dp2px(context, 2), 0, 0, ScreenUtils.dp2px(context, 3));
        }
        Uri uri = Uri.parse(imags.get(position));
        showThumbNail(uri, homePageThreePicViewHolder.imageView);
        // The count is turned into a String so setText gets text; an Integer would pick the
        // overload that treats the value as a resource id.
        homePageThreePicViewHolder.like_num.setText("" + String.valueOf(likenum.get(position)));
        homePageThreePicViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens the photo detail and every other type the video detail; both pass
                // the post id and share_state 0.
                if (typelist.get(position) == 1) {
                    Intent intent = new Intent(context, SYphotoInfoActivity.class);
                    intent.putExtra("qpid", qpidlist.get(position));
                    intent.putExtra("share_state",0);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, SYvideoInfoActivity.class);
                    intent.putExtra("qpid", qpidlist.get(position));
                    intent.putExtra("share_state",0);
                    context.startActivity(intent);
                }
            }
        });


    }

    /**
     * 获取列表项数
     *
     * @return
     */
    @Override
    public int getItemCount() {
        return imags.size();
    }

    class HomePageThreePicViewHolder extends RecyclerView.ViewHolder {
        TextView like_num;
        SimpleDraweeView imageView;

        HomePageThreePicViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.homepage_image);
            like_num = view.findViewById(R.id.fengxiang_num);
        }


    }

    public void setData(List<String> imags, List<Integer> likenum, List<Integer> qpidlist, List<Integer> typelist) {
        // The four lists are kept by reference and no notify is sent here.
        this.imags = imags;
        this.likenum = likenum;
        this.qpidlist = qpidlist;
        this.typelist = typelist;
    }

    public void clearData() {
        // Clears the lists given to setData themselves, so the caller's lists are emptied too.
        this.imags.clear();
        this.likenum.clear();
        this.qpidlist.clear();
        this.typelist.clear();
    }

    /**
     * 显示缩略图即使界面上看到的，分辨率比较低，当动态加载网络图片时需要
     *
     * @param data
     * @param mSDV
     */
    public void showThumbNail(Uri data, SimpleDraweeView mSDV) {
        // The request asks Fresco to decode at 119dp by 119dp, converted by ScreenUtils.dp2px,
        // instead of the full source size.
        int dp2px = ScreenUtils.dp2px(context, 119);
        //调用ResizeOptions设置显示宽高
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(data)
                .setResizeOptions(new ResizeOptions(dp2px, ScreenUtils.dp2px(context, 119))).build();
        // Passing the old controller lets Fresco reuse it when the holder is recycled; the
        // listener is the no-op base listener.
        mSDV.setController(((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request).setOldController(mSDV.getController()))
                .setControllerListener(new BaseControllerListener<>()).build());
    }
}
