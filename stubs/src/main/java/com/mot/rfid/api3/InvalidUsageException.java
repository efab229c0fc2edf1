package com.mot.rfid.api3;

/**
 * Replacement for the reader SDK, which no registry serves: a call the reader's state does not allow.
 */
public class InvalidUsageException extends Exception {

    public InvalidUsageException(String message) {
        super(message);
    }
}
