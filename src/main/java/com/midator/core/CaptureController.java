package com.midator.core;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;

/**
 * Owns the process's camera: opens it through CameraControl, shows its preview on the capture
 * view's texture and hands every preview frame to the native core.
 */
public class CaptureController implements Camera.PreviewCallback {

    private static final String TAG = CaptureController.class.getSimpleName();

    private static CaptureController _instance;

    private final Context _context;

    private CameraControl _cameraControl;

    private SurfaceTexture _previewTexture;

    private CaptureController(Context context) {
        _context = context;
    }

    public static synchronized CaptureController getInstance(Context context) {
        if (_instance == null) {
            _instance = new CaptureController(context.getApplicationContext());
        }
        return _instance;
    }

    /**
     * Opens the camera the front_camera setting asks for, unless it is open already, and
     * initializes the core's camera. Null when no camera can be opened.
     */
    public synchronized Camera getCamera() {
        if (_cameraControl == null) {
            boolean frontCamera = EVSettings.getBoolean(EVSettings.front_camera);
            CameraControl cameraControl = new CameraControl(_context, CameraControl.getCameraID(frontCamera), null);
            if (!cameraControl.startCamera()) {
                Log.w(TAG, "Camera unavailable.");
                return null;
            }
            EVCamera.EVCameraParams params = new EVCamera.EVCameraParams();
            params.isFrontFacing = frontCamera;
            params.isVideo = cameraControl.isVideo;
            params.hasExposure = cameraControl.canAdjustExposure();
            params.hasAutoFocus = cameraControl.hasAutoFocus;
            EVCamera.initializeCamera(cameraControl.getCamera(), params);
            _cameraControl = cameraControl;
            // The capture view's texture outlives a released camera, and no surface callback
            // starts the preview again.
            if (_previewTexture != null) {
                _startPreview(cameraControl.getCamera());
            }
        }
        return _cameraControl.getCamera();
    }

    public synchronized void setPreviewTexture(SurfaceTexture previewTexture) {
        _previewTexture = previewTexture;
    }

    /**
     * Starts the preview on the texture set last; each frame goes to the core in a buffer that is
     * handed back to the camera afterwards.
     */
    public synchronized void start() {
        if (_cameraControl == null) {
            // Opening the camera starts its preview on the texture.
            getCamera();
        } else {
            _startPreview(_cameraControl.getCamera());
        }
    }

    private void _startPreview(Camera camera) {
        try {
            camera.setPreviewTexture(_previewTexture);
        } catch (IOException ex) {
            Log.e(TAG, "Failed to set the preview texture.", ex);
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        for (int i = 0; i < Math.max(1, _cameraControl.preview_buffer_count); i++) {
            camera.addCallbackBuffer(new byte[bufferSize]);
        }
        camera.setPreviewCallbackWithBuffer(this);
        camera.startPreview();
        _cameraControl.preview_started = true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        EVCamera.previewTaken(camera, data, true, 0);
        camera.addCallbackBuffer(data);
    }

    public synchronized void stopCapturing() {
        if (_cameraControl != null && _cameraControl.getCamera() != null) {
            _cameraControl.getCamera().setPreviewCallbackWithBuffer(null);
            _cameraControl.getCamera().stopPreview();
            _cameraControl.preview_started = false;
        }
    }

    /**
     * Stops the preview and releases the camera; the next getCamera opens it again.
     */
    public synchronized void shutdown() {
        stopCapturing();
        if (_cameraControl != null) {
            _cameraControl.releaseCamera();
            _cameraControl = null;
        }
    }

    public int getCameraDisplayOrientation() {
        return EVSettings.getInt(EVSettings.camera_display_orientation);
    }
}
