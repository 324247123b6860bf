package com.lanterix.qst.qianping.mvp.View.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The coupon home's header background: a block of colour whose bottom edge bows down in an arc.
 * refersh(colour) repaints it in the banner's colour. ArcView1 and ArcView2 bow less and more.
 */
public class ArcView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    //弧高占控件高度的比例
    protected float arcRatio = 0.3f;

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF5A4C"));
    }

    public void refersh(String color) {
        paint.setColor(Color.parseColor(color));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float arcTop = h * (1 - arcRatio);
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, arcTop);
        path.quadTo(w / 2f, h + h * arcRatio, 0, arcTop);
        path.close();
        canvas.drawPath(path, paint);
    }
}
