package com.midator.evserviceinterface.client;

import com.midator.evserviceinterface.constants.EVEnums;

/** Completion object for the verify process. Returned when calling {@link EVServiceListener#verificationCompleted(EVVerifyCompletion)}.
 * When the verification is completed it is either a success or a failure. If the process failed a reason is returned, either a broad verify result or
 * an abort reason. If the process was successful the user key is returned together with a signed nonce.
 */
public class EVVerifyCompletion {

    /**
     * Success is judged from the result alone (match or match_with_enroll). The abort reason is
     * stored independently and is not checked against it.
     */
    private EVEnums.verify_result verificationResult;
    private EVEnums.abort_reason  abortResult;
    private byte []               userKey;
    /**
     * userKey and signedNonce stay null unless the four-argument constructor or a setter supplies
     * them.
     */
    private byte []               signedNonce;

    /**
     * Create an instance to be returned to status reporting.
     */
    public EVVerifyCompletion(EVEnums.verify_result verify_result, EVEnums.abort_reason abort_result) {
        verificationResult = verify_result;
        abortResult = abort_result;
    }

    /**
     * Create an instance to be returned to status reporting.
     */
    public EVVerifyCompletion(EVEnums.verify_result verify_result, EVEnums.abort_reason abort_result, byte[] user_key, byte[] signed_nonce) {
        // Result and reason are set first. Both arrays are then stored by reference, not copied.
        this (verify_result, abort_result);

        userKey = user_key;
        signedNonce = signed_nonce;
    }

    /**
     * <b>true</b> if the verification was a success, otherwise <b>false</b>.
     */
    public boolean isSuccess() {return EVEnums.verify_success(verificationResult);}

    /**
     * Returns the verification result, one of EVEnums.verify_result.
     */
    public EVEnums.verify_result getVerificationResult() {
        return verificationResult;
    }

    /**
     * <b>true</b> if the verification was aborted, otherwise <b>false</b>.
     */
    public boolean wasAborted() {return EVEnums.verify_result.aborted == verificationResult;}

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
        // Returns the stored array itself, so holders of this completion share it.
        return userKey;
    }

    public void setUserKey(byte[] userKey) {
        this.userKey = userKey;
    }

    public byte[] getSignedNonce() {
        // Same reference as was passed in. It is null when never supplied.
        return signedNonce;
    }

    public void setSignedNonce(byte[] signedNonce) {
        this.signedNonce = signedNonce;
    }
}
