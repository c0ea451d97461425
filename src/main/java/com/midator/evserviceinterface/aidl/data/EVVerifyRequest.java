/*
 * Adds a user id and a nonce to the licensed request. The superclass writes and reads its part
 * first, then the user id and the nonce follow as two strings. The nonce bytes go through
 * data2string on writing and string2data on reading, so the two helpers have to stay inverse for
 * the bytes to survive the trip.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

/**
 * Verification request: the licence certificate, then the user id and the nonce to sign.
 */
public class EVVerifyRequest extends EVLicensedRequest {

    private String userId;
    private byte[] nonce;

    public EVVerifyRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public EVVerifyRequest(Parcel in) {
        // Must run first, because the superclass's fields sit at the front of the parcel.
        super(in);
        userId = in.readString();
        nonce = string2data(in.readString());
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(trim2empty(userId));
        out.writeString(data2string(nonce));
    }

    public static final Creator<EVVerifyRequest> CREATOR = new Creator<EVVerifyRequest>() {
        @Override
        public EVVerifyRequest createFromParcel(Parcel in) {
            return new EVVerifyRequest(in);
        }

        @Override
        public EVVerifyRequest[] newArray(int size) {
            return new EVVerifyRequest[size];
        }
    };
}
