// Stands in for Play Services Vision's CameraSource (com.google.android.gms.vision.CameraSource) on android.hardware.Camera.
package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;

    // the only Camera field: callers find it by reflection
    private Camera camera;
    private final Detector<?> detector;
    private int facing;
    private boolean autoFocus;
    private String focusMode;
    private float fps = 30.0f;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    // opens the camera and passes each preview frame through the detector
    public CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
            }
        }
        camera = id < 0 ? Camera.open() : Camera.open(id);
        Camera.Parameters params = camera.getParameters();
        String mode = focusMode != null ? focusMode
                : autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : null;
        List<String> modes = params.getSupportedFocusModes();
        if (mode != null && modes != null && modes.contains(mode)) {
            params.setFocusMode(mode);
        }
        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        if (ranges != null) {
            int[] best = null;
            int wanted = (int) (fps * 1000.0f);
            for (int[] range : ranges) {
                if (best == null || Math.abs(range[0] - wanted) + Math.abs(range[1] - wanted)
                        < Math.abs(best[0] - wanted) + Math.abs(best[1] - wanted)) {
                    best = range;
                }
            }
            if (best != null) {
                params.setPreviewFpsRange(best[0], best[1]);
            }
        }
        camera.setParameters(params);
        // Keeps the camera's default preview size; Vision picks one near the requested size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.setPreviewDisplay(holder);
        // Detection runs inside the preview callback, frame by frame, with no rotation metadata,
        // whereas Vision hands frames to its own processing thread and drops those arriving while
        // it is busy.
        camera.setPreviewCallback((data, cam) -> detector.receiveFrame(new Frame(null, data, size.width, size.height)));
        camera.startPreview();
        return this;
    }

    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public static class Builder {
        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) {
            source = new CameraSource(detector);
        }

        public Builder setAutoFocusEnabled(boolean autoFocus) {
            source.autoFocus = autoFocus;
            return this;
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setFocusMode(String focusMode) {
            source.focusMode = focusMode;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.fps = fps;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}
