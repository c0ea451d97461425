/*
 * The payload of the enrollmentCompleted callback: two integer result codes and two byte arrays.
 * The arrays cross the parcel as strings produced by data2string and are rebuilt with string2data.
 * The enum getters look the stored ints up through EVEnums on every call, while the code getters
 * and setters work on the ints directly.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.midator.evserviceinterface.constants.EVEnums;

public class EVEnrollCompletionRequest extends EVParcelable {
	public static final Parcelable.Creator<EVEnrollCompletionRequest> CREATOR = new Parcelable.Creator<EVEnrollCompletionRequest>() {
		@Override
		public EVEnrollCompletionRequest createFromParcel(Parcel in) {
			return new EVEnrollCompletionRequest(in);
		}

		@Override
		public EVEnrollCompletionRequest[] newArray(int size) {
			return new EVEnrollCompletionRequest[size];
		}
	};

	/**
	 * Both codes stay 0 unless set, and 0 is then what the receiver reads.
	 */
	private int		 enrollmentResultCode;
	private int		 abortResultCode;
	private byte[]	 userKey;
	private byte[]	 publicKey;

	public EVEnrollCompletionRequest() {}

	/**
	 * The reads must match writeToParcel: the two ints first, then the userKey string, then the
	 * publicKey string.
	 */
	public EVEnrollCompletionRequest(Parcel in) {
		enrollmentResultCode = in.readInt();
		abortResultCode = in.readInt();
		userKey = string2data( in.readString() );
		publicKey = string2data( in.readString() );
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(enrollmentResultCode);
		out.writeInt(abortResultCode);
		out.writeString( data2string(userKey) );
		out.writeString( data2string(publicKey) );
	}

	/**
	 * @return the enrollmentResult
	 */
	public EVEnums.enroll_result getEnrollmentResult() {
		// The value is derived from the int on each call rather than stored, so
		// setEnrollmentResultCode changes it at once.
		return EVEnums.enroll_result.valueByCode( getEnrollmentResultCode() );
	}

	public int getEnrollmentResultCode() {
		return enrollmentResultCode;
	}
	
	/**
	 * @param enrollmentResultCode the enrollmentResultCode to set
	 */
	public void setEnrollmentResultCode(int enrollmentResultCode) {
		this.enrollmentResultCode = enrollmentResultCode;
	}

	/**
	 * @return the abortResult
	 */
	public EVEnums.abort_reason getAbortResult() {
		return EVEnums.abort_reason.valueByCode( getAbortResultCode() );
	}

	public int getAbortResultCode() {
		return abortResultCode;
	}

	/**
	 * @param abortResultCode the abortResultCode to set
	 */
	public void setAbortResultCode(int abortResultCode) {
		this.abortResultCode = abortResultCode;
	}

	/**
	 * @return the userKey
	 */
	public byte[] getUserKey() {
		// Returns the stored array itself, not a copy.
		return userKey;
	}

	/**
	 * @param userKey the userKey to set
	 */
	public void setUserKey(byte[] userKey) {
		// Keeps the caller's array reference, so changes made to that array before writeToParcel
		// show up in the parcel.
		this.userKey = userKey;
	}

	/**
	 * @return the publicKey
	 */
	public byte[] getPublicKey() {
		return publicKey;
	}

	/**
	 * @param publicKey the publicKey to set
	 */
	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}
}
