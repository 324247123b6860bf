/*
 * Binds each voucher into a collapsible row, with a rule panel, an arrow, and either a radio
 * button or a use button. The per-item isOpen and isSelect fields drive the panel and the check
 * mark, and the static VoucherSelectActivity.use chooses which control shows.
 */
package com.lanterix.qst.qianping.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.VoucherBeanNew;
import com.lanterix.qst.qianping.mvp.View.activity.VoucherSelectActivity;

import java.util.List;

public class VoucherSelectAdapter extends BaseQuickAdapter<VoucherBeanNew.ResultBean.ListBean, BaseViewHolder> {




    public VoucherSelectAdapter(int layoutResId, @Nullable List<VoucherBeanNew.ResultBean.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoucherBeanNew.ResultBean.ListBean item) {

        // Clicks on linear1 and tv_use go to whatever item-child click listener is set on the
        // adapter. Literal backslash-n sequences in the rule text become real line breaks.
        helper.addOnClickListener(R.id.linear1)//展开关闭
                .addOnClickListener(R.id.tv_use)
                .setText(R.id.amount,""+item.getAmount())
                .setText(R.id.tv_rule,  ""+item.getRule().replace("\\n", "\n"))
                .setText(R.id.tv1,""+item.getName());
        RelativeLayout relativeLayout=helper.getView(R.id.rela3);
        RadioButton radioButton=helper.getView(R.id.rb_voucher);
        TextView textView=helper.getView(R.id.tv_use);
        final ImageView imageView=helper.getView(R.id.details);


        // An isOpen of 0 collapses the rule panel with a down arrow, and any other value expands
        // it with an up arrow. Both branches set the state because row views are reused.
        if (item.getIsOpen() == 0) {
            relativeLayout.setVisibility(View.GONE);
            imageView.setImageResource(R.mipmap.down_icon);

        } else {

            relativeLayout.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.up_icon);

        }




        // When use is 1, the use button shows; otherwise the radio button shows. INVISIBLE keeps
        // the hidden control's space, so the row layout does not shift.
        if (VoucherSelectActivity.use==1){
            radioButton.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.VISIBLE);
        }else {
            radioButton.setVisibility(View.VISIBLE);
            textView.setVisibility(View.INVISIBLE);
        }
        // The check is set in both branches so a reused radio button never keeps the previous
        // row's check.
        if (item.getIsSelect()==1){
            radioButton.setChecked(true);
        }else {
            radioButton.setChecked(false);
        }







    }


}
