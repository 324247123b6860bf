/*
 * Watches every global layout of the activity's decor view and compares the window's visible
 * height with a remembered baseline. A drop of more than 200 px is reported as the keyboard
 * showing, and a rise of more than 200 px as the keyboard hiding. Each report also moves the
 * baseline. Callers use only the static setListener, which builds a listener instance and attaches
 * the callback to it.
 */
package com.lanterix.qst.qianping.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard showing and hiding, from changes of the window's visible height.
 */
public class SoftKeyBoardListener {

    private final View rootView;
    /**
     * Stays 0 until the first layout, and that first layout only records the height.
     */
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                int diff = rootViewVisibleHeight - visibleHeight;
                // Example: the baseline is 1920 and the visible height becomes 1100. The diff is
                // 820, so keyBoardShow(820) is called and 1100 becomes the baseline. When the
                // height goes back to 1920, the diff is -820 and keyBoardHide(820) is called.
                if (listener != null && diff > 200) {
                    listener.keyBoardShow(diff);
                } else if (listener != null && diff < -200) {
                    listener.keyBoardHide(-diff);
                } else {
                    // Changes of 200 px or less, or any change while no listener is set, leave the
                    // baseline as it was. Later layouts are then still measured against the old
                    // height.
                    return;
                }
                rootViewVisibleHeight = visibleHeight;
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        // The instance is kept alive by the layout observer it registered and is never removed.
        // Setting the listener right after construction is in time, because layout callbacks run
        // later on the main thread.
        new SoftKeyBoardListener(activity).listener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
