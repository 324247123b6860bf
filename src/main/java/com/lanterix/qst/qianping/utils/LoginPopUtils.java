/*
 * Shows a bottom popup with the given message and two buttons, and dims the host window while it
 * is open. ShowPopWindow builds a new PopupWindow each time it runs. The close button dismisses
 * it; the WeChat button first registers a callback with WXLoginUtils that dismisses it, then
 * starts the login. Dismissal by any route runs the dismiss listener, which restores the window's
 * alpha.
 */
package com.lanterix.qst.qianping.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterix.qst.qianping.R;

/**
 * The popup shown when a job needs a login: it shows why, and its button runs the WeChat login,
 * which closes the popup when it succeeds. The window behind is dimmed while it shows.
 */
public class LoginPopUtils {

    private final String msg;
    private final Context context;
    private final Window window;
    private final Activity activity;
    private PopupWindow popupWindow;

    public LoginPopUtils(String msg, Context context, Window window, Activity activity) {
        this.msg = msg;
        this.context = context;
        this.window = window;
        this.activity = activity;
    }

    public void ShowPopWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.helpers_login_pop, null);
        ((TextView) view.findViewById(R.id.helpers_login_msg)).setText(msg);
        // focusable true together with outside touchable lets a tap outside or the back key close
        // the popup.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A background must be set for outside touches to dismiss a PopupWindow on older platform
        // versions; a transparent one changes nothing visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
        view.findViewById(R.id.helpers_login_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.helpers_login_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //登录成功后关闭弹窗
                WXLoginUtils.setPopClose(new WXLoginUtils.popClose() {
                    @Override
                    public void select(int close) {
                        popupWindow.dismiss();
                    }
                });
                // The callback is registered first, so it is in place before the login can finish.
                new WXLoginUtils(context, activity).WXlogin();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1f);
            }
        });
        popupWindow.showAtLocation(window.getDecorView(), Gravity.BOTTOM, 0, 0);
        // The dim goes on after showAtLocation; 0.6 applies to the host window only, since the
        // popup has its own window.
        setAlpha(0.6f);
    }

    /**
     * Changes the host window's alpha through its layout params; setAttributes is what applies the
     * change.
     */
    private void setAlpha(float alpha) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }
}
