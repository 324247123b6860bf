package com.lanterix.qst.qianping.mvp.View.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The coupon pages' web view; the screens configure it.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
