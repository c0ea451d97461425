/*
 * Carries one optional error message across a Binder parcel; a null or blank message stands for
 * success, and any other text is exposed as an exception through getError.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

import com.midator.evserviceinterface.client.EVServiceException;

public class EVRemoveUserResponse extends EVParcelable {

    private String errorMessage;

    public EVRemoveUserResponse() {
    }

    public EVRemoveUserResponse(Parcel parcel) {
        // Because writeToParcel sends "" for null, this read gives an empty string rather than
        // null.
        errorMessage = parcel.readString();
    }

    public EVServiceException getError() {
        // Example: "  timeout " produces an exception, while "  " produces null.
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
        // The single string is the whole payload, so reader and writer stay in step trivially.
        out.writeString(trim2empty(errorMessage));
    }

    public static final Creator<EVRemoveUserResponse> CREATOR = new Creator<EVRemoveUserResponse>() {
        @Override
        public EVRemoveUserResponse createFromParcel(Parcel in) {
            return new EVRemoveUserResponse(in);
        }

        @Override
        public EVRemoveUserResponse[] newArray(int size) {
            return new EVRemoveUserResponse[size];
        }
    };

}
