/*
 * Carries the core's version reply through a Parcel: an error message followed by the version
 * string. getError turns a non-blank message into an EVServiceException.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

import com.midator.evserviceinterface.client.EVServiceException;

/**
 * Reply with the version of the core.
 */
public class EVGetVersionResponse extends EVParcelable {

    private String errorMessage;
    private String version;

    public EVGetVersionResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public EVGetVersionResponse(Parcel in) {
        // The fields must be read in the order writeToParcel writes them: message first, version
        // second.
        errorMessage = in.readString();
        version = in.readString();
    }

    /**
     * Null when the message is absent or blank.
     */
    public EVServiceException getError() {
        // Null for a missing message or one made only of whitespace. Each call creates a new
        // exception object.
        return (errorMessage != null && errorMessage.trim().length() > 0) ? new EVServiceException(errorMessage) : null;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(trim2empty(errorMessage));
        // The version is written through trim2empty, the same as the message.
        out.writeString(trim2empty(version));
    }

    /**
     * Android rebuilds replies from a Parcel through this public static CREATOR field.
     */
    public static final Creator<EVGetVersionResponse> CREATOR = new Creator<EVGetVersionResponse>() {
        @Override
        public EVGetVersionResponse createFromParcel(Parcel in) {
            return new EVGetVersionResponse(in);
        }

        @Override
        public EVGetVersionResponse[] newArray(int size) {
            return new EVGetVersionResponse[size];
        }
    };
}
