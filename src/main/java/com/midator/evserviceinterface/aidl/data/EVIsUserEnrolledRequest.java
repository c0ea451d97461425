/*
 * Carries the id of the user whose enrollment is queried through a Parcel. The id is the only
 * field, written as one string.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

/**
 * Names the user whose enrollment is asked about.
 */
public class EVIsUserEnrolledRequest extends EVParcelable {

    private String userId;

    public EVIsUserEnrolledRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public EVIsUserEnrolledRequest(Parcel in) {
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
        // 0 means no file descriptors are among the parcel's contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(trim2empty(userId));
    }

    /**
     * Android looks up this public static CREATOR field to unmarshal requests.
     */
    public static final Creator<EVIsUserEnrolledRequest> CREATOR = new Creator<EVIsUserEnrolledRequest>() {
        @Override
        public EVIsUserEnrolledRequest createFromParcel(Parcel in) {
            return new EVIsUserEnrolledRequest(in);
        }

        @Override
        public EVIsUserEnrolledRequest[] newArray(int size) {
            return new EVIsUserEnrolledRequest[size];
        }
    };
}
