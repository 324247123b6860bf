/*
 * Thanks the user after a coupon payment and offers two ways out: to the coupon list, or closing
 * the screen.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanterix.qst.qianping.R;

/**
 * Shown after a coupon is paid for; it leads to the user's coupons or closes.
 */
public class PaySuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        findViewById(R.id.pay_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PaySuccessActivity.this, NewMyCouponActivity.class));
                // Finishing right after starting the coupon list means Back from there does not
                // return to this screen.
                finish();
            }
        });
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        // Both close buttons share one listener that only finishes, with no result set.
        findViewById(R.id.pay_finish).setOnClickListener(close);
        findViewById(R.id.pay_back).setOnClickListener(close);
    }
}
