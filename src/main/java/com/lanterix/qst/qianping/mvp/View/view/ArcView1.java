/*
 * Same arc header as ArcView with a shallower bow, the arc taking 0.2 of the height.
 */
package com.lanterix.qst.qianping.mvp.View.view;

import android.content.Context;
import android.util.AttributeSet;

public class ArcView1 extends ArcView {

    public ArcView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcRatio = 0.2f;
    }
}
