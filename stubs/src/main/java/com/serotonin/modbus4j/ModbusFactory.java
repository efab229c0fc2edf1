package com.serotonin.modbus4j;

import com.serotonin.modbus4j.ip.IpParameters;
import com.serotonin.modbus4j.ip.TcpMaster;
import com.serotonin.modbus4j.serial.RtuMaster;
import com.serotonin.modbus4j.serial.SerialPortWrapper;

/**
 * Replacement for modbus4j, which no registry serves: makes the TCP and RTU masters.
 */
public class ModbusFactory {

    public ModbusMaster createTcpMaster(IpParameters params, boolean keepAlive) {
        return new TcpMaster(params, keepAlive);
    }

    public ModbusMaster createRtuMaster(SerialPortWrapper wrapper) {
        return new RtuMaster(wrapper);
    }
}
