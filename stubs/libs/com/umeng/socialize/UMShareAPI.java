// Stand-in for Umeng share's UMShareAPI (not served here): sign-in is a service that can't be had, so it errors unless a test has set the profile it hands back.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;
    private static final Map<SHARE_MEDIA, Map<String, String>> PROFILES = new EnumMap<>(SHARE_MEDIA.class);
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Only for tests: the profile (uid, openid, name, gender, iconurl) that a sign-in on platform hands back; null clears it. */
    public static void setPlatformInfo(SHARE_MEDIA platform, Map<String, String> profile) {
        if (profile == null) {
            PROFILES.remove(platform);
        } else {
            PROFILES.put(platform, new HashMap<>(profile));
        }
    }

    /** The answer comes later on the main thread, as from the service. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                Map<String, String> profile = PROFILES.get(platform);
                if (profile == null) {
                    listener.onError(platform, ACTION_GET_PROFILE, new Throwable(platform + " sign-in is not available"));
                } else {
                    listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(profile));
                }
            }
        });
    }
}
