package com.serotonin.modbus4j.msg;

import com.serotonin.modbus4j.exception.ModbusTransportException;

import java.util.Arrays;

/**
 * Replacement for modbus4j: a read's reply, a byte count and the bytes read.
 */
public abstract class ReadResponse extends ModbusResponse {

    protected ReadResponse(byte[] pdu) throws ModbusTransportException {
        super(pdu);
        if (!isException() && (pdu[1] & 0xff) != pdu.length - 2) {
            throw new ModbusTransportException("Byte count " + (pdu[1] & 0xff) + " does not match the reply");
        }
    }

    public byte[] getData() {
        return isException() ? new byte[0] : Arrays.copyOfRange(pdu, 2, pdu.length);
    }

    /**
     * The bits of the data, least significant bit of the first byte first.
     */
    public boolean[] getBooleanData() {
        byte[] data = getData();
        boolean[] bits = new boolean[data.length * 8];
        for (int i = 0; i < bits.length; i++) {
            bits[i] = (data[i / 8] >> (i % 8) & 1) != 0;
        }
        return bits;
    }

    /**
     * The registers of the data, each from two bytes, high byte first.
     */
    public short[] getShortData() {
        byte[] data = getData();
        short[] registers = new short[data.length / 2];
        for (int i = 0; i < registers.length; i++) {
            registers[i] = (short) ((data[2 * i] << 8) | (data[2 * i + 1] & 0xff));
        }
        return registers;
    }
}
