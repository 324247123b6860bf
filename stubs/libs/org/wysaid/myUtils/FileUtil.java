// Stand-in for gpuimage-plus's FileUtil (not served here): the folder that pictures are saved in.
package org.wysaid.myUtils;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /** The shared pictures folder, made when missing; no trailing slash. */
    public static String getPath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
