/*
 * Wraps the static android.hardware.Camera calls so callers work by camera id. It counts and opens
 * cameras, copies a camera's facing and mounting orientation into CameraInfo2, checks whether any
 * camera faces a given way, and combines the screen rotation with the mounting angle into the
 * preview rotation. It holds no state, and the constructor keeps nothing.
 */
package com.vellaren.slowshutter.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/** The android.hardware.Camera calls that CameraActivity makes, by camera id. */
public class CameraHelper {

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }

    public CameraHelper(Activity activity) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Checks ids 0 to count-1 in order, reusing one CameraInfo2 and stopping at the first match.
     * With zero cameras the loop never runs and the result is false.
     */
    private boolean hasCamera(int facing) {
        CameraInfo2 info = new CameraInfo2();
        for (int id = 0; id < getNumberOfCameras(); id++) {
            getCameraInfo(id, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    public void getCameraInfo(int id, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /** The clockwise preview rotation for the screen's rotation, mirrored for a front camera. */
    public int getCameraDisplayOrientation(Activity activity, int id) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(id, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera mounted at 270 with the screen at 90 gives (360 -
            // (270+90)%360)%360 = 0. The outer modulo turns a bare 360 into 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Example: a back camera at 90 with the screen at 270 gives (90-270+360)%360 = 180. Adding
        // 360 keeps the value non-negative before the modulo.
        return (info.orientation - degrees + 360) % 360;
    }
}
