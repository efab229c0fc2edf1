package com.serotonin.modbus4j.msg;

import com.serotonin.modbus4j.exception.ModbusTransportException;

import java.util.Arrays;

/**
 * Replacement for modbus4j: the reply to 01H.
 */
public class ReadCoilsResponse extends ReadResponse {

    private final int numberOfBits;

    public ReadCoilsResponse(byte[] pdu, int numberOfBits) throws ModbusTransportException {
        super(pdu);
        this.numberOfBits = numberOfBits;
    }

    /**
     * The coils asked for, without the padding bits of the last byte.
     */
    @Override
    public boolean[] getBooleanData() {
        boolean[] bits = super.getBooleanData();
        return Arrays.copyOf(bits, Math.min(bits.length, numberOfBits));
    }
}
