package com.midator.evserviceinterface.client;

/**
 * Exception thrown when the API component is busy.
 */
@SuppressWarnings("all")
public class EVServiceBusyException
        extends Exception
{
}
