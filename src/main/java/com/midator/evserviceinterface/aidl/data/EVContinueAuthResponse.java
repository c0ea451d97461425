/*
 * A Parcelable reply holding a single error message, written and read as one string. getError
 * turns a non-blank message into an EVServiceException and returns null otherwise.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.midator.evserviceinterface.client.EVServiceException;

public class EVContinueAuthResponse extends EVParcelable {
	public static final Parcelable.Creator<EVContinueAuthResponse> CREATOR = new Parcelable.Creator<EVContinueAuthResponse>() {
		@Override
		public EVContinueAuthResponse createFromParcel(Parcel in) {
			return new EVContinueAuthResponse(in);
		}

		@Override
		public EVContinueAuthResponse[] newArray(int size) {
			return new EVContinueAuthResponse[size];
		}
	};

	private String		errorMessage;

	public EVContinueAuthResponse() {}

	public EVContinueAuthResponse(Parcel in) {
		errorMessage = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The message passes through trim2empty, so the receiver reads that helper's result.
		out.writeString(trim2empty(errorMessage));
	}

	public EVServiceException getError() {
		// Null or whitespace-only text, such as " ", gives null. Any other text gives an exception
		// carrying the message unchanged.
		return errorMessage != null && errorMessage.trim().length() > 0 ? new EVServiceException(errorMessage) : null;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @param errorMessage the errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
