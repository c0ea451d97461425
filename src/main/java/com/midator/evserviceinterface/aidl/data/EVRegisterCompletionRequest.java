/*
 * Carries a registration outcome across a Binder parcel as two integer codes plus two byte-array
 * keys. The keys travel as uppercase hex strings through data2string and are rebuilt by
 * string2data, so a null key on the sending side arrives as a zero-length array. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

import com.midator.evserviceinterface.constants.EVEnums;

public class EVRegisterCompletionRequest extends EVParcelable {

    private int verificationResultCode;
    private int abortResultCode;
    private byte[] userKey;
    private byte[] publicKey;

    public EVRegisterCompletionRequest() {
    }

    public EVRegisterCompletionRequest(Parcel parcel) {
        verificationResultCode = parcel.readInt();
        abortResultCode = parcel.readInt();
        // A hex string such as "0AFF" becomes the two bytes 0x0A and 0xFF, and the empty string
        // written for a null key becomes an empty array.
        userKey = string2data(parcel.readString());
        publicKey = string2data(parcel.readString());
    }

    public EVEnums.verify_result getVerificationResult() {
        // Converts on every call, so the raw int stays the only stored form and setters never need
        // to keep an enum in step.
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

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The wire order is int, int, string, string, and the constructor above depends on it.
        out.writeInt(verificationResultCode);
        out.writeInt(abortResultCode);
        out.writeString(data2string(userKey));
        // An empty array and a null array both encode as "", so the receiver cannot tell them
        // apart.
        out.writeString(data2string(publicKey));
    }

    public static final Creator<EVRegisterCompletionRequest> CREATOR = new Creator<EVRegisterCompletionRequest>() {
        @Override
        public EVRegisterCompletionRequest createFromParcel(Parcel in) {
            return new EVRegisterCompletionRequest(in);
        }

        @Override
        public EVRegisterCompletionRequest[] newArray(int size) {
            return new EVRegisterCompletionRequest[size];
        }
    };

}
