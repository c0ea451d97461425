/*
 * Carries a verification outcome across a Binder parcel as two integer codes plus a user key and a
 * signed nonce held as byte arrays. The byte arrays travel as uppercase hex strings written by
 * data2string and parsed by string2data, so a null array on the sending side arrives as a
 * zero-length array. The Parcel constructor must read in the same order writeToParcel writes.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

import com.midator.evserviceinterface.constants.EVEnums;

public class EVVerifyCompletionRequest extends EVParcelable {

    private int verificationResultCode;
    private int abortResultCode;
    private byte[] userKey;
    private byte[] signedNonce;

    public EVVerifyCompletionRequest() {
    }

    public EVVerifyCompletionRequest(Parcel parcel) {
        verificationResultCode = parcel.readInt();
        abortResultCode = parcel.readInt();
        // A hex string like "01A0" becomes the bytes 0x01 and 0xA0; an empty string becomes an
        // empty array.
        userKey = string2data(parcel.readString());
        signedNonce = string2data(parcel.readString());
    }

    public EVEnums.verify_result getVerificationResult() {
        // The enum is derived on every call from the stored int, so setting the code alone is
        // enough.
        return EVEnums.verify_result.valueByCode(getVerificationResultCode());
    }

    public int getVerificationResultCode() {
        return verificationResultCode;
    }

    public void setVerificationResultCode(int verificationResultCode) {
        this.verificationResultCode = verificationResultCode;
    }

    public EVEnums.abort_reason getAbortResult() {
        return EVEnums.abort_reason.valueByCode(getAbortResultCode());
    }

    public int getAbortResultCode() {
        return abortResultCode;
    }

    public void setAbortResultCode(int abortResultCode) {
        this.abortResultCode = abortResultCode;
    }

    public byte[] getUserKey() {
        return userKey;
    }

    public void setUserKey(byte[] userKey) {
        this.userKey = userKey;
    }

    public byte[] getSignedNonce() {
        return signedNonce;
    }

    public void setSignedNonce(byte[] signedNonce) {
        this.signedNonce = signedNonce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Wire order is verification code, abort code, user key, signed nonce; reordering it
        // breaks the constructor above.
        out.writeInt(verificationResultCode);
        out.writeInt(abortResultCode);
        out.writeString(data2string(userKey));
        // Null and empty arrays both encode as "" and cannot be told apart after the round trip.
        out.writeString(data2string(signedNonce));
    }

    public static final Creator<EVVerifyCompletionRequest> CREATOR = new Creator<EVVerifyCompletionRequest>() {
        @Override
        public EVVerifyCompletionRequest createFromParcel(Parcel in) {
            return new EVVerifyCompletionRequest(in);
        }

        @Override
        public EVVerifyCompletionRequest[] newArray(int size) {
            return new EVVerifyCompletionRequest[size];
        }
    };

}
