/*
 * Wraps the string parameters of an event and parses them on demand. A missing key yields null,
 * and text that isn't a valid number makes the Integer or BigDecimal parse throw
 * NumberFormatException. Nothing is cached, so each getter re-reads the map. The eye-regions
 * subclass derives preview coordinates from the normalized ones: it mirrors only the X position
 * horizontally and passes Y, width and height through unchanged.
 */
package com.midator.core;

import com.midator.evserviceinterface.constants.EVEnums;

import java.math.BigDecimal;
import java.util.Map;

public class EVEvent {
    /**
     * Held by reference, so later changes to the passed map show through in every getter.
     */
    protected Map<String, String> params;

    public EVEvent(Map<String, String> params) {
        this.params = params;
    }

    public String getParamAsString(String name) {
        return params.get(name);
    }

    public Integer getParamAsInteger(String name) {
        String value = getParamAsString(name);
        // Integer.valueOf accepts only whole numbers, so "1.5" throws NumberFormatException.
        return value != null ? Integer.valueOf(value) : null;
    }

    public BigDecimal getParamAsBigDecimal(String name) {
        String value = getParamAsString(name);
        // BigDecimal keeps the decimal text exactly; for example, "0.10" keeps its scale of 2.
        return value != null ? new BigDecimal(value) : null;
    }

    public static class EVEyeStatusChangedEvent extends EVEvent {
        public EVEyeStatusChangedEvent(Map<String, String> params) {
            super(params);
        }

        public EVEnums.EyeStatus getEyeStatus() {
            Integer eyeStatusCode = getParamAsInteger("status");
            // Code lookup is delegated to EVEnums; a missing "status" gives null without calling
            // it.
            return eyeStatusCode != null ? EVEnums.EyeStatus.valueByCode(eyeStatusCode) : null;
        }
    }

    public static class EVEyeRegionsChangedEvent extends EVEvent {
        public EVEyeRegionsChangedEvent(Map<String, String> params) {
            super(params);
        }

        /**
         * Native and normalized values are separate keys in the map, and nothing here converts one
         * into the other.
         */
        public BigDecimal getNativeLeftX() {
            return getParamAsBigDecimal("native_left_x");
        }

        public BigDecimal getNativeLeftY() {
            return getParamAsBigDecimal("native_left_y");
        }

        public BigDecimal getNativeLeftW() {
            return getParamAsBigDecimal("native_left_w");
        }

        public BigDecimal getNativeLeftH() {
            return getParamAsBigDecimal("native_left_h");
        }

        public BigDecimal getNativeRightX() {
            return getParamAsBigDecimal("native_right_x");
        }

        public BigDecimal getNativeRightY() {
            return getParamAsBigDecimal("native_right_y");
        }

        public BigDecimal getNativeRightW() {
            return getParamAsBigDecimal("native_right_w");
        }

        public BigDecimal getNativeRightH() {
            return getParamAsBigDecimal("native_right_h");
        }


        public BigDecimal getNormalizedLeftX() {
            return getParamAsBigDecimal("normalized_left_x");
        }

        public BigDecimal getNormalizedLeftY() {
            return getParamAsBigDecimal("normalized_left_y");
        }

        public BigDecimal getNormalizedLeftW() {
            return getParamAsBigDecimal("normalized_left_w");
        }

        public BigDecimal getNormalizedLeftH() {
            return getParamAsBigDecimal("normalized_left_h");
        }

        public BigDecimal getNormalizedRightX() {
            return getParamAsBigDecimal("normalized_right_x");
        }

        public BigDecimal getNormalizedRightY() {
            return getParamAsBigDecimal("normalized_right_y");
        }

        public BigDecimal getNormalizedRightW() {
            return getParamAsBigDecimal("normalized_right_w");
        }

        public BigDecimal getNormalizedRightH() {
            return getParamAsBigDecimal("normalized_right_h");
        }


        /**
         * Mirrors the box across the vertical centre line as 1 - x - w. For example, x 0.2 and w
         * 0.3 give 0.5, while x 0.8 and w 0.3 give -0.1, which is returned as null.
         */
        public BigDecimal getPreviewLeftX() {
            BigDecimal previewLeftX;

            BigDecimal normalizedLeftX = getNormalizedLeftX();
            BigDecimal normalizedLeftW = getNormalizedLeftW();
            if (normalizedLeftX != null && normalizedLeftW != null) {
                previewLeftX = BigDecimal.ONE.subtract(normalizedLeftX).subtract(normalizedLeftW);

                // Only a negative result is rejected; exactly zero is kept, and no upper bound is
                // checked.
                if (BigDecimal.ZERO.compareTo(previewLeftX) > 0) {
                    previewLeftX = null;
                }
            }
            else {
                previewLeftX = null;
            }

            return previewLeftX;
        }

        public BigDecimal getPreviewLeftY() {
            // Mirroring left to right leaves the vertical position unchanged.
            return getNormalizedLeftY();
        }

        public BigDecimal getPreviewLeftW() {
            // Mirroring changes where the box sits, not its width or height.
            return getNormalizedLeftW();
        }

        public BigDecimal getPreviewLeftH() {
            return getNormalizedLeftH();
        }


        /**
         * Same mirroring as the left eye.
         */
        public BigDecimal getPreviewRightX() {
            BigDecimal previewRightX;

            BigDecimal normalizedRightX = getNormalizedRightX();
            BigDecimal normalizedRightW = getNormalizedRightW();
            if (normalizedRightX != null && normalizedRightW != null) {
                // For example, x 0.6 and w 0.25 give 0.15.
                previewRightX = BigDecimal.ONE.subtract(normalizedRightX).subtract(normalizedRightW);

                if (BigDecimal.ZERO.compareTo(previewRightX) > 0) {
                    previewRightX = null;
                }
            }
            else {
                previewRightX = null;
            }

            return previewRightX;
        }

        public BigDecimal getPreviewRightY() {
            return getNormalizedRightY();
        }

        public BigDecimal getPreviewRightW() {
            return getNormalizedRightW();
        }

        public BigDecimal getPreviewRightH() {
            return getNormalizedRightH();
        }

    }
}
