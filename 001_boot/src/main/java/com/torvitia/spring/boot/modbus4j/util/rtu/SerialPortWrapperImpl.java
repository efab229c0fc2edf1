/*
 * Adapts a serial port opened through jSerialComm to modbus4j's SerialPortWrapper, so an RTU
 * master can exchange frames through the port's streams. The constructor only stores the settings.
 * open() maps them onto jSerialComm's stop-bit, flow-control and timeout settings and then opens
 * the port. The stream getters need a successful open() first, because serialPort stays null until
 * then and close() sets it back to null.
 */
package com.torvitia.spring.boot.modbus4j.util.rtu;

import com.fazecast.jSerialComm.SerialPort;
import com.serotonin.modbus4j.serial.SerialPortWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.AccessLevel;
import lombok.Getter;

/**
 * 串口封装类，通过 jSerialComm 打开串口
 */
@Getter
public class SerialPortWrapperImpl implements SerialPortWrapper {

    /**
     * A read that gets no byte for this long fails, so a slave that does not answer cannot hang
     * the master.
     */
    private static final int READ_TIMEOUT_MILLISECONDS = 1000;

    /**
     * Excluded from Lombok's getters; assigned only after openPort succeeds.
     */
    @Getter(AccessLevel.NONE)
    private SerialPort serialPort;

    private final String port;

    private final int baudRate;

    private final int dataBits;

    private final int stopBits;

    private final int parity;

    private final int flowControlIn;

    private final int flowControlOut;

    public SerialPortWrapperImpl(String port, int baudRate, int dataBits, int stopBits, int parity,
                                 int flowControlIn, int flowControlOut) {
        this.port = port;
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
        this.flowControlIn = flowControlIn;
        this.flowControlOut = flowControlOut;
    }

    @Override
    public void open() throws Exception {
        SerialPort serial = SerialPort.getCommPort(port);
        // stopBits 2 means two stop bits and 3 one and a half; parity 0..4 is none, odd, even,
        // mark, space as in jSerialComm.
        int jStopBits = stopBits == 2 ? SerialPort.TWO_STOP_BITS
                : stopBits == 3 ? SerialPort.ONE_POINT_FIVE_STOP_BITS : SerialPort.ONE_STOP_BIT;
        // Any stopBits other than 2 or 3, such as 1 or 0, gives one stop bit. parity goes through
        // unchanged, so it must already be a jSerialComm code.
        serial.setComPortParameters(baudRate, dataBits, jStopBits, parity);
        // flowControlIn 1 and flowControlOut 2 ask for RTS/CTS, 4 and 8 for XON/XOFF.
        int flowControl = SerialPort.FLOW_CONTROL_DISABLED;
        // RTS and CTS are always enabled together, so either bit alone turns on both; e.g.
        // flowControlIn 5 gives RTS/CTS plus XON/XOFF in.
        if ((flowControlIn & 1) != 0 || (flowControlOut & 2) != 0) {
            flowControl |= SerialPort.FLOW_CONTROL_RTS_ENABLED | SerialPort.FLOW_CONTROL_CTS_ENABLED;
        }
        if ((flowControlIn & 4) != 0) {
            flowControl |= SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED;
        }
        if ((flowControlOut & 8) != 0) {
            flowControl |= SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED;
        }
        serial.setFlowControl(flowControl);
        // Semi-blocking reads return as soon as any byte has arrived.
        serial.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, READ_TIMEOUT_MILLISECONDS, 0);
        if (!serial.openPort()) {
            throw new IOException("串口打开失败：" + port);
        }
        serialPort = serial;
    }

    @Override
    public void close() {
        // The null check lets close() run twice, or before open(), without failing.
        if (serialPort != null) {
            serialPort.closePort();
            serialPort = null;
        }
    }

    @Override
    public InputStream getInputStream() {
        // Needs a successful open() that close() has not undone since, or serialPort is null here.
        return serialPort.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() {
        return serialPort.getOutputStream();
    }
}
