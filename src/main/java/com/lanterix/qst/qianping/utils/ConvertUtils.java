/*
 * Converts dp to pixels with the system display density, rounding to nearest: 10 dp at density
 * 2.75 gives 28.
 */
package com.lanterix.qst.qianping.utils;

import android.content.res.Resources;

public class ConvertUtils {

    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
