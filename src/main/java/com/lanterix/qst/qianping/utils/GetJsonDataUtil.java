/*
 * Reads a whole asset file as UTF-8 into one string.
 */
package com.lanterix.qst.qianping.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a text file from assets.
 */
public class GetJsonDataUtil {

    public String getJson(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"))) {
            String line;
            // readLine drops line breaks, so the lines are joined with nothing between them.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // On a read failure the error is printed and whatever was read so far, possibly
            // nothing, is returned.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
