/*
 * Carries one optional error message across a Binder parcel, where a missing or blank message
 * means the operation succeeded. The message is trimmed on the way out, and getError turns any
 * non-blank text into an exception.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

import com.midator.evserviceinterface.client.EVServiceException;

public class EVRemoveAllUsersResponse extends EVParcelable {

    private String errorMessage;

    public EVRemoveAllUsersResponse() {
    }

    public EVRemoveAllUsersResponse(Parcel parcel) {
        // A null message on the sending side arrives here as "", never as null.
        errorMessage = parcel.readString();
    }

    public EVServiceException getError() {
        // Builds a fresh exception on each call; whitespace-only text counts as no error.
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
        // Trimming here keeps leading and trailing spaces off the parcel.
        out.writeString(trim2empty(errorMessage));
    }

    public static final Creator<EVRemoveAllUsersResponse> CREATOR = new Creator<EVRemoveAllUsersResponse>() {
        @Override
        public EVRemoveAllUsersResponse createFromParcel(Parcel in) {
            return new EVRemoveAllUsersResponse(in);
        }

        @Override
        public EVRemoveAllUsersResponse[] newArray(int size) {
            return new EVRemoveAllUsersResponse[size];
        }
    };

}
