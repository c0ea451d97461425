/*
 * Static front end to a settings store held in native code, where every value is a string. Typed
 * getters read the string and parse it, each with its own fallback: false for booleans, NaN for
 * floats, 0 for ints and null for int arrays. Typed setters write String.valueOf of the value, and
 * null strings are written as empty text. getSettings copies the whole store into a sorted map,
 * and getDeviceName builds a lowercase device name from Android Build fields.
 */
package com.midator.core;

import android.os.Build;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class EVSettings {

    public static final String TAG = EVSettings.class.getSimpleName();

    /**
     * Initialized with the class, so EVNatives.require() runs before the first native call here.
     */
    private static boolean nativeLoad = EVNatives.require();

    private static native String[][] _getSettings();
    private static native String _getVersion();
    private static native String _getLicenseCertificate();
    private static native void _setLicenseCertificate(String licenseCertificate);
    private static native String _getSetting(String key);
    private static native void _setSetting(String key, String value);

    // SETTING KEYS
    public static String DEVICE_MANUFACTURER = "DEVICE_MANUFACTURER";
    public static String DEVICE_MODEL = "DEVICE_MODEL";
    public static String DEVICE_IDENTIFIER = "DEVICE_IDENTIFIER";
    public static String OS_VERSION = "OS_VERSION";
    public static String LICENSE_CERTIFICATE = "LICENSE_CERTIFICATE";
    public static String SERVICE_URL = "SERVICE_URL";
    public static String test_data_service_enabled = "test_data_service_enabled";
    public static String test_data_service_url = "test_data_service_url";
    public static String test_data_service_timeout = "test_data_service_timeout";
    public static String log_service_url = "log_service_url";
    public static String log_service_timeout = "log_service_timeout";
    public static String restricted_mode = "restricted_mode";
    public static String straight_mode = "straight_mode";
    public static String hide_preview = "hide_preview";
    public static String is_tablet = "is_tablet";
    public static String save_db_to_sdcard = "save_db_to_sdcard";
    public static String use_video = "use_video";
    public static String camera_id = "camera_id";
    public static String picture_format = "picture_format";
    public static String store_pictures_only = "store_pictures_only";
    public static String use_burst_mode = "use_burst_mode";
    public static String debug_view_enabled = "debug_view_enabled";
    public static String capture_delay_millis = "capture_delay_millis";
    public static String preview_buffer_count = "preview_buffer_count";
    public static String acceleration_threshold = "acceleration_threshold";
    public static String acceleration_steady_delay = "acceleration_steady_delay";
    public static String front_camera = "front_camera";
    public static String preview_scale = "preview_scale";
    public static String preview_horizontal_translate = "preview_horizontal_translate";
    public static String preview_vertical_translate = "preview_vertical_translate";
    public static String preview_aspect_ratio_tolerance = "preview_aspect_ratio_tolerance";
    public static String camera_width = "camera_width";
    public static String camera_height = "camera_height";
    public static String photo_width = "photo_width";
    public static String photo_height = "photo_height";
    public static String camera_display_orientation = "camera_display_orientation";
    public static String camera_image_rotation = "camera_image_rotation";
    public static String capture_session_number = "capture_session_number";
    public static String target_enrollment_count = "target_enrollment_count";
    public static String max_verification_attempts = "max_verification_attempts";
    public static String supported_devices_url = "supported_devices_url";
    public static String lighting_low_closer_threshold = "lighting_low_closer_threshold";
    public static String lighting_low_backlight_threshold = "lighting_low_backlight_threshold";
    public static String enrollment_session_count = "enrollment_session_count";
    public static String enrollment_exposure_values = "enrollment_exposure_values";
    public static String verification_exposure_values = "verification_exposure_values";


    // CONSTANTS
    public static String BOOL_TRUE = "true";
    public static String BOOL_FALSE = "false";

    public static Map<String, String> getSettings() {

        String[][] settingsArray = _getSettings();

        Map<String, String> map = new TreeMap<String, String>();
        // Each row from native code is {key, value}; the TreeMap sorts by key, and a repeated key
        // keeps its last value.
        for (String[] anArray : settingsArray) {
            map.put(anArray[0], anArray[1]);
        }

        return map;
    }

    public static String getVersion() {
        return _getVersion();
    }

    public static String getLicenseCertificate() {
        return _getLicenseCertificate();
    }

    public static void setLicenseCertificate(String license_certificate) {

        // A null certificate is passed to native code as empty text.
        if (license_certificate == null) {
            license_certificate = "";
        }

        _setLicenseCertificate(license_certificate);
    }

    public static String getString(String key) {
        return _getSetting(key);
    }

    public static boolean containsKey(String key) {
        String value = getString(key);
        // Whitespace-only text counts as absent, so "  " gives false, just like a missing key.
        return value != null && value.trim().length() > 0;
    }

    public static void setString(String key, String value) {

        // null is written as "", which containsKey then reports as absent.
        if (value == null) {
            value = "";
        }

        _setSetting(key, value);
    }

    /**
     * "true" and "false" match in any case. Otherwise any number other than zero is true, so "1"
     * gives true and "0.0" gives false. Float.compareTo ranks -0.0 below 0.0, so "-0" gives true,
     * and "NaN" also gives true. Unparseable text and a missing value give false.
     */
    public static boolean getBoolean(String key) {
        String value = getString(key);

        boolean result = false;

        if (BOOL_TRUE.equalsIgnoreCase(value)) {
            result = true;
        } else if (BOOL_FALSE.equalsIgnoreCase(value)) {
            result = false;
        } else if (value != null) {
            try {
                Float floatValue = Float.valueOf(value);
                result = floatValue.compareTo(new Float("0")) != 0;
            } catch (NumberFormatException e) {
                Log.w(TAG, "Can not parse boolean setting: key=" + key + "; value=" + value);
            }
        }

        return result;
    }

    public static void setBoolean(String key, boolean value) {
        // Writes "true" or "false", which getBoolean reads back.
        setString(key, String.valueOf(value));
    }

    public static float getFloat(String key) {
        // Missing, blank or unparseable text gives NaN, which callers must test with Float.isNaN
        // because NaN never equals itself. For example, "1.5" gives 1.5 and "abc" gives NaN.
        float result = Float.NaN;

        String value = getString(key);
        if (value != null && value.trim().length() != 0) {
            try {
                result = Float.valueOf(value);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Can not parse float setting: key=" + key + "; value=" + value);
            }
        } else {
            Log.w(TAG, "Empty float setting: key=" + key);
        }

        return result;
    }

    public static void setFloat(String key, float value) {
        setString(key, String.valueOf(value));
    }

    public static int getInt(String key) {
        int result = 0;

        String value = getString(key);
        if (value != null && value.trim().length() != 0) {
            try {
                // Parsed as a float and truncated toward zero, so "2.9" gives 2 and "-2.9" gives
                // -2. Float has 24 bits of precision, so "16777217" gives 16777216, and values
                // outside int range saturate to Integer.MAX_VALUE or MIN_VALUE. A failed parse
                // leaves the default 0.
                result = Float.valueOf(value).intValue();
            } catch (NumberFormatException e) {
                Log.w(TAG, "Can not parse integer setting: key=" + key + "; value=" + value);
            }
        } else {
            Log.w(TAG, "Empty integer setting: key=" + key);
        }

        return result;
    }

    public static void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    public static int[] getIntArray(String key) {
        // Missing or blank text gives null rather than an empty array.
        int[] result = null;

        String stringValues = getString(key);
        if (stringValues != null && stringValues.trim().length() > 0) {
            // Entries are comma-separated and trimmed, so "1, 2,3" gives [1, 2, 3]. split drops
            // trailing empty pieces, so "1,2," gives [1, 2]. But "1,,2" or "1.5" makes parseInt
            // throw NumberFormatException, which, unlike in getInt, is not caught.
            String[] valueStrings = stringValues.split(",");

            result = new int[valueStrings.length];

            for (int i=0; i<result.length; i++) {
                result[i] = Integer.parseInt(valueStrings[i].trim());
            }
        }

        return result;
    }


    /**
     * Returns the model alone when it already starts with the manufacturer, and otherwise joins
     * the two with no separator. Manufacturer "abc" with model "abc-x1" gives "abcx1", and with
     * model "x-1" it also gives "abcx1".
     */
    public static String getDeviceName(){
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        if (model.startsWith(manufacturer)) {
            return deHyphenate(model);
        } else {
            return deHyphenate(manufacturer + model);
        }
    }

    private static String deHyphenate(String s) {
        // Only hyphens are removed; spaces and other characters stay.
        return s.toLowerCase().replaceAll("-", "");
    }

}
