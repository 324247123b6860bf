// Stand-in for gpuimage-plus's CameraRecordGLSurfaceView (not served here): the camera and GL renderer are a device and a renderer, so this is a plain GLSurfaceView with the recording callback type.
package org.wysaid.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class CameraRecordGLSurfaceView extends GLSurfaceView {

    public interface StartRecordingCallback {
        void startRecordingOver(boolean success);
    }

    public CameraRecordGLSurfaceView(Context context) {
        super(context);
    }

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
