package com.midator.evserviceinterface.client;

/**
 * Exception thrown by the MidaTor service.
 */
@SuppressWarnings("all")
public final class EVServiceException
        extends Exception
{
    /**
     * Fixed so serialized instances stay compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Create a new service exception with the given error message.
     */
    public EVServiceException(String error)
    {
        super(error);
    }
}
