package com.serotonin.modbus4j.msg;

/**
 * Replacement for modbus4j: a slave's reply. A function code with its high bit set is an
 * exception reply, whose one data byte is the exception code.
 */
public abstract class ModbusResponse {

    private static final String[] EXCEPTION_NAMES = {null, "Illegal function", "Illegal data address",
            "Illegal data value", "Slave device failure", "Acknowledge", "Slave device busy", null,
            "Memory parity error", null, "Gateway path unavailable", "Gateway target device failed to respond"};

    protected final byte[] pdu;

    protected ModbusResponse(byte[] pdu) {
        this.pdu = pdu;
    }

    public boolean isException() {
        return (pdu[0] & 0x80) != 0;
    }

    public byte getExceptionCode() {
        return isException() ? pdu[1] : -1;
    }

    public String getExceptionMessage() {
        if (!isException()) {
            return null;
        }
        int code = pdu[1] & 0xff;
        String name = code < EXCEPTION_NAMES.length ? EXCEPTION_NAMES[code] : null;
        return "Exception code " + code + (name == null ? "" : " (" + name + ")");
    }
}
