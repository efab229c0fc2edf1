package com.serotonin.modbus4j.msg;

/**
 * Replacement for modbus4j: the reply to 06H, which echoes the request.
 */
public class WriteRegisterResponse extends ModbusResponse {

    public WriteRegisterResponse(byte[] pdu) {
        super(pdu);
    }
}
