/*
 * Holds shared integer constants: color-model identifiers and compliance thresholds.
 */
package com.midator.utility;

/**
 * This class contains a set of constants.
 */
public class InternalConstants {

    // color models
    public static final int COLOR_MODEL_NV21 = 0x1;
    /**
     * The color model values are distinct powers of two (1 to 16), so several can be OR-ed into
     * one int and tested with bitwise AND.
     */
    public static final int COLOR_MODEL_BGRA = 0x2;
    public static final int COLOR_MODEL_JPEG = 0x4;
    public static final int COLOR_MODEL_BAYER = 0x8;
    public static final int COLOR_MODEL_YUYV = 0x10;

    // compliance
    public static final int COMPLIANCE_MIN_SDK = 14;
    public static final int COMPLIANCE_MIN_CAMERA_HEIGHT = 720;
    public static final int COMPLIANCE_MIN_SIZE = 500;
    public static final int COMPLIANCE_MAX_SIZE = 900;

}
