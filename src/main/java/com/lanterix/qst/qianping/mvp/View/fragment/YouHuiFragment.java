/*
 * Shows a fixed empty-state panel with a coupon image and no retry button. It does no loading and
 * keeps no data.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanterix.qst.qianping.R;

public class YouHuiFragment extends Fragment {
    //空页面
    private LinearLayout state_lin;
    //空页面图片
    private ImageView state_img;
    //空页面Button
    private Button btn_try;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_fenxiang,null);
        state_lin=(LinearLayout)view.findViewById(R.id.state_include);
        state_img=(ImageView)view.findViewById(R.id.state_image);
        btn_try=(Button)view.findViewById(R.id.btn_try);
        // The panel is shown unconditionally, and nothing in this class ever hides it.
        state_lin.setVisibility(View.VISIBLE);
        btn_try.setVisibility(View.GONE);
        state_img.setImageResource(R.mipmap.youhuiquan);
        state_lin.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        return view;
    }
}
