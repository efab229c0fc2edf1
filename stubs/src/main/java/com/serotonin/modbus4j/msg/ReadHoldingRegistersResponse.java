package com.serotonin.modbus4j.msg;

import com.serotonin.modbus4j.exception.ModbusTransportException;

/**
 * Replacement for modbus4j: the reply to 03H.
 */
public class ReadHoldingRegistersResponse extends ReadResponse {

    public ReadHoldingRegistersResponse(byte[] pdu) throws ModbusTransportException {
        super(pdu);
    }
}
