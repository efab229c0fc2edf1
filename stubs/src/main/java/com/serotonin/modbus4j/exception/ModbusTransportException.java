package com.serotonin.modbus4j.exception;

/**
 * Replacement for modbus4j: a request that got no valid reply, or a value the slave refused.
 */
public class ModbusTransportException extends Exception {

    public ModbusTransportException(String message) {
        super(message);
    }

    public ModbusTransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
