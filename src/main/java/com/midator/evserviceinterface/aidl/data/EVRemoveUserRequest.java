/*
 * Carries the id of the user whose enrollment is removed through a Parcel. The id is the only
 * field, written as one string.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

/**
 * Names the user whose enrollment is removed.
 */
public class EVRemoveUserRequest extends EVParcelable {

    private String userId;

    public EVRemoveUserRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public EVRemoveUserRequest(Parcel in) {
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
        // 0 declares no file descriptors among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(trim2empty(userId));
    }

    /**
     * Android unmarshals removal requests through this public static CREATOR field.
     */
    public static final Creator<EVRemoveUserRequest> CREATOR = new Creator<EVRemoveUserRequest>() {
        @Override
        public EVRemoveUserRequest createFromParcel(Parcel in) {
            return new EVRemoveUserRequest(in);
        }

        @Override
        public EVRemoveUserRequest[] newArray(int size) {
            return new EVRemoveUserRequest[size];
        }
    };
}
