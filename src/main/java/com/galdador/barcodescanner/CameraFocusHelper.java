package com.galdador.barcodescanner;

import android.content.SharedPreferences;
import android.hardware.Camera;

import java.util.List;

/**
 * This class contains the utility methods to query the camera service and retrieve the actual
 * supported focus methods.
 */
public class CameraFocusHelper {

    /**
     * Check and save the camera autofocus mode to the shared preferences for later usages
     */
    public static void saveSupportedFocusMode() {
        // Every path ends in apply(), so the key is always written: either a focus mode or
        // "no_focus_mode_supported".
        SharedPreferences.Editor editor = ParentMainActivity.preferences.edit();
        Camera camera = null;
        String currentMode;
        try {
            // Camera.open() returns null when there is no back-facing camera. It throws if the
            // camera is already in use, and the catch then saves the fallback value.
            camera = Camera.open();
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                //get a list of all supported focus mode
                List<String> supportedMode = parameters.getSupportedFocusModes();
                //check the supported focus modes in order of preference and save the first match
                if (supportedMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    currentMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                    editor.putString("SUPPORTED_CAMERA_FOCUS_MODE", currentMode);
                } else if (supportedMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    currentMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                    editor.putString("SUPPORTED_CAMERA_FOCUS_MODE", currentMode);
                } else if (supportedMode.contains(Camera.Parameters.FOCUS_MODE_EDOF)) {
                    currentMode = Camera.Parameters.FOCUS_MODE_EDOF;
                    editor.putString("SUPPORTED_CAMERA_FOCUS_MODE", currentMode);
                } else if (supportedMode.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    currentMode = Camera.Parameters.FOCUS_MODE_MACRO;
                    editor.putString("SUPPORTED_CAMERA_FOCUS_MODE", currentMode);

                } else if (supportedMode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    currentMode = Camera.Parameters.FOCUS_MODE_AUTO;
                    editor.putString("SUPPORTED_CAMERA_FOCUS_MODE", currentMode);
                } else if (supportedMode.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                    currentMode = Camera.Parameters.FOCUS_MODE_FIXED;
                    editor.putString("SUPPORTED_CAMERA_FOCUS_MODE", currentMode);

                } else {
                    editor.putString("SUPPORTED_CAMERA_FOCUS_MODE", "no_focus_mode_supported");
                }
                //free the camera so it can be opened again later
                camera.release();
            } else {
                editor.putString("SUPPORTED_CAMERA_FOCUS_MODE", "no_focus_mode_supported");
            }
        } catch (Exception e) {
            editor.putString("SUPPORTED_CAMERA_FOCUS_MODE", "no_focus_mode_supported");
            e.printStackTrace();
        }
        editor.apply();
    }
}
