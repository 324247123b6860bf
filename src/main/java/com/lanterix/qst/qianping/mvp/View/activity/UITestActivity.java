/*
 * Draws the adone layout edge to edge under a transparent status bar and keeps a reference to its
 * ArcView. showPayPopup inflates pay_layout into a full-width popup at the bottom of the screen.
 * Inside it, pay_btn hides pay_info and shows pay_dingdan, and dingdan_btn then hides pay_dingdan
 * and shows pay_zhifu. This makes a step-by-step flow within one popup.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.view.ArcView;

/**
 * Screen that shows the adone layout with an ArcView, plus a bottom payment popup built in
 * showPayPopup.
 */
public class UITestActivity extends AppCompatActivity{
    private ArcView arcView;

    private LinearLayout linear1;
    private Button btn_test;

    private PopupWindow popupWindow;

    private RelativeLayout pay_info;
    private RelativeLayout pay_dingdan;
    private RelativeLayout pay_zhifu;
    private Button dingdan_btn;
    private Button pay_btn;
    private Button zhifu_btn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout-fullscreen with layout-stable lets the content extend under the status bar, which
        // the next line makes transparent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.adone);
        arcView = (ArcView) findViewById(R.id.a1);

    }

    private void showPayPopup() {
        // Inflated with a null root, so the layout's own root size is ignored; the popup's width
        // and height below decide the size.
        View view = LayoutInflater.from(this).inflate(R.layout.pay_layout, null);
        pay_info = view.findViewById(R.id.pay_info);
        pay_dingdan = view.findViewById(R.id.pay_dingdan);
        pay_zhifu = view.findViewById(R.id.pay_zhifu);

        pay_btn = view.findViewById(R.id.pay_buy);
        dingdan_btn = view.findViewById(R.id.dingdan_btn);
        zhifu_btn = view.findViewById(R.id.zhifu_btn);

        // First step: swaps the info panel for the order panel.
        pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_info.setVisibility(View.GONE);
                pay_dingdan.setVisibility(View.VISIBLE);
            }
        });

        // Second step: swaps the order panel for the payment panel.
        dingdan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_dingdan.setVisibility(View.GONE);
                pay_zhifu.setVisibility(View.VISIBLE);
            }
        });

        // The constructor's focusable true is replaced by setFocusable(false) below, so the popup
        // ends up not focusable.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false means touches are not intercepted and reach the popup's views
                // normally.
                return false;
            }
        });

        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.buy_pop_shape));
        // Anchored to the decor view at the bottom, with zero offsets.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);


        // After the popup is shown, its background is replaced with a fully transparent color, and
        // update() applies the change to the visible popup.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.update();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

}
