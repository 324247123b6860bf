/*
 * Lists reward entries with their type text, a "+amount" and a creation time. Unlike the detail
 * list it ignores status, so every amount is shown with a plus sign and there is no minus view.
 * Data comes in through setDatas and is removed with clearData, each redrawing all rows; the
 * static stampToDate helper turns a millisecond timestamp into text.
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

public class AllowRewaceAdapter extends RecyclerView.Adapter<AllowRewaceAdapter.AllowDeatilViewHolder>
{
    private Context context;
    /**
     * Empty until setDatas; afterwards it is the caller's own list, so clearData empties that list
     * as well.
     */
    private List<AllowBean.Result.AllowDetailBean> allowDetailBeans=new ArrayList<>();

    public AllowRewaceAdapter(Context context)
    {
        this.context=context;
    }

    @NonNull
    @Override
    public AllowDeatilViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view= LayoutInflater.from(context).inflate(R.layout.allow_reward_item,viewGroup,false);
        return new AllowDeatilViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AllowDeatilViewHolder allowDeatilViewHolder, int i)
    {
        allowDeatilViewHolder.setIsRecyclable(false);
        allowDeatilViewHolder.tv_detail.setText(allowDetailBeans.get(i).getTypeStr());
        allowDeatilViewHolder.tv_addnum.setText("+"+allowDetailBeans.get(i).getAmount());
        // Multiplying by 1000L promotes the seconds value to long first, so 2,000,000,000 becomes
        // 2,000,000,000,000 ms instead of wrapping in int arithmetic.
        allowDeatilViewHolder.tv_time.setText(stampToDate(allowDetailBeans.get(i).getCreatedAt()*1000L));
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
        public AllowDeatilViewHolder(@NonNull View itemView)
        {
            super(itemView);
            tv_detail=(TextView)itemView.findViewById(R.id.tv_detail);
            tv_time=(TextView)itemView.findViewById(R.id.tv_time);
            tv_addnum=(TextView)itemView.findViewById(R.id.tv_addnum);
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
     * Expects milliseconds since the epoch, not seconds. A new SimpleDateFormat is built on each
     * call, so no formatter is shared between calls; output is 24-hour time in the default time
     * zone.
     */
    public static String stampToDate(long s)
    {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(s);
        res = simpleDateFormat.format(date);
        return res;
    }
}
