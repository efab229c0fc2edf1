package com.mot.rfid.api3;

/**
 * Replacement for the reader SDK, which no registry serves: the reader could not be reached.
 */
public class OperationFailureException extends Exception {

    public OperationFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
