package com.midator.exceptions;

/**
 * Thrown when a user name is empty or holds characters the core does not accept.
 */
public class InvalidUsernameException extends Exception {
    public InvalidUsernameException(String message) {
        super(message);
    }
}
