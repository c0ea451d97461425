/*
 * A Parcelable reply carrying an error message and string settings held in a Bundle. setSettings
 * copies a Map into a fresh Bundle, and getSettings copies the Bundle back out into a sorted
 * TreeMap, so callers never hold the Bundle itself.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.midator.evserviceinterface.client.EVServiceException;

import java.util.Map;
import java.util.TreeMap;

public class EVGetSettingsResponse extends EVParcelable {
	public static final Parcelable.Creator<EVGetSettingsResponse> CREATOR = new Parcelable.Creator<EVGetSettingsResponse>() {
		@Override
		public EVGetSettingsResponse createFromParcel(Parcel in) {
			return new EVGetSettingsResponse(in);
		}

		@Override
		public EVGetSettingsResponse[] newArray(int size) {
			return new EVGetSettingsResponse[size];
		}
	};

	private String		errorMessage;
	private Bundle		settings;

	public EVGetSettingsResponse() {}

	public EVGetSettingsResponse(Parcel in) {
		errorMessage = in.readString();
		settings = in.readBundle();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(trim2empty(errorMessage));
		// A null Bundle is written as an empty one, so the receiver gets an empty settings map.
		out.writeBundle(settings != null ? settings : new Bundle());
	}

	public EVServiceException getError() {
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

	public Map<String, String> getSettings() {
		// Builds a new map on every call, ordered by key. For example, a bundle holding "b"→"2"
		// and "a"→"1" iterates a then b, and edits to the result never reach the Bundle.
		Map<String, String> retVal = new TreeMap<String, String>();
		if ( settings != null ) {
			for (String settingKey : settings.keySet()) {
				// Bundle.getString gives null for a key whose value is not a String.
				retVal.put(settingKey, settings.getString(settingKey));
			}
		}
		return retVal;
	}

	public void setSettings(Map<String, String> settingsMap) {
		// The Bundle is replaced even for a null map, which leaves no settings.
		this.settings = new Bundle();
		if ( settingsMap != null ) {
			for (Map.Entry<String, String> setting : settingsMap.entrySet()) {
				settings.putString(setting.getKey(), setting.getValue());
			}
		}
	}
}
