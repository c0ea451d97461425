/*
 * Hosts a TextureView, found by id after inflation, and connects its surface to the shared
 * CaptureController. When the surface appears, the controller gets the texture and starts, and
 * then the preview is fitted. Size changes refit the preview, and destroying the surface stops
 * capturing. Fitting reads the camera preview size and display orientation from the controller,
 * then combines an aspect-ratio scale with the offsets and scale in EVSettings into one view
 * transform.
 */
package com.midator.ui.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.widget.RelativeLayout;

import com.midator.R;
import com.midator.core.CaptureController;
import com.midator.core.EVSettings;

public class CaptureRelativeLayout extends RelativeLayout implements TextureView.SurfaceTextureListener {

    int _cameraDisplayOrientation;

    private String TAG = CaptureRelativeLayout.class.getSimpleName();

    /**
     * Set in onFinishInflate and null before it; _scalePreview writes its transform matrix here.
     */
    TextureView _cameraView;

    public CaptureRelativeLayout(Context context) {
        super(context);
    }

    public CaptureRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void shutdown() {
        CaptureController.getInstance(getContext()).shutdown();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate");
        // The layout must contain a TextureView with this id; if it is missing, findViewById
        // returns null and the next line throws.
        _cameraView = (TextureView) findViewById(R.id.layout_camera_view);
        _cameraView.setSurfaceTextureListener(this);
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        CaptureController captureController = CaptureController.getInstance(getContext());
        // The texture is handed over before start so the preview has a target. Scaling runs after
        // start because _scalePreview queries the controller's camera parameters.
        captureController.setPreviewTexture(surface);
        captureController.start();
        _scalePreview(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        _scalePreview(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        CaptureController captureController = CaptureController.getInstance(getContext());
        captureController.stopCapturing();
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }




    /**
     * Keeps the view's width when the view is portrait, or its height otherwise, and stretches the
     * other axis to the preview's aspect ratio, swapped for 90/270 orientations. Example: a
     * 1080x1800 view at orientation 90 with a 1280x720 preview gives previewHeight
     * (int)(1080*1280/720)=1920, so scaleY=1920/1800≈1.067.
     */
    private void _scalePreview(int width, int height) {

        float scaleX = 1f;
        float scaleY = 1f;
        float translateX = 0f;
        float translateY = 0f;

        Camera camera = CaptureController.getInstance(getContext()).getCamera();
        Camera.Parameters params = camera.getParameters();
        Camera.Size previewSize = params.getPreviewSize();

        int currentOrientation = CaptureController.getInstance(getContext()).getCameraDisplayOrientation();

        float previewWidth = width;
        float previewHeight = height;
        // An orientation that is not 0, 90, 180 or 270 matches no case, which leaves that axis at
        // the view size with scale 1.
        if (previewHeight > previewWidth) {
            // portrait
            switch (currentOrientation) {
                case 0:
                case 180:
                    // portrait
                    previewHeight = (int) (width * ((float) previewSize.height / previewSize.width));
                    break;
                case 90:
                case 270:
                    // landscape
                    previewHeight = (int) (width * ((float) previewSize.width / previewSize.height));
                    break;
            }
            scaleX = 1;
            scaleY = (previewHeight * scaleX) / height;

            // Since scaleX is 1 here, both translations reduce to 0; the landscape branch likewise
            // yields 0 because scaleY is 1.
            translateX =  width * (1f - scaleX) * scaleX / scaleY;
            translateY = height * (1f - scaleX);
        } else {
            // landscape
            switch (currentOrientation) {
                case 0:
                case 180:
                    // portrait
                    previewWidth = (int) (height * ((float) previewSize.width / previewSize.height));
                    break;
                case 90:
                case 270:
                    // landscape
                    previewWidth = (int) (height * ((float) previewSize.height / previewSize.width));
                    break;
            }
            scaleY = 1;
            scaleX = (previewWidth * scaleY) / width;

            translateX =  width * (1f - scaleY);
            translateY = height * (1f - scaleY) * scaleY / scaleX;
        }

        float preview_horizontal_translate = EVSettings.getFloat(EVSettings.preview_horizontal_translate);
        float preview_vertical_translate = EVSettings.getFloat(EVSettings.preview_vertical_translate);
        float preview_scale = EVSettings.getFloat(EVSettings.preview_scale);

        // no configured scale: derive one from the view width
        if (preview_scale == 0f) {
            // Example: width 1080, horizontal translate 0.1 and previewWidth 1080 give
            // (1080+108)*1.4/1080 = 1.54.
            preview_scale = ((width + (width * preview_horizontal_translate)) * 1.4f) / previewWidth;
        }

        // The translate, scale, translate sequence makes the correction scale pivot on (horizontal
        // translate × previewWidth, vertical translate × previewHeight). Post-calls apply after
        // earlier ones, so reordering them changes the result.
        Matrix matrix = new Matrix();
        // base scale
        matrix.setScale(scaleX, scaleY);
        // correction translate
        matrix.postTranslate(-(preview_horizontal_translate * previewWidth), -(preview_vertical_translate * previewHeight));
        // correction scale
        matrix.postScale(preview_scale, preview_scale);
        // base translate
        matrix.postTranslate((preview_horizontal_translate * previewWidth) + translateX, (preview_vertical_translate * previewHeight) + translateY);

        _cameraView.setTransform(matrix);
    }


}
