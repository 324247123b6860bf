/*
 * Runs a WEIXIN login through the Umeng social SDK and completes it against the app's own server.
 * WXlogin asks Umeng for the user's platform profile, and authListener posts the ids to the login
 * URL with OkHttp. Replies and failures come back to handler as messages 2, 1 and 3: message 2
 * stores the token, first-login flag and user id, then JCPhone asks whether a phone is bound. Its
 * reply either opens LoginActivityNew to bind one or saves the session, sets the JPush alias and
 * broadcasts reloads. Fields carry state between these asynchronous steps, so a second WXlogin on
 * the same instance overwrites the first one's values.
 */
package com.lanterix.qst.qianping.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.lanterix.qst.qianping.MyActivityLifecycle;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BindPhoneBean;
import com.lanterix.qst.qianping.bean.LoginBean;
import com.lanterix.qst.qianping.mvp.View.activity.AdOneActivity;
import com.lanterix.qst.qianping.mvp.View.activity.InviteWebActivity;
import com.lanterix.qst.qianping.mvp.View.activity.LoginActivityNew;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;
import com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoH5;
import com.lanterix.qst.qianping.mvp.View.activity.TiYanMoreActivity;
import com.lanterix.qst.qianping.mvp.View.fragment.CheapFragmentNew;
import com.lanterix.qst.qianping.mvp.View.fragment.UserFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.fragment_my_new;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WXLoginUtils {

    private Context context;
    private Activity activity;
    private UMShareAPI umShareAPI;
    /**
     * token, isFirst and userid are filled by handler message 2 and read when message 1 arrives;
     * name, gender and iconurl are filled by authListener.onComplete.
     */
    private String token;
    private LoadingDialog loadingDialog;
    private String userid;
    private int isFirst;
    private String name;
    private String gender;
    private String iconurl;
    /**
     * The what code mHandler treats as a request to set the JPush alias, used both for the first
     * attempt and for each retry.
     */
    private static final int MSG_SET_ALIAS = 1001;


    /**
     * context is used for toasts, preferences, intents and broadcasts; activity is only handed to
     * Umeng as the host of the authorization screen.
     */
    public WXLoginUtils(Context context, Activity activity){
        this.context = context;
        this.activity = activity;
    }

    public void WXlogin(){
        // The profile request is asynchronous; its result arrives in authListener, and onComplete,
        // onError and onCancel each dismiss the dialog shown below.
        umShareAPI = UMShareAPI.get(context);
        umShareAPI.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, authListener);

        loadingDialog = new LoadingDialog(context, "正在登陆...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();

    }



    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.e("aaa","开始回调");
        }
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {


            // In login the openid becomes the username field and this uid becomes the password
            // field.
            String unionid = data.get("uid");
            SPUtils.put(context,"uid", unionid);

            String opid = data.get("openid");
            SPUtils.put(context,"opid", unionid);
            Log.e("opid",opid);


            name = data.get("name");
            gender = data.get("gender");
            iconurl = data.get("iconurl");             //头像地址
            Log.e("tag",platform.toString());

            // The request is only queued here, so the dialog below closes before the server
            // replies; the outcome reaches handler later.
            login(opid, unionid, "2");  //微信登录时

            loadingDialog.dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            loadingDialog.dismiss();
            Toast.makeText(context,"登录失败请重试" , Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            loadingDialog.dismiss();
            Toast.makeText(context,"取消登录" , Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Static, so one listener is shared by every instance and stays set until replaced through
     * setPopClose.
     */
    public static popClose listener;

    /**
     * Broadcast action sent just before the listener is told select(1).
     */
    public static String action = "qp.boradcast.coupon";
    /**
     * Broadcast action sent once for each page flag found set after a completed login.
     */
    public static String reload_action = "qp.boradcast.reload";
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * this object; the network callbacks post here so that toasts, intents and preference writes
     * happen on that thread. Code 2 is the login reply, 1 the phone-check reply and 3 a failure of
     * either request.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 2)
            {
                String response = (String) msg.obj;
                final LoginBean loginBean = new Gson().fromJson(response, LoginBean.class);

                // Only a code of "100" counts as success; any other code shows the same toast as
                // message 3.
                String code = loginBean.getCode();
                if (code.equals("100"))
                {
                    token = loginBean.getResult().getToken();
                    isFirst = loginBean.getResult().getIsFirst();

                    userid = loginBean.getResult().getUserId();

                    // JCPhone needs the token just stored, and its reply later reads token,
                    // isFirst and userid back from these fields.
                    JCPhone(token);   //判断是否需要绑定手机
                }
                else
                {
                    Toast.makeText(context, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
            if (msg.what == 3)
            {
                Toast.makeText(context, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == 1)
            {
                String response = (String) msg.obj;
                Log.e("js", response);
                final BindPhoneBean isbindphoneBean = new Gson().fromJson(response, BindPhoneBean.class);

                String code = isbindphoneBean.getCode();
                if (code.equals("100"))
                {
                    // Status 0 hands the login to LoginActivityNew with all gathered profile data
                    // and saves no session here; any other status completes the login in place.
                    if (isbindphoneBean.getResult().getStatus() == 0)   //must绑定
                    {
                        postLocation(token, MainActivity.city);   //登录后获取用户位置用于个性化推荐
                        Intent intent = new Intent(context, LoginActivityNew.class);
                        intent.putExtra("isFirst", isFirst);
                        intent.putExtra("usertoken", token);
                        intent.putExtra("name", name);
                        intent.putExtra("gender", gender);
                        intent.putExtra("iconurl", iconurl);
                        intent.putExtra("userid", userid);
                        context.startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                        setAlias(userid);
                        long loginTime = System.currentTimeMillis();

                        SPUtils.put(context,"usertoken", token);
                        SPUtils.put(context,"isLogin", true);
                        // The empty-string prefix stores the phone as text whatever its type; a
                        // null value would be stored as the text "null".
                        SPUtils.put(context,"phoneNum", "" + isbindphoneBean.getResult().getPhone());
                        SPUtils.put(context,"first_select", true);
                        /**识别登陆时间*/

                        SPUtils.put(context,"loginTime", loginTime);
                        MyActivityLifecycle.starttime = System.currentTimeMillis();
                        fragment_my_new.hasLoad = 0;

                        //动态发送广播
                        if (CheapFragmentNew.userLogin == 1) {
                            // This check and the five below each test their own flag and reset it
                            // to 0 after use, so with CheapFragmentNew and UserFragment both set,
                            // two identical reload broadcasts go out; with none set, none are
                            // sent.
                            Intent intent = new Intent(reload_action);
                            context.sendBroadcast(intent);
                            CheapFragmentNew.userLogin = 0;
                        }
                        if (NewShopInfoH5.userLogin == 1) {
                            Intent intent = new Intent(reload_action);
                            context.sendBroadcast(intent);
                            NewShopInfoH5.userLogin = 0;
                        }
                        if (TiYanMoreActivity.userLogin == 1) {
                            Intent intent = new Intent(reload_action);
                            context.sendBroadcast(intent);
                            TiYanMoreActivity.userLogin = 0;
                        }
                        if (InviteWebActivity.userLogin == 1) {
                            Intent intent = new Intent(reload_action);
                            context.sendBroadcast(intent);
                            InviteWebActivity.userLogin = 0;
                        }
                        if (AdOneActivity.userLogin == 1) {
                            Intent intent = new Intent(reload_action);
                            context.sendBroadcast(intent);
                            AdOneActivity.userLogin = 0;
                        }
                        if (UserFragment.userLogin == 1) {
                            Intent intent = new Intent(reload_action);
                            context.sendBroadcast(intent);
                            UserFragment.userLogin = 0;
                        }
                    }
                    /**提供监听器接口*/
                    if(listener != null){
                        // Reached for both statuses of a code-100 reply; without a registered
                        // listener the coupon broadcast is not sent either.
                        Intent intent = new Intent(action);
                        context.sendBroadcast(intent);
                        listener.select(1);
                    }
                }
                else
                {
                    Toast.makeText(context, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

        }
    };

    /*
     *发送post请求
     */
    private void login(String username, String password, String flag)
    {

        // A new client with 10 s connect and 20 s read timeouts is built for each call; the
        // callback runs on an OkHttp worker thread, so results reach the UI only through handler.
        OkHttpClient client = new OkHttpClient().newBuilder().
                connectTimeout(10, TimeUnit.SECONDS).
                readTimeout(20, TimeUnit.SECONDS).build();
        FormBody formBody = new FormBody.Builder().add("username", username)
                .add("password", password).add("flag", flag).build(); //微信登录时flag传2
        Request request = new Request.Builder().url(ApiUrl.LoginUrl).post(formBody).build();
        client.newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Log.d("onFailure", "请求失败");
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // Only a successful response with a body is forwarded as message 2, and
                // body().string() reads the whole body once. Otherwise the response is closed to
                // release its connection and message 3 is sent.
                if (response.body() != null && response.isSuccessful())
                {
                    Log.d("onSuccess", "连接成功");
                    String loginresponse = response.body().string();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = loginresponse;
                    handler.sendMessage(msg);
                }
                else
                {
                    response.close();
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
        });
    }


    /*
     *发送城市数据
     */
    private void postLocation(String token, String city)
    {
        // ConcurrentSkipListMap rejects null keys and values, so a null city makes this put throw
        // NullPointerException. Both callbacks below are empty, so the result of the upload is
        // ignored.
        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("city", city);

        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.postLocation,
                params, new NetUtils.MyNetCall()
                {
                    @Override
                    public void success(Call call, Response response) throws IOException
                    {

                    }

                    @Override
                    public void failed(Call call, IOException e)
                    {

                    }
                });
    }

    /*
     * 判断是否需要绑定手机
     * */
    private void JCPhone(final String token)
    {
        // Sends the token from the login reply with no parameters; the body goes to handler as
        // message 1, and a failure goes as message 3, which shows the failure toast.
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.isbindphone,null  , new NetUtils.MyNetCall()
        {
            @Override
            public void success(Call call, Response response) throws IOException
            {
                String str = response.body().string();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = str;
                handler.sendMessage(msg);

            }

            @Override
            public void failed(Call call, IOException e)
            {
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        });
    }


    /**登录成功后回调 select(1)*/
    public interface popClose{
        /**
         * Receives 1 once the phone check returns code 100.
         */
        void select(int close);
    }

    /**
     * Replaces the static listener for all instances; passing null stops both the coupon broadcast
     * and the callback.
     */
    public static void setPopClose(popClose listener) {
        WXLoginUtils.listener = listener;
    }

    private void setAlias(String alias){
        // Going through mHandler gives the first attempt and each timeout retry the same path.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * Code 0 means success and 6002 sends the same alias to mHandler again after 60000 ms; any
     * other code is only logged. Each 6002 result schedules one more attempt, and nothing here
     * counts them.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i("LoginActivity_tuisong", "Set tag and alias success");
                    break;
                case 6002:
                    Log.i("LoginActivity_tuisong", "Failed to set alias and tags due to timeout. Try again after 60s.");
                    //延迟60s重试
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    Log.e("LoginActivity_tuisong", "Failed with errorCode = " + code);
            }
        }
    };

    /**
     * Bound to the creating thread's Looper like handler; it gives JPush the application context
     * and the alias alone, with null tags.
     */
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("LoginActivity_tuisong", "Set alias in handler.");
                    JPushInterface.setAliasAndTags(context.getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    Log.i("LoginActivity_tuisong", "Unhandled msg - " + msg.what);
            }
        }
    };


}
