/*
 * A Parcelable reply holding an error message and a busy flag, with the flag carried as an int.
 * getError turns a non-blank message into an EVServiceException.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.midator.evserviceinterface.client.EVServiceException;

public class EVEnrollResponse extends EVParcelable {
	public static final Parcelable.Creator<EVEnrollResponse> CREATOR = new Parcelable.Creator<EVEnrollResponse>() {
		@Override
		public EVEnrollResponse createFromParcel(Parcel in) {
			return new EVEnrollResponse(in);
		}

		@Override
		public EVEnrollResponse[] newArray(int size) {
			return new EVEnrollResponse[size];
		}
	};

	private String		errorMessage;
	/**
	 * Defaults to false. setAuthBusy can only raise it; nothing in this class clears it again.
	 */
	private boolean		authBusy;

	public EVEnrollResponse() {}

	public EVEnrollResponse(Parcel in) {
		errorMessage = in.readString();
		// Only exactly 1 reads as true. writeToParcel writes 1 or 0, so a round trip keeps the
		// flag.
		authBusy = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(trim2empty(errorMessage));
		out.writeInt(authBusy ? 1 : 0);
	}

	public EVServiceException getError() {
		// Whitespace-only text counts as no error and gives null.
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
	 * @return the authBusy flag
	 */
	public boolean getAuthBusy() {
		return authBusy;
	}

	/**
	 * Sets the authBusy flag.
	 */
	public void setAuthBusy() {
		this.authBusy = true;
	}
}
