/*
 * Carries a license certificate and a user id across a binder call as a Parcelable. The CREATOR
 * rebuilds it on the receiving side through the Parcel constructor, which reads the two strings in
 * the order writeToParcel writes them.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

public class EVCheckComplianceRequest extends EVParcelable {
	public static final Parcelable.Creator<EVCheckComplianceRequest> CREATOR = new Parcelable.Creator<EVCheckComplianceRequest>() {
		@Override
		public EVCheckComplianceRequest createFromParcel(Parcel in) {
			return new EVCheckComplianceRequest(in);
		}

		@Override
		public EVCheckComplianceRequest[] newArray(int size) {
			return new EVCheckComplianceRequest[size];
		}
	};
	private String	 licenseCertificate;
	private String	 userId;

	public EVCheckComplianceRequest() {}

	/**
	 * The reads must keep writeToParcel's order, licenseCertificate then userId. Swapping either
	 * side silently swaps the two values.
	 */
	public EVCheckComplianceRequest(Parcel in) {
		licenseCertificate = in.readString();
		userId = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Both fields pass through trim2empty before writing, so the receiver sees that helper's
		// result rather than the raw field.
		out.writeString(trim2empty(licenseCertificate));
		out.writeString(trim2empty(userId));
	}

	/**
	 * @return the licenseCertificate
	 */
	public String getLicenseCertificate() {
		return licenseCertificate;
	}

	/**
	 * @param licenseCertificate the licenseCertificate to set
	 */
	public void setLicenseCertificate(String licenseCertificate) {
		this.licenseCertificate = licenseCertificate;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
