/*
 * Edits four stored notification switches: the master "tz_all" and the per-type keys "tz_zan",
 * "tz_pinglun" and "tz_guanzhu", each defaulting to true. onCreate loads them into the toggles and
 * only then attaches listeners, so loading writes nothing back. Each per-type toggle saves its own
 * key on every change. The master toggle, on a user tap only, forces the three per-type toggles to
 * its own state and then saves "tz_all". Because setChecked fires the per-type listeners, one
 * master tap also rewrites all three per-type keys.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.utils.SPUtils;

public class TongzhiActivity extends AppCompatActivity{
    private ToggleButton tongzhi_all;
    private ToggleButton tongzhi_zan;
    private ToggleButton tongzhi_pinglun;
    private ToggleButton tongzhi_guanzhu;
    private ImageView tongzhi_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tongzhi_layout);
        tongzhi_all = findViewById(R.id.tongzhi_all);
        tongzhi_zan = findViewById(R.id.tongzhi_zan);
        tongzhi_pinglun = findViewById(R.id.tongzhi_pinglun);
        tongzhi_guanzhu = findViewById(R.id.tongzhi_guanzhu);
        tongzhi_back = findViewById(R.id.tongzhi_back);

        tongzhi_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TongzhiActivity.this.finish();
            }
        });

        // The per-type toggles start out tappable only when tz_all holds true. Afterwards tapping
        // the master toggle locks or unlocks them.
        Boolean tz_allB = (Boolean) SPUtils.get(this, "tz_all", true);
        tongzhi_zan.setClickable(tz_allB);
        tongzhi_pinglun.setClickable(tz_allB);
        tongzhi_guanzhu.setClickable(tz_allB);

        Boolean tz_zanB = (Boolean) SPUtils.get(this, "tz_zan", true);
        Boolean tz_pinglunB = (Boolean) SPUtils.get(this, "tz_pinglun", true);
        Boolean tz_guanzhuB = (Boolean) SPUtils.get(this, "tz_guanzhu", true);
        // States are applied before any listener is attached, so restoring them does not write to
        // SPUtils.
        tongzhi_zan.setChecked(tz_zanB);
        tongzhi_pinglun.setChecked(tz_pinglunB);
        tongzhi_guanzhu.setChecked(tz_guanzhuB);
        tongzhi_all.setChecked(tz_allB);

        tongzhi_zan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // There is no isPressed check here, so this listener also saves when the master
                // toggle changes this toggle in code.
                SPUtils.put(TongzhiActivity.this,"tz_zan",isChecked);
            }
        });

        tongzhi_pinglun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.put(TongzhiActivity.this,"tz_pinglun",isChecked);
            }
        });

        tongzhi_guanzhu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.put(TongzhiActivity.this,"tz_guanzhu",isChecked);
            }
        });

        tongzhi_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores changes that were not made by a tap, so the master logic runs only on
                // real user input.
                if(!buttonView.isPressed()){
                    return;
                }

                if(isChecked){
                    tongzhi_zan.setClickable(true);
                    tongzhi_pinglun.setClickable(true);
                    tongzhi_guanzhu.setClickable(true);

                    tongzhi_zan.setChecked(true);
                    tongzhi_pinglun.setChecked(true);
                    tongzhi_guanzhu.setChecked(true);

                }else{
                    tongzhi_zan.setClickable(false);
                    tongzhi_pinglun.setClickable(false);
                    tongzhi_guanzhu.setClickable(false);

                    tongzhi_zan.setChecked(false);
                    tongzhi_pinglun.setChecked(false);
                    tongzhi_guanzhu.setChecked(false);
                }

                 // Saved after the per-type changes, so all four keys agree once this listener
                 // returns.
                 SPUtils.put(TongzhiActivity.this,"tz_all",isChecked);
            }
        });
    }
}
