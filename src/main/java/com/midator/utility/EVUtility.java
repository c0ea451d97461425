package com.midator.utility;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.midator.core.CameraControl;
import com.midator.core.EVSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks of this device against what eye verification needs.
 */
public class EVUtility {

    /**
     * The reasons this device can't be used, empty when it can: an Android release below
     * COMPLIANCE_MIN_SDK, no camera, or a camera whose best size is lower than
     * COMPLIANCE_MIN_CAMERA_HEIGHT.
     */
    public static List<String> getComplianceIssues(Context context) {
        List<String> issues = new ArrayList<String>();

        if (Build.VERSION.SDK_INT < InternalConstants.COMPLIANCE_MIN_SDK) {
            issues.add("Android SDK " + Build.VERSION.SDK_INT + " is below " + InternalConstants.COMPLIANCE_MIN_SDK + ".");
        }

        if (Camera.getNumberOfCameras() == 0) {
            issues.add("The device has no camera.");
        } else {
            Camera.Size size = CameraControl.getCameraResolution(EVSettings.getBoolean(EVSettings.front_camera));
            if (size == null || size.height < InternalConstants.COMPLIANCE_MIN_CAMERA_HEIGHT) {
                issues.add("The camera's resolution is below " + InternalConstants.COMPLIANCE_MIN_CAMERA_HEIGHT + " lines.");
            }
        }

        return issues;
    }
}
