/*
 * Keeps one lazily created instance whose OkHttpClient sends GET and form POST requests
 * asynchronously. getDataAsynFromNet and postDataAsynToNet build each request through builder,
 * which adds the three headers, and pass it to enqueue, which forwards OkHttp's callback to a
 * MyNetCall. ToHandler is the MyNetCall the screens use to turn a reply into a message for their
 * own Handler.
 */
package com.lanterix.qst.qianping.utils;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One OkHttp client for the app's API calls. The token goes in the Authorization header, with the
 * same X-Requested-With and loginType headers as the direct OkHttp calls. Callbacks run on
 * OkHttp's threads.
 */
public class NetUtils {

    private static NetUtils netUtils;
    private final OkHttpClient client;

    private NetUtils() {
        // A connection must open within 10 seconds and each read must get data within 20; either
        // timeout ends in onFailure.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    /**
     * synchronized keeps two threads from each building a client on first use.
     */
    public static synchronized NetUtils getInstance() {
        if (netUtils == null) {
            netUtils = new NetUtils();
        }
        return netUtils;
    }

    public void getDataAsynFromNet(String token, String url, MyNetCall myNetCall) {
        enqueue(builder(token, url).get().build(), myNetCall);
    }

    //表单提交，params可为null
    public void postDataAsynToNet(String token, String url, Map<String, String> params, MyNetCall myNetCall) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // FormBody.add rejects null names or values, so every entry must be non-null; a
                // null or empty map sends an empty form.
                form.add(entry.getKey(), entry.getValue());
            }
        }
        enqueue(builder(token, url).post(form.build()).build(), myNetCall);
    }

    private Request.Builder builder(String token, String url) {
        return new Request.Builder().url(url)
                .addHeader("Authorization", token)
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("loginType", "QianPing");
    }

    private void enqueue(Request request, final MyNetCall myNetCall) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A MyNetCall that touches views must post to the main thread itself, as ToHandler
                // does through its Handler.
                myNetCall.failed(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every HTTP status reaches success, error codes included; failed sees only
                // transport errors and timeouts.
                myNetCall.success(call, response);
            }
        });
    }

    public interface MyNetCall {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }

    /** Hands the answer's body to a screen's handler as message what; a failure as message 1000. */
    public static class ToHandler implements MyNetCall {
        private final Handler handler;
        private final int what;

        public ToHandler(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void success(Call call, Response response) throws IOException {
            Message message = new Message();
            message.what = what;
            // string() reads and closes the body here on the worker thread, so the handler gets a
            // plain String.
            message.obj = response.body().string();
            handler.sendMessage(message);
        }

        @Override
        public void failed(Call call, IOException e) {
            handler.sendEmptyMessage(1000);
        }
    }
}
