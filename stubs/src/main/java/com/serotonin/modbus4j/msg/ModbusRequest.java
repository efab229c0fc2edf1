package com.serotonin.modbus4j.msg;

import com.serotonin.modbus4j.exception.ModbusTransportException;

/**
 * Replacement for modbus4j: a request of function code 01, 03, 05 or 06, whose PDU is the
 * function code, a start address and a quantity or value, each of two bytes.
 */
public abstract class ModbusRequest {

    private final int slaveId;

    private final int functionCode;

    private final int offset;

    private final int value;

    protected ModbusRequest(int slaveId, int functionCode, int offset, int value) {
        this.slaveId = slaveId;
        this.functionCode = functionCode;
        this.offset = offset;
        this.value = value;
    }

    public int getSlaveId() {
        return slaveId;
    }

    public byte[] getPdu() {
        return new byte[]{(byte) functionCode, (byte) (offset >> 8), (byte) offset, (byte) (value >> 8), (byte) value};
    }

    /**
     * Makes the response from the reply's PDU, whose function code matches this request's.
     */
    public abstract ModbusResponse createResponse(byte[] pdu) throws ModbusTransportException;
}
