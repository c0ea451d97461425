package com.midator.listeners;

import com.midator.evserviceinterface.constants.EVError;

/**
 * Listener of an app that works with a remote service: it receives the user key.
 * The key is null unless the request succeeded.
 */
public interface MidaTorServiceListener extends MidaTorAbstractListener {
    void enrollmentCompleted(boolean enrolled, byte[] userKey, EVError error);

    void verificationCompleted(boolean verified, byte[] userKey, EVError error);
}
