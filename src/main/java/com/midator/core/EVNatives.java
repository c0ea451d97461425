package com.midator.core;

/**
 * Loads the native core (library "midator") once per class loader. The classes with native
 * methods call require() from a static field, so the library is there before their first call.
 */
public class EVNatives {

    private static boolean loaded = false;

    public static synchronized boolean require() {
        if (!loaded) {
            System.loadLibrary("midator");
            loaded = true;
        }
        return true;
    }
}
