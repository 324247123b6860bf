package com.velteno.camerafilter.view;

import android.content.Context;

import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;

/**
 * The publish screens' "uploading" box: the app's loading dialog.
 */
public class UpdateDialog extends LoadingDialog {

    public UpdateDialog(Context context, String text, int iconRes) {
        super(context, text, iconRes);
    }
}
