/*
 * Carries a registration request through a Parcel: the user id, then the key as a string. Unlike
 * EVEnrollRequest, the class extends EVParcelable directly, so the parcel carries no licence part
 * before the id.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

/**
 * Registration request: the user id and the user key.
 */
public class EVRegisterRequest extends EVParcelable {

    private String userId;
    private byte[] userKey;

    public EVRegisterRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public EVRegisterRequest(Parcel in) {
        userId = in.readString();
        // The key comes back through string2data, the counterpart of the data2string call in
        // writeToParcel.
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(trim2empty(userId));
        // The key is written as text through data2string, after the id, matching the constructor's
        // reading order.
        out.writeString(data2string(userKey));
    }

    /**
     * Android rebuilds requests through this public static CREATOR field.
     */
    public static final Creator<EVRegisterRequest> CREATOR = new Creator<EVRegisterRequest>() {
        @Override
        public EVRegisterRequest createFromParcel(Parcel in) {
            return new EVRegisterRequest(in);
        }

        @Override
        public EVRegisterRequest[] newArray(int size) {
            return new EVRegisterRequest[size];
        }
    };
}
