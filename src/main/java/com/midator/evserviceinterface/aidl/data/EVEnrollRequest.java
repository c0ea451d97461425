/*
 * Carries an enrollment request through a Parcel. The licensed base class writes its part first,
 * then this class writes the user id and the key. The key travels as a string made by data2string
 * and becomes bytes again through string2data.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

/**
 * Enrollment request: the licence certificate, then the user id and the user key.
 */
public class EVEnrollRequest extends EVLicensedRequest {

    private String userId;
    private byte[] userKey;

    public EVEnrollRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public EVEnrollRequest(Parcel in) {
        // The base class reads first because writeToParcel calls the base before writing its own
        // fields. The two orders must stay matched, or each value lands in the wrong field.
        super(in);
        userId = in.readString();
        userKey = string2data(in.readString());
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public byte[] getUserKey() {
        return userKey;
    }

    public void setUserKey(byte[] userKey) {
        this.userKey = userKey;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(trim2empty(userId));
        out.writeString(data2string(userKey));
    }

    public static final Creator<EVEnrollRequest> CREATOR = new Creator<EVEnrollRequest>() {
        @Override
        public EVEnrollRequest createFromParcel(Parcel in) {
            return new EVEnrollRequest(in);
        }

        @Override
        public EVEnrollRequest[] newArray(int size) {
            return new EVEnrollRequest[size];
        }
    };
}
