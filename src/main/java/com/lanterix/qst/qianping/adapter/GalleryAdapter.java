/*
 * Binds a fixed list of featured items (JingxuanListBean) to rows showing a Glide-loaded cover, a
 * title, the shop name in 【】 brackets, the per-capita price after a ¥ sign, and the area. Each
 * row's button opens TxWebViewActivity on a page URL built from the item's id. The first three
 * positions each hide two of the row's four side layouts.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.JingxuanListBean;
import com.lanterix.qst.qianping.mvp.View.activity.TxWebViewActivity;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * The constructor's list, kept by reference with no setter; getItemCount reads its size
     * directly, so it must not be null.
     */
    private List<JingxuanListBean> list;
    private Context context;

    public GalleryAdapter(Context context, List<JingxuanListBean> datats) {
        this.context = context;
        this.list = datats;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Caches the view lookups for one jingxuan_layout_item row, so binding a row does no
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImg;
        private LinearLayout lin1, lin2, lin3, lin4;
        private TextView jingxuan_title,
                jingxuan_shopname,
                jingxuan_renjun,
                jingxuan_area;
        private Button jxfrag_button;

        public ViewHolder(View view) {
            super(view);
            mImg = (ImageView) view.findViewById(R.id.jingxuan_image);
            lin1 = (LinearLayout) view.findViewById(R.id.jingxuan_left1);
            lin2 = (LinearLayout) view.findViewById(R.id.jingxuan_left2);
            lin3 = (LinearLayout) view.findViewById(R.id.jingxuan_left3);
            lin4 = (LinearLayout) view.findViewById(R.id.jingxuan_left4);
            jingxuan_title = (TextView) view.findViewById(R.id.jingxuan_title);
            jingxuan_shopname = (TextView) view.findViewById(R.id.jingxuan_shopname);
            jingxuan_renjun = (TextView) view.findViewById(R.id.jingxuan_renjun);
            jingxuan_area = (TextView) view.findViewById(R.id.jingxuan_area);
            jxfrag_button = (Button) view.findViewById(R.id.jxfrag_button);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.jingxuan_layout_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        // Glide.with(context) ties the cover load to that context's lifecycle, and into() replaces
        // any earlier load on the recycled ImageView.
        Glide.with(context).load(list.get(i).getCover()).into(viewHolder.mImg);
        viewHolder.jingxuan_title.setText(list.get(i).getTitle());
        viewHolder.jingxuan_shopname.setText("【" + list.get(i).getShopName() + "】");
        viewHolder.jingxuan_renjun.setText("¥" + list.get(i).getPerCapita());
        viewHolder.jingxuan_area.setText(list.get(i).getArea());

        // The URL is built at click time from the id at the captured position i, a fixed .html
        // path and a query suffix, then passed under the "web_url" extra.
        viewHolder.jxfrag_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://file.shop.example/jx/" + list.get(i).getId() + ".html" + "?qp123";
                Intent intent = new Intent(context, TxWebViewActivity.class);
                intent.putExtra("web_url", url);
                context.startActivity(intent);
            }
        });
        // All four side layouts are shown first, then each of the first three positions hides two.
        // Position 0 keeps lin1 and lin2, 1 keeps lin2 and lin3, and 2 keeps lin3 and lin4.
        // Positions from 3 on show all four.
        viewHolder.lin1.setVisibility(View.VISIBLE);
        viewHolder.lin2.setVisibility(View.VISIBLE);
        viewHolder.lin3.setVisibility(View.VISIBLE);
        viewHolder.lin4.setVisibility(View.VISIBLE);
        // The VISIBLE reset above keeps recycled holders correct: a holder last bound at position
        // 0 would otherwise still hide lin3 and lin4 when reused at position 5. INVISIBLE, unlike
        // GONE, keeps the space of the hidden layouts, so the row's size stays the same.
        if (i == 0) {
            viewHolder.lin3.setVisibility(View.INVISIBLE);
            viewHolder.lin4.setVisibility(View.INVISIBLE);
        }
        if (i == 1) {
            viewHolder.lin1.setVisibility(View.INVISIBLE);
            viewHolder.lin4.setVisibility(View.INVISIBLE);
        }
        if (i == 2) {
            viewHolder.lin1.setVisibility(View.INVISIBLE);
            viewHolder.lin2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
