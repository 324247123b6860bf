/*
 * Reads the screen's width and height in pixels from the context's display metrics, and converts
 * dp to pixels.
 */
package com.lanterix.qst.qianping.utils;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the cast truncates rounds to the nearest pixel: 10 dp at density 2.75
        // is 27.5, plus 0.5 is 28.0, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
