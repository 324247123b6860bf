/*
 * Confirms a completed VIP purchase and offers two exits. The finish button marks the user as a
 * member, sends two broadcasts and closes the screen. The invite button marks membership and opens
 * MyVipWebActivity while this screen stays on the back stack.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;

public class VipSuccessActivity extends AppCompatActivity{

    private TextView vip_wancheng;
    private TextView vip_yaoqing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_success);
        vip_wancheng= (TextView) findViewById(R.id.vip_wancheng);
        vip_yaoqing= (TextView) findViewById(R.id.vip_yaoqing);
       vip_wancheng.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // The plain-action broadcast goes out first, then isMember is set to 1 before the
               // CheapFragmentNew.action broadcast, so a receiver reading that static field
               // already sees the member value.
               Intent intent1=new Intent("qp.boradcast.vip");
               sendBroadcast(intent1);
               CheapFragmentNew.isMember = 1;
               Intent intent=new Intent(CheapFragmentNew.action);
               sendBroadcast(intent);
               finish();
           }
       });


        vip_yaoqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Membership is recorded here too, so the fragment's flag is 1 whichever button is
                // pressed.
                CheapFragmentNew.isMember = 1;
                Intent intent = new Intent(VipSuccessActivity.this, MyVipWebActivity.class);
                startActivity(intent);
            }
        });
    }



}
