package com.velberia.dogether.customLibraries.camera;

import android.hardware.Camera;

/**
 * Opens the device camera that faces the given way.
 */
@SuppressWarnings("deprecation")
public final class CameraFactory {

    private CameraFactory() {
    }

    /**
     * facing is a Camera.CameraInfo facing constant. The first camera reporting that facing is
     * opened; a device without one, or a camera that cannot be opened, throws a RuntimeException.
     */
    public static CameraController open(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int cameraId = 0; cameraId < Camera.getNumberOfCameras(); cameraId++) {
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == facing) {
                Camera camera = Camera.open(cameraId);
                if (camera == null) {
                    throw new RuntimeException("Camera " + cameraId + " could not be opened");
                }
                return new CameraController(camera);
            }
        }
        throw new RuntimeException("No camera with facing " + facing);
    }
}
