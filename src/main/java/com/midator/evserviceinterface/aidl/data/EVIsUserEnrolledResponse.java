/*
 * A Parcelable reply holding an error message and an enrollment flag, with the flag carried as one
 * byte. getError turns a non-blank message into an EVServiceException and returns null otherwise.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.midator.evserviceinterface.client.EVServiceException;

public class EVIsUserEnrolledResponse  extends EVParcelable {
	public static final Parcelable.Creator<EVIsUserEnrolledResponse> CREATOR = new Parcelable.Creator<EVIsUserEnrolledResponse>() {
		@Override
		public EVIsUserEnrolledResponse createFromParcel(Parcel in) {
			return new EVIsUserEnrolledResponse(in);
		}

		@Override
		public EVIsUserEnrolledResponse[] newArray(int size) {
			return new EVIsUserEnrolledResponse[size];
		}
	};

	private String	errorMessage;
	private Boolean	enrolled;

	public EVIsUserEnrolledResponse() {}

	public EVIsUserEnrolledResponse(Parcel in) {
		errorMessage = in.readString();
		// Any nonzero byte reads as true, so after a round trip the field is a non-null Boolean.
		enrolled = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(trim2empty(errorMessage));
		// A null enrolled is written as 0, the same as false, so the receiver cannot tell an unset
		// flag from a false one.
		out.writeByte((byte) (Boolean.TRUE.equals(enrolled) ? 1 : 0));
	}

	public EVServiceException getError() {
		// Null or whitespace-only text, such as " ", gives null.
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

	/**
	 * @return the enrolled
	 */
	public Boolean getEnrolled() {
		return enrolled;
	}

	/**
	 * @param enrolled the enrolled to set
	 */
	public void setEnrolled(Boolean enrolled) {
		this.enrolled = enrolled;
	}
}
