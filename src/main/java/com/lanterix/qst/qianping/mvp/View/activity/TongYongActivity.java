/*
 * Lets the user turn the stored "ty_wifi" setting on or off with a toggle. The toggle starts
 * checked when nothing has been stored, and the back image finishes the activity.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.utils.SPUtils;

public class TongYongActivity extends AppCompatActivity{
    ImageView tongyong_back;
    ToggleButton tongyong_wifi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dark status-bar icons are requested because the next line makes the status bar white.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.tongyong_layout);
        tongyong_back = findViewById(R.id.tongyong_back);
        tongyong_wifi = findViewById(R.id.tongyong_wifi);

        tongyong_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TongYongActivity.this.finish();
            }
        });

        // Defaults to true when "ty_wifi" has never been saved.
        Boolean aBoolean = (Boolean) SPUtils.get(this, "ty_wifi", true);
        tongyong_wifi.setChecked(aBoolean);
        tongyong_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only changes made by a user tap are saved; a change made in code while the
                // toggle is not pressed returns here without writing.
                if(!buttonView.isPressed()){
                    return;
                }
                SPUtils.put(TongYongActivity.this,"ty_wifi",isChecked);
            }
        });
    }
}
