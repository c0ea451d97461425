package com.midator.evserviceinterface.client;

import com.midator.evserviceinterface.constants.EVEnums;

/** Completion object for the enroll process. Returned when calling {@link EVServiceListener#enrollmentCompleted(EVEnrollCompletion)}.
 * When the enrollment is completed it is either a success or a failure. If the process failed a reason is returned, either a broad enroll result or
 * an abort reason. If the process was successful the user key is returned. */
public class EVEnrollCompletion {

    /**
     * Result and abort reason are stored independently. Either may be null, and nothing here
     * checks that they agree.
     */
    private EVEnums.enroll_result enrollmentResult;
    private EVEnums.abort_reason  abortResult;
    /**
     * Both arrays stay null unless the four-argument constructor or a setter supplies them.
     */
    private byte[]                userKey;
    private byte[]                encodedPublicKey;

    /**
     * Create an instance to be returned to status reporting.
     */
    public EVEnrollCompletion(EVEnums.enroll_result enroll_result, EVEnums.abort_reason abort_result) {
        enrollmentResult = enroll_result;
        abortResult = abort_result;
    }

    /**
     * Create an instance to be returned to status reporting.
     */
    public EVEnrollCompletion(EVEnums.enroll_result enroll_result,
                              EVEnums.abort_reason abort_result,
                              byte[] user_key, byte[] _encodedPublicKey) {
        // Chaining sets result and reason first. The arrays are then stored by reference, not
        // copied, so later changes by the caller show through.
        this(enroll_result, abort_result);

        userKey = user_key;
        encodedPublicKey = _encodedPublicKey;
    }

    /**
     * <b>true</b> if the enrollment was a success, otherwise <b>false</b>.
     */
    public boolean isSuccess() {
        // Success means exactly enroll_result.success. A null result gives false, and the key
        // arrays play no part.
        return EVEnums.enroll_success(enrollmentResult);
    }

    /**
     * <b>true</b> if the enrollment was aborted before completion, otherwise <b>false</b>.
     */
    public boolean isIncomplete() {
        // incomplete (code 11) and aborted (code 3) are separate results, so isIncomplete and
        // wasAborted are never both true.
        return EVEnums.enroll_result.incomplete == enrollmentResult;
    }


    /**
     * <b>true</b> if the enrollment was aborted, otherwise <b>false</b>.
     */
    public boolean wasAborted() { return EVEnums.enroll_result.aborted == enrollmentResult; }

    /**
     * Returns the enrollment result, one of EVEnums.enroll_result.
     */
    public EVEnums.enroll_result getEnrollmentResult() {
        return enrollmentResult;
    }

    /**
     * Sets the enrollment result value.
     *
     * @param enroll_result one of EVEnums.enroll_result.
     */
    public void setEnrollmentResult(EVEnums.enroll_result enroll_result) {
        this.enrollmentResult = enroll_result;
    }

    /**
     * Returns the abort result, one of EVEnums.abort_reason.
     */
    public EVEnums.abort_reason getAbortResult() {
        return abortResult;
    }

    /**
     * Sets the abort result value.
     *
     * @param abort_result one of EVEnums.abort_reason.
     */
    public void setAbortResult(EVEnums.abort_reason abort_result) {
        this.abortResult = abort_result;
    }

    public byte[] getUserKey() {
        // Returns the stored array itself, not a copy, so changes made through it alter this
        // completion.
        return userKey;
    }

    public void setUserKey(byte[] userKey) {
        this.userKey = userKey;
    }

    /**
     * Returns the encoded public key for this enrollment.
     */
    public byte[] getEncodedPublicKey() {
        return encodedPublicKey;
    }

    /**
     * Sets the encoded public key from this enrollment.
     */
    public void setEncodedPublicKey(byte[] encodedPublicKey) {
        this.encodedPublicKey = encodedPublicKey;
    }
}
