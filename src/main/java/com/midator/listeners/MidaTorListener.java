package com.midator.listeners;

import com.midator.evserviceinterface.constants.EVError;

/**
 * Receives only success and error; no user key.
 */
public interface MidaTorListener extends MidaTorAbstractListener {
    void enrollmentCompleted(boolean enrolled, EVError error);

    void verificationCompleted(boolean verified, EVError error);
}
