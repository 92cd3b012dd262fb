// Stands in for Play Services Vision's CameraSource (com.google.android.gms.vision.CameraSource) on android.hardware.Camera.
package b.b.b.b.j;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class a_2 {
    // the only Camera field: callers find it by reflection
    private Camera camera;
    private final b_2<?> detector;
    private int facing;
    private boolean autoFocus;
    private String focusMode;
    private float fps = 30.0f;

    private a_2(b_2<?> detector) {
        this.detector = detector;
    }

    // start: opens the camera and passes each preview frame through the detector
    public a_2 a(SurfaceHolder holder) throws IOException {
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
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback((data, cam) -> detector.c(new c_2(null, data, size.width, size.height)));
        camera.startPreview();
        return this;
    }

    // stop
    public void b() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    // Builder: setAutoFocusEnabled b, setFacing c, setFocusMode d, setRequestedFps e, build a
    public static class a_3 {
        private final a_2 source;

        public a_3(Context context, b_2<?> detector) {
            source = new a_2(detector);
        }

        public a_3 b(boolean autoFocus) {
            source.autoFocus = autoFocus;
            return this;
        }

        public a_3 c(int facing) {
            source.facing = facing;
            return this;
        }

        public a_3 d(String focusMode) {
            source.focusMode = focusMode;
            return this;
        }

        public a_3 e(float fps) {
            source.fps = fps;
            return this;
        }

        public a_2 a() {
            return source;
        }
    }
}
