/*
 * Starts app-wide libraries when the process begins and builds the HttpProxyCacheServer lazily on
 * first request. getProxy reaches it from any Context through the application object, so every
 * caller gets the same instance.
 */
package com.lanterix.qst.qianping;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lanterix.qst.qianping.banner.MyFileNameGenerator;

/**
 * The app: sets up Fresco, follows the activities' lifecycle and keeps one video cache proxy.
 */
public class MApplication extends Application {

    /**
     * Stays null until the first getProxy call, then holds the single proxy for the life of the
     * process.
     */
    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        // Registered in onCreate, before any activity starts, so the callbacks see every activity
        // the process shows.
        registerActivityLifecycleCallbacks(new MyActivityLifecycle());
    }

    //视频缓存代理，全应用一个
    public static HttpProxyCacheServer getProxy(Context context) {
        // The cast throws ClassCastException if the application context is not an MApplication.
        MApplication app = (MApplication) context.getApplicationContext();
        // Built on the first call and returned unchanged on every later call.
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer.Builder(app)
                    .fileNameGenerator(new MyFileNameGenerator())
                    .build();
        }
        return app.proxy;
    }
}
