/*
 * Binds a list of LocalMedia to a RecyclerView. Each row shows the media's path loaded by Glide,
 * or an add tile when the position is one past the list. Whether the add tile exists is worked out
 * again on each count from the list's contents and from whether an add listener was given.
 * Thumbnail taps report the holder's current adapter position to the item listener.
 */
package com.velteno.camerafilter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The publish screen's media row: a thumbnail per picked picture or video, then an add tile
 * (up to 4 pictures, or 1 video) that calls onAddPicClick. A tap on a thumbnail reports its
 * position in the list.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private static final int MAX_IMAGES = 4;
    private final Context context;
    private final onAddPicClickListener addPicClickListener;
    /**
     * Holds the caller's list itself, not a copy, so later changes to that list show after the
     * next notify.
     */
    private List<LocalMedia> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public GridImageAdapter(Context context, onAddPicClickListener addPicClickListener) {
        this.context = context;
        this.addPicClickListener = addPicClickListener;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    //与 setList 相同：上限按列表里是图片还是视频决定
    public void setList1(List<LocalMedia> list) {
        setList(list);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * There is no add tile without an add listener (ShowImageAdapter passes null), when any item
     * is a video, or when there are already 4 items. Example: with 3 pictures the count is 4 and
     * position 3 is the add tile; with 4 pictures, or 1 video, the count equals the list size.
     */
    private boolean showAdd() {
        if (addPicClickListener == null) {
            return false;
        }
        for (LocalMedia media : list) {
            String type = media.getPictureType();
            // The picture type is compared by prefix, so any value starting with "video" counts as
            // a video.
            if (type != null && type.startsWith("video")) {
                return false;
            }
        }
        return list.size() < MAX_IMAGES;
    }

    @Override
    public int getItemCount() {
        return list.size() + (showAdd() ? 1 : 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.helpers_grid_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Position list.size() exists only when showAdd is true, because getItemCount adds the
        // extra row only then.
        if (position == list.size()) {
            holder.image.setVisibility(View.GONE);
            holder.add.setVisibility(View.VISIBLE);
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        // Both views are reset on every bind, because recycled holders may come from the other
        // kind of row.
        holder.add.setVisibility(View.GONE);
        holder.image.setVisibility(View.VISIBLE);
        Glide.with(context).load(list.get(position).getPath()).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time, so it stays right if items moved since
                    // the bind. It may be RecyclerView.NO_POSITION while the list is changing.
                    onItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View add;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.helpers_grid_image);
            add = itemView.findViewById(R.id.helpers_grid_add);
        }
    }

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }
}
