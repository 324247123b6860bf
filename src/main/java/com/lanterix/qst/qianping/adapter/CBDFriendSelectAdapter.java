/*
 * Shows CBD entries as single-text rows for a selection list and passes each tap to the static
 * select listener as a label plus the entry id. The label is the entry's area when its CBD text
 * equals "全部", and its CBD text otherwise. The rows come from the list given to setData, which
 * replaces the previous one and triggers a full redraw.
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
import com.lanterix.qst.qianping.bean.CBDBean;

import java.util.ArrayList;
import java.util.List;

public class CBDFriendSelectAdapter extends RecyclerView.Adapter<CBDFriendSelectAdapter.PCViewHolder>
{

    private Context context;
    /**
     * Holds no items until setData, which stores the given list reference itself.
     */
    private List<CBDBean.ResultBean.cbds> cityBeans=new ArrayList<>();

    public CBDFriendSelectAdapter(Context context)
    {
        this.context=context;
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
    public void onBindViewHolder(@NonNull PCViewHolder holder, final int position)
    {

        // Non-recyclable holders keep each row's text and click listener tied to the position they
        // were bound with.
        holder.setIsRecyclable(false);

        holder.tv_pc.setText(cityBeans.get(position).getCbd());
        holder.tv_pc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(select_listener!=null)
                {
                    // The comparison needs a non-null getCbd(). Example: a row whose text is "全部"
                    // reports its area name with its id; a row with any other text reports that
                    // text with its id.
                    if(cityBeans.get(position).getCbd().equals("全部"))
                    {
                        select_listener.cbd(cityBeans.get(position).getArea(),cityBeans.get(position).getId());
                    }

                    else
                    {
                        select_listener.cbd(cityBeans.get(position).getCbd(),cityBeans.get(position).getId());
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount()
    {
        return cityBeans.size();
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

    public void setData(List<CBDBean.ResultBean.cbds>cityBeans)
    {
        this.cityBeans=cityBeans;
        notifyDataSetChanged();
    }

    /**
     * Static and therefore shared by all CBDFriendSelectAdapter instances; the last value passed
     * to select(...) wins, and null means taps are ignored.
     */
    public static select select_listener;

    public static void select(select temp)
    {
        select_listener=temp;
    }

    public interface select
    {
        public void cbd(String tv_pc,int cbdcode);
    }

    public static int first_sel;
    public static int oldposition;
}
