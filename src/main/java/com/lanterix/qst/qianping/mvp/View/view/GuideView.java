/*
 * Builds a full-screen overlay through its Builder; show adds it to the activity's decor view and
 * hide takes it out. show finds the target by id, converts its position into the overlay's
 * coordinates as hole, and places the hint view with margins taken from that rectangle. onDraw
 * then paints the dim colour and clears hole with a CLEAR paint. The target must already be laid
 * out when show runs, or its size reads as zero and the hole has no area.
 */
package com.lanterix.qst.qianping.mvp.View.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A first-run guide over the whole screen: it dims everything but the target view, which shows
 * through a hole (form 1 a circle, 2 a rectangle), and places the hint view beside the target
 * (direction 10 left, 20 above, 30 right, 40 below). It stays until hide().
 */
public class GuideView extends FrameLayout {

    public static final int LEFT = 10, TOP = 20, RIGHT = 30, BOTTOM = 40;
    public static final int FORM_CIRCLE = 1, FORM_RECTANGLE = 2;

    private final Activity activity;
    private int targetId;
    private View hintView;
    private int direction = BOTTOM;
    private int form = FORM_RECTANGLE;
    private final RectF hole = new RectF();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GuideView(Activity activity) {
        super(activity);
        this.activity = activity;
        // A FrameLayout skips onDraw by default; this turns it back on so the dim layer is
        // painted.
        setWillNotDraw(false);
        // Being clickable makes the overlay take every tap, so the views under it get none.
        setClickable(true);
        // A software layer gives the overlay its own buffer, so CLEAR erases only the overlay's
        // pixels and the screen beneath shows through the hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View target = activity.findViewById(targetId);
        int[] t = new int[2];
        int[] d = new int[2];
        target.getLocationInWindow(t);
        decor.getLocationInWindow(d);
        // Subtracting the decor's window position puts hole in the overlay's coordinates, since
        // the overlay fills the decor view. Example: a 200x80 target at (40, 300) with the decor
        // at (0, 0) gives hole (40, 300, 240, 380).
        hole.set(t[0] - d[0], t[1] - d[1], t[0] - d[0] + target.getWidth(), t[1] - d[1] + target.getHeight());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switch (direction) {
            case LEFT:
                // Anchored at the right edge, a right margin of the decor width minus hole.left
                // puts the hint's right side at the target's left edge; a 1080-wide decor with
                // hole.left 40 gives a margin of 1040.
                lp.gravity = Gravity.END;
                lp.rightMargin = decor.getWidth() - (int) hole.left;
                lp.topMargin = (int) hole.top;
                break;
            case TOP:
                // Anchored at the bottom, the bottom margin puts the hint's lower edge at the
                // target's top.
                lp.gravity = Gravity.BOTTOM;
                lp.bottomMargin = decor.getHeight() - (int) hole.top;
                lp.leftMargin = (int) hole.left;
                break;
            case RIGHT:
                lp.leftMargin = (int) hole.right;
                lp.topMargin = (int) hole.top;
                break;
            // Any direction other than the three above, BOTTOM included, puts the hint under the
            // target, aligned with its left edge.
            default:
                lp.topMargin = (int) hole.bottom;
                lp.leftMargin = (int) hole.left;
                break;
        }
        // Each show adds the hint view again; hide removes it with removeAllViews, so hide must
        // run before the same GuideView is shown again.
        addView(hintView, lp);
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        removeAllViews();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 0xB3 alpha is about 70% black over the whole screen.
        canvas.drawColor(0xB3000000);
        if (form == FORM_CIRCLE) {
            // The circle's diameter is the target's longer side: a 200x80 target gets radius 100,
            // covering its full width but spilling above and below it.
            canvas.drawCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, clearPaint);
        } else {
            canvas.drawRect(hole, clearPaint);
        }
    }

    public static class Builder {
        private final GuideView guideView;

        public Builder(Context context) {
            // The context is cast to Activity, so the builder needs an Activity context.
            guideView = new GuideView((Activity) context);
        }

        public Builder setTargetView(int targetId) {
            guideView.targetId = targetId;
            return this;
        }

        public Builder setHintView(View hintView) {
            guideView.hintView = hintView;
            return this;
        }

        public Builder setHintViewDirection(int direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setmForm(int form) {
            guideView.form = form;
            return this;
        }

        public GuideView create() {
            return guideView;
        }
    }
}
