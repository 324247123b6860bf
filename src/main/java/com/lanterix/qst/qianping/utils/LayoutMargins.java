/*
 * Sets all four margins on a view whose layout params support margins.
 */
package com.lanterix.qst.qianping.utils;

import android.view.View;
import android.view.ViewGroup;

public class LayoutMargins {

    public static void setMargins(View v, int l, int t, int r, int b) {
        // Views whose params carry no margins, or have no params yet, are left unchanged.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            // requestLayout makes the new margins take effect.
            v.requestLayout();
        }
    }
}
