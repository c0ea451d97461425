/*
 * Carries one optional error message across a Binder parcel, with null or blank text meaning
 * success and any other text surfaced as an exception by getError.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

import com.midator.evserviceinterface.client.EVServiceException;

public class EVStopResponse extends EVParcelable {

    private String errorMessage;

    public EVStopResponse() {
    }

    public EVStopResponse(Parcel parcel) {
        // A sender's null arrives as "", since writeToParcel substitutes it.
        errorMessage = parcel.readString();
    }

    public EVServiceException getError() {
        // Whitespace-only text is treated like no message at all.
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
        // Trims the text and sends "" in place of null.
        out.writeString(trim2empty(errorMessage));
    }

    public static final Creator<EVStopResponse> CREATOR = new Creator<EVStopResponse>() {
        @Override
        public EVStopResponse createFromParcel(Parcel in) {
            return new EVStopResponse(in);
        }

        @Override
        public EVStopResponse[] newArray(int size) {
            return new EVStopResponse[size];
        }
    };

}
