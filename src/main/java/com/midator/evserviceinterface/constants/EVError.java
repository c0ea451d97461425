/*
 * Lists the errors the service reports, most reusing an abort_reason code so the two stay
 * numerically aligned. valueByCode scans in declaration order and returns null for an unknown code
 * without logging.
 */
package com.midator.evserviceinterface.constants;

/**
 * Errors reported by the service; most codes match an {@link EVEnums.abort_reason} code.
 */
@SuppressWarnings("all")
public enum EVError
{
    /**
     * Takes abort_none's code, -1, so valueByCode(-1) yields EVSystemError.
     */
    EVSystemError                (EVEnums.abort_reason.abort_none.getCode()),
    EVTimeout                    (EVEnums.abort_reason.system_timeout.getCode()),
    EVUnsupportedDeviceError     (EVEnums.abort_reason.unsupported_device.getCode()),
    EVUserAbortedError           (EVEnums.abort_reason.user_cancel.getCode()),
    EVInvalidLicenseError        (EVEnums.abort_reason.license_invalid.getCode()),
    EvLicenseExpiredError        (EVEnums.abort_reason.license_expired.getCode()),
    EvLicenseLimitedError        (EVEnums.abort_reason.license_limited.getCode()),
    EVUserForgotPINError         (100);

    private int code;
    private String description;

    EVError(int c)
    {
        code = c;
    }

    public int getCode()
    {
        return code;
    }

    public static EVError valueByCode(int code)
    {
        for (EVError res : EVError.values())
        {
            if (res.code == code)
                return res;
        }
        return null;
    }

    /**
     * Enum constants are singletons, so a description set here is seen by every holder of this
     * constant until it is set again.
     */
    public void setDescription(String des)
    {
        this.description = des;
    }

    public String getDescription()
    {
        return description;
    }
}
