/*
 * Carries a setting write through a Parcel: the setting's name, then its value as text, both
 * passed through trim2empty before writing.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

/**
 * Names the setting to write and its value as text.
 */
public class EVSetSettingRequest extends EVParcelable {

    private String name;
    private String value;

    public EVSetSettingRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public EVSetSettingRequest(Parcel in) {
        // The name must be read before the value because writeToParcel writes them in that order.
        name = in.readString();
        value = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(trim2empty(name));
        out.writeString(trim2empty(value));
    }

    /**
     * Android looks up this public static CREATOR field to rebuild requests and arrays of them.
     */
    public static final Creator<EVSetSettingRequest> CREATOR = new Creator<EVSetSettingRequest>() {
        @Override
        public EVSetSettingRequest createFromParcel(Parcel in) {
            return new EVSetSettingRequest(in);
        }

        @Override
        public EVSetSettingRequest[] newArray(int size) {
            return new EVSetSettingRequest[size];
        }
    };
}
