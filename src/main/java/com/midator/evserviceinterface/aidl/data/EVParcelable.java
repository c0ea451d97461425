/*
 * Gives the parcelable request and response types a shared base whose static helpers pass trimming
 * and byte-to-hex conversion through to EVServiceHelper.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcelable;

public abstract class EVParcelable implements Parcelable {

    public static String trim2empty(String src) {
        return EVServiceHelper.trim2empty(src);
    }

    public static byte[] string2data(String s) {
        return EVServiceHelper.string2data(s);
    }

    public static String data2string(byte[] data) {
        return EVServiceHelper.data2string(data);
    }

}
