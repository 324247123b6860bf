/*
 * A video view that sizes itself from the layout's measure specs instead of the video's own
 * dimensions, so playback fills the space it is given rather than keeping its aspect ratio.
 */
package com.lanterix.qst.qianping.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MVideoView extends VideoView {


    public MVideoView(Context context) {
        super(context);
    }

    public MVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under EXACTLY or AT_MOST, getDefaultSize returns the spec's size; only under UNSPECIFIED
        // does it fall back to the current width or height, which is 0 before the first layout.
        setMeasuredDimension(getDefaultSize(getWidth(), widthMeasureSpec),
                getDefaultSize(getHeight(), heightMeasureSpec));
    }
}
