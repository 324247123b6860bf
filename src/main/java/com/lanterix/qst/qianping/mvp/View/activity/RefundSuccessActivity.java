/*
 * Confirms a submitted refund by showing the coupon name, shop name and amount passed as extras,
 * together with the time the screen was opened. Both the back icon and the complete button just
 * finish. RefundActivity then receives request code 2 in onActivityResult and closes as well.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterix.qst.qianping.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefundSuccessActivity extends AppCompatActivity {
    private Button complete;
    private TextView coupon_name;
    private TextView shop_name;
    private TextView amount;
    private TextView time;
    private String couponname;
    private String shopname;
    private String money;
    private ImageView im_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
        getWindow().setStatusBarColor(Color.WHITE);

        setContentView(R.layout.refund_success);
        couponname=getIntent().getStringExtra("couponname");
        shopname=getIntent().getStringExtra("shopname");
        money=getIntent().getStringExtra("money");
        coupon_name=(TextView)findViewById(R.id.coupon_name);
        shop_name=(TextView)findViewById(R.id.shop_name);
        amount=(TextView)findViewById(R.id.amount);
        time=(TextView)findViewById(R.id.time);
        im_back=(ImageView)findViewById(R.id.im_back);
        complete=(Button) findViewById(R.id.complete);
        coupon_name.setText(couponname);
        shop_name.setText(shopname);
        amount.setText(money);
        // The timestamp comes from the device clock when this screen is created, not from the
        // refund response. It uses a 24-hour pattern with seconds.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date=format.format(new Date());
        time.setText(date);

        // Back and complete behave the same. Either one returns control to RefundActivity, which
        // then finishes too.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
