package com.serotonin.modbus4j.serial;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Replacement for modbus4j: the serial port that an RTU master talks through.
 */
public interface SerialPortWrapper {

    void open() throws Exception;

    void close() throws Exception;

    InputStream getInputStream();

    OutputStream getOutputStream();
}
