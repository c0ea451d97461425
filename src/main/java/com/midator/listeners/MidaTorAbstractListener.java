package com.midator.listeners;

/**
 * Common supertype of the listeners handed to MidaTor; MidaTor forwards each event to the
 * subtypes the listener implements.
 */
public interface MidaTorAbstractListener {
}
