package com.midator.exceptions;

/**
 * Thrown when a user to verify has no enrollment.
 */
public class UnknownUsernameException extends Exception {
    public UnknownUsernameException(String message) {
        super(message);
    }
}
