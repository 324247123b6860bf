/*
 * Shows a coupon's image, name, shop and amount passed in by the calling screen, and lets the user
 * submit a refund request for it. The confirm button posts the coupon id with the saved token. The
 * result comes back through handler: code "10000" shows the server's message, code "100" opens
 * RefundSuccessActivity, and a network failure shows a retry toast. When the success screen
 * returns, this screen sets result 1 and closes.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseStringBean;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class RefundActivity extends AppCompatActivity {
    private SimpleDraweeView icon;
    private TextView coupon_name;
    private TextView shop_name;
    private TextView amount;
    private Button commit_success;
    private EditText et_resaon;  //退款理由
    private String url;
    private String money;
    private String couponname;
    private String shopname;
    /**
     * User coupon id from the "id" extra, 0 if the extra is absent. It is sent as userCouponId.
     */
    private int id;
    private ImageView im_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
        getWindow().setStatusBarColor(Color.WHITE);

        setContentView(R.layout.refund_layout);
        icon=(SimpleDraweeView) findViewById(R.id.icon);
        coupon_name=(TextView)findViewById(R.id.coupon_name);
        shop_name=(TextView)findViewById(R.id.shop_name);
        amount=(TextView)findViewById(R.id.amount);
        commit_success=(Button)findViewById(R.id.commit_success);
        im_back=(ImageView)findViewById(R.id.im_back);

        // All display values come from the caller's intent extras. The url string is parsed into a
        // Uri for the image view.
        url=getIntent().getStringExtra("url");
        couponname=getIntent().getStringExtra("couponname");
        shopname=getIntent().getStringExtra("shopname");
        money=getIntent().getStringExtra("money");
        id=getIntent().getIntExtra("id",0);
        Uri uri=Uri.parse(url);
        icon.setImageURI(uri);
        coupon_name.setText(couponname);
        shop_name.setText(shopname);
        amount.setText(money);
        commit_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read at click time, with an empty string if none was saved.
                onRefund((String) SPUtils.get(RefundActivity.this,"usertoken",""),id);
            }
        });

        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //申请退款的网络请求
    private void onRefund(String usertoken,int id){
        // This map becomes the POST fields and holds the single userCouponId entry, with the int
        // converted to a string.
        Map<String,String> map=new ConcurrentSkipListMap<>();
        map.put("userCouponId",id+"");
        // The callbacks do not touch views. Success posts the body as what 1, and failure posts
        // what 100000 to the handler.
        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.onRefund, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String js=response.body().string();
                Message message=new Message();
                message.what=1;
                message.obj=js;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message=new Message();
                message.what=100000;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * The handler is created with the activity on the main thread, so the toasts and the
     * navigation below run there.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    String js=(String) msg.obj;
                    Log.e("js",js);
                    Gson gson=new Gson();
                    BaseStringBean baseStringBean=gson.fromJson(js, BaseStringBean.class);
                    // Code "10000" only shows the server's message. Code "100" opens the success
                    // screen with the same coupon name, shop name and amount under request code 2.
                    // Any other code does nothing.
                    if(baseStringBean.getCode().equals("10000")){
                        Toast.makeText(RefundActivity.this,baseStringBean.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                    else if(baseStringBean.getCode().equals("100")){
                        Intent intent=new Intent(RefundActivity.this,RefundSuccessActivity.class);
                        intent.putExtra("couponname",couponname);
                        intent.putExtra("shopname",shopname);
                        intent.putExtra("money",money);
                        startActivityForResult(intent,2);
                    }
                    break;
            }
            // This check sits outside the switch. Only the failure callback sends 100000.
            if(msg.what==100000){
                Toast.makeText(RefundActivity.this,"网络连接失败，请重试!",Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is matched on request code alone, whatever resultCode the success screen
        // returns. Setting result 1 and finishing takes the user past this screen back to its
        // caller.
        if (requestCode == 2) {
            setResult(1);
            finish();
        }
    }
}
