// Stand-in for zxing-scanner's ScannerView (not served here): the camera is a device, so this view only draws the scan frame; a frame handed to decodeFrame is decoded with zxing core.
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

/**
 * Keeps options, a listener and a scanning flag that onResume sets and onPause clears. decodeFrame
 * passes a bitmap's pixels to zxing's MultiFormatReader only while the flag is set, and clears it
 * on the first code found, so later frames are ignored until onResume. onDraw shades the view
 * outside a centred frame sized in dp, draws corner marks an eighth of the frame's shorter side
 * long, and writes the tip text two text-heights below the frame.
 */
public class ScannerView extends View {
    private ScannerOptions options = new ScannerOptions();
    private OnScannerCompletionListener listener;
    private boolean scanning;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScannerOptions(ScannerOptions options) {
        this.options = options;
        invalidate();
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        scanning = true;
    }

    public void onPause() {
        scanning = false;
    }

    /**
     * Decodes one camera frame. A frame with no code in it is passed over, as a scanner keeps looking;
     * a code found is handed to the listener once, and scanning stops.
     */
    public void decodeFrame(Bitmap frame) {
        if (!scanning) {
            return;
        }
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels))));
        } catch (NotFoundException e) {
            return;
        }
        scanning = false;
        if (listener != null) {
            listener.onScannerCompletion(result, ResultParser.parseResult(result), frame);
        }
    }

    private float px(int value, int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = (int) px(options.frameWidth, TypedValue.COMPLEX_UNIT_DIP);
        int h = (int) px(options.frameHeight, TypedValue.COMPLEX_UNIT_DIP);
        Rect frame = new Rect((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(options.frameOutsideColor);
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        // Four corner marks, drawn inside or astride the frame's edge.
        float cw = px(options.frameCornerWidth, TypedValue.COMPLEX_UNIT_DIP);
        float len = Math.min(w, h) / 8f;
        float in = options.frameCornerInside ? cw / 2 : 0;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(cw);
        paint.setColor(options.frameCornerColor);
        float l = frame.left + in, t = frame.top + in, r = frame.right - in, b = frame.bottom - in;
        canvas.drawLines(new float[]{l, t, l + len, t, l, t, l, t + len, r, t, r - len, t, r, t, r, t + len,
                l, b, l + len, b, l, b, l, b - len, r, b, r - len, b, r, b, r, b - len}, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(options.tipTextColor);
        paint.setTextSize(px(options.tipTextSize, TypedValue.COMPLEX_UNIT_SP));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(options.tipText, getWidth() / 2f, frame.bottom + paint.getTextSize() * 2, paint);
    }
}
