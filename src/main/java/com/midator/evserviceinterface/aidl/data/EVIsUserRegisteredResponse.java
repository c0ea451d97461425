/*
 * A Parcelable reply holding an error message and a registration flag, which travels as a single
 * byte after the message string. getError reports a non-blank message as an EVServiceException.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.midator.evserviceinterface.client.EVServiceException;

public class EVIsUserRegisteredResponse extends EVParcelable {
    public static final Parcelable.Creator<EVIsUserRegisteredResponse> CREATOR = new Parcelable.Creator<EVIsUserRegisteredResponse>() {
        @Override
        public EVIsUserRegisteredResponse createFromParcel(Parcel in) {
            return new EVIsUserRegisteredResponse(in);
        }

        @Override
        public EVIsUserRegisteredResponse[] newArray(int size) {
            return new EVIsUserRegisteredResponse[size];
        }
    };
    private String errorMessage;
    private Boolean registered;

    public EVIsUserRegisteredResponse() {
    }

    public EVIsUserRegisteredResponse(Parcel in) {
        errorMessage = in.readString();
        // The read order mirrors writeToParcel: the message string, then the flag byte. Any
        // nonzero byte gives true.
        registered = in.readByte() != 0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(trim2empty(errorMessage));
        // Null and false are both written as 0, so after a round trip registered is never null; an
        // unset flag reads as false.
        out.writeByte((byte) (Boolean.TRUE.equals(registered) ? 1 : 0));
    }

    public EVServiceException getError() {
        // Whitespace-only text counts as no error and gives null.
        return errorMessage != null && errorMessage.trim().length() > 0 ? new EVServiceException(errorMessage) : null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Boolean getRegistered() {
        return registered;
    }

    public void setRegistered(Boolean registered) {
        this.registered = registered;
    }
}
