/*
 * Binds message items through BaseQuickAdapter. convert sets each row's content text, a display
 * time and an icon chosen by the item's type.
 */
package com.lanterix.qst.qianping.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.MessageBean;
import com.lanterix.qst.qianping.utils.TimeUtil;

import java.util.List;

/**
 * 消息页面的recycleview的adapter
 */

public class MessageAdapter extends BaseQuickAdapter<MessageBean.ResultBean.ListBean, BaseViewHolder> {
    public MessageAdapter(int layoutResId, @Nullable List<MessageBean.ResultBean.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageBean.ResultBean.ListBean item) {
        // createdAt is in seconds. Multiplying by the long literal 1000L gives milliseconds as a
        // long with no int overflow, for example 1 becomes 1000.
        helper.setText(R.id.message, item.getContent())
                //时间转换为date
                .setText(R.id.time, TimeUtil.formatDisplayTime(item.getCreatedAt()*1000L, null));


        // Types 1, 2 and 3 each pick an icon. Any other type sets no image and leaves the icon
        // view as it is.
        int type = item.getType();

        if (type==1) {
            helper.setImageResource(R.id.icon, R.mipmap.icon1);
        }else if (type==2) {
            helper.setImageResource(R.id.icon, R.mipmap.icon2);
        }else if (type==3) {
            helper.setImageResource(R.id.icon, R.mipmap.icon3);
        }


    }
}
