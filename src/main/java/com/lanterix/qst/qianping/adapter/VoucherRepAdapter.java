/*
 * Binds each selectable voucher result into the layout the caller passes in. It shows the amount
 * after a "¥" sign in the amount view and the name in tv1.
 */
package com.lanterix.qst.qianping.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.VoucherSelectBean;

import java.util.List;

public class VoucherRepAdapter extends BaseQuickAdapter<VoucherSelectBean.ResultBean, BaseViewHolder> {


    public VoucherRepAdapter(int layoutResId, @Nullable List<VoucherSelectBean.ResultBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoucherSelectBean.ResultBean item) {



        helper.setText(R.id.amount,"¥"+item.getAmount())
                .setText(R.id.tv1,item.getName());



    }


}
