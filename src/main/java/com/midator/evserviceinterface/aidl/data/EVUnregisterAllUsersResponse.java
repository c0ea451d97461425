/*
 * Carries one optional error message across a Binder parcel. Null or blank text stands for
 * success, and writeToParcel trims the message and turns null into an empty string before sending.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

import com.midator.evserviceinterface.client.EVServiceException;

public class EVUnregisterAllUsersResponse extends EVParcelable {

    private String errorMessage;

    public EVUnregisterAllUsersResponse() {
    }

    public EVUnregisterAllUsersResponse(Parcel parcel) {
        // After transport the message is never null, only possibly empty.
        errorMessage = parcel.readString();
    }

    public EVServiceException getError() {
        // The check trims a copy, while the exception receives the message untrimmed as stored.
        return (errorMessage != null && errorMessage.trim().length()>0) ? new EVServiceException(errorMessage) : null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This single string is the whole wire format, so reading and writing stay in step.
        out.writeString(trim2empty(errorMessage));
    }

    public static final Creator<EVUnregisterAllUsersResponse> CREATOR = new Creator<EVUnregisterAllUsersResponse>() {
        @Override
        public EVUnregisterAllUsersResponse createFromParcel(Parcel in) {
            return new EVUnregisterAllUsersResponse(in);
        }

        @Override
        public EVUnregisterAllUsersResponse[] newArray(int size) {
            return new EVUnregisterAllUsersResponse[size];
        }
    };

}
