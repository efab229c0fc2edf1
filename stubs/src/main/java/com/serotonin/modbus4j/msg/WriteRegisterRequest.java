package com.serotonin.modbus4j.msg;

/**
 * Replacement for modbus4j: 06H, write one holding register; only the low 16 bits of value are sent.
 */
public class WriteRegisterRequest extends ModbusRequest {

    public WriteRegisterRequest(int slaveId, int offset, int value) {
        super(slaveId, 6, offset, value);
    }

    @Override
    public ModbusResponse createResponse(byte[] pdu) {
        return new WriteRegisterResponse(pdu);
    }
}
