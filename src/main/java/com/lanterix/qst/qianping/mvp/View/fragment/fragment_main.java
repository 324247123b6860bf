/*
 * Hosts two child fragments, TuijianFragment and FujinFragment, in one container and switches
 * between them with a two-button radio group, restyling the header for each. onCreateView adds
 * TuijianFragment with the latitude, longitude and area copied from this fragment's own arguments,
 * so those arguments must be set before the view is created. A switch hides any existing child,
 * then shows the chosen one or adds it under a fixed tag, and gives it a fresh copy of the
 * location arguments. Two static listener fields, set through the static setters, get a video stop
 * or start call when this fragment is hidden or shown, and a refresh call on a double click of the
 * first radio button.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.view.PagerSnapHelperView;
import com.lanterix.qst.qianping.utils.DoubleClickListener;

public class fragment_main extends Fragment implements PagerSnapHelperView {

    /**
     * Static, so one listener is shared by every instance; the setter replaces any previous one,
     * and the reference stays until it is replaced.
     */
    public static ICallBackListener listener;
    public static ICallBackListener1 listener1;
    //单选组
    private RadioGroup rg;
    //定义单选按钮
    private RadioButton rb1 ,rb2;
    private TextView tx_gps;
    private View fragmentmain_line;
    /**
     * The child fragment manager ties both children to this fragment's lifecycle.
     */
    private FragmentManager fm;
     /**
      * Reassigned for each switch, since a transaction can be committed only once.
      */
     private FragmentTransaction ft;
    //布局背景
    private LinearLayout raly_main_top;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.douyin_layout,container,false);
        //头布局背景
        raly_main_top=(LinearLayout)view.findViewById(R.id.raly_main_top);
        rg = (RadioGroup)view.findViewById(R.id.qp_group);
        rb1 = (RadioButton)view.findViewById(R.id.qp_rb_tuijian);
        rb2 = (RadioButton)view.findViewById(R.id.qp_rb_fujin);
        tx_gps=(TextView)view.findViewById(R.id.fujin_gps);
        fragmentmain_line=(View)view.findViewById(R.id.fragmentmain_line);
        //创建Fragment管理器
        fm = getChildFragmentManager();

        //创建事务
        ft = fm.beginTransaction();
        // The starting state matches the first tab, so the location text and the divider line are
        // hidden.
        tx_gps.setVisibility(View.INVISIBLE);
        fragmentmain_line.setVisibility(View.INVISIBLE);
        TuijianFragment tuijianFragment = new TuijianFragment();
        ft.add(R.id.fragmentmain_lay, tuijianFragment,"frg_tuijian");
        Bundle bd = new Bundle();
        // getArguments() must not be null here; a missing coordinate reads as 0.0 and a missing
        // area as null.
        bd.putDouble("latitude", getArguments().getDouble("latitude"));
        bd.putDouble("longitude", getArguments().getDouble("longitude"));
        bd.putString("area",getArguments().getString("area"));
        // The arguments are set before commit, while the new fragment is not yet attached.
        tuijianFragment.setArguments(bd);
        ft.commit();
        //监听单选组信号
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 获取切换事务
                ft = fm.beginTransaction();
                // 获取所有 Fragment
                Fragment f1 = fm.findFragmentByTag("frg_tuijian");
                // The two tags differ in prefix ("frg_" and "frag_"), so lookups must use exactly
                // these strings.
                Fragment f2 = fm.findFragmentByTag("frag_fujin");
                // 隐藏掉所有的 Fragment
                if (f1 != null) ft.hide(f1);
                if (f2 != null) ft.hide(f2);
                // 加载需要显示的 Fragment
                switch (group.getCheckedRadioButtonId()){
                    case R.id.qp_rb_tuijian:
                        // The selected button's text is set to 18 and the other's to 15.
                        rb2.setChecked(false);
                        rb2.setTextSize(15);
                        rb1.setTextSize(18);
                        tx_gps.setVisibility(View.INVISIBLE);
                        fragmentmain_line.setVisibility(View.INVISIBLE);
                        raly_main_top.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        // A child is added on its first selection; after that the same instance is
                        // shown again, keeping its state.
                        if (f1 == null) {
                            f1 = new TuijianFragment();
                            ft.add(R.id.fragmentmain_lay, f1, "frg_tuijian");
                        } else {
                            ft.show(f1);
                        }
                        Bundle bd = new Bundle();
                        bd.putDouble("latitude", getArguments().getDouble("latitude"));
                        bd.putDouble("longitude", getArguments().getDouble("longitude"));
                        bd.putString("area",getArguments().getString("area"));
                        f1.setArguments(bd);
                        break;
                    case R.id.qp_rb_fujin:
                        rb1.setChecked(false);
                        rb1.setTextSize(15);
                        rb2.setTextSize(18);
                        tx_gps.setVisibility(View.VISIBLE);
                        fragmentmain_line.setVisibility(View.VISIBLE);
                        // The second tab uses a white header background, the first a transparent
                        // one.
                        raly_main_top.setBackgroundColor(getResources().getColor(android.R.color.white));
                        if (f2 == null) {
                            f2 = new FujinFragment();
                            ft.add(R.id.fragmentmain_lay, f2, "frag_fujin");
                        } else {
                            ft.show(f2);
                        }
                        Bundle bd1 = new Bundle();
                        bd1.putDouble("latitude", getArguments().getDouble("latitude"));
                        bd1.putDouble("longitude", getArguments().getDouble("longitude"));
                        bd1.putString("area",getArguments().getString("area"));
                        f2.setArguments(bd1);
                        break;
                }
                // 一定要提交
                ft.commit();
            }

        });
        // onDoubleClick comes from DoubleClickListener and forwards to listener1 when one is
        // registered.
        rb1.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                Log.e("tab", "123");
                if (listener1 != null) {
                    listener1.refersh();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    public interface ICallBackListener {
        void closeVideo();

        void startvideo();
    }
    public interface ICallBackListener1 {
        void refersh();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called when the parent's transaction hides or shows this fragment: hiding calls closeVideo
     * and showing calls startvideo, each only when a listener is set.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (listener != null) {
                listener.closeVideo();
            }
        } else{
            if (listener != null) {
                listener.startvideo();
            }
        }
    }

    /**
     * Assigns the static field, so the listener applies to whichever instance later becomes hidden
     * or shown.
     */
    public static void setCallBackListener(ICallBackListener listener) {
        fragment_main.listener = listener;
    }
    public static void setCallBackListener1(ICallBackListener1 listener) {
        fragment_main.listener1 = listener;
    }
}
