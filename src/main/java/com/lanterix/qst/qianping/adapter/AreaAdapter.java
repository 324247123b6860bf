/*
 * Shows a list of areas and keeps one highlighted, using each item's state as its selection flag.
 * Binding colors a row from its state. A tap moves the flag from the row at oldpo to the tapped
 * row, redraws just those two rows, and hands the tapped area's CBD list to
 * FenLeiFragment.cbdAdapter, which must be set before any tap. The adapter works on the caller's
 * list directly, so the state changes are visible to whoever owns it.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.CBDBean;
import com.lanterix.qst.qianping.mvp.View.fragment.FenLeiFragment;

import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.PCViewHolder>
{
    private List<CBDBean.ResultBean> areaList;
    private Context context;
    /**
     * Position of the currently highlighted area; it starts at 0, so the first tap clears item 0's
     * state whatever it was.
     */
    private int oldpo=0;
    private int newpo;

    public AreaAdapter(Context context, List<CBDBean.ResultBean> areaList)
    {
        this.context=context;
        this.areaList=areaList;
    }

    @NonNull
    @Override
    public PCViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i)
    {
        View view= LayoutInflater
                .from(context)
                .inflate(R.layout.pc_item_layout,viewGroup,false);

        return new PCViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PCViewHolder holder, final int position)
    {
        holder.setIsRecyclable(false);

        holder.tv_pc.setText(areaList.get(position).getArea());

        // Runs on every bind and reads the item at oldpo, so it needs a non-empty list.
        Log.e("tag_adapter",""+areaList.get(oldpo).getState());
        // State 1 gets the fujin_sel color and state 0 the tx_heiti color; -1 or any other value
        // matches neither branch and keeps the layout's own color.
        if(areaList.get(position).getState()==1)
        {
            holder.tv_pc.setTextColor(context.getResources().getColor(R.color.fujin_sel));
        }
        if(areaList.get(position).getState()!=-1)
        {
            if(areaList.get(position).getState()==0)
            {
                holder.tv_pc.setTextColor(context.getResources().getColor(R.color.tx_heiti));
            }
        }
        holder.tv_pc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The CBD list for the tapped area is pushed before the highlight moves, so the
                // second list updates even if the row redraws lag.
                FenLeiFragment.cbdAdapter.setData(areaList.get(position).getCbds());
                Log.e("tag_old",oldpo+"|"+position);
                // deselect the previous area and highlight the tapped one
                areaList.get(oldpo).setState(0);
                notifyItemChanged(oldpo);

                // Example: with oldpo 2 and a tap on row 5, item 2 is set to 0 and redrawn, item 5
                // is set to 1, oldpo becomes 5 and row 5 is redrawn. Tapping the row that is
                // already selected sets it to 0 and straight back to 1.
                newpo=position;
                areaList.get(newpo).setState(1);
                oldpo=newpo;
                notifyItemChanged(position);
                Log.e("tag_new",""+oldpo);

            }
        });

    }

    @Override
    public int getItemCount()
    {
        return areaList.size();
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

    public static nointer nointer_listener;

    public static void nointer(nointer temp)
    {
        nointer_listener=temp;
    }

    public interface nointer
    {
        public void no_inter();
    }

    public static int first_sel;
    public static int oldposition;
    public static int newposition;

}
