package com.serotonin.modbus4j.msg;

import com.serotonin.modbus4j.exception.ModbusTransportException;

/**
 * Replacement for modbus4j: 01H, read numberOfBits coils from offset.
 */
public class ReadCoilsRequest extends ModbusRequest {

    private final int numberOfBits;

    public ReadCoilsRequest(int slaveId, int offset, int numberOfBits) {
        super(slaveId, 1, offset, numberOfBits);
        this.numberOfBits = numberOfBits;
    }

    @Override
    public ModbusResponse createResponse(byte[] pdu) throws ModbusTransportException {
        return new ReadCoilsResponse(pdu, numberOfBits);
    }
}
