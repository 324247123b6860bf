/*
 * Shows the static privacy layout under a white status bar with dark icons; tapping the back image
 * closes the screen.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.lanterix.qst.qianping.R;

public class YinsiActivity extends AppCompatActivity {
    ImageView imageView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // The light-status-bar flag makes the icons dark so they stay visible on the white bar.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.yinsi_layout);
        imageView = findViewById(R.id.yinsi_back);
        // Must run after findViewById, since initAction wires the imageView found there.
        initAction();
    }

    public void initAction(){
        // The back image is the only action on this screen; it finishes the activity.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
