/*
 * Binds a list of image URI strings to Fresco SimpleDraweeViews. Each image is dimmed to 0.6 alpha
 * unless ChepInfoActivity.changeType holds 1 at its position. A tap notifies the static HeadSelect
 * listener, which every instance shares, and makes that image fully opaque.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.activity.ChepInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class HeadImgAdapter extends RecyclerView.Adapter<HeadImgAdapter.HeadImgViewHolder> {
    private List<String> imgs = new ArrayList<>();
    private Context context;

    public HeadImgAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public HeadImgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.headimg_item, parent, false);
        HeadImgViewHolder headImgViewHolder = new HeadImgViewHolder(view);
        return headImgViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final HeadImgViewHolder holder, final int position) {
        // Holders are not reused, so the alpha set here or by a tap stays with this position's
        // view and is not carried to another position.
        holder.setIsRecyclable(false);
        Uri uri = Uri.parse(imgs.get(position));
        holder.headimg.setImageURI(uri);
        holder.headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.select(position);
                    // The tapped image brightens at once, while the others keep their alpha until
                    // they are bound again.
                    holder.headimg.setAlpha(1);
                }
            }
        });
        // changeType needs a value at every position in imgs: 1 gives full opacity and anything
        // else 0.6.
        if (ChepInfoActivity.changeType.get(position) == 1) {
            holder.headimg.setAlpha(1);
        } else {
            holder.headimg.setAlpha((float) 0.6);
        }
    }

    @Override
    public int getItemCount() {
        return imgs.size();
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void setImgsList(List<String> img) {
        this.imgs = img;
        notifyDataSetChanged();
    }

    public class HeadImgViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView headimg;

        public HeadImgViewHolder(View itemView) {
            super(itemView);
            headimg = itemView.findViewById(R.id.head_img);
        }
    }

    public interface HeadSelect {
        void select(int position);
    }

    /**
     * Static, so the last call to setSelectPosition applies to every adapter; while it is null,
     * taps do nothing.
     */
    public static HeadSelect listener;

    public static void setSelectPosition(HeadSelect select) {
        listener = select;
    }
}
