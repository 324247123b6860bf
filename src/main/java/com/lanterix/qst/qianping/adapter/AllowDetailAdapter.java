/*
 * Lists allowance entries, each row showing its type text, a signed amount and a formatted
 * creation time. An entry with status 0 shows "+amount" in tv_addnum; any other status shows
 * "-amount" in tv_reducenum and leaves the other view untouched. setDatas installs a list and
 * clearData empties it, both followed by a full redraw.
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
import com.lanterix.qst.qianping.bean.AllowBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllowDetailAdapter extends RecyclerView.Adapter<AllowDetailAdapter.AllowDeatilViewHolder>
{
    private Context context;
    /**
     * Initially empty; setDatas stores the caller's list itself, so clearData later empties that
     * same list object for the caller too.
     */
    private List<AllowBean.Result.AllowDetailBean> allowDetailBeans=new ArrayList<>();

    public AllowDetailAdapter(Context context)
    {
        this.context=context;
    }

    @NonNull
    @Override
    public AllowDeatilViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view= LayoutInflater.from(context).inflate(R.layout.allow_detail_item,viewGroup,false);
        return new AllowDeatilViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AllowDeatilViewHolder allowDeatilViewHolder, int i)
    {
        // Non-recyclable holders mean a row never keeps text that a different entry left in
        // tv_addnum or tv_reducenum.
        allowDeatilViewHolder.setIsRecyclable(false);
        allowDeatilViewHolder.tv_detail.setText(allowDetailBeans.get(i).getTypeStr());
        // Example: status 0 with amount 5 shows "+5"; status 1 or 2 with amount 5 shows "-5".
        if(allowDetailBeans.get(i).getStatus()==0)
        {
            allowDeatilViewHolder.tv_addnum.setText("+"+allowDetailBeans.get(i).getAmount());
        }
        else
        {
            allowDeatilViewHolder.tv_reducenum.setText("-"+allowDetailBeans.get(i).getAmount());
        }
        allowDeatilViewHolder.tv_time.setText(TimetoDate(allowDetailBeans.get(i).getCreatedAt()));
    }

    @Override
    public int getItemCount()
    {
        return allowDetailBeans.size();
    }

    public class AllowDeatilViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tv_detail;
        private TextView tv_time;
        private TextView tv_addnum;
        private TextView tv_reducenum;
        public AllowDeatilViewHolder(@NonNull View itemView)
        {
            super(itemView);
            tv_detail=(TextView)itemView.findViewById(R.id.tv_detail);
            tv_time=(TextView)itemView.findViewById(R.id.tv_time);
            tv_addnum=(TextView)itemView.findViewById(R.id.tv_addnum);
            tv_reducenum=(TextView)itemView.findViewById(R.id.tv_reducenum);
        }
    }

    public void setDatas(List<AllowBean.Result.AllowDetailBean> allowDetailBeans)
    {
        this.allowDetailBeans=allowDetailBeans;
        notifyDataSetChanged();
    }

    public void clearData()
    {
        allowDetailBeans.clear();
        notifyDataSetChanged();
    }



    /**
     * Treats time as seconds since the epoch. The value is widened to long before multiplying, so
     * lt*1000 runs in long arithmetic, e.g. 90 becomes 90000 ms. The result uses the 24-hour
     * yyyy-MM-dd HH:mm:ss pattern in the device's default time zone.
     */
    private String TimetoDate(int time)
    {
        long lt = new Long(time);
        Date date = new Date(lt*1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String res = sdf.format(date);
        return res;
    }
}
