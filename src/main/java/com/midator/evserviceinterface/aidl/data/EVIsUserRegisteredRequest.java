/*
 * Carries the id of the user whose registration is queried through a Parcel. The id is the only
 * field, written as one string.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

/**
 * Names the user whose registration is asked about.
 */
public class EVIsUserRegisteredRequest extends EVParcelable {

    private String userId;

    public EVIsUserRegisteredRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public EVIsUserRegisteredRequest(Parcel in) {
        // Reads back the single string that writeToParcel writes.
        userId = in.readString();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(trim2empty(userId));
    }

    /**
     * Android unmarshals through this field, which must be public, static and named CREATOR.
     */
    public static final Creator<EVIsUserRegisteredRequest> CREATOR = new Creator<EVIsUserRegisteredRequest>() {
        @Override
        public EVIsUserRegisteredRequest createFromParcel(Parcel in) {
            return new EVIsUserRegisteredRequest(in);
        }

        @Override
        public EVIsUserRegisteredRequest[] newArray(int size) {
            return new EVIsUserRegisteredRequest[size];
        }
    };
}
