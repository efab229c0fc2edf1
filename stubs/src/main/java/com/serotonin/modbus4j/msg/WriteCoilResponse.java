package com.serotonin.modbus4j.msg;

/**
 * Replacement for modbus4j: the reply to 05H, which echoes the request.
 */
public class WriteCoilResponse extends ModbusResponse {

    public WriteCoilResponse(byte[] pdu) {
        super(pdu);
    }
}
