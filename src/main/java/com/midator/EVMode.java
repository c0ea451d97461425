package com.midator;

/**
 * What the running request of a MidaTor instance does.
 */
enum EVMode {
    ENROLL,
    VERIFY
}
