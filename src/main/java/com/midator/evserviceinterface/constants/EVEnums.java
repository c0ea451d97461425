/*
 * Defines the integer-coded result and status types the service reports, plus two predicates that
 * turn a verify or enroll result into pass or fail. Each enum stores its code in a private field
 * set by its constructor and exposes it through getCode. A static valueByCode maps an incoming
 * integer back by scanning values() in declaration order. An unknown code is logged as a warning
 * under one shared tag and yields null, so callers must handle null.
 */
package com.midator.evserviceinterface.constants;

import android.util.Log;

public class EVEnums {
    /**
     * Shared log tag used by the valueByCode warnings in the nested enums.
     */
    private static final String TAG = "Constants";

    /**
     * Only two results count as success, match and match_with_enroll; every other value, and null,
     * gives false. EVVerifyCompletion and EVRegisterCompletion both delegate isSuccess here.
     */
    public static boolean verify_success(verify_result result) {
        return result == verify_result.match ||
                result == verify_result.match_with_enroll;
    }

    /**
     * @return outcome of enrollment process
     */
    public static boolean enroll_success(enroll_result result) {
        // Only success passes; incomplete, aborted and every other code, as well as null, fail.
        return result == enroll_result.success;
    }

    /**
     * Its codes differ from STATUS_MESSAGE even where names look alike (NoEye is 4 here,
     * NOEYEINVIEW is 1 there), so a code must be decoded with the enum it was sent for.
     */
    public enum EyeStatus {
        None(-1),
        Okay(0),
        NoGaze(1),
        TooClose(2),
        TooFarAway(3),
        NoEye(4);

        private int code;

        EyeStatus(int c) {
            code = c;
        }

        public int getCode() {
            return code;
        }

        /**
         * For example valueByCode(2) returns TooClose, while valueByCode(5) logs a warning and
         * returns null.
         */
        public static EyeStatus valueByCode(int code) {
            for (EyeStatus e : EyeStatus.values()) {
                if (e.code == code) return e;
            }
            Log.w(TAG, "Unknown eye status: code=" + code);
            return null;
        }
    };


    public enum abort_reason {
        abort_none(-1),
        system_timeout(0),
        user_cancel(1),
        app_background(2),
        unsupported_device(3),
        license_invalid(4),
        license_expired(5),
        license_limited(6),
        internet_required(7),
        abort_low_lighting(8);

        private int code;

        abort_reason(int c) {
            code = c;
        }

        public int getCode() {
            return code;
        }

        public static abort_reason valueByCode(int code) {
            for (abort_reason reason : abort_reason.values()) {
                if (reason.code == code) return reason;
            }
            Log.w(TAG, "Unknown abort reason: code=" + code);
            return null;
        }
    };

    /**
     * Codes run 0 through 6 and then jump to 100 for http_error, so any code from 7 to 99 decodes
     * to null.
     */
    public enum license_result {
        success(0),
        system_error(1),
        parse_error(2),
        invalid_data(3),
        certificate_invalid(4),
        customer_not_active(5),
        certificate_expired(6),
        http_error(100);

        private int code;

        license_result(int c) {
            code = c;
        }

        public int getCode() {
            return code;
        }

        public static license_result valueByCode(int code) {
            for (license_result res : license_result.values()) {
                if (res.code == code) return res;
            }
            Log.w(TAG, "Unknown license result: code=" + code);
            return null;
        }

        /**
         * Relies on String.valueOf(Object), which yields the constant's name or the text "null".
         * For example, getString(100) gives "http_error", and getString(7) gives "null" after a
         * logged warning.
         */
        public static String getString(int code) {
            return String.valueOf(valueByCode(code));
        }
    };

    /**
     * Codes 7 and 8 are not assigned, so valueByCode(7) returns null rather than a neighbouring
     * constant.
     */
    public enum enroll_result {
        nothing(-1),
        success(0),
        error(1),
        bad_quality(2),
        aborted(3),
        noop(4),
        http_error(5),
        bad_match(6),
        enroll_eyeness_failed(9),
        zero_images(10),
        incomplete(11),
        no_eyes(12),
        low_lighting(13);

        private int code;

        enroll_result(int c) {
            code = c;
        }

        public int getCode() {
            return code;
        }

        public static enroll_result valueByCode(int code) {
            for (enroll_result res : enroll_result.values()) {
                if (res.code == code) return res;
            }
            Log.w(TAG, "Unknown enroll result: code=" + code);
            return null;
        }

        public static String getString(int code) {
            return String.valueOf(valueByCode(code));
        }
    };

    public enum verify_result {
        nothing(-1),
        match(0),
        not_match(1),
        bad_quality(2),
        error(3),
        liveness_failed(4),
        aborted(5),
        noop(6),
        http_error(7),
        no_server_auth_data(8),
        match_with_enroll(9),
        no_enrollments(10),
        key_gen_failed(11),
        cannot_compute_feature(12),
        zero_images(13);

        private int code;

        verify_result(int c) {
            code = c;
        }

        public int getCode() {
            return code;
        }

        public static verify_result valueByCode(int code) {
            for (verify_result res : verify_result.values()) {
                if (res.code == code) return res;
            }
            Log.w(TAG, "Unknown verify result: code=" + code);
            return null;
        }

        public static String getString(int code) {
            return String.valueOf(valueByCode(code));
        }
    };

    /**
     * EVEvents._getParameter has no branch for this type, so asking getParameter for it returns
     * null; only its own valueByCode decodes it.
     */
    public enum STATUS_MESSAGE {
        NONE(-1),
        EYEOK(0),
        NOEYEINVIEW(1),
        EYETOOCLOSE(2),
        EYETOOFAR(3),
        NOGAZE(4);


        private int code;

        STATUS_MESSAGE(int c) {
            code = c;
        }

        public int getCode() {
            return code;
        }

        public static STATUS_MESSAGE valueByCode(int statusMsg) {
            for (STATUS_MESSAGE statusMessage : STATUS_MESSAGE.values()) {
                if (statusMessage.code == statusMsg) return statusMessage;
            }
            Log.w(TAG, "Unknown status message: code=" + statusMsg);
            return null;
        }

    }
}
