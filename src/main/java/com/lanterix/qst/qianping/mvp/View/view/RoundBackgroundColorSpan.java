/*
 * Draws a run of text as a rounded rectangle filled with bgColor, with the text drawn over it in
 * textColor, in place of normal text rendering. The layout calls getSize first, which stores the
 * padded width in mSize. Draw then reuses that stored width as the rectangle's right edge, so draw
 * depends on getSize having already run for the same text.
 */
package com.lanterix.qst.qianping.mvp.View.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

public class RoundBackgroundColorSpan extends ReplacementSpan {

    private int bgColor;
    private int textColor;
    private int mSize;
    private int mRadius;

    public RoundBackgroundColorSpan(int bgColor, int textColor, int radius ) {
        super();
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.mRadius = radius;
    }

    //返回文本宽度，需把两侧圆角的宽度考虑进去
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Adds one radius of padding on each side. For example, text 40 px wide with radius 10
        // gives mSize 60 and a reported width of 65, which leaves 5 px after the rectangle.
        mSize = (int) (paint.measureText(text, start, end) + mRadius * 2);
      return mSize+5;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // Saves the caller's color and stroke width so they can be restored after drawing.
        int color = paint.getColor();
        float strokeWidth=paint.getStrokeWidth();
        paint.setColor(bgColor);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true);

        //画圆角矩形
        RectF rectF = new RectF(x + 2.5f, y + 2.5f + paint.ascent(), x + mSize, y + paint.descent());
        canvas.drawRoundRect(rectF, mRadius,mRadius, paint);

        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        // Starts the text one radius in from x, matching the padding added in getSize.
        canvas.drawText(text, start, end, x+ mRadius, y, paint);
        paint.setColor(color);
    }
}
