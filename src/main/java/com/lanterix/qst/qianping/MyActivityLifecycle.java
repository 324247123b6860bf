package com.lanterix.qst.qianping;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Marks when this use of the app began: starttime is set when the first activity comes to the
 * front (and at login, by the login code). Logging out reports the minutes since then.
 */
public class MyActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    public static long starttime;
    private int startedCount;

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            starttime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
