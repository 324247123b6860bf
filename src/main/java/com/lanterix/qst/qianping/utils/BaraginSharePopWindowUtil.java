package com.lanterix.qst.qianping.utils;

import android.app.Activity;
import android.content.Context;

import com.lanterix.qst.qianping.Service.ApiUrl;

/**
 * The share popup of a bargain coupon: friends who open the shared page cut its price.
 */
public class BaraginSharePopWindowUtil extends SharePopWindowUtil {

    public BaraginSharePopWindowUtil(Context context, Activity activity) {
        super(context, activity);
    }

    public void SharePopWindow(int shopId, int couponId) {
        show(null, ApiUrl.getBargainMessage, shopId, couponId);
    }
}
