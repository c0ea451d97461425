package com.midator.evserviceinterface.client;

import com.midator.evserviceinterface.constants.EVEnums;

/** Completion object for the register process. Returned when calling {@link EVServiceListener#registrationCompleted(EVRegisterCompletion)}.
 * When the verification is completed it is either a success or a failure. If the process failed a reason is returned, either a broad verify result or
 * an abort reason.
 */
public class EVRegisterCompletion {

    /**
     * Registration reuses verify_result, so success means match or match_with_enroll, as
     * EVEnums.verify_success decides. Result and reason are set independently and may each be
     * null.
     */
    private EVEnums.verify_result verificationResult;
    private EVEnums.abort_reason  abortResult;
    private byte []               userKey;
    /**
     * Both arrays stay null unless the four-argument constructor or a setter supplies them.
     */
    private byte []               encodedPublicKey;

    /**
     * Create an instance to be returned to status reporting.
     */
    public EVRegisterCompletion(EVEnums.verify_result verify_result, EVEnums.abort_reason abort_result) {
        verificationResult = verify_result;
        abortResult = abort_result;
    }

    /**
     * Create an instance to be returned to status reporting.
     */
    public EVRegisterCompletion(EVEnums.verify_result verify_result, EVEnums.abort_reason abort_result, byte[] user_key, byte[] _encodedPublicKey) {
        // Result and reason are set first. The arrays are then stored by reference, not copied.
        this (verify_result, abort_result);

        userKey = user_key;
        encodedPublicKey = _encodedPublicKey;
    }

    /**
     * <b>true</b> if the registration was a success, otherwise <b>false</b>.
     */
    public boolean isSuccess() {return EVEnums.verify_success(verificationResult);}

    /**
     * <b>true</b> if the registration was aborted, otherwise <b>false</b>.
     */
    public boolean wasAborted() {return EVEnums.verify_result.aborted == verificationResult;}

    /**
     * Returns the verification result, one of EVEnums.verify_result.
     */
    public EVEnums.verify_result getVerificationResult() {
        return verificationResult;
    }

    /**
     * Sets the verification result value.
     *
     * @param verification_result one of EVEnums.verify_result.
     */
    public void setVerificationResult(EVEnums.verify_result verification_result) {
        this.verificationResult = verification_result;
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
        // Returns the stored array itself, not a copy. It is null when never supplied.
        return userKey;
    }

    public void setUserKey(byte[] userKey) {
        this.userKey = userKey;
    }

    /**
     * Returns the encoded public key for this registration.
     */
    public byte[] getEncodedPublicKey() {
        return encodedPublicKey;
    }

    /**
     * Sets the encoded public key from this registration.
     */
    public void setEncodedPublicKey(byte[] encodedPublicKey) {
        this.encodedPublicKey = encodedPublicKey;
    }
}
