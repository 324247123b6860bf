/*
 * Shows a list of tags, one pc_item_layout row each, and reports a tapped tag's id and name
 * through the static select listener. The list starts empty, or is the one passed to the
 * two-argument constructor, and setData swaps in a new one and redraws every row. Because
 * select_listener is static, the callback registered last through select(...) gets taps from every
 * AllAdapter instance.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterix.qst.qianping.R;

import java.util.ArrayList;
import java.util.List;

public class AllAdapter extends RecyclerView.Adapter<AllAdapter.PCViewHolder>
{
    private Context context;
    /**
     * Starts empty so getItemCount returns 0 before data arrives; the constructor and setData
     * store the caller's list reference rather than copying it.
     */
    private List<TagsBean.Result> tags=new ArrayList<>();

    public AllAdapter(Context context)
    {
        this.context=context;
    }

    public AllAdapter(Context context, List<TagsBean.Result> tags)
    {
        this.context=context;
        this.tags=tags;
    }

    @NonNull
    @Override
    public PCViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view= LayoutInflater
                .from(context)
                .inflate(R.layout.pc_item_layout,viewGroup,false);

        return new PCViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PCViewHolder holder, final int i)
    {
        // Keeps this holder out of the recycle pool, so its views never show another position's
        // tag.
        holder.setIsRecyclable(false);

        holder.tv_pc.setText(tags.get(i).getTagName());
        holder.tv_pc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(select_listener!=null)
                {
                    // The tag is read again by position i at click time, so the id and name come
                    // from whichever list is installed then.
                    select_listener.text(tags.get(i).getId(),tags.get(i).getTagName());
                }
            }
        });

    }

    @Override
    public int getItemCount()
    {
        return tags.size();
    }

    public class PCViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tv_pc;
        public PCViewHolder(@NonNull View itemView)
        {
            super(itemView);
            tv_pc=(TextView)itemView.findViewById(R.id.tv_pc);
        }
    }

    public void setData(List<TagsBean.Result> cityBeans)
    {
        this.tags=cityBeans;
        notifyDataSetChanged();
    }

    /**
     * Shared by all instances; while it is null, taps do nothing.
     */
    public static select select_listener;

    public static void select(select temp)
    {
        select_listener=temp;
    }

    public interface select
    {
        public void text(int tv_pc,String cbd);
    }
}
