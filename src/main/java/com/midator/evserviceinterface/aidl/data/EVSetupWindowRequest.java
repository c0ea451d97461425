/*
 * Carries a window's x, y, width and height across a Parcel as four ints in that fixed order. The
 * Parcel constructor, reached through CREATOR, reads them back in the same order, so adding or
 * reordering a field means changing both sides together. The no-argument constructor leaves all
 * four at zero until the setters fill them in.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

/**
 * Position and size of the preview window in pixels.
 */
public class EVSetupWindowRequest extends EVParcelable {

    /**
     * Pixel values are not range-checked, so negative or zero sizes go through the parcel
     * unchanged.
     */
    private int x;
    private int y;
    private int width;
    private int height;

    public EVSetupWindowRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public EVSetupWindowRequest(Parcel in) {
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        // Zero, because only plain ints are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(width);
        out.writeInt(height);
    }

    public static final Creator<EVSetupWindowRequest> CREATOR = new Creator<EVSetupWindowRequest>() {
        @Override
        public EVSetupWindowRequest createFromParcel(Parcel in) {
            return new EVSetupWindowRequest(in);
        }

        @Override
        public EVSetupWindowRequest[] newArray(int size) {
            return new EVSetupWindowRequest[size];
        }
    };
}
