/*
 * Builds the user profile screen: on view creation it finds the views, wires click handlers and
 * registers two broadcast receivers on the host activity, then fetches the profile and invite
 * counts when a non-empty "usertoken" is stored. The network callbacks never touch views; they
 * post the raw JSON to a Handler under code 1 (profile), 2 (invites) or 1000 (failure), and the
 * handler parses it with Gson and fills the screen. Most navigation controls start unclickable and
 * are enabled only once a response arrives. The static fields userLogin and inviteCode are shared
 * with other classes, and both receivers are unregistered in onDestroy.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.MyInviteBean;
import com.lanterix.qst.qianping.bean.UserBeanNew;
import com.lanterix.qst.qianping.mvp.View.activity.CouponGMSelectActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MessageActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MyShareActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MyShouCangActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MyVipWebActivity;
import com.lanterix.qst.qianping.mvp.View.activity.NewMyCouponActivity;
import com.lanterix.qst.qianping.mvp.View.activity.RecentViewsActivity;
import com.lanterix.qst.qianping.mvp.View.activity.SettingActivity;
import com.lanterix.qst.qianping.mvp.View.activity.VoucherListActivity;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.WXLoginUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

public class UserFragment extends Fragment {
    private RelativeLayout rela1,rela2,rela3;
    private ImageView vip;
    private ImageView buycoupon;
    private ImageView gomoney;
    private ImageView setting;
    private SimpleDraweeView icon_bg,icon;
    private TextView username;
    private TextView income;
    private TextView usemoney;
    private TextView getmoney;
    private TextView nouse;
    private TextView use;
    private TextView out;
    private TextView tv_message;
    private TextView tv_look;
    private TextView tv_fabu;
    private TextView tv_shoucang;
    private TextView jjyq;
    private TextView zjyq;
    private TextView ljyq;
    private TextView id;
    private TextView vip_date;
    /**
     * Public static flag set to 1 when the login popup is opened from the username; other classes
     * can read it.
     */
    public static int userLogin = 0;
    /**
     * Referrer code taken from the latest profile response; a missing or empty value is stored as
     * "" rather than null.
     */
    public static String inviteCode = "";
    private RelativeLayout vip_rela;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mynew_layout,container,false);
        icon = view.findViewById(R.id.icon);
        icon_bg = view.findViewById(R.id.icon_bg);
        vip = view.findViewById(R.id.vip);
        setting = view.findViewById(R.id.setting);
        buycoupon = view.findViewById(R.id.buycoupon);
        gomoney = view.findViewById(R.id.gomoney);
        username = view.findViewById(R.id.username);
        income = view.findViewById(R.id.income);
        usemoney = view.findViewById(R.id.usemoney);
        getmoney = view.findViewById(R.id.getmoney);
        nouse = view.findViewById(R.id.nouse);
        use = view.findViewById(R.id.use);
        out = view.findViewById(R.id.out);
        tv_message = view.findViewById(R.id.tv_message);
        tv_look = view.findViewById(R.id.tv_look);
        tv_fabu = view.findViewById(R.id.tv_fabu);
        tv_shoucang = view.findViewById(R.id.tv_shoucang);
        id = view.findViewById(R.id.id);
        rela2 = view.findViewById(R.id.rela2);
        rela1 = view.findViewById(R.id.rela1);
        rela3 = view.findViewById(R.id.rela3);
        ljyq = view.findViewById(R.id.ljyq);
        zjyq = view.findViewById(R.id.zjyq);
        jjyq = view.findViewById(R.id.jjyq);
        vip_rela = view.findViewById(R.id.vip_rela);
        vip_date = view.findViewById(R.id.vip_date);
        // The views must be found before initDate, because its responses reach the handler, which
        // writes to them; listeners and receivers are set up first.
        initAcion();
        initDate();
        return view;
    }

    private void initAcion() {
        IntentFilter intentFilter =  new IntentFilter();
        // Login-related code broadcasts this action, and the receiver reacts by reloading both the
        // profile and the invite counts.
        intentFilter.addAction(WXLoginUtils.reload_action);
        reload_broad = new ReloadBroadCastREceiver();
        getActivity().registerReceiver(reload_broad,intentFilter);

        IntentFilter intentFilter2 =  new IntentFilter();
        intentFilter2.addAction(vip_action);
        broadcastReceiver3 = new VipBroadcastReceiver();
        getActivity().registerReceiver(broadcastReceiver3,intentFilter2);

        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SPUtils returns the "" default when no token is stored, so an empty string means
                // the user is not logged in.
                if(((String) SPUtils.get(getActivity(),"usertoken","")).equals("")){
                    userLogin =1;
                    new LoginPopUtils("现在去登陆",getActivity(),getActivity().getWindow(),getActivity()).ShowPopWindow();
                }
            }
        });

        rela1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),VoucherListActivity.class);
                startActivity(intent);
                // Resets the stored "allowceHitrory" value to 0 each time the voucher list is
                // opened.
                SPUtils.put(getActivity(),"allowceHitrory",0);
            }
        });
        // setOnClickListener makes a view clickable, so disabling it has to come after the
        // listener; the handler re-enables it when a profile response arrives.
        rela1.setClickable(false);
        rela2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),NewMyCouponActivity.class);
                startActivity(intent);
            }
        });
        rela2.setClickable(false);
        rela3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyVipWebActivity.class);
                startActivity(intent);
            }
        });
        // rela3 is re-enabled only by a successful invite response (code "100"), not by the
        // profile response.
        rela3.setClickable(false);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // Started through the activity with request code 21, so the result goes to the
                // host activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(intent,21);
            }
        });
        setting.setClickable(false);

        tv_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),MyShareActivity.class);
                startActivity(intent);
            }
        });
        tv_fabu.setClickable(false);

        tv_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),RecentViewsActivity.class);
                startActivity(intent);
            }
        });
        tv_look.setClickable(false);

        tv_shoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),MyShouCangActivity.class);
                startActivity(intent);
            }
        });
        tv_shoucang.setClickable(false);

        tv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
            }
        });
        tv_message.setClickable(false);

        gomoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),CouponGMSelectActivity.class);
                intent.putExtra("name","分享赚钱");
                startActivity(intent);
            }
        });
        gomoney.setClickable(false);

        buycoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the home tab by checking MainActivity's static radio button, with no
                // new activity.
                MainActivity.rb_shouye.setChecked(true);
            }
        });
        buycoupon.setClickable(false);

        // The vip icon is never made unclickable; VipBroadcastReceiver controls whether it is
        // visible.
        vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyVipWebActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initDate() {
        // With no stored token, no requests are made and the gated controls stay unclickable.
        if(!((String) SPUtils.get(getActivity(),"usertoken","")).equals("")){
            get_myInfo((String) SPUtils.get(getActivity(),"usertoken",""));
            get_myInvite((String) SPUtils.get(getActivity(),"usertoken",""));
        }
        // Both image views get this fixed URI until a profile response replaces it with the real
        // icon.
        Uri uri3 = Uri.parse("www");
        icon_bg.setImageURI(uri3);
        icon.setImageURI(uri3);
    }

    /**
     * Runs on the looper of the thread that creates the fragment; view updates happen only here,
     * never in the network callbacks.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                String alldata = (String) msg.obj;
                Log.e("js",alldata);
                Gson gson = new Gson();
                // Every getter below goes through getResult(), so a profile response without a
                // result object fails here.
                UserBeanNew userBeanNew = gson.fromJson(alldata, UserBeanNew.class);
                username.setText(""+userBeanNew.getResult().getNickName());

                // When the icon is null the URL falls back to an empty string, so Uri.parse is
                // never called with null.
                String url = "";
                if(userBeanNew.getResult().getIcon() != null){
                    url = userBeanNew.getResult().getIcon();
                }
                 Uri uri = Uri.parse(url);
                icon.setImageURI(uri);
                // The same icon is drawn again as a blurred background, with 2 box-blur passes at
                // radius 10.
                showUrlBlur(icon_bg,url,2,10);
                if(TextUtils.isEmpty(userBeanNew.getResult().getParentInviteCode())){
                    inviteCode = "";
                }else {
                    inviteCode = userBeanNew.getResult().getParentInviteCode();
                }
                income.setText("¥"+userBeanNew.getResult().getInIntegral());
                usemoney.setText("¥"+userBeanNew.getResult().getIntegral());
                getmoney.setText("¥"+userBeanNew.getResult().getUnAccount());
                nouse.setText(""+userBeanNew.getResult().getNotUsedNum());
                use.setText(""+userBeanNew.getResult().getUsedNum());
                out.setText(""+userBeanNew.getResult().getExpirNum());
                // Membership and expiry come from CheapFragmentNew's static fields, not from this
                // response, so they must already be set when it arrives.
                if(CheapFragmentNew.isMember == 1){
                    if(CheapFragmentNew.isShow == 1){
                        vip_date.setVisibility(View.VISIBLE);
                        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd");
                        // expireTime is taken as seconds and multiplied by 1000 to get epoch
                        // milliseconds (1000 becomes 1,000,000); the format uses the device's
                        // default locale and time zone.
                        String data_ = sdf.format(new Date(Long.valueOf(CheapFragmentNew.expireTime) * 1000));
                        vip_date.setText(data_ + "到期");
                    }
                    vip_rela.setVisibility(View.VISIBLE);
                    id.setVisibility(View.VISIBLE);
                    id.setText("推广人ID:"+userBeanNew.getResult().getInviteCode());
                }

                // Enables the controls that were disabled in initAcion; rela3 waits for the invite
                // response instead.
                rela1.setClickable(true);
                rela2.setClickable(true);
                setting.setClickable(true);
                tv_fabu.setClickable(true);
                tv_shoucang.setClickable(true);
                tv_look.setClickable(true);
                tv_message.setClickable(true);
                gomoney.setClickable(true);
                buycoupon.setClickable(true);
            }
            if(msg.what == 2){
                String message = (String) msg.obj;
                Log.e("js",message);
                Gson gson = new Gson();
                MyInviteBean myInviteBean = gson.fromJson(message, MyInviteBean.class);
                // Only code "100" counts as success; any other code shows the server's message as
                // a toast.
                if(myInviteBean.getCode().equals("100")){
                    jjyq.setText(""+myInviteBean.getResult().getInDirectInvite());   // 间接
                    zjyq.setText(""+myInviteBean.getResult().getDirectInvite());  //直接
                    // The parentheses make the addition happen before string concatenation, so
                    // numeric counts of 3 direct and 5 indirect display as 8, not 35.
                    ljyq.setText(""+(myInviteBean.getResult().getDirectInvite() + myInviteBean.getResult().getInDirectInvite()));
                    rela3.setClickable(true);
                }else {
                    // getActivity() returns null once the fragment is detached, which can happen
                    // before a slow response arrives.
                    if(getActivity() != null){
                        Toast.makeText(getActivity().getApplicationContext(),myInviteBean.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Both requests share failure code 1000, so if both fail the timeout toast appears
            // twice.
            if(msg.what == 1000){
                if(getActivity() != null){
                    Toast.makeText(getActivity().getApplicationContext(),"网络连接超时请重试",Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Static helper: loads the URL through Fresco with an iterative box-blur postprocessor, then
     * swaps in the new controller. Any exception, such as a bad URI, is printed and the view keeps
     * its current image.
     */
    public static void showUrlBlur(SimpleDraweeView view, String url, int iterations, int blurRadius) {
        try {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius))
                    .build();
            // Passing the old controller lets Fresco reuse it instead of building a fresh one on
            // each call.
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setOldController(view.getController());
            DraweeController draweeController = builder.setImageRequest(request).build();
            view.setController(draweeController);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Fetches the profile with the given token and turns the outcome into handler message 1 (body
     * JSON) or 1000 (failure).
     */
    public void get_myInfo(String token){
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getMyInfoNew, new NetUtils.MyNetCall(){

            @Override
            public void success(Call call, Response response) throws IOException {
                // The OkHttp body can be read only once, so the string is captured here and handed
                // to the handler.
                String alldata = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = alldata;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
            }
        });
    }

/**
 * On the reload broadcast it refetches both the profile and the invites with whatever token is
 * stored now; unlike initDate, it does not check for an empty token first.
 */
private class ReloadBroadCastREceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            get_myInfo((String) SPUtils.get(getActivity(),"usertoken","" ));
            get_myInvite((String) SPUtils.get(getActivity(),"usertoken",""));
        }
    }

    private BroadcastReceiver broadcastReceiver3;
    /**
     * Action string matched by VipBroadcastReceiver's filter; a broadcast with it makes the vip
     * icon visible.
     */
    public static final String vip_action = "qp.boradcast.vip";
    private class VipBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            vip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts to the invite endpoint with a null third argument and turns the outcome into handler
     * message 2 or 1000.
     */
    public void get_myInvite(final String token){
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.getMyInvite, null, new NetUtils.MyNetCall(){
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = json;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
            }
        });
    }

    private  BroadcastReceiver reload_broad;
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(reload_broad);
        getActivity().unregisterReceiver(broadcastReceiver3);
    }
}
