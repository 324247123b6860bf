/*
 * Binds each user image entry of a bargain list into a row: wxIcon is loaded as a URI into the
 * icons SimpleDraweeView and wxNickname goes into the name text.
 */
package com.lanterix.qst.qianping.adapter;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.MyBargainBean;

import java.util.List;

public class IconsAdapter extends BaseQuickAdapter<MyBargainBean.ResultBean.ListBean.UserImgBean, BaseViewHolder> {
    public IconsAdapter(int layoutResId, @Nullable List<MyBargainBean.ResultBean.ListBean.UserImgBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyBargainBean.ResultBean.ListBean.UserImgBean item) {
        SimpleDraweeView icons = helper.getView(R.id.icons);
        Uri uri = Uri.parse(item.getWxIcon());
        icons.setImageURI(uri);
        helper.setText(R.id.name, item.getWxNickname());
    }
}
