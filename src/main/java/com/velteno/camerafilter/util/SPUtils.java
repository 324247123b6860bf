/*
 * Reads and writes this module's SharedPreferences file, choosing the typed getter or setter from
 * the runtime type of the value or of the default. Values that are not a primitive wrapper or a
 * String are saved as Gson JSON text, so a caller reads them back as a String and parses them. A
 * value must be read with a default of the same type it was written with.
 */
package com.velteno.camerafilter.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The publish module's SharedPreferences (its own file): get and put by the value's type; any
 * other object, such as a list of media, is stored as its Gson JSON.
 */
public class SPUtils {

    /**
     * A file of its own, so these keys never clash with the app's other preferences.
     */
    private static final String FILE_NAME = "camerafilter_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof String || object == null) {
            editor.putString(key, (String) object);
        } else {
            // Example: a list of media is saved as its JSON array text. It must be read with a
            // String default and parsed by the caller.
            editor.putString(key, new Gson().toJson(object));
        }
        // apply updates the in-memory values at once and writes the file in the background, so an
        // immediate get already sees the new value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        // The getter is chosen by the default's type: get(ctx, "hava_cg", false) returns a
        // Boolean. A key written with another type makes SharedPreferences throw
        // ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A String or null default reads a string, and a missing key with a null default returns
        // null.
        return sp.getString(key, (String) defaultObject);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
