package com.midator.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

/**
 * Control of the mobile device camera.
 */
public final class CameraControl
{

    /**
     * Allowed range for exposure compensation in [-range; range] format.
     */
    public static final int EXPOSURE_COMPENSATION_RANGE = 24;
    /**
     * Log tag.
     */
    private static final String TAG = "CameraControl";
    /**
     * Camera focus area weight.
     */
    private static int FOCUS_AREA_WEIGHT = 1000;
    /**
     * Camera exposure area weight.
     */
    private static int EXPOSURE_AREA_WEIGHT = 1000;
    /**
     * List which stores the focus areas.
     */
    private List<Camera.Area> focus_areas = new LinkedList<Camera.Area>();
    /**
     * List which stores the metering areas.
     */
    private List<Camera.Area> metering_areas = new LinkedList<Camera.Area>();
    /**
     * Instance of the camera object represented by this class.
     */
    private Camera mCamera = null;
    /**
     * Instance of the auto focus callback.
     */
    private Camera.AutoFocusCallback autofocus_callback = null;
    /**
     * Camera focus mode in the preview.
     * <p>
     * Can be FOCUS_MODE_AUTO, FOCUS_MODE_CONTINUOUS_VIDEO, FOCUS_MODE_CONTINUOUS_PICTURE
     * or FOCUS_MODE_FIXED.
     * </p>
     */
    private String focus_mode = Camera.Parameters.FOCUS_MODE_AUTO;
    /**
     * Number of real-time preview buffers.
     * <p>
     * Read from EVSettings in the constructor.
     * </p>
     */
    public int preview_buffer_count = 2;
    /**
     * Minimum acceleration value at which preview will start.
     * <p>
     * Read from EVSettings in the constructor.
     * </p>
     */
    public float acceleration_threshold = 0.7F;
    /**
     * Time the device has to remain steady after acceleration threshold is met.
     * <p>
     * Read from EVSettings in the constructor.
     * </p>
     */
    public float acceleration_steady_delay = 0.7F;
    /**
     * Capture delay in milliseconds.
     * <p>
     * Read from EVSettings in the constructor.
     * </p>
     */
    public int capture_delay_millis = 1000;
    /**
     * Flag to mark if the preview has started.
     */
    public boolean preview_started = false;
    /**
     * Target screen dimensions used for aspect-ratio matching. They are 0 when unknown.
     */
    int desiredWidth;
    int desiredHeight;
    /**
     * The size passed to setPreviewSize. It always mirrors the capture preview dimensions.
     */
    int previewWidth;
    int previewHeight;
    /**
     * Captured frame width.
     */
    int capturePreviewWidth;
    /**
     * Captured frame height.
     */
    int capturePreviewHeight;
    /**
     * Flag determining whether video capture is used; selects the continuous focus mode.
     */
    public boolean isVideo;

    /**
     * Index of the camera to open.
     */
    int mCameraIndex;
    /**
     * Flag determining whether the device has autofocus or not.
     */
    public boolean hasAutoFocus;

    /**
     * Constructor with explicit desired dimensions.
     *
     * @param desiredWidth  desired preview width.
     * @param desiredHeight desired preview height.
     */
    public CameraControl(int desiredWidth, int desiredHeight) {
        // Only the target dimensions for aspect-ratio matching are set. The camera is not opened
        // until startCamera.
        this.desiredWidth = desiredWidth;
        this.desiredHeight = desiredHeight;
    }

    /**
     * Constructor.
     *
     * @param context      Context of the calling activity.
     * @param cameraIndex  Camera index.
     * @param callback     auto focus callback object.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public CameraControl(Context context, int cameraIndex, Camera.AutoFocusCallback callback) {

        mCameraIndex = cameraIndex;
        autofocus_callback = callback;
        // Settings are read only in this constructor. The dimension-only constructor keeps the
        // field defaults, camera index 0 and no autofocus callback.
        capture_delay_millis = EVSettings.getInt(EVSettings.capture_delay_millis);
        preview_buffer_count = EVSettings.getInt(EVSettings.preview_buffer_count);
        acceleration_threshold = EVSettings.getFloat(EVSettings.acceleration_threshold);
        acceleration_steady_delay = EVSettings.getFloat(EVSettings.acceleration_steady_delay);

        try {
            // Initialize desired preview dimensions from the real screen size.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            // getRealSize includes system decorations. It needs API 17. On older systems or on
            // failure, the desired dimensions stay 0, which affects the size choice in
            // findOptimumSize.
            display.getRealSize(size);
            desiredWidth = size.x;
            desiredHeight = size.y;
        } catch (Throwable ex) {
            Log.w(TAG,
                  "Failed to get desired camera preview width and height: " + ((ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName()));
        }

    }

    /**
     * Returns true if this camera supports focusing on tap touch event.
     *
     * @return true if can adjust getFocus.
     */
    public boolean canAdjustFocus() {
        boolean result = false;
        // Requires an open camera. mCamera is dereferenced without a null check.
        android.hardware.Camera.Parameters camera_parameters = mCamera.getParameters();
        if (camera_parameters != null) {
            // If supported focus modes are null, don't adjust focus.
            if (camera_parameters.getSupportedFocusModes() != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true is this camera supports exposure adjustment.
     *
     * @return true if supported.
     */
    public boolean canAdjustExposure() {
        return true;
    }

    /**
     * Wrapper to android.hardware.Camera.open().
     *
     * @param cameraID Camera ID from getNumberOfCameras(). Must be smaller than value returned from that method.
     * @return open camera object
     */
    private static android.hardware.Camera openCamera(int cameraID) {
		return android.hardware.Camera.open(cameraID);
    }

    /**
     * Start the camera instance managed by this class.
     *
     * @return true, if the camera was opened
     */
    @SuppressWarnings("ConstantConditions")
    public boolean startCamera() {
        // An already opened camera returns true without being reconfigured. To apply new settings,
        // call releaseCamera first.
        boolean result = true;
        // Avoid opening and setting up the preview more than once.
        // If we need to restart, we will stop before we start.
        if (mCamera == null) {
            result = false;
            try {

                // Camera.open throws a RuntimeException when the camera is in use or cannot be
                // connected. The outer catch turns that into a false result.
                mCamera = openCamera(mCameraIndex);
                if (mCamera == null) {
                    result = false;
                } else {
                    // From here on result stays true even if a later setup step throws. The catch
                    // only logs, so the camera can be open with some parameters not applied.
                    result = true;

                    // Set some parameters.
                    Camera.Parameters camera_parameters = mCamera.getParameters();

                    // Use barcode scene mode if supported.
                    String scene_mode = findOptimumSceneMode();
                    Log.d(TAG, "Optimum scene_mode=" + scene_mode);
                    if (scene_mode != null) {
                        camera_parameters.setSceneMode(scene_mode);
                    }

                    String edge_mode = findOptimumEdgeMode();
                    Log.d(TAG, "Optimum edge_mode=" + edge_mode);
                    if (edge_mode != null) {
                        setEdgeMode(edge_mode);
                    }

                    String contrast_mode = findOptimumContrastMode();
                    Log.d(TAG, "Optimum contrast_mode=" + contrast_mode);
                    if (contrast_mode != null) {
                        setContrastMode(contrast_mode);
                    }

                    // Get the maximum supported preview FPS range for this camera.
                    int[] max_fps_range = findMaximumPreviewFPSRange();
                    // Index 0 is the lower bound and index 1 the upper bound, in frames per second
                    // times 1000.
                    camera_parameters.setPreviewFpsRange(max_fps_range[0], max_fps_range[1]);

                    // Preview size comes from settings; fall back to the optimum size when unset.
                    capturePreviewWidth = EVSettings.getInt(EVSettings.camera_width);
                    capturePreviewHeight = EVSettings.getInt(EVSettings.camera_height);
                    // A value of 0 in settings means unset. Either dimension being 0 discards both
                    // and uses the optimum preview size for the screen's aspect ratio.
                    if (capturePreviewWidth == 0 || capturePreviewHeight == 0) {
                        android.hardware.Camera.Size cameraSize = findOptimumPreviewSize();
                        capturePreviewWidth = cameraSize.width;
                        capturePreviewHeight = cameraSize.height;
                    }

                    previewWidth = capturePreviewWidth;
                    previewHeight = capturePreviewHeight;

                    boolean useVideo = EVSettings.getBoolean(EVSettings.use_video);
                    int photoWidth = EVSettings.getInt(EVSettings.photo_width);
                    int photoHeight = EVSettings.getInt(EVSettings.photo_height);
                    // Set the picture size for photo capture, or when a photo size is configured.
                    if (!useVideo || 0 < photoWidth && 0 < photoHeight) {
                        // Only reached in photo mode with unset photo dimensions. The optimum
                        // picture size then comes from the settings, or from the screen size when
                        // those are not positive.
                        if (photoWidth == 0 || photoHeight == 0) {
                            android.hardware.Camera.Size cameraSize = findOptimumPictureSize();
                            photoWidth = cameraSize.width;
                            photoHeight = cameraSize.height;
                        }

                        // The picture size is applied only when the preview dimensions are
                        // positive.
                        if (0 < capturePreviewWidth && 0 < capturePreviewHeight) {
                            Log.d(TAG, "Picture Size set to " + photoWidth + "x" + photoHeight);
                            camera_parameters.setPictureSize(photoWidth, photoHeight);
                        }
                    }

                    tryDisableShutterSound();

                    // Enable auto focus before the preview starts, and keep the focus mode it
                    // applied when this earlier copy of the parameters is committed below.
                    enableAutoFocus(true);
                    camera_parameters.setFocusMode(mCamera.getParameters().getFocusMode());

                    // Vendor specific camera parameters.
                    camera_parameters.set("denoise", "denoise-on");
                    camera_parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                    camera_parameters.set("shutter-sound", "0");
                    camera_parameters.set("eye-verify", "on");

                    // The preview size is set once here, together with the vendor keys, and all of
                    // it is committed by the single setParameters call below.
                    camera_parameters.setPreviewSize(previewWidth, previewHeight);

                    camera_parameters.set("midator-mode", 1);

                    camera_parameters.set("zsd-mode", "off");
                    camera_parameters.set("zsl", "off");
                    camera_parameters.set("scene-mode", "eye");
                    camera_parameters.set("cropSensorMode_key", "key");
                    // Pass configured parameters to the camera.
                    mCamera.setParameters(camera_parameters);
                }
            } catch (Throwable ex) {
                Log.w(TAG, "Failed to complete camera setup: " + ex.getClass().getName() + ": " + ex.getMessage());
            }
        }
        return result;
    }

    /**
     * Sets exposure compensation.
     *
     * @param compensation value in [-24; 24] range. It is scaled by the device
     *                     range [min; max] divided by 48, the span of [-24; 24].
     */
    public void setExposureCompensation(int compensation) {
        try {
            // Get the camera parameters.
            android.hardware.Camera.Parameters camera_parameters = mCamera.getParameters();
            // Get the Min and Max Exposure Compensation allowed by Camera Hardware.
            int min_compensation = camera_parameters.getMinExposureCompensation();
            int max_compensation = camera_parameters.getMaxExposureCompensation();
            // Calculate the difference.
            int range = max_compensation - min_compensation;
            Log.d(TAG, "Exposure Compensation Allows Values: " + min_compensation + " to " + max_compensation);
            // Scale the desired exposure compensation to the device range.
            int desired_ec = Math.round((float) compensation * range / (2 * EXPOSURE_COMPENSATION_RANGE));
            // Calculate the percentage.
            int percentage = (int)(100.0 * range / (2 * EXPOSURE_COMPENSATION_RANGE));
            // Print data.
            Log.d(TAG, "Exposure Compensation Set to: " + desired_ec + ((100 == percentage) ? "" : " scaled by " + percentage + "% from " + compensation));
            // Set exposure compensation.
            camera_parameters.setExposureCompensation(desired_ec);
            // Set the camera parameters including exposure compensation.
            mCamera.setParameters(camera_parameters);
        } catch (Throwable ex) {
            Log.d(TAG, "Cannot set exposure compensation: error=" + ((null != ex.getMessage()) ? ex.getMessage() : ex.getClass().getName()));
        }
    }

    /**
     * Checks if the given object is present in the List or not.
     *
     * @param value desired value to be tested.
     * @param supportedValues list which stores the supported value by the camera.
     * @return true if list contains the value.
     */
    private static boolean isSupported(Object value, List<?> supportedValues) {
        // A null list means unsupported. Matching uses equals.
        return null != supportedValues && 0 <= supportedValues.indexOf(value);
    }

    /**
     * Tries to set the given contrast mode by reflection.
     *
     * @param contrastMode contrast mode to set.
     */
    private void setContrastMode(String contrastMode) {
        try {
            android.hardware.Camera.Parameters camera_parameters = mCamera.getParameters();
            // Reflection is used because contrast mode is not part of the public Camera.Parameters
            // API. Any failure, including a missing method, is logged and ignored.
            Method method_setContrastMode = camera_parameters.getClass().getDeclaredMethod("setContrastMode", String.class);
            method_setContrastMode.invoke(camera_parameters, contrastMode);
        } catch (Throwable e) {
            Log.w(TAG, "Cannot find setContrastMode method, ignoring setContrastMode");
        }
    }

    /**
     * Returns the optimum contrast mode.
     *
     * @return current contrast mode obtained by reflection, or "high" if supported.
     */
    private String findOptimumContrastMode() {
        String result = "";

        try {
            android.hardware.Camera.Parameters camera_parameters = mCamera.getParameters();
            // On any reflection failure the empty initial result is returned.
            java.lang.reflect.Method method_getContrastMode = camera_parameters.getClass().getDeclaredMethod("getContrastMode");
            java.lang.reflect.Method method_getSupportedContrastMode = camera_parameters.getClass().getDeclaredMethod("getSupportedContrastMode");
            result = (String)method_getContrastMode.invoke(camera_parameters);
            @SuppressWarnings("unchecked")
            java.util.List<String> supported_modes = (java.util.List<String>)method_getSupportedContrastMode.invoke(camera_parameters);
            if (isSupported("high", supported_modes)) {
                result = "high";
            }
        } catch (Throwable e) {
            Log.w(TAG, "Cannot find getContrastMode method, ignoring findOptimumContrastMode");
        }

        return result;
    }

    /**
     * Returns the optimum edge mode.
     *
     * @return current edge mode obtained by reflection, or "high" if supported.
     */
    private String findOptimumEdgeMode() {
        android.hardware.Camera.Parameters camera_parameters = mCamera.getParameters();
        String result = "";
        try {
            // Reflection failure leaves the empty result. A successful lookup returns the current
            // mode unless "high" is listed as supported.
            java.lang.reflect.Method method_getEdgeMode = camera_parameters.getClass().getDeclaredMethod("getEdgeMode");
            java.lang.reflect.Method method_getSupportedEdgeMode = camera_parameters.getClass().getDeclaredMethod("getSupportedEdgeMode");
            result = (String)method_getEdgeMode.invoke(camera_parameters);
            @SuppressWarnings("unchecked")
            java.util.List<String> supported_modes = (java.util.List<String>)method_getSupportedEdgeMode.invoke(camera_parameters);
            if (isSupported("high", supported_modes)) {
                result = "high";
            }
        } catch (Throwable e) {
            Log.w(TAG, "Cannot find getEdgeMode method, ignoring findOptimumEdgeMode");
        }

        return result;
    }

    /**
     * Tries to set the given edge mode by reflection.
     *
     * @param edgeMode edge mode to set.
     */
    private void setEdgeMode(String edgeMode) {
        android.hardware.Camera.Parameters camera_parameters = mCamera.getParameters();
        try {
            // Reflection is used because edge mode is not part of the public Camera.Parameters
            // API. A missing method is logged and ignored.
            java.lang.reflect.Method method_setEdgeMode = camera_parameters.getClass().getDeclaredMethod("setEdgeMode", String.class);
            method_setEdgeMode.invoke(camera_parameters, edgeMode);
        } catch (Throwable e) {
            Log.w(TAG, "Cannot find setEdgeMode method, ignoring setEdgeMode");
        }
    }

    /**
     * Returns the optimum scene mode.
     *
     * @return barcode scene mode if supported, otherwise the current scene mode.
     */
    private String findOptimumSceneMode() {
        android.hardware.Camera.Parameters camera_parameters = mCamera.getParameters();
        // If barcode mode is unsupported, the current scene mode is returned, which the platform
        // reports as null when scene modes are unsupported.
        String result = camera_parameters.getSceneMode();
        java.util.List<String> supported_modes = camera_parameters.getSupportedSceneModes();
        if (isSupported(android.hardware.Camera.Parameters.SCENE_MODE_BARCODE, supported_modes)) {
            result = android.hardware.Camera.Parameters.SCENE_MODE_BARCODE;
        }
        return result;
    }

    /**
     * Searches the SupportedPreviewSizes for the size closest in aspect ratio
     * to desiredWidth and desiredHeight.
     *
     * @return android.hardware.Camera.Size
     */
    private android.hardware.Camera.Size findOptimumPreviewSize() {
        android.hardware.Camera.Parameters camera_parameters = mCamera.getParameters();
        return findOptimumSize(camera_parameters.getSupportedPreviewSizes(), desiredWidth, desiredHeight);
    }

    /**
     * Takes given width and height from the settings, or when those are 0 or less, it
     * takes desiredWidth and desiredHeight and searches the SupportedPictureSizes
     * to find the dimension closest in aspect ratio.
     *
     * @return android.hardware.Camera.Size
     */
    private android.hardware.Camera.Size findOptimumPictureSize() {
        android.hardware.Camera.Parameters camera_parameters = mCamera.getParameters();
        // Settings of 0 or less fall back to the screen dimensions, per axis.
        int desired_width = EVSettings.getInt(EVSettings.photo_width);
        int desired_height = EVSettings.getInt(EVSettings.photo_height);
        desired_width = desired_width <= 0 ? desiredWidth : desired_width;
        desired_height = desired_height <= 0 ? desiredHeight : desired_height;
        return findOptimumSize(camera_parameters.getSupportedPictureSizes(), desired_width, desired_height);
    }

    /**
     * Gets the maximum supported preview FPS range.
     *
     * @return the maximum supported FPS range.
     */
    private int[] findMaximumPreviewFPSRange() {
        android.hardware.Camera.Parameters camera_parameters = mCamera.getParameters();
        List<int[]> fps_ranges = camera_parameters.getSupportedPreviewFpsRange();

        int[] max_fps_range = { 0, 0 };
        int max_delta = 0;
        // Picks the range with the highest upper bound, and among equal upper bounds the widest
        // span. For example, {15000,30000} and {30000,30000} yield {15000,30000} in either order.
        // An empty list yields {0,0}.
        for (int[] range : fps_ranges) {
            int delta = range[1] - range[0];
            // The ">=" lets an equal upper bound be reconsidered, so that a wider span can replace
            // the current choice.
            if (range[1] >= max_fps_range[1]) {
                if (delta > max_delta || range[1] > max_fps_range[1]) {
                    max_delta = delta;
                    max_fps_range = range;
                }
            }
        }

        return max_fps_range;
    }

    /**
     * Try to disable the shutter sound on Android 4.2 and above platforms.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void tryDisableShutterSound() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // enableShutterSound returns false when the device does not allow the shutter
                // sound to be turned off.
                if (!mCamera.enableShutterSound(false)) {
                    Log.d(TAG, "Shutter cannot be disabled on this device");
                }
            }
        } catch (Throwable ex) {
            Log.w(TAG, "Failed to disable the shutter.", ex);
        }
    }

    /**
     * Returns the Camera instance managed by this class once it is instantiated using startCamera.
     *
     * @return Camera instance initialized in this class.
     */
    public Camera getCamera() {
        return mCamera;
    }


    /**
     * Stops the camera preview and releases our instance of the camera.
     */
    public void releaseCamera() {
        if (mCamera != null) {
            Camera.Parameters camera_parameters = mCamera.getParameters();
            // The vendor flag is turned off while the camera is still open, because parameters
            // cannot be set after release.
            camera_parameters.set("eye-verify", "off");
            mCamera.setParameters(camera_parameters);
            mCamera.stopPreview();
            preview_started = false;
            mCamera.release();
            // Clearing the reference lets a later startCamera open the camera again.
            mCamera = null;
        }
    }

    /**
     * Turn auto-focus mode on or off.
     *
     * @param on whether to turn it on, or off. Off selects FIXED if supported.
     */
    private void enableAutoFocus(boolean on) {
        Camera.Parameters camera_parameters = mCamera.getParameters();
        List<String> supported_focus_modes = camera_parameters.getSupportedFocusModes();
        String focus_mode_current = camera_parameters.getFocusMode();
        // hasAutoFocus is only ever set to true here. If none of the modes below is supported,
        // focus_mode keeps its previous value.
        if (on) {
            // Check if it has autofocus.
            if (supported_focus_modes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            {
                hasAutoFocus = true;
                focus_mode = Camera.Parameters.FOCUS_MODE_AUTO;
            }
                // If doesn't have autofocus, check if it has continuous
                // video or picture
            else if (isVideo && supported_focus_modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                focus_mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            else if (!isVideo && supported_focus_modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                focus_mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else {
            if (supported_focus_modes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                focus_mode = Camera.Parameters.FOCUS_MODE_FIXED;
            }
        }

        // Parameters are written only when the mode changes. On rejection only the local
        // Parameters object reverts, and focus_mode keeps the chosen value, which runFocus then
        // relies on.
        if (!focus_mode.equals(focus_mode_current)) {
            camera_parameters.setFocusMode(focus_mode);
            try {
                mCamera.setParameters(camera_parameters);
            } catch (RuntimeException ex) {
                camera_parameters.setFocusMode(focus_mode_current);
            }
        }
    }

    /**
     * Runs camera focus on the set focus area.
     */
    public void runFocus() {
        // Areas are written before autoFocus so that the focus run uses the latest area.
        applyFocusArea();
        // Do not call autofocus on continuous modes.
        if (focus_mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
                focus_mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            Log.d(TAG, "Run focus is not applicable to continuous modes");
        } else {
            // In non-continuous modes autoFocus is called only on an open camera. The callback
            // given to the constructor receives the result, and it may be null.
            if (mCamera != null) {
                Log.d(TAG, "Calling autofocus");
                mCamera.autoFocus(autofocus_callback);
            }
        }
    }

    /**
     * Runs exposure adjustment on the set metering area.
     */
    public void runExposure() {
        applyMeteringArea();
    }

    /**
     * Set the focus area which will be applied to the camera device by runFocus.
     *
     * @param focus_area focus area represented by this rectangle.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setFocusArea(Rect focus_area) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            focus_areas.clear();
            // Replaces any earlier area with a single one. 1000 is the highest weight Camera.Area
            // accepts. Below API 14 the call has no effect.
            focus_areas.add(new Camera.Area(focus_area, FOCUS_AREA_WEIGHT));
        }
    }

    /**
     * Set the metering area which will be applied to the camera device by runExposure.
     *
     * @param metering_area exposure area represented by this rectangle.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setMeteringArea(Rect metering_area) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            metering_areas.clear();
            // Replaces any earlier metering area with a single one of maximum weight.
            metering_areas.add(new Camera.Area(metering_area, EXPOSURE_AREA_WEIGHT));
        }
    }

    /**
     * Get the camera parameters object representing camera capabilities.
     *
     * @return camera paramaters object, or null if unavailable.
     */
    public Camera.Parameters getParameters() {
        // Returns null when the camera is not open, rather than throwing.
        return mCamera != null ? mCamera.getParameters() : null;
    }

    /**
     * Returns the previously set focus areas, or the camera's focus areas if none were set.
     *
     * @return focus areas.
     */
    @SuppressWarnings("unused")
    private List<Camera.Area> getFocusAreas() {
        List<Camera.Area> result = null;
        // When no area was set, the camera's current focus areas are stored in focus_areas, so
        // later calls return them.
        if (0 < focus_areas.size()) {
            result = focus_areas;
        } else {
            Camera.Parameters camera_parameters = getParameters();
            if (null != camera_parameters) {
                focus_areas = camera_parameters.getFocusAreas();
            }
            result = focus_areas;
        }
        return result;
    }

    /**
     * Applies the stored focus areas to the camera parameters.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void applyFocusArea() {
        // The whole list is applied, but only the first area is logged.
        if (!focus_areas.isEmpty()) {
            Camera.Parameters camera_parameters = getParameters();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Rect focus_area = focus_areas.get(0).rect;
                Log.d(TAG, "Setting focus at " + focus_area.top + ", " + focus_area.right + ", " + focus_area.bottom + ", " + focus_area.left);
                if (null != mCamera && null != camera_parameters) {
                    try {
                        camera_parameters.setFocusAreas(focus_areas);
                        mCamera.setParameters(camera_parameters);
                        Log.d(TAG, "Set focus at " + focus_area.top + ", " + focus_area.right + ", " + focus_area.bottom + ", " + focus_area.left);

                    } catch (Throwable ex) {
                        Log.w(TAG, "Setting focus failed.", ex);
                    }
                }
            }
        }
    }

    /**
     * Applies the stored metering areas to the camera parameters.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void applyMeteringArea() {
        if (!metering_areas.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Camera.Parameters camera_parameters = getParameters();
            Rect metering_area = metering_areas.get(0).rect;
            Log.d(TAG, "Setting exposure at " + metering_area.top + ", " + metering_area.right + ", " + metering_area.bottom + ", " + metering_area.left);
            if (null != mCamera && null != camera_parameters) {
                try {
                    camera_parameters.setMeteringAreas(metering_areas);
                    mCamera.setParameters(camera_parameters);
                } catch (Throwable ex) {
                    Log.w(TAG, "Setting exposure failed.", ex);
                }
            }
        }
    }

    /**
     * Finds optimum size based on the desired width and height according to the aspect ratio.
     *
     * @param info          The supported sizes.
     * @param desiredWidth  The desired width.
     * @param desiredHeight The desired height.
     * @return The most optimum size, or null if no sizes are given.
     */
    private static Camera.Size findOptimumSize(List<android.hardware.Camera.Size> info, int desiredWidth, int desiredHeight) {
        Camera.Size optimalSize = null;
        Camera.Size maxSize = null;

        // A desiredWidth of 0 makes targetRatio infinite, or NaN when both are 0. This happens
        // when the screen size could not be read, or when the settings give 0. If infinite, every
        // size exceeds both tolerances and the tallest size is chosen. If NaN, every comparison
        // below is false, so every size passes and the tallest is chosen. Either way the tallest
        // size is returned.
        double targetRatio = (double)desiredHeight / desiredWidth;

        Log.d(TAG, "Finding optimum camera preview size: targetRatio=" + String.format("%.2f", targetRatio));
        // A null or empty list leaves optimalSize null, so callers get null. In startCamera that
        // null is dereferenced, and the resulting exception is caught by the setup catch.
        if ((info == null) || (info.size() == 0)) {
            Log.e(TAG, "");
        } else {
            // Double the maximum tolerance. Used to find a camera size
            // with double the allowed aspect ratio difference if none fits the optimal one.
            Camera.Size doubleToleranceSize = null;
            double optimal_tolerance = EVSettings.getFloat(EVSettings.preview_aspect_ratio_tolerance);
            // The fallback tolerance is twice the configured tolerance, but never below 0.10. For
            // example, a setting of 0.08 gives 0.16, while 0.03 or 0.05 gives 0.10.
            double double_tolerance = 0.05 < optimal_tolerance
                    ? optimal_tolerance * 2
                    : 0.10;
            // Three candidates are tracked in a single pass: the tallest of all sizes, the tallest
            // within the double tolerance and the tallest within the configured tolerance. Only
            // height decides between candidates, and when heights tie the earlier entry is kept.
            for (Camera.Size size : info) {
                double w = size.width;
                double h = size.height;
                double ratio = w / h;
                double diffRatio = Math.abs(ratio - targetRatio);
                Log.d(TAG, "Camera preview size: " + size.width + "x" + size.height + "; ratio=" + String.format("%.2f", ratio));
                // Update size to return maximum value available if optimal not found.
                if (null == maxSize || maxSize.height < size.height) {
                    maxSize = size;
                }
                // Skip sizes outside the double tolerance.
                if (diffRatio > double_tolerance) {
                    continue;
                }
                // Keep the largest size within the double tolerance.
                if (null == doubleToleranceSize || doubleToleranceSize.height < size.height) {
                    doubleToleranceSize = size;
                }
                // If does not exceed optimum tolerance and size
                // is larger than the optimum size so far, select this size
                if ((!(diffRatio > optimal_tolerance)) &&
                        (null == optimalSize || optimalSize.height < size.height)) {
                    optimalSize = size;
                }
            }
            // If optimum size not found with minimum tolerance, try double tolerance to get a size.
            if (null == optimalSize) {
                Log.w(TAG, "Failed to find optimal camera preview size with min tolerance.");
                if (null != doubleToleranceSize) {
                    Log.d(TAG, "Found camera preview size with double tolerance: " + doubleToleranceSize.width + "x" + doubleToleranceSize.height);
                    optimalSize = doubleToleranceSize;
                } else {
                    Log.w(TAG, "Failed to find optimal camera preview size with double tolerance. Will use max preview size.");
                    Log.w(TAG, "Found camera preview size with max size: " + maxSize.width + "x" + maxSize.height);
                    optimalSize = maxSize;
                }
            } else {
                Log.d(TAG, "Found camera preview size with optimal tolerance: " + optimalSize.width + "x" + optimalSize.height);
            }
        }
        return optimalSize;
    }

    /**
     * @param uses_front_camera - If true get the front camera id.
     * @return camera_id - Returns the id of the camera either front or back depending on the parameters.
     */

    public static int getCameraID(boolean uses_front_camera) {
        // Falls back to index 0 when no camera faces the requested way. The first match wins.
        int camera_id = 0;
        int facing = uses_front_camera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int num_cameras;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        num_cameras = Camera.getNumberOfCameras();
        for (int i = 0; i < num_cameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                camera_id = i;
                break;
            }
        }
        return camera_id;
    }

    public static Camera.Size getCameraResolution(boolean uses_front_camera){
        int w;
        int h;
        int camera_id = getCameraID(uses_front_camera);
        // Opens a separate camera instance, so this must not run while another instance holds the
        // same camera. The instance is released after the sizes are read.
        Camera cameraHW = openCamera(camera_id);
        // Photo dimensions are used unless video capture is configured. Zero settings lead to the
        // tallest supported size, as described in findOptimumSize.
        boolean useStillWH = !EVSettings.getBoolean(EVSettings.use_video);
        w = useStillWH ? EVSettings.getInt(EVSettings.photo_width) :
                EVSettings.getInt(EVSettings.camera_width);
        h = useStillWH ? EVSettings.getInt(EVSettings.photo_height) :
                EVSettings.getInt(EVSettings.camera_height);

        Camera.Size size = null;
        if (cameraHW != null) {
            Camera.Parameters cameraHW_parameters = cameraHW.getParameters();
            size = findOptimumSize(useStillWH ? cameraHW_parameters.getSupportedPictureSizes() : cameraHW_parameters.getSupportedPreviewSizes(), w, h);
            cameraHW.release();
        }
        return size;
    }
}
