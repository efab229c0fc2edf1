package com.serotonin.modbus4j.msg;

/**
 * Replacement for modbus4j: 05H, set one coil, sent as 0xFF00 for on and 0x0000 for off.
 */
public class WriteCoilRequest extends ModbusRequest {

    public WriteCoilRequest(int slaveId, int offset, boolean value) {
        super(slaveId, 5, offset, value ? 0xff00 : 0x0000);
    }

    @Override
    public ModbusResponse createResponse(byte[] pdu) {
        return new WriteCoilResponse(pdu);
    }
}
