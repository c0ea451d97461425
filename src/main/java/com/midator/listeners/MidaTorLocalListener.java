package com.midator.listeners;

import com.midator.evserviceinterface.constants.EVError;

/**
 * Listener of an app that keeps its users on the device: it receives the user key.
 * The key is null unless the request succeeded.
 */
public interface MidaTorLocalListener extends MidaTorAbstractListener {
    void enrollmentCompleted(boolean enrolled, byte[] userKey, EVError error);

    void verificationCompleted(boolean verified, byte[] userKey, EVError error);
}
