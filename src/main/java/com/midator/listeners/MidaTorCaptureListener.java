package com.midator.listeners;

/**
 * Optional capture progress, for a listener that also implements one of the result listeners.
 */
public interface MidaTorCaptureListener extends MidaTorAbstractListener {
    void captureProcessBegan();

    void captureProcessCompleted();

    void lightingLevelTooLow();
}
