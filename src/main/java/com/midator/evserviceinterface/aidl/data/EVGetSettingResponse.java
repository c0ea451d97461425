/*
 * Carries the reply to a setting read through a Parcel: an error message followed by the value as
 * text. Callers check getError before using getValue.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

import com.midator.evserviceinterface.client.EVServiceException;

/**
 * Reply with the setting's value as text.
 */
public class EVGetSettingResponse extends EVParcelable {

    private String errorMessage;
    private String value;

    public EVGetSettingResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public EVGetSettingResponse(Parcel in) {
        // Read in the order writeToParcel writes: the message, then the value.
        errorMessage = in.readString();
        value = in.readString();
    }

    /**
     * Null when the message is absent or blank.
     */
    public EVServiceException getError() {
        // Whitespace-only messages count as no error, and each call returns a fresh exception
        // object.
        return (errorMessage != null && errorMessage.trim().length() > 0) ? new EVServiceException(errorMessage) : null;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(trim2empty(errorMessage));
        // The value goes through the same trim2empty call as the message before it is written.
        out.writeString(trim2empty(value));
    }

    /**
     * Android unmarshals through this public static CREATOR field.
     */
    public static final Creator<EVGetSettingResponse> CREATOR = new Creator<EVGetSettingResponse>() {
        @Override
        public EVGetSettingResponse createFromParcel(Parcel in) {
            return new EVGetSettingResponse(in);
        }

        @Override
        public EVGetSettingResponse[] newArray(int size) {
            return new EVGetSettingResponse[size];
        }
    };
}
