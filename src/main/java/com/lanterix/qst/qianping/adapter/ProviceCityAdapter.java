/*
 * Lists provinces; a click on one hands its children to FujinFragment.cityAdapter, colours the
 * name and records the position in FujinFragment.pro_oldposition. The selection counters
 * oldposition, newposition and first_sel are static, so every instance shares them and they
 * outlive any single adapter. After the first selection, a click on a province other than
 * oldposition sets newposition and calls the static nointer_listener, if one is registered.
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
import com.lanterix.qst.qianping.bean.ProvinceJWBean;
import com.lanterix.qst.qianping.mvp.View.fragment.FujinFragment;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.util.ArrayList;

public class ProviceCityAdapter extends RecyclerView.Adapter<ProviceCityAdapter.PCViewHolder> {
    private Context context;
    private ArrayList<ProvinceJWBean> provinceJWBeans;
    public static int oldposition;
    public static int newposition;
    public static int first_sel;
/*
点击某个省份时把该省的城市集合设置给FujinFragment中的cityAdapter。
提供接口nointer,由外部注册监听。
    点击的position与oldposition不同且不是第一次点击时,记录newposition并调用no_inter();
第一次点下去first_sel=0(初始值),此时只记录oldposition
*/
    public ProviceCityAdapter(Context context, ArrayList<ProvinceJWBean> provinceJWBeans) {
        this.context = context;
        this.provinceJWBeans = provinceJWBeans;
    }

    @NonNull
    @Override
    public PCViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.pc_item_layout, viewGroup, false);
        return new PCViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PCViewHolder pcViewHolder, final int position) {
        // Holders are not recycled, so the highlight colour set on click stays with that
        // province's row view instead of moving to another row through reuse.
        pcViewHolder.setIsRecyclable(false);
        pcViewHolder.tv_pc.setText(provinceJWBeans.get(position).getName());
        // Runs on every bind, so the stored "oldposition" is the last position bound (for example,
        // 7 after rows 0 to 7 are shown). It is separate from the static field.
        SPUtils.put(context, "oldposition", position);
        pcViewHolder.tv_pc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FujinFragment.cityAdapter.setData(provinceJWBeans.get(position).getChildren());
                pcViewHolder.tv_pc.setTextColor(context.getResources().getColor(R.color.fujin_sel));
                FujinFragment.pro_oldposition = position;
                // Trace: oldposition starts at 0, so a first click on 3 sets oldposition to 3 and
                // first_sel to 1. A later click on 5 sets newposition to 5 and calls the listener.
                // A first click on 0 matches the start value, so first_sel stays 0.
                if (oldposition != position) {

                    if (first_sel != 0) {
                        newposition = position;
                        if (nointer_listener != null) {
                            nointer_listener.no_inter();
                        }
                    } else {
                        // In this class oldposition is set only on the first selection. After each
                        // later one, FujinFragment's runnable moves it to newposition.
                        oldposition = position;
                    }
                    Log.e("adapter_position",position+"");

                    first_sel = 1;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return provinceJWBeans.size();
    }

    public class PCViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_pc;

        public PCViewHolder(View itemView) {
            super(itemView);
            tv_pc = itemView.findViewById(R.id.tv_pc);
        }
    }

    public static nointer nointer_listener;

    public interface nointer {
        void no_inter();//接口
    }

    /**
     * Because the field is static, registering replaces any earlier listener for all instances.
     */
    public static void nointer(nointer listener) {//对外暴露的方法
        nointer_listener = listener;
    }
}
