/*
 * Treats two clicks closer than DOUBLE_TIME as a double click; single clicks do nothing.
 */
package com.lanterix.qst.qianping.utils;

import android.view.View;

/**
 * Calls onDoubleClick when the view is clicked twice within 300 ms.
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    private static final long DOUBLE_TIME = 300;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < DOUBLE_TIME) {
            // Resetting to 0 makes a third quick click start a new pair instead of firing again.
            lastClickTime = 0;
            onDoubleClick(v);
        } else {
            lastClickTime = now;
        }
    }

    public abstract void onDoubleClick(View v);
}
