package com.velberia.dogether.customLibraries.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * Wraps an open android.hardware.Camera: its parameters, the preview on a SurfaceTexture and the
 * capture of a JPEG picture.
 */
@SuppressWarnings("deprecation")
public class CameraController {

    private final Camera camera;

    CameraController(Camera camera) {
        this.camera = camera;
    }

    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    public void setParameters(Camera.Parameters parameters) {
        camera.setParameters(parameters);
    }

    public void setDisplayOrientation(int degrees) {
        camera.setDisplayOrientation(degrees);
    }

    /**
     * Shows the preview on the texture. The returned session takes pictures from this preview.
     */
    public CameraPreviewSession startPreview(SurfaceTexture surfaceTexture) throws IOException {
        camera.setPreviewTexture(surfaceTexture);
        camera.startPreview();
        return new CameraPreviewSession();
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    /**
     * The camera cannot be used after this.
     */
    public void release() {
        camera.release();
    }

    /**
     * A running preview.
     */
    public class CameraPreviewSession {

        CameraPreviewSession() {
        }

        /**
         * Captures a JPEG and hands it to the builder's callback on the thread that opened the
         * camera. The camera stops its preview for the capture.
         */
        public void takePicture(final CaptureBuilder captureBuilder) {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera capturingCamera) {
                    if (captureBuilder.callback != null) {
                        captureBuilder.callback.onPictureTaken(data, CameraPreviewSession.this);
                    }
                }
            });
        }
    }

    /**
     * Describes one capture.
     */
    public static class CaptureBuilder {

        private PictureCallback callback;

        private CaptureBuilder() {
        }

        public static CaptureBuilder create() {
            return new CaptureBuilder();
        }

        public CaptureBuilder withCallback(PictureCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] jpeg, CameraPreviewSession session);
    }
}
