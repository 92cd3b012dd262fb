package com.galdador.barcodescanner;

import android.hardware.Camera;
import android.view.MotionEvent;

import com.google.android.gms.vision.CameraSource;

import java.util.List;

/*
 * This class contains the helper methods for camera zoom and touch focus
 * */

class CameraZoomHelper {

    /**
     * Returns the value of a field declared with type Camera on CameraSource, read from cameraPreviewHost.
     * Inherited fields are not searched. The result is null if no such field exists, the field is
     * unset, or it cannot be read.
     */
    public Camera findCamera(CameraSource cameraPreviewHost) {
        // Iterate over all the declared fields of the class
        java.lang.reflect.Field[] declaredFields = CameraSource.class.getDeclaredFields();
        for (java.lang.reflect.Field field : declaredFields) {
            // Check if the field is of type Camera
            if (field.getType() == Camera.class) {
                // Needed because the field may be private.
                field.setAccessible(true);
                try {
                    // Get the value of the field
                    return (Camera) field.get(cameraPreviewHost);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * The event must have at least two pointers, or getX(1) throws. Example: pointers at (0,0) and
     * (3,4) give 5.
     */
    public float getPinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * ScannerFragment.camera must be open. Autofocus starts only when FOCUS_MODE_AUTO is listed as
     * supported.
     */
    public void autoFocusOnTouch(MotionEvent e, Camera.Parameters params) {
        List<String> supportedFocusModes = params.getSupportedFocusModes();
        if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            // Perform autofocus
            ScannerFragment.camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {

                }
            });
        }

    }

    /**
     * Moves at most one zoom level per event and keeps the level within 0 to getMaxZoom().
     * Example: at 5 of max 5, spreading the fingers leaves it at 5. An unchanged distance still
     * reapplies params.
     */
    public void handlePinchZoom(MotionEvent event, Camera.Parameters params) {
        int maxZoom = params.getMaxZoom();
        int currentZoom = params.getZoom();
        float newDist = getPinchDistance(event);

        // If the pinch distance is increasing, increase the zoom level
        if (newDist > ScannerFragment.pinchDistance) {
            if (currentZoom < maxZoom) {
                currentZoom++;
            }
        }
        // If the pinch distance is decreasing, decrease the zoom level
        else if (newDist < ScannerFragment.pinchDistance) {
            if (currentZoom > 0) {
                currentZoom--;
            }
        }
        // Update the pinch distance
        ScannerFragment.pinchDistance = newDist;
        // Apply the new zoom level to the camera
        params.setZoom(currentZoom);
        // Applies the parameters to the shared ScannerFragment.camera, not to the Camera these
        // params came from.
        ScannerFragment.camera.setParameters(params);

    }
}
