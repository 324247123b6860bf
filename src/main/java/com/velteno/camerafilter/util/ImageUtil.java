/*
 * Extends the library file helper with two static utilities: writing a Bitmap as a JPEG file, and
 * finding faces in a Bitmap with Android's FaceDetector. saveBitmap returns the written path, or
 * null when compression or file I/O fails. findFaceByBitmap converts the input to RGB_565 when
 * needed and returns a FaceRects with the face array and count, or null on failure.
 */
package com.velteno.camerafilter.util;

import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.wysaid.myUtils.FileUtil;

/**
 * 图片工具类
 */

public class ImageUtil extends FileUtil {

    public static String saveBitmap(Bitmap bmp, int id) {

        // The file name is built from id under the inherited getPath() directory; for example, id
        // 7 gives getPath()+"/lvjing_7.jpg".
        return saveBitmap(bmp, getPath()+"/lvjing_"+id+".jpg");
    }

    /**
     * 保存图片
     *
     * @param bmp，要保存的bitmap
     * @param filePath， 图片路径
     */
    public static String saveBitmap(Bitmap bmp, String filePath) {
        Log.i("libCGE_java", "saving Bitmap : " + filePath);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // Quality 100 is the highest JPEG setting, and a false return is turned into an
            // IOException so the catch block logs it and returns null.
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                throw new IOException("Bitmap compress failed");
            }

            bos.flush();
            bos.close();
        } catch (IOException e) {
            Log.e("libCGE_java", "Err when saving bitmap...");
            e.printStackTrace();
            return null;
        } finally {
            // Closes the raw stream even when an exception skipped bos.close(); closing an already
            // closed FileOutputStream has no effect.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        Log.i("libCGE_java", "Bitmap " + filePath + " saved!");

        return filePath;
    }


    /**
     * 检测图片中脸部
     */
    public static FaceRects findFaceByBitmap(Bitmap bmp) {
        return findFaceByBitmap(bmp, 1);
    }

    /**
     * 检测图片中脸部
     */
    public static FaceRects findFaceByBitmap(Bitmap inputBmp, int maxFace) {

        if (inputBmp == null) {
            Log.e("libCGE_java", "Invalid Bitmap for Face Detection!");
            return null;
        }
        Bitmap bmp = null;

        // FaceDetector only accepts RGB_565 bitmaps
        if (inputBmp.getConfig() != Bitmap.Config.RGB_565) {
            bmp = inputBmp.copy(Bitmap.Config.RGB_565, false);
        } else {
            bmp = inputBmp;
        }

        FaceRects result = new FaceRects();
        // The array length caps how many faces are reported, and slots beyond numOfFaces stay
        // null.
        result.faces = new FaceDetector.Face[maxFace];

        FaceDetector fdet = null;

        try {
            fdet = new FaceDetector(bmp.getWidth(), bmp.getHeight(), maxFace);
            result.numOfFaces = fdet.findFaces(bmp, result.faces);
        } catch (Exception e) {
            Log.e("libCGE_java", "findFaceByBitmap error: " + e.getMessage());
            return null;
        }

        if (bmp != inputBmp) {
            // Only the temporary RGB_565 copy is recycled, so the caller's bitmap stays usable.
            bmp.recycle();
        }

        return result;
    }


    /**
     * 封装FaceDetector, Face到实体类中
     */
    public static class FaceRects {
        public FaceDetector.Face[] faces;
        public int numOfFaces;
    }
}
