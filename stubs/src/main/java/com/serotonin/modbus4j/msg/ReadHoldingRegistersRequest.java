package com.serotonin.modbus4j.msg;

import com.serotonin.modbus4j.exception.ModbusTransportException;

/**
 * Replacement for modbus4j: 03H, read numberOfRegisters holding registers from offset.
 */
public class ReadHoldingRegistersRequest extends ModbusRequest {

    public ReadHoldingRegistersRequest(int slaveId, int offset, int numberOfRegisters) {
        super(slaveId, 3, offset, numberOfRegisters);
    }

    @Override
    public ModbusResponse createResponse(byte[] pdu) throws ModbusTransportException {
        return new ReadHoldingRegistersResponse(pdu);
    }
}
