package com.midator.remote;

import com.midator.evserviceinterface.aidl.data.EVCheckComplianceRequest;
import com.midator.evserviceinterface.aidl.data.EVEnrollRequest;
import com.midator.evserviceinterface.aidl.data.EVIsUserEnrolledRequest;
import com.midator.evserviceinterface.aidl.data.EVIsUserRegisteredRequest;
import com.midator.evserviceinterface.aidl.data.EVParcelable;
import com.midator.evserviceinterface.aidl.data.EVRegisterRequest;
import com.midator.evserviceinterface.aidl.data.EVRemoveUserRequest;
import com.midator.evserviceinterface.aidl.data.EVUnregisterUserRequest;
import com.midator.evserviceinterface.aidl.data.EVVerifyRequest;

/**
 * Performs post parcel validation of incoming requests on behalf of the remote service.
 */
public class EVRemoteValidator {
    private static void validateRequest(EVParcelable request) {
        if (request == null) {
            throw new IllegalArgumentException("Request is required.");
        }
    }

    private static void validateUserId(String userId) {
        if (userId == null || userId.trim().length() == 0) {
            throw new IllegalArgumentException("User ID argument is required.");
        }
    }

    /**
     * Validates the provided enroll request.
     *
     * @param payload Request to validate.
     */
    public static void validate(EVEnrollRequest payload) throws Exception {
        validateRequest(payload);
        validateUserId(payload.getUserId());

        if (payload.getLicenseCertificate() == null
                || payload.getLicenseCertificate().trim().length() == 0) {
            throw new IllegalArgumentException("License Certificate argument is required on enroll request.");
        }
    }

    /**
     * Validates the provided register request.
     *
     * @param payload Request to validate.
     */
    public static void validate(EVRegisterRequest payload) {
        validateRequest(payload);
        validateUserId(payload.getUserId());
    }

    /**
     * Validates the provided verify request.
     *
     * @param payload Request to validate.
     */
    public static void validate(EVVerifyRequest payload) {
        validateRequest(payload);
        validateUserId(payload.getUserId());

        if (payload.getNonce() == null || payload.getNonce().length < 8) {
            throw new IllegalArgumentException("Nonce argument must be at least 8 bytes long on verify request.");
        }
    }

    /**
     * Validates the provided remove request.
     *
     * @param payload Request to validate.
     */
    public static void validate(EVRemoveUserRequest payload) {
        validateRequest(payload);
        validateUserId(payload.getUserId());
    }

    /**
     * Validates the provided unregister request.
     *
     * @param payload Request to validate.
     */
    public static void validate(EVUnregisterUserRequest payload) {
        validateRequest(payload);
        validateUserId(payload.getUserId());
    }

    /**
     * Validates the provided check compliance request.
     *
     * @param payload Request to validate.
     */
    public static void validate(EVCheckComplianceRequest payload) {
        validateRequest(payload);
        validateUserId(payload.getUserId());
    }

    /**
     * Validates the provided is user enrolled request.
     *
     * @param payload Request to validate.
     */
    public static void validate(EVIsUserEnrolledRequest payload) {
        validateRequest(payload);
        validateUserId(payload.getUserId());
    }

    /**
     * Validates the provided is user registered request.
     *
     * @param payload Request to validate.
     */
    public static void validate(EVIsUserRegisteredRequest payload) {
        validateRequest(payload);
        validateUserId(payload.getUserId());
    }
}
