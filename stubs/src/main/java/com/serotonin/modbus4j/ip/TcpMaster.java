package com.serotonin.modbus4j.ip;

import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.exception.ModbusTransportException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Replacement for modbus4j: Modbus TCP, each PDU behind an MBAP header on a socket to host:port.
 * With keepAlive the socket opens in init() and stays open; else each request opens its own.
 */
public class TcpMaster extends ModbusMaster {

    /**
     * Fixed for both connect and read, unlike modbus4j, whose master takes its timeout from
     * setTimeout (500 ms by default) and retries a failed request.
     */
    private static final int TIMEOUT_MILLISECONDS = 1000;

    private final IpParameters params;

    private final boolean keepAlive;

    private Socket socket;

    private int transactionId;

    private boolean destroyed;

    public TcpMaster(IpParameters params, boolean keepAlive) {
        this.params = params;
        this.keepAlive = keepAlive;
    }

    /**
     * Fails with ModbusTransportException here; modbus4j's init throws ModbusInitException.
     */
    @Override
    public synchronized void init() throws ModbusTransportException {
        if (keepAlive) {
            open();
        }
    }

    @Override
    public synchronized void destroy() {
        destroyed = true;
        if (socket != null) {
            close(socket);
            socket = null;
        }
    }

    private void open() throws ModbusTransportException {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(params.getHost(), params.getPort()), TIMEOUT_MILLISECONDS);
            s.setSoTimeout(TIMEOUT_MILLISECONDS);
        } catch (IOException e) {
            close(s);
            throw new ModbusTransportException("Cannot connect to " + params.getHost() + ":" + params.getPort(), e);
        }
        socket = s;
    }

    @Override
    protected synchronized byte[] exchange(int slaveId, byte[] pdu) throws ModbusTransportException {
        // A destroyed master stays closed; it does not open a socket again for a late request.
        if (destroyed) {
            throw new ModbusTransportException("The master is destroyed");
        }
        if (socket == null) {
            open();
        }
        try {
            int id = transactionId = (transactionId + 1) & 0xffff;
            ByteBuffer frame = ByteBuffer.allocate(7 + pdu.length);
            frame.putShort((short) id).putShort((short) 0).putShort((short) (pdu.length + 1));
            frame.put((byte) slaveId).put(pdu);
            OutputStream out = socket.getOutputStream();
            out.write(frame.array());
            out.flush();

            DataInputStream in = new DataInputStream(socket.getInputStream());
            int replyId = in.readUnsignedShort();
            int protocol = in.readUnsignedShort();
            int length = in.readUnsignedShort();
            int unit = in.readUnsignedByte();
            if (replyId != id || protocol != 0 || unit != slaveId || length < 2 || length > 254) {
                throw new IOException("Bad MBAP header in reply");
            }
            byte[] reply = new byte[length - 1];
            in.readFully(reply);
            if (!keepAlive) {
                close(socket);
                socket = null;
            }
            return reply;
        } catch (IOException e) {
            // The stream may hold part of a reply, so the next request starts on a new socket.
            close(socket);
            socket = null;
            throw new ModbusTransportException("Modbus TCP request failed: " + e.getMessage(), e);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
