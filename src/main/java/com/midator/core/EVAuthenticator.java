package com.midator.core;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.midator.evserviceinterface.aidl.data.EVServiceHelper;
import com.midator.evserviceinterface.constants.EVEnums.abort_reason;
import com.midator.evserviceinterface.constants.EVEnums.license_result;
import com.midator.evserviceinterface.constants.EVError;

/**
 * Thin Java over the native authenticator. The core runs one enrollment or verification at a
 * time and reports its progress and outcome as events through EVPublisherSubscriber.
 */
public class EVAuthenticator {

    private static boolean nativeLoad = EVNatives.require();

    /**
     * Length of a generated user key; its characters are printable, so the key survives the trip
     * through the core's text events.
     */
    private static final int USER_KEY_LENGTH = 32;

    private static native void _initialize(String[][] args, String dataDirectory);
    private static native boolean _startEnrollment(String username, byte[] userKey);
    private static native boolean _startVerification(String username);
    private static native boolean _continueAuth();
    private static native void _cancelRequest(int abortReason);
    private static native boolean _isUsernameValid(String username);
    private static native boolean _isUserEnrolled(String username);
    private static native void _deleteEnrollments(String username);
    private static native String[] _getEnrolledUsers();
    private static native boolean _isAuthenticationBusy();
    private static native boolean _updateWebSettings();
    private static native int _validateLicense(String username);

    /**
     * Hands the key/value pairs to the core's settings and opens the enrollments kept under
     * dataDirectory.
     */
    public EVAuthenticator(ContextWrapper context, String[][] args, String dataDirectory, AssetManager assets) {
        _initialize(args, dataDirectory);
    }

    /**
     * Returns false when another request is running.
     */
    public boolean startEnrollment(String username, byte[] userKey) {
        return _startEnrollment(username, userKey);
    }

    public boolean startVerification(String username) {
        return _startVerification(username);
    }

    /**
     * Resumes a request that paused between captures; false when none is waiting.
     */
    public boolean continueAuth() {
        return _continueAuth();
    }

    public void cancelRequest(abort_reason reason) {
        _cancelRequest(reason.getCode());
    }

    public byte[] generateUserKey() {
        return EVServiceHelper.generate(USER_KEY_LENGTH).getBytes();
    }

    public boolean isUsernameValid(String username) {
        return _isUsernameValid(username);
    }

    public boolean isUserEnrolled(String username) {
        return _isUserEnrolled(username);
    }

    public void deleteEnrollments(String username) {
        _deleteEnrollments(username);
    }

    public String[] getEnrolledUsers() {
        return _getEnrolledUsers();
    }

    public boolean isAuthenticationBusy() {
        return _isAuthenticationBusy();
    }

    /**
     * Asks the settings server for this device's settings; false when they could not be had.
     */
    public static boolean updateWebSettings() {
        return _updateWebSettings();
    }

    public static license_result validateLicense(String username) {
        return license_result.valueByCode(_validateLicense(username));
    }

    /**
     * The EVError whose code is the abort reason's code, or null for a null reason.
     */
    public static EVError abortReason2error(abort_reason reason) {
        return reason != null ? EVError.valueByCode(reason.getCode()) : null;
    }
}
