package com.serotonin.modbus4j.serial;

import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.exception.ModbusTransportException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Replacement for modbus4j: Modbus RTU, each frame the slave id, the PDU and a CRC-16, over the
 * wrapper's streams. A missing reply ends with the wrapper's read timeout.
 */
public class RtuMaster extends ModbusMaster {

    private final SerialPortWrapper wrapper;

    public RtuMaster(SerialPortWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void init() throws ModbusTransportException {
        try {
            wrapper.open();
        } catch (Exception e) {
            throw new ModbusTransportException("Cannot open the serial port: " + e.getMessage(), e);
        }
    }

    @Override
    protected synchronized byte[] exchange(int slaveId, byte[] pdu) throws ModbusTransportException {
        try {
            InputStream in = wrapper.getInputStream();
            // Drop what a late reply to an earlier request left behind. jSerialComm answers -1
            // once the device behind the port is gone.
            int stale = in.available();
            if (stale < 0) {
                throw new IOException("The serial port is gone");
            }
            in.skip(stale);

            byte[] frame = new byte[pdu.length + 3];
            frame[0] = (byte) slaveId;
            System.arraycopy(pdu, 0, frame, 1, pdu.length);
            putCrc(frame, frame.length - 2);
            OutputStream out = wrapper.getOutputStream();
            out.write(frame);
            out.flush();

            byte[] head = read(in, 3);
            int function = head[1] & 0xff;
            // The reply's length follows from its function code: an exception holds one byte,
            // a read holds a byte count and the bytes, a write echoes address and value.
            int rest = (function & 0x80) != 0 ? 0 : function == 1 || function == 3 ? head[2] & 0xff : 3;
            byte[] reply = new byte[3 + rest + 2];
            System.arraycopy(head, 0, reply, 0, 3);
            System.arraycopy(read(in, rest + 2), 0, reply, 3, rest + 2);
            byte[] check = reply.clone();
            putCrc(check, check.length - 2);
            if (check[check.length - 2] != reply[reply.length - 2] || check[check.length - 1] != reply[reply.length - 1]) {
                throw new IOException("CRC error in reply");
            }
            if ((reply[0] & 0xff) != slaveId) {
                throw new IOException("Reply from slave " + (reply[0] & 0xff) + " instead of " + slaveId);
            }
            byte[] replyPdu = new byte[reply.length - 3];
            System.arraycopy(reply, 1, replyPdu, 0, replyPdu.length);
            return replyPdu;
        } catch (IOException e) {
            throw new ModbusTransportException("Modbus RTU request failed: " + e.getMessage(), e);
        }
    }

    private static byte[] read(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        for (int n = 0; n < length; ) {
            int count = in.read(bytes, n, length - n);
            if (count <= 0) {
                throw new IOException("No reply from the slave");
            }
            n += count;
        }
        return bytes;
    }

    /**
     * Writes the CRC-16 (polynomial 0xA001, start 0xFFFF) of the bytes before index, low byte first.
     */
    private static void putCrc(byte[] frame, int index) {
        int crc = 0xffff;
        for (int i = 0; i < index; i++) {
            crc ^= frame[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xa001 : crc >>> 1;
            }
        }
        frame[index] = (byte) crc;
        frame[index + 1] = (byte) (crc >>> 8);
    }
}
