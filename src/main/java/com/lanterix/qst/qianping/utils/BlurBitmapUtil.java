/*
 * Blurs by shrinking the image, running two box-blur passes over its pixel array, and stretching
 * the result back to the source size. blurBitmap does the scaling and pixel copying. boxBlur
 * averages each pixel with its neighbours along rows on the first pass and along columns on the
 * second, which together give a square blur.
 */
package com.lanterix.qst.qianping.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap: it is scaled down to a fifth, box-blurred across and down with the given
 * radius in the small image's pixels, and scaled back up.
 */
public class BlurBitmapUtil {

    private static final float BITMAP_SCALE = 0.2f;

    public static Bitmap blurBitmap(Context context, Bitmap image, float blurRadius) {
        // Each side keeps at least 1 pixel: a 3x2 image shrinks to 1x1 instead of 0.
        int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // Fractions are dropped and anything below 1 becomes 1, so a radius of 0.5 still blurs
        // with 3-pixel windows.
        int r = Math.max(1, (int) blurRadius);
        pixels = boxBlur(pixels, width, height, r, true);
        pixels = boxBlur(pixels, width, height, r, false);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createScaledBitmap(out, image.getWidth(), image.getHeight(), true);
    }

    //沿行(horizontal)或沿列求每个像素 2r+1 邻域的平均色
    private static int[] boxBlur(int[] in, int w, int h, int r, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                // At the edges the window is cut to pixels that exist, and n counts them so the
                // average stays right: with r 2, pixel 0 averages pixels 0 to 2.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[horizontal ? line * w + k : k * w + line];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                    n++;
                }
                // Each channel is averaged on its own and repacked as ARGB; integer division
                // rounds every average down.
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
            }
        }
        return out;
    }
}
