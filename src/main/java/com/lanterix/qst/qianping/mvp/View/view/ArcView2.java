/*
 * Same arc header as ArcView with a deeper bow, the arc taking 0.4 of the height.
 */
package com.lanterix.qst.qianping.mvp.View.view;

import android.content.Context;
import android.util.AttributeSet;

public class ArcView2 extends ArcView {

    public ArcView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcRatio = 0.4f;
    }
}
