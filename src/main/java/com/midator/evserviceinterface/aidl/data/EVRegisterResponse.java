/*
 * Carries a registration reply across a Binder parcel as an optional error message followed by a
 * busy flag, which is sent as the int 1 for true and 0 for false.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

import com.midator.evserviceinterface.client.EVServiceException;

public class EVRegisterResponse extends EVParcelable {

    private String errorMessage;
    private boolean authBusy;

    public EVRegisterResponse() {
    }

    public EVRegisterResponse(Parcel parcel) {
        errorMessage = parcel.readString();
        // Any value other than 1 reads as false.
        authBusy = (parcel.readInt() == 1);
    }

    public EVServiceException getError() {
        // Yields an exception only when the message has non-whitespace text, so null, "" and "   "
        // all count as success.
        return (errorMessage != null && errorMessage.trim().length()>0) ? new EVServiceException(errorMessage) : null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean getAuthBusy() {
        return authBusy;
    }

    /**
     * The flag can only be raised; a new instance starts false and nothing clears it.
     */
    public void setAuthBusy() {
        this.authBusy = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Null is sent as "", which getError on the receiving side still treats as no error.
        out.writeString(trim2empty(errorMessage));
        out.writeInt(authBusy ? 1 : 0);
    }

    public static final Creator<EVRegisterResponse> CREATOR = new Creator<EVRegisterResponse>() {
        @Override
        public EVRegisterResponse createFromParcel(Parcel in) {
            return new EVRegisterResponse(in);
        }

        @Override
        public EVRegisterResponse[] newArray(int size) {
            return new EVRegisterResponse[size];
        }
    };

}
