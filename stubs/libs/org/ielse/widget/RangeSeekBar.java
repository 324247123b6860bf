// Stand-in for RangeSeekBar (not served here): a horizontal bar over min..max with two thumbs; dragging one reports the range.
package org.ielse.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps both values inside the range, with low never above high; setValue orders and clamps its
 * pair. A touch's x maps onto the range with a 10dp thumb radius inset at each end. A down picks
 * which thumb to drag, and each down, move and up moves it and reports the range to the listener.
 * onDraw paints the grey track, the selected span and both thumbs.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float min, float max);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private final float rangeMin, rangeMax;
    private float low, high;
    private boolean draggingLow;
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 10 * getResources().getDisplayMetrics().density;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    /** The range is the layout's android:min..android:max, 0..100 when they are not given. */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rangeMin = attribute(attrs, "min", 0);
        rangeMax = attribute(attrs, "max", 100);
        low = rangeMin;
        high = rangeMax;
    }

    private static float attribute(AttributeSet attrs, String name, float fallback) {
        String value = attrs == null ? null : attrs.getAttributeValue(ANDROID_NS, name);
        return value == null ? fallback : Float.parseFloat(value);
    }

    public void setValue(float min, float max) {
        low = clamp(Math.min(min, max));
        high = clamp(Math.max(min, max));
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float clamp(float value) {
        return Math.max(rangeMin, Math.min(rangeMax, value));
    }

    private float toX(float value) {
        return radius + (getWidth() - 2 * radius) * (value - rangeMin) / (rangeMax - rangeMin);
    }

    private float toValue(float x) {
        return clamp(rangeMin + (x - radius) / (getWidth() - 2 * radius) * (rangeMax - rangeMin));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius * 3), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The nearer thumb is dragged; when both sit together, the one on the side moved to.
            draggingLow = Math.abs(value - low) < Math.abs(value - high) || (low == high && value < low);
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() != MotionEvent.ACTION_MOVE && event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (draggingLow) {
            low = Math.min(value, high);
        } else {
            high = Math.max(value, low);
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, low, high);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(0xFFD0D0D0);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(0xFFFF8A00);
        canvas.drawLine(toX(low), y, toX(high), y, paint);
        canvas.drawCircle(toX(low), y, radius, paint);
        canvas.drawCircle(toX(high), y, radius, paint);
    }
}
