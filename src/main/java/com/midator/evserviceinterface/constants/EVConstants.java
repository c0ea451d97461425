package com.midator.evserviceinterface.constants;

/**
 * Class to store global constants for the API.
 */
public class EVConstants
{
    /**
     * The user key to use when you wish to perform an enrollment
     * or verification session without specifying a custom user Id.
     */
    public static final String INTERNAL_USER = "internal";
}
