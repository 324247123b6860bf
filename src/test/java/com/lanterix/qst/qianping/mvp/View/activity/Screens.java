package com.lanterix.qst.qianping.mvp.View.activity;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** What a user finds and does on a screen: the shown views with an id (list rows), a finger's tap. */
public class Screens {
    public static <T extends View> List<T> all(View root, int id) {
        List<T> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> void collect(View v, int id, List<T> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id) out.add((T) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** A tap by a finger: the view is pressed while it clicks (listeners that ignore code's changes check that). */
    static void tap(View v) {
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
    }
}
