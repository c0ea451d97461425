/*
 * Carries a compliance result across binder: an error message, a compliance flag, and a Bundle
 * that maps error codes to descriptions. The sending side fills the Bundle from EVError objects
 * with setEVErrors. The parcel carries it, and the receiving side turns it back into EVError
 * entries with populateEVErrors. getError turns a non-blank message into an EVServiceException.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.midator.evserviceinterface.client.EVServiceException;
import com.midator.evserviceinterface.constants.EVError;

import java.util.Set;

public class EVCheckComplianceResponse extends EVParcelable {
	public static final Parcelable.Creator<EVCheckComplianceResponse> CREATOR = new Parcelable.Creator<EVCheckComplianceResponse>() {
		@Override
		public EVCheckComplianceResponse createFromParcel(Parcel in) {
			return new EVCheckComplianceResponse(in);
		}

		@Override
		public EVCheckComplianceResponse[] newArray(int size) {
			return new EVCheckComplianceResponse[size];
		}
	};

	private String		errorMessage;
	private Boolean		compliant;
	private Bundle		evErrors;

	public EVCheckComplianceResponse() {}

	public EVCheckComplianceResponse(Parcel in) {
		errorMessage = in.readString();
		// After a parcel round trip compliant is never null. A null field was written as 0, so it
		// reads as false.
		compliant = in.readByte() != 0;
		evErrors = in.readBundle();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(trim2empty(errorMessage));
		out.writeByte((byte) (Boolean.TRUE.equals(compliant) ? 1 : 0));
		// A null bundle is written as an empty one, so the reader never gets an absent error map
		// from this writer.
		out.writeBundle(evErrors != null ? evErrors : new Bundle());
	}

	public EVServiceException getError() {
		// Blank messages count as no error: "  " gives null, while "timeout" gives an exception
		// carrying that text.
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
	 * @return the isCompliant
	 */
	public Boolean getCompliant() {
		return compliant;
	}

	/**
	 * @param isCompliant the isCompliant to set
	 */
	public void setCompliant(Boolean isCompliant) {
		this.compliant = isCompliant;
	}

	/**
	 * Keys are expected to be decimal code strings, as setEVErrors writes them; Integer.valueOf
	 * throws NumberFormatException on any other key. An unknown code is reported as the single
	 * shared EVSystemError object. So two unknown codes, say 7 and 9, leave one set entry whose
	 * description names whichever code was iterated last.
	 */
	public void populateEVErrors( Set<EVError> errorsSet ) {
		if ( errorsSet == null || evErrors == null ) return;
		for ( String code : evErrors.keySet() ) {
			EVError error = EVError.valueByCode( Integer.valueOf( code ) );
			if ( error != null ) {
				error.setDescription( evErrors.getString( code ) );
			} else {
				error = EVError.EVSystemError;
				error.setDescription( "Unknown EVError: code=" + code );
			}
			errorsSet.add( error );
		}
	}
	
	public void setEVErrors( Set<EVError> errorsSet ) {
		// The bundle is replaced even when errorsSet is null, leaving it empty. For example, code
		// 12 with description "x" is stored as key "12" with value "x", the form populateEVErrors
		// parses back.
		evErrors = new Bundle();
		if ( errorsSet != null ) {
			for ( EVError error : errorsSet ) {
				evErrors.putString( String.valueOf( error.getCode() ), error.getDescription() );
			}
		}
	}
}
