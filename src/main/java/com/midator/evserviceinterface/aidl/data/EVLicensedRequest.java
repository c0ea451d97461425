/*
 * A Parcelable holding one license certificate string, written through trim2empty and read back by
 * the Parcel constructor. Both the setter and writeToParcel log a debug line under the tag
 * EVLicensedRequest.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;
import android.util.Log;

public class EVLicensedRequest extends EVParcelable {
	private static final String TAG = "EVLicensedRequest";
	private String	 licenseCertificate;

	public EVLicensedRequest(Parcel in) {
		licenseCertificate = in.readString();
	}

	public EVLicensedRequest() {}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		Log.d(TAG, "Writing License to parcel");
		out.writeString(trim2empty(licenseCertificate));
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
		Log.d(TAG, "Writing License");
		this.licenseCertificate = licenseCertificate;
	}
}
