/*
 * Handles the camera view's recording-start result by moving work onto the held activity's UI
 * thread with runOnUiThread.
 */
package com.velteno.camerafilter.listener;

import android.app.Activity;

import org.wysaid.view.CameraRecordGLSurfaceView;

/**
 * desc   : StartRecordingFilterCallback
 */
public class StartRecordingFilterCallback implements CameraRecordGLSurfaceView.StartRecordingCallback {
    private Activity mActivity;

    public StartRecordingFilterCallback(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void startRecordingOver(final boolean success) {
        // success is declared final so this anonymous Runnable can capture it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean started = success;
            }
        });
    }
}
