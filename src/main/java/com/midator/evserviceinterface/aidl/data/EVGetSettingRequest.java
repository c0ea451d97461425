/*
 * Carries the name of a setting to read through a Parcel as a single string, so the constructor
 * and writeToParcel each handle only that one field.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

/**
 * Names the setting to read.
 */
public class EVGetSettingRequest extends EVParcelable {

    private String name;

    public EVGetSettingRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public EVGetSettingRequest(Parcel in) {
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(trim2empty(name));
    }

    /**
     * Android rebuilds requests through this public static CREATOR field.
     */
    public static final Creator<EVGetSettingRequest> CREATOR = new Creator<EVGetSettingRequest>() {
        @Override
        public EVGetSettingRequest createFromParcel(Parcel in) {
            return new EVGetSettingRequest(in);
        }

        @Override
        public EVGetSettingRequest[] newArray(int size) {
            return new EVGetSettingRequest[size];
        }
    };
}
