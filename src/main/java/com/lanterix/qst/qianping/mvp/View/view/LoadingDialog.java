package com.lanterix.qst.qianping.mvp.View.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterix.qst.qianping.R;

/**
 * A small modal box with a spinning icon and a message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    private final ImageView icon;

    public LoadingDialog(Context context, String text, int iconRes) {
        super(context, R.style.HelpersLoadingDialog);
        setContentView(R.layout.helpers_loading_dialog);
        setCanceledOnTouchOutside(false);
        icon = (ImageView) findViewById(R.id.helpers_loading_icon);
        icon.setImageResource(iconRes);
        ((TextView) findViewById(R.id.helpers_loading_text)).setText(text);
    }

    @Override
    public void show() {
        super.show();
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        icon.startAnimation(rotate);
    }

    /** Runs on the dialog's own thread, so dismiss() can be called from any thread. */
    @Override
    protected void onStop() {
        icon.clearAnimation();
        super.onStop();
    }
}
