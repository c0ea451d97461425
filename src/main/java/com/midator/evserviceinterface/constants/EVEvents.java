/*
 * Holds the event IDs and map keys that accompany EVServiceListener.handleEvent callbacks, and
 * converts the string values carried with an event into typed results. Both getParameter overloads
 * find the raw string, either in a map or by index-matching parallel key and value arrays. They
 * hand it to the public _getParameter, which picks a parse by comparing the requested Class.
 * getRectangle builds on the array overload to turn four fractional coordinates into a pixel Rect.
 * All members are static and no state is kept.
 */
package com.midator.evserviceinterface.constants;

import android.graphics.Rect;

import java.util.Map;

/**
 * List of event IDs passed to
 * {@link com.midator.evserviceinterface.client.EVServiceListener#handleEvent(int, java.util.Map)}.
 * <p>
 * Also included are helper strings for accessing key-value pairs
 * that come with the associated event ID, and methods to read those values.
 *
 * @see com.midator.evserviceinterface.client.EVServiceListener#handleEvent(int, java.util.Map)
 * @see com.midator.evserviceinterface.constants.EVEnums
 */

@SuppressWarnings("all")
public class EVEvents
{
    // UI control
    public static final int DispatchEvent_All                               = 0xFF;
    /**
     * All event IDs here are distinct. Within each commented group they share a leading hex digit,
     * except Miscellaneous, which mixes 0x4_ and 0xC_ values.
     */
    public static final int DispatchEvent_StartedReceivingFrames            = 0x01;
    public static final int DispatchEvent_NewFrame                          = 0x02;
    public static final int DispatchEvent_StateChanged                      = 0x03;
    public static final int DispatchEvent_Aborted                           = 0x04;
    public static final int DispatchEvent_StartProcessingImages             = 0x05;
    public static final int DispatchEvent_CameraIsReady                     = 0x06;
    public static final int DispatchEvent_SystemReady                       = 0x10;
    // EyeFinder
    public static final int DispatchEvent_EyeRegionsFound                   = 0x20;
    public static final int DispatchEvent_EyeRegionsChanged                 = 0x21;
    public static final int DispatchEvent_EyeStatusChanged                  = 0x22;
    public static final int DispatchEvent_EyeGazeDetected                   = 0x23;
    public static final int DispatchEvent_EyeFinderSkipped                  = 0x24;
    // Frame processing
    public static final int DispatchEvent_MultiFrameStatusChanged           = 0x30;
    public static final int DispatchEvent_FrameAccumulatorHasImages         = 0x35;
    public static final int DispatchEvent_AggregatedImage                   = 0x36;
    // Service events
    public static final int DispatchEvent_EnrollmentStarted                 = 0xA0;
    public static final int DispatchEvent_EnrollmentSessionStarted          = 0xA1;
    public static final int DispatchEvent_EnrollmentSessionCompleted        = 0xA2;
    public static final int DispatchEvent_EnrollmentStepStarted             = 0xA3;
    public static final int DispatchEvent_EnrollmentStepCompleted           = 0xA4;
    public static final int DispatchEvent_EnrollmentCompleted               = 0xA5;
    public static final int DispatchEvent_VerificationStarted               = 0xA6;
    public static final int DispatchEvent_VerificationStepStarted           = 0xA7;
    public static final int DispatchEvent_VerificationStepCompleted         = 0xA8;
    public static final int DispatchEvent_VerificationCompleted             = 0xA9;
    public static final int DispatchEvent_CapturingStarted                  = 0xAA;
    public static final int DispatchEvent_CapturingCompleted                = 0xAB;
    public static final int DispatchEvent_ProcessingStarted                 = 0xAC;
    public static final int DispatchEvent_ProcessingCompleted               = 0xAD;
    // archiving
    public static final int DispatchEvent_EXIFMetadata                      = 0x50;
    public static final int DispatchEvent_DropboxFile                       = 0x60;
    public static final int DispatchEvent_ImageServer                       = 0x70;
    // Miscellaneous
    public static final int DispatchEvent_InternetError                     = 0x40;
    public static final int DispatchEvent_InvalidLicense                    = 0x41;
    public static final int DispatchEvent_FocusAtPoint                      = 0xC0;
    public static final int DispatchEvent_FocusAtPointCompleted             = 0xC1;
    public static final int DispatchEvent_ExposeAtPoint                     = 0xC2;
    public static final int DispatchEvent_ExposeAtPointCompleted            = 0xC3;
    public static final int DispatchEvent_SetCropRectangle                  = 0xC4;
    public static final int DispatchEvent_LightingLow                       = 0xC6;

    // Variable names for received Event data.
    public static final String kPreviousState                                       = "previous_state";
    public static final String kCurrentState                                        = "current_state";
    public static final String kEnrollmentTotalSteps                                = "total_steps";
    public static final String kEnrollmentStepCompleted                             = "step_completed";
    public static final String kEnrollmentCounter                                   = "session_steps_remaining";
    public static final String kVerificationAttemptNumber                           = "attempt_number";
    public static final String kVerificationMaxAttempts                             = "max_attempts";
    public static final String kVerificationResult                                  = "result";
    /**
     * kEnrollmentResult and kVerificationResult share the text "result", so both read the same map
     * entry. Whether to decode it as enroll_result or verify_result depends on the event ID it
     * came with.
     */
    public static final String kEnrollmentResult                                    = "result";
    public static final String kVerificationFinished                                = "is_finished";
    /**
     * kVerificationFinished, kEnrollmentFinished and kEnrollmentEnding all name "is_finished", and
     * the two abort-reason keys both name "abort_reason". Reading a value under any of these names
     * gives the same entry.
     */
    public static final String kEnrollmentFinished                                  = "is_finished";
    public static final String kEnrollmentEnding                                    = "is_finished";
    public static final String kVerificationAbortReason                             = "abort_reason";
    public static final String kEnrollmentAbortReason                               = "abort_reason";
    public static final String kUserKey                                             = "user_key";
    public static final String kExposureCompensation                                = "exposure_compensation";
    public static final String kOriginX                                             = "origin_x";
    public static final String kOriginY                                             = "origin_y";
    public static final String kRectWidth                                           = "width";
    public static final String kRectHeight                                          = "height";
    public static final String kEyeStatus                                           = "status";
    public static final String k_application_session_number                         = "application_session_number";
    public static final String k_request_session_number                             = "request_session_number";
    public static final String k_capture_session_number                             = "capture_session_number";
    // Eye region keys
    public static final String DispatchEvent_EyeRegionsChanged_LeftEyeXPos          = "native_left_x";
    /**
     * Keys for the eye-rectangle values passed to getRectangle, which treats each value as a
     * fraction of the view size.
     */
    public static final String DispatchEvent_EyeRegionsChanged_LeftEyeYPos          = "native_left_y";
    public static final String DispatchEvent_EyeRegionsChanged_LeftEyeWidth         = "native_left_w";
    public static final String DispatchEvent_EyeRegionsChanged_LeftEyeHeight        = "native_left_h";
    public static final String DispatchEvent_EyeRegionsChanged_RightEyeXPos         = "native_right_x";
    public static final String DispatchEvent_EyeRegionsChanged_RightEyeYPos         = "native_right_y";
    public static final String DispatchEvent_EyeRegionsChanged_RightEyeWidth        = "native_right_w";
    public static final String DispatchEvent_EyeRegionsChanged_RightEyeHeight       = "native_right_h";

    /**
     * Returns null when the key is absent or when clazz is not a type _getParameter handles. A
     * present but non-numeric value requested as a numeric type lets the NumberFormatException
     * from the parse escape.
     */
    public static <T> T getParameter(String key, Map<String, String> keyValue, Class<T> clazz)
    {
        T result = null;
        if (keyValue.containsKey(key))
        {
            String resultString = keyValue.get(key);
            result = _getParameter(resultString, clazz);
        }
        return result;
    }

    /**
     * Same contract as the map overload, but over parallel arrays where values[i] belongs to
     * keys[i]. A key found with a null value is treated like a missing key.
     */
    public static <T> T getParameter(String key, String[] keys, String[] values, Class<T> clazz)
    {
        T result = null;

        String resultString = _getParameter(key, keys, values);

        if (resultString != null)
        {
            result = _getParameter(resultString, clazz);
        }

        return result;
    }

    /**
     * Stops at the first match, so a key repeated in keys resolves to its earliest value. key must
     * not be null, because key.equals would throw. values needs an entry at every index where a
     * match can occur, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private static String _getParameter(String key, String[] keys, String[] values)
    {
        String resultString = null;
        for (int i = 0; i < keys.length; i++)
        {
            String keyCheck = keys[i];
            if (key.equals(keyCheck))
            {
                resultString = values[i];
                break;
            }
        }

        return resultString;
    }

    /**
     * Chooses the conversion by identity comparison with the requested Class, so only the exact
     * classes listed are recognised; a primitive class such as int.class falls through and returns
     * null. Each branch builds a value of exactly the class it tested, which is what the unchecked
     * casts depend on.
     */
    public static <T> T _getParameter(String resultString, Class<T> clazz)
    {
        T result = null;

        if (clazz == Integer.class)
        {
            Integer temp = Integer.parseInt(resultString);
            result = (T) temp;
        } else if (clazz == Boolean.class)
        {
            // Booleans arrive as integers: "1" gives true, any other integer such as "0" or "2"
            // gives false, and text like "true" throws NumberFormatException.
            Integer temp = Integer.parseInt(resultString);
            Boolean b = (temp == 1);
            result = (T) b;
        } else if (clazz == Float.class)
        {
            Float temp = Float.parseFloat(resultString);
            result = (T) temp;
        } else if (clazz == Double.class)
        {
            Double temp = Double.parseDouble(resultString);
            result = (T) temp;
        } else if (clazz == String.class)
        {
            result = (T) resultString;
        } else if (clazz == EVEnums.enroll_result.class)
        {
            // The enum branches parse the integer code and decode it with the matching
            // valueByCode. An unknown code, such as "7" for enroll_result, comes back null after a
            // logged warning.
            Integer code = Integer.parseInt(resultString);
            EVEnums.enroll_result er = EVEnums.enroll_result.valueByCode(code);
            result = (T) er;
        } else if (clazz == EVEnums.verify_result.class)
        {
            Integer code = Integer.parseInt(resultString);
            EVEnums.verify_result vr = EVEnums.verify_result.valueByCode(code);
            result = (T) vr;
        } else if (clazz == EVEnums.abort_reason.class)
        {
            Integer code = Integer.parseInt(resultString);
            EVEnums.abort_reason ar = EVEnums.abort_reason.valueByCode(code);
            result = (T) ar;
        } else if (clazz == EVEnums.EyeStatus.class)
        {
            Integer statusCode = Integer.parseInt(resultString);
            EVEnums.EyeStatus es = EVEnums.EyeStatus.valueByCode(statusCode);
            result = (T) es;
        } else if (clazz == byte[].class)
        {
            // String.getBytes() encodes with the platform default charset, so the result is the
            // encoded text of the value, not a decoding of it.
            byte[] temp = resultString.getBytes();
            result = (T) temp;
        }

        return result;
    }

    /**
     * All four coordinate keys must be present with numeric values. getParameter returns null for
     * a missing one, and unboxing that null into a float throws NullPointerException.
     */
    public static Rect getRectangle(String[] keys, String[] values, String xKey, String yKey, String wKey, String hKey, int viewWidth, int viewHeight)
    {
        float x = getParameter(xKey, keys, values, Float.class);
        float y = getParameter(yKey, keys, values, Float.class);
        float w = getParameter(wKey, keys, values, Float.class);
        float h = getParameter(hKey, keys, values, Float.class);

        Rect eyeCropRect = new Rect();
        // Coordinates are fractions of the view, scaled and truncated: with viewWidth 1000, x 0.25
        // and w 0.1, left is 250 and right is 250 + 100 = 350. Width and height are truncated
        // separately from the origin, so right minus left equals (int)(viewWidth * w).
        eyeCropRect.left = (int) (viewWidth * x);
        eyeCropRect.top = (int) (viewHeight * y);
        eyeCropRect.right = eyeCropRect.left + (int) (viewWidth * w);
        eyeCropRect.bottom = eyeCropRect.top + (int) (viewHeight * h);

        return eyeCropRect;
    }
}
