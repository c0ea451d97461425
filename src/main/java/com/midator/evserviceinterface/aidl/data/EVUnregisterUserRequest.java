/*
 * Carries one user id across a Parcel as a single string. writeToParcel passes it through
 * trim2empty from EVParcelable before writing. The Parcel constructor, reached through CREATOR,
 * reads the string back as it was written.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

/**
 * Names the user whose registration is removed.
 */
public class EVUnregisterUserRequest extends EVParcelable {

    private String userId;

    public EVUnregisterUserRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public EVUnregisterUserRequest(Parcel in) {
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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The receiving side reads whatever trim2empty returns into its userId, not the raw field
        // held here.
        out.writeString(trim2empty(userId));
    }

    public static final Creator<EVUnregisterUserRequest> CREATOR = new Creator<EVUnregisterUserRequest>() {
        @Override
        public EVUnregisterUserRequest createFromParcel(Parcel in) {
            return new EVUnregisterUserRequest(in);
        }

        @Override
        public EVUnregisterUserRequest[] newArray(int size) {
            return new EVUnregisterUserRequest[size];
        }
    };
}
