/*
 * Forwards camera data from Android's Camera API to native code and hands burst processing to a
 * background task. Preview frames go to _addFrame with a preview size that is looked up once and
 * cached in _size. Photo frames are either written as files under external storage or sent to
 * _addFrame with a picture size read fresh on each call. Burst images are packed into a
 * FrameTaskData and processed by _processBurstImages on an AsyncTask worker, so the caller returns
 * before processing ends. Orientation, acceleration and camera setup flags pass straight through
 * to the matching native methods.
 */
package com.midator.core;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.midator.MidaTor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EVCamera {
    private static final String TAG = EVCamera.class.getSimpleName();

    /**
     * Setup flags that initializeCamera reads field by field and passes, in the same order, to
     * _initializeCamera.
     */
    public static class EVCameraParams {
        boolean isFrontFacing;
        boolean isVideo;
        int frameRotation = 90;
        boolean hasExposure;
        boolean hasAutoFocus;
    }

    /**
     * Initialized with the class, so EVNatives.require() runs before any native method of this
     * class is first called.
     */
    private static boolean nativeLoad = EVNatives.require();

    private static int serviceCount = 0;

    /**
     * Preview size cache, filled by the first previewTaken call that gets a Camera. Nothing in
     * this class resets it, so later frames keep using that first size.
     */
    private static Camera.Size _size;

    private static boolean isReleased = false;

    private static boolean isAELocked = false;

    private static native void _initializeCamera(boolean isFrontFacing,
                                                 boolean isVideo,
                                                 int imageRotation,
                                                 boolean hasExposure,
                                                 boolean hasAutoFocus);

    private static native boolean _isCameraInitialized();

    private static native void _updateQuaternion(float x, float y, float z, float w);

    private static native void _updateAccelerationRate(double rateSquared1, double rateSquared2, double rateSquared3);

    private static native void _releaseCamera();

    private static native void _addFrame(byte[] frameData, int width, int height, int imageFormat, boolean isCapture, boolean isPhoto, double exposureValue);

    private static native void _processBurstImages(byte[][] imageData, int width, int height, int imageFormat, double exposureValue, int fullImageWidth, int fullImageHeight, int xOffset, int yOffset);

    /**
     * Bundles all burst arguments into one object, because AsyncFrameProcessor receives them
     * through the single varargs parameter of execute.
     */
    private static class FrameTaskData {
        byte[][] frames;
        int width;
        int height;
        int format;
        double exposureValue;
        int fullImageWidth;
        int fullImageHeight;
        int xOffset;
        int yOffset;
    }

    private static class AsyncFrameProcessor extends AsyncTask<FrameTaskData, Void, Void> {

        @Override
        protected Void doInBackground(FrameTaskData... params) {
            // Only the first element is read; processBurstImages always passes exactly one.
            FrameTaskData d = params[0];
            Log.d(TAG, "Processing " + d.frames.length + " frames of size " + d.width + "x" + d.height);
            // Runs on the AsyncTask worker thread rather than on the thread that called
            // processBurstImages.
            _processBurstImages(d.frames, d.width, d.height, d.format, d.exposureValue, d.fullImageWidth, d.fullImageHeight, d.xOffset, d.yOffset);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... params) {

        }

        @Override
        protected void onPostExecute(Void nada) {

        }
    }

    /**
     * quat must hold at least four values in x, y, z, w order; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void updateQuaternion(float [] quat) {
        _updateQuaternion(quat[0], quat[1], quat[2], quat[3]);
    }

    private static Camera.Size getPreviewSize(Camera camera) {
        Camera.Parameters params = camera.getParameters();
        return params.getPreviewSize();
    }

    private static Camera.Size getPictureSize(Camera camera) {
        Camera.Parameters params = camera.getParameters();
        return params.getPictureSize();
    }

    /**
     * Synchronized so concurrent first calls don't race to fill _size. The overload below that
     * takes dimensions is not synchronized and bypasses the cache.
     */
    static synchronized void previewTaken(Camera camera, byte[] data, boolean is_capture, double exposureValue) {
        if (_size == null) {
            _size = getPreviewSize(camera);
        }
        previewTaken(data, _size.width, _size.height, is_capture, exposureValue);
    }

    static void previewTaken(byte[] data, int width, int height, boolean is_capture, double exposureValue) {
        // isPhoto is false for every preview frame, whatever is_capture says.
        _addFrame( data, width, height, 1, is_capture, false, exposureValue);
    }

    /**
     * Null data is only logged. Otherwise storeOnly chooses between writing the raw bytes to a
     * file and handing them to native code as a captured photo.
     */
    static void pictureTaken(Camera camera, byte[] data, int imageFormat, boolean storeOnly, double exposureValue) {
        Camera.Size s = getPictureSize(camera);
        Log.d(TAG, "Picture taken (" + s.width + " x " + s.height + ") with " + (data == null ? "NULL" : data.length) + " bytes, format " + imageFormat);

        if (data != null) {

            if (storeOnly) {
                Log.d(TAG, "Storing Frame only");
                // Save the picture to external storage
                try {
                    String imageFormatName = EVSettings.getString(EVSettings.picture_format);
                    // Each format gets its own folder; for example, picture_format "jpg" gives
                    // <external storage>/pictureTaken/jpg.
                    String directoryName = Environment.getExternalStorageDirectory() + "/pictureTaken/" + imageFormatName;
                    File debugDirectory = new File(directoryName);
                    if (!debugDirectory.exists()) {
                        debugDirectory.mkdirs();
                    }
                    // The name joins user name, width, height and the current time in
                    // milliseconds, for example user_4000_3000_1700000000000.jpg.
                    String filename = MidaTor.currentMidaTor.getUsername() + "_" + s.width + "_" + s.height + "_" + System.currentTimeMillis() + "." + imageFormatName;
                    // try-with-resources closes the stream even when write throws. Any IOException
                    // is caught below and only printed, so the caller is not told whether the file
                    // was written.
                    try (FileOutputStream fos = new FileOutputStream(directoryName + "/" + filename)) {
                        fos.write(data);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Add the frame normally
                Log.d(TAG,
                        "Adding Photo Frame: data.size = " + data.length + ": width = " + s.width + ": height = " + s.height + ": Exposure = " + exposureValue);
                // Unlike previewTaken, both isCapture and isPhoto are true here, and the picture
                // size is used instead of the preview size.
                _addFrame(data, s.width, s.height, imageFormat, true, true, exposureValue);
            }

        }
    }

    static void initializeCamera(Camera camera, EVCameraParams cameraParams) {
        _initializeCamera(cameraParams.isFrontFacing, cameraParams.isVideo, cameraParams.frameRotation, cameraParams.hasExposure, cameraParams.hasAutoFocus);
    }

    static void updateAccelerationRate(double rateSquared1, double rateSquared2, double rateSquared3) {
        _updateAccelerationRate(rateSquared1, rateSquared2, rateSquared3);
    }

    static boolean getIsInitialized() {
        return _isCameraInitialized();
    }

    /**
     * Treats the whole image as the sub-image, with offsets 0, 0 and a sub-image size equal to the
     * full size.
     */
    static void processBurstImages(byte[][] imageData, int format, double exposureValue, Camera.Size fullImageSize) {
        processBurstImages(imageData, format, exposureValue, fullImageSize.width, fullImageSize.height, 0, 0, fullImageSize.width, fullImageSize.height);
    }

    /**
     * The sub-image size comes last here but is stored as width and height, which
     * _processBurstImages takes before the full size. For example, a 640x480 crop at (100, 50) of
     * a 1920x1080 image reaches native code as 640, 480, ..., 1920, 1080, 100, 50. Returns as soon
     * as the task is queued.
     */
    static void processBurstImages(byte[][] imageData, int format, double exposureValue, int fullImageWidth, int fullImageHeight, int xOffset, int yOffset, int subImageWidth, int subImageHeight) {
        FrameTaskData fd = new FrameTaskData();
        // The caller's array itself is stored, not a copy, so its contents should stay unchanged
        // until the background task has run.
        fd.frames = imageData;
        fd.width = subImageWidth;
        fd.height = subImageHeight;
        fd.format = format;
        fd.exposureValue = exposureValue;
        fd.fullImageWidth = fullImageWidth;
        fd.fullImageHeight = fullImageHeight;
        fd.xOffset = xOffset;
        fd.yOffset = yOffset;

        AsyncFrameProcessor afp = new AsyncFrameProcessor();
        afp.execute(fd);
    }
}
